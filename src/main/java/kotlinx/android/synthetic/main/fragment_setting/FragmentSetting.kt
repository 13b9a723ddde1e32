/*
 * The view accessors that the Kotlin Android Extensions plugin would generate for
 * layout/fragment_setting.xml (the plugin cannot run under Maven), for the views the code uses.
 */
package kotlinx.android.synthetic.main.fragment_setting

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.github.pinball83.maskededittext.MaskedEditText
import com.ixvolix.client.R

val Fragment.etName: EditText get() = requireView().findViewById(R.id.etName)
val Fragment.et_phone: MaskedEditText get() = requireView().findViewById(R.id.et_phone)
val Fragment.masketTextBirthday: MaskedEditText get() = requireView().findViewById(R.id.masketTextBirthday)
