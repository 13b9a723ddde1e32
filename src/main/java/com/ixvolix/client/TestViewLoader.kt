/*
 * Shows a trip-rating dialog with a row of tappable stars, and both of its buttons only dismiss
 * it. Each star's click listener updates the rate captured from the enclosing call and repaints
 * the whole row.
 */
package com.ixvolix.client

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

object TestViewLoader {

    fun showDialogRateTrip(context: Context) {
        var rate = 0
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_trip, null)
        val dialog = AlertDialog.Builder(context)
                .setView(view)
                .create()

        view.findViewById<TextView>(R.id.b_positive).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.b_close).setOnClickListener { dialog.dismiss() }

        // Child index i stands for score i + 1. For example, tapping the third child sets rate to
        // 3, so children 0 to 2 get the filled star and the rest get the empty one.
        for (i in 0 until view.findViewById<LinearLayout>(R.id.container_star).childCount) {
            view.findViewById<LinearLayout>(R.id.container_star).getChildAt(i).setOnClickListener {
                rate = i + 1
                // Fill the stars up to the chosen one, empty the rest
                for (j in 0 until view.findViewById<LinearLayout>(R.id.container_star).childCount) {
                    if (j < rate) {
                        view.findViewById<LinearLayout>(R.id.container_star).getChildAt(j).setBackgroundResource(R.drawable.ic_star)
                    } else {
                        view.findViewById<LinearLayout>(R.id.container_star).getChildAt(j).setBackgroundResource(R.drawable.ic_star_empty)
                    }
                }
            }
        }

        // The window background is made transparent so that only the inflated layout's own drawing
        // shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

}
