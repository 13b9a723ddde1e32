/*
 * Shows a web page whose URL arrives through the arguments bundle, and closes itself once a page
 * on the return host finishes loading. newInstance stores the URL under ARG_URL, and onStart reads
 * it back and loads it, so a fragment built any other way has a null url. onViewCreated attaches
 * the WebView clients and key handling before onStart starts loading. getPaymentMethods runs both
 * when the return page is reached and from onDestroy. On a "success" status it stores the balance
 * and cards in PaymentRepository.
 */
package com.ixvolix.client.fragments

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar

import com.ixvolix.client.R
import com.ixvolix.client.model.PaymentResponse
import com.ixvolix.client.repo.PaymentRepository

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FragmentWebView : BaseFragment() {
    private var url: String? = null
    private var imm: InputMethodManager? = null
    /**
     * Holds only the most recent getPaymentMethods subscription, since each call overwrites it.
     */
    private var infoDisposable: Disposable? = null

    override fun onStart() {
        super.onStart()
        // Closes any soft keyboard open on this window before the page starts loading.
        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm!!.hideSoftInputFromWindow(view?.windowToken, 0)
        url = arguments?.getString(ARG_URL)
        val webView = requireView().findViewById<WebView>(R.id.webview)
        webView.loadUrl(url)
        // Progress stays visible until onPageFinished turns it off.
        showProgress(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance and its fields survive configuration changes, but the view and WebView are
        // inflated again.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = requireView().findViewById<WebView>(R.id.webview)
        webView.webChromeClient = WebChromeClient()
        webView.settings.javaScriptEnabled = true
        // Back navigates within the page history first. After A then B, one Back press returns to
        // A. On A, false is returned, so the press goes on to the normal back handling.
        webView.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only key-down is handled, so the matching key-up does not trigger a second
                // goBack.
                if (event != null)
                    if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (webView.canGoBack()) {
                            webView.goBack()
                            return true
                        }
                    }
                return false
            }
        })
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, urlNewString: String) {
                // Runs for every finished page, so progress hides after the first load and stays
                // hidden.
                showProgress(false)
                // Landing on the service host ends the payment flow: refresh methods and close
                if (urlNewString.contains("payment-return.example")) {
                    getPaymentMethods()
                    undoFragment()

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getPaymentMethods()
    }

    private fun getPaymentMethods() {
        infoDisposable = taxiService.value.getPaymentMethods(
            loginService.value.accessToken
        )
            .subscribeOn(
                Schedulers.newThread()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : Consumer<PaymentResponse> {
                override fun accept(paymentResponse: PaymentResponse) {
                    // Any other status is ignored. A success response must carry both
                    // clientCurrentBalance and clientPaymentMethods, because both are asserted
                    // non-null.
                    if (paymentResponse.status == "success") {
                        PaymentRepository.getInstance()?.setBalance(paymentResponse.clientCurrentBalance!!)
                        PaymentRepository.getInstance()?.setPaymentCards(paymentResponse.clientPaymentMethods!!)
                    }

                }
            }, object : Consumer<Throwable> {
                // Failures are only printed, and the repository keeps its earlier values.
                override fun accept(throwable: Throwable) {
                    throwable.printStackTrace()
                }
            })
    }

    companion object {
        val ARG_URL = "arg_url"
        /**
         * The URL is passed in the arguments bundle, so it survives fragment re-creation.
         */
        fun newInstance(url: String): FragmentWebView {
            val args = Bundle()
            args.putString(ARG_URL, url)
            val fragment = FragmentWebView()
            fragment.arguments = args
            return fragment
        }
    }
}
