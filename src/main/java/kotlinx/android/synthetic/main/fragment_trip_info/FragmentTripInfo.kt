/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_trip_info.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_trip_info

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixvolix.client.R

val Fragment.tv_car_model: TextView get() = requireView().findViewById(R.id.tv_car_model)
val Fragment.tv_class: TextView get() = requireView().findViewById(R.id.tv_class)
val Fragment.tv_start: TextView get() = requireView().findViewById(R.id.tv_start)
val Fragment.tv_end: TextView get() = requireView().findViewById(R.id.tv_end)
val Fragment.tv_time_start: TextView get() = requireView().findViewById(R.id.tv_time_start)
val Fragment.tv_payment_way: TextView get() = requireView().findViewById(R.id.tv_payment_way)
val Fragment.tv_time_end: TextView get() = requireView().findViewById(R.id.tv_time_end)
val Fragment.tv_sum: TextView get() = requireView().findViewById(R.id.tv_sum)
val Fragment.tv_date_time_start: TextView get() = requireView().findViewById(R.id.tv_date_time_start)
