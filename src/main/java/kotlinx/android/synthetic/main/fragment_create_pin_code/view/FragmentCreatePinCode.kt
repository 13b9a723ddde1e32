/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_create_pin_code.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_create_pin_code.view

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.ixvolix.client.R

val View.b_0: Button get() = findViewById(R.id.b_0)
val View.b_1: Button get() = findViewById(R.id.b_1)
val View.b_2: Button get() = findViewById(R.id.b_2)
val View.b_3: Button get() = findViewById(R.id.b_3)
val View.b_4: Button get() = findViewById(R.id.b_4)
val View.b_5: Button get() = findViewById(R.id.b_5)
val View.b_6: Button get() = findViewById(R.id.b_6)
val View.b_7: Button get() = findViewById(R.id.b_7)
val View.b_8: Button get() = findViewById(R.id.b_8)
val View.b_9: Button get() = findViewById(R.id.b_9)
val View.b_remove: View get() = findViewById(R.id.b_remove)
val View.b_close: View get() = findViewById(R.id.b_close)
val View.container_dot: LinearLayout get() = findViewById(R.id.container_dot)
