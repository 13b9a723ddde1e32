/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_active_order.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_active_order.view

import android.view.View
import android.widget.TextView
import com.ixvolix.client.R

val View.tv_car_model: TextView get() = findViewById(R.id.tv_car_model)
val View.tvPrice: TextView get() = findViewById(R.id.tvPrice)
val View.container_route: View get() = findViewById(R.id.container_route)
val View.container_estimate: View get() = findViewById(R.id.container_estimate)
val View.tv_estimate_time: TextView get() = findViewById(R.id.tv_estimate_time)
val View.tv_time: TextView get() = findViewById(R.id.tv_time)
val View.tv_long: TextView get() = findViewById(R.id.tv_long)
