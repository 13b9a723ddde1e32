/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_page_education_final.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_page_education_final.view

import android.view.View
import android.widget.Button
import com.ixvolix.client.R

val View.b_finish: Button get() = findViewById(R.id.b_finish)
