/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_trip_end_detail.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_trip_end_detail

import android.widget.TextView
import android.view.View
import androidx.fragment.app.Fragment
import com.ixvolix.client.R

val Fragment.b_close: View get() = requireView().findViewById(R.id.b_close)
val Fragment.tv_start: TextView get() = requireView().findViewById(R.id.tv_start)
val Fragment.tv_end: TextView get() = requireView().findViewById(R.id.tv_end)
val Fragment.tv_deadline: TextView get() = requireView().findViewById(R.id.tv_deadline)
val Fragment.tv_payment_way: TextView get() = requireView().findViewById(R.id.tv_payment_way)
val Fragment.tv_class: TextView get() = requireView().findViewById(R.id.tv_class)
val Fragment.tv_car_model: TextView get() = requireView().findViewById(R.id.tv_car_model)
