/*
 * Drives the pulse circle shown while a driver is searched for, using frames from
 * MainFragmentTaxi.valueAnimate. The first frame adds a faint filled circle with no stroke at the
 * stored center. Later frames only set its radius to the animated value, which runs from 150 to
 * 200 and back. While the fragment has no map, addCircle is skipped and the reference stays null,
 * so the next frame tries again.
 */
package com.ixvolix.client.fragments

import android.animation.ValueAnimator
import android.graphics.Color
import com.google.android.gms.maps.model.CircleOptions

class AddPulsatingEffectAnimatorListener(private val outer: AddPulsatingEffectMapReadyCallback): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        if (outer.taxi.searchPulseCircle != null) {
            outer.taxi.searchPulseCircle?.radius = animator.animatedValue.toString().toDouble()
        } else {
            val circOptions = CircleOptions()
                .center(outer.center)
            outer.taxi.searchPulseCircle = outer.taxi.googleMap?.addCircle(
                circOptions
                    .radius(animator.animatedValue.toString().toDouble())
                    .strokeColor(Color.TRANSPARENT)
                    .fillColor(Color.argb(20, 58, 61, 69)))
        }
    }
}
