/*
 * Registers a promo code typed into the code field when the keyboard's Done action fires, sending
 * it with the login access token through taxiService and reporting the outcome by toast.
 * setListeners runs from onActivityCreated, after onCreateView has inflated the layout, because it
 * dereferences view!!. The request's subscription is kept in infoDisposable and disposed in
 * onDestroyView, so a response arriving later is not delivered to a destroyed view. A separate
 * helper builds a confirmation dialog with a transparent window background.
 */
package com.ixvolix.client.fragments

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.ixvolix.client.R
import com.ixvolix.client.model.DataResponse
import com.ixvolix.toast
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import retrofit2.HttpException

class FragmentPromoCode : BaseFragment() {
    private var infoDisposable: Disposable? = null

    /**
     * Every path of this listener returns false, so the editor's own handling of the action still
     * runs after it.
     */
    private fun setListeners() { view!!.findViewById<EditText>(R.id.et_code).setOnEditorActionListener { txt, action, _ ->
        if (action == EditorInfo.IME_ACTION_DONE) {
            val etCode = view!!.findViewById<EditText>(R.id.et_code)
            val code = etCode.text.toString()
            // An empty field shows a toast and sends no request; a field of only spaces is not
            // empty and is sent as typed.
            if (code.isEmpty()) {
                toast("Введите промокод")
                return@setOnEditorActionListener false
            }
            // Each Done press stores its new subscription here, and onDestroyView disposes
            // whichever one was stored last.
            infoDisposable = taxiService.value.registerPromoCode(loginService.value.accessToken, code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only status "success" clears the field and confirms; any other status in a
                    // normal response hides the progress with no message.
                    if (it.status == "success") {
                        view!!.findViewById<EditText>(R.id.et_code).setText("")
                        toast("Промокод активирован")
                    }
                    showProgress(false)
                }, {
                    showProgress(false)
                    // Missing-network errors are handled first. An HTTP error's body is read for
                    // the server's message; other failures, or a body that is not a DataResponse,
                    // show the exception's message.
                    if(it is UnknownHostException){
                        toast("Отсутствует интернет-соединение. Проверьте подключение к WiFi или сотовой сети и попробуйте ещё раз.")
                        return@subscribe
                    }
                    // For a failure that is not an HttpException, errorBody is null; Gson returns
                    // null for null input, so errorResponse is null and the fallback branch runs.
                    val gson = Gson()
                    val httpException = it as? HttpException
                    val errorBody = httpException?.response()?.errorBody()?.string()
                    // Only JsonSyntaxException is caught; a body such as
                    // {"status":"error","message":"Invalid"} yields a toast of "Invalid".
                    val errorResponse = try { gson.fromJson(errorBody, DataResponse::class.java) } catch (e: JsonSyntaxException) { null }
                    if(errorResponse?.status == "error" && errorResponse.message != null) {
                        toast(errorResponse.message!!)
                    } else {
                        it.printStackTrace()
                        println(errorBody)
                        toast(it.localizedMessage ?: it.toString())
                    }
                })
        }
        false
    }
    }

    /**
     * The context is read once into a local because the fragment may have no context when
     * detached, and the dialog is built only when it is present.
     */
    private fun showDialog() { val context1 = context; if(context1 != null) {
        val li = LayoutInflater.from(context1)
        val view = li.inflate(R.layout.dialog_promo_code_activated, null)
        val dialog = AlertDialog.Builder(context1).setView(view).create()

        view.findViewById<TextView>(R.id.b_positive).setOnClickListener { dialog.dismiss() }

        val window = dialog.window
        if(window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.show()
    }
    }

    /**
     * The title is set before fillInfo and setListeners, once the view from onCreateView exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(R.string.s56)
        fillInfo()
        setListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_promo_code, container, false)
    }

    private fun fillInfo() { }

    override fun onDestroyView() {
        // Disposing before super stops any pending response from reaching views that are being
        // torn down.
        infoDisposable?.dispose()
        super.onDestroyView()
    }
}
