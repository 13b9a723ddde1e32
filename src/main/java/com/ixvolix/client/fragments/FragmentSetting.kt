/*
 * Shows and edits the signed-in user's profile. Name, phone and birthday fields are filled from
 * the profile held by ProfileRepository, and each edit is written back into that profile object
 * and sent to the server through taxiService. The fields are filled in onViewCreated, which runs
 * before onActivityCreated attaches the text watchers, so filling them fires no watcher and sends
 * no request. Other buttons open the PIN-code screen or the menu, or sign out and restart at
 * SplashActivity.
 */
package com.ixvolix.client.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixvolix.client.R
import com.ixvolix.client.activities.SplashActivity
import com.ixvolix.client.model.UserModel
import com.ixvolix.client.repo.ProfileRepository
import com.ixvolix.toast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import kotlinx.android.synthetic.main.fragment_setting.*

class FragmentSetting: BaseFragment() {

    private var signOutDisposable: Disposable? = null
    // Holds the latest profile update subscription, so updateUserInfo can dispose it before
    // starting the next one.
    private var infoDisposable: Disposable? = null

    // Read once when the fragment is constructed. It is null if the repository or its profile is
    // null; then the fields stay empty and no edit is sent.
    private val user: UserModel? = ProfileRepository.getInstance()?.profile

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()
        setTitle(R.string.s106)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillInfo()
    }

    private fun setListeners() {
        requireView().findViewById<ImageView>(R.id.b_info).setOnClickListener {
        }

        requireView().findViewById<TextView>(R.id.b_add_pin_code).setOnClickListener {
            loadFragment(FragmentCreatePinCode())
        }

        requireView().findViewById<TextView>(R.id.tv_sign_out).setOnClickListener {
            // Logs out before opening SplashActivity, and finishes this activity so Back cannot
            // return to the signed-out profile.
            loginService.value.logout()
            startActivity(Intent(requireActivity(), SplashActivity::class.java))
            requireActivity().finish()
        }

        requireView().findViewById<ImageView>(R.id.menu).setOnClickListener {
            loadFragment(FragmentMenu(), false)
        }

        // The name has no mask, so every change is stored and sent at once, including clearing the
        // field.
        etName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                user?.let {
                    it.name = etName.text.toString()
                }
                updateUserInfo()
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })

        et_phone.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // "*" marks unfilled mask positions, so only complete input is saved
                if(et_phone.text != null && et_phone.text?.contains("*") == false){
                    user?.let {
                        it.phoneNumber = et_phone.text.toString()
                    }
                    updateUserInfo()
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })

        masketTextBirthday.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Follows the same completeness rule as the phone field: the birthday is stored
                // and sent only when no mask placeholder remains.
                if(masketTextBirthday.text != null && masketTextBirthday.text?.contains("*") == false){
                    user?.let {
                        it.birthday = masketTextBirthday.text.toString()
                    }
                    updateUserInfo()
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
    }

    private fun fillInfo(){
        // Each stored value is written only when it is not null. A masked value is written only
        // when its length equals the field's current text, so a value of another length is
        // skipped. For example, "+7 (900) 123 45 67" is passed on as "79001234567".
        user?.let { user ->
            user.phoneNumber?.let { number ->
                if(et_phone.text != null && et_phone.text?.length == number.length) {
                    // the mask supplies brackets, plus sign and spaces itself
                    et_phone.setMaskedText(number.filterNot { it == '(' || it == ')' || it == '+' || it.isWhitespace() })
                }
            }
            user.name?.let {
                etName.setText(it)
            }
            // The birthday is set as stored, with nothing stripped; only its length is checked
            // against the field.
            user.birthday?.let {
                if(masketTextBirthday.text != null && masketTextBirthday.text?.length == it.length){
                    masketTextBirthday.setText(it)
                }
            }
        }
    }

    // Always sends all three fields; any field that is null goes out as an empty string. With no
    // profile loaded nothing is sent, so empty fields cannot wipe the stored profile. A newer
    // update carries the whole profile, so it replaces the one still pending.
    private fun updateUserInfo(){
        user ?: return
        infoDisposable?.dispose()
        val request: HashMap<String, Any> = HashMap<String, Any>().apply {
            this["full_name"] = user.name ?: ""
            this["birth_day"] = user.birthday ?: ""
            this["phone_number"] = user.phoneNumber ?: ""
        }
        infoDisposable = taxiService.value
                .updateInfo(loginService.value.accessToken, request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A reply with status "error" shows a toast. Any other status counts as
                    // success and shows nothing.
                    if(it.status == "error"){
                        context?.toast("Ошибка при редактирование профиля")
                    }
                    showProgress(false)
                }, {
                    // Only an unknown host, meaning no network, shows a message; other failures
                    // are only printed.
                    it.printStackTrace()
                    showProgress(false)
                    if (it is UnknownHostException) {
                        context?.toast("Отсутствует интернет-соединение. Проверьте подключение к WiFi или сотовой сети и попробуйте ещё раз.")
                    }
                })
    }

}
