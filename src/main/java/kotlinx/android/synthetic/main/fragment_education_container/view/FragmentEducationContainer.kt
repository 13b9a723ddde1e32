/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_education_container.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_education_container.view

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ixvolix.client.R

val View.view_pager: ViewPager2 get() = findViewById(R.id.view_pager)
val View.b_cancel: View get() = findViewById(R.id.b_cancel)
