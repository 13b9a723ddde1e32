/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_enter_code.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_enter_code.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixvolix.client.R

val View.et_code: EditText get() = findViewById(R.id.et_code)
val View.b_next: Button get() = findViewById(R.id.b_next)
val View.tv_agreement: TextView get() = findViewById(R.id.tv_agreement)
val View.tv_code: TextView get() = findViewById(R.id.tv_code)
