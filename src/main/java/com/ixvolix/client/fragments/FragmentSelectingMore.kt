/*
 * Shows the extra services offered for the chosen tariff, plus a comment field for the order being
 * built, and keeps both in the CreateOrderRepository singleton. On activity creation, fillInfo
 * first fills the comment from the stored request and starts the services request on a new thread.
 * setListeners then copies every comment edit back to the repository. Fetched services are marked
 * checked from the request's comma-separated serviceIds, and each toggle in the adapter adds or
 * removes that id in the repository. The subscription is kept in infoDisposable and disposed in
 * onDestroyView, so a late result never reaches a destroyed view.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.client.R
import com.ixvolix.client.adapters.RecyclerMoreAdapter
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class FragmentSelectingMore : BaseFragment() {

    /**
     * Holds the in-flight services request so onDestroyView can cancel it; each fillInfo call
     * replaces it.
     */
    private var infoDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_selecting_more, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // fillInfo runs before setListeners, so the setText that fills in the stored comment does
        // not fire the watcher and rewrite the repository.
        fillInfo()
        setListeners()
        setTitle(R.string.s122)
    }

    private fun setListeners() {
        val etComment = requireView().findViewById<EditText>(R.id.et_comment)
        etComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the EditText instead of s; each edit overwrites the whole stored comment,
                // and nothing is saved when getInstance yields null.
                CreateOrderRepository.getInstance()?.comment = etComment.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun fillInfo() {
        val etComment = requireView().findViewById<EditText>(R.id.et_comment)
        // With no repository or no request this passes null, which leaves the field empty.
        etComment.setText(CreateOrderRepository.getInstance()?.takeIf { it.request != null }?.request?.comment)
        showProgress(true)
        // With no selected tariff the request falls back to id 1; showProgress(true) is paired
        // with showProgress(false) in both the success and error branches.
        infoDisposable = taxiService.value.getServices(loginService.value.accessToken, TransportationTariffRepository.getInstance()?.selectedTariff?.id ?: 1)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // When the fragment has no context, the list is not built, but the progress
                // indicator is still hidden below.
                context?.let { context ->
                    if (!it.isNullOrEmpty()) {
                        // Ids are compared as strings; for serviceIds "3,7" this gives ["3","7"],
                        // so only services whose id prints as 3 or 7 start checked.
                        var checkedServices = CreateOrderRepository.getInstance()
                            ?.request
                            ?.serviceIds
                            ?.split(",")
                            ?.toList() ?: listOf()
                        // Each service is paired with its initial checked state; the adapter
                        // receives this list once.
                        val pairs = it.map { service -> service to checkedServices.contains(service.id.toString()) }
                        requireView().findViewById<RecyclerView>(R.id.rvServices).layoutManager = LinearLayoutManager(context)
                        // The callback fires per toggle with the new state and the service;
                        // services without an id are ignored.
                        requireView().findViewById<RecyclerView>(R.id.rvServices).adapter = RecyclerMoreAdapter(context, pairs) { isChecked, service ->
                            service.id
                                ?.let {
                                    if (isChecked) {
                                        CreateOrderRepository.getInstance()?.addServiceId(service.id!!)
                                    } else {
                                        CreateOrderRepository.getInstance()?.removeServiceId(service.id!!)
                                    }
                                    // Re-reads the stored ids after the change so the log line
                                    // shows the current selection.
                                    checkedServices = CreateOrderRepository.getInstance()
                                        ?.request
                                        ?.serviceIds
                                        ?.split(",")
                                        ?.toList() ?: listOf()
                                    println("checkedServices " + checkedServices.joinToString(prefix = "[", postfix = "]"))
                                }
                        }
                    }
                }
                showProgress(false)
            }, {
                it.printStackTrace()
                showProgress(false)
                // UnknownHostException, which is raised when the host name cannot be resolved,
                // gets a fixed message; any other error shows its own localized message.
                when (it) {
                    is UnknownHostException -> toast("Отсутствует интернет-соединение. Проверьте подключение к WiFi или сотовой сети и попробуйте ещё раз.")
                    else -> toast(it.localizedMessage)
                }
            })
    }

    override fun setTitle(string: Int): Unit? {
        return requireView().findViewById<TextView>(R.id.toolbar_title)?.setText(string)
    }

    override fun onDestroyView() {
        // Disposing before super stops a pending callback from calling requireView after the view
        // is gone.
        infoDisposable?.dispose()
        super.onDestroyView()
    }
}
