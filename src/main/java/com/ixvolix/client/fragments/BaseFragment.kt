/*
 * Serves as the base for screens hosted by MainActivity and resolves network services and the
 * location provider lazily through Kodein. When the activity is created it stores the host, hides
 * the shared progress view and wires the menu and back buttons if the layout has them. Navigation
 * helpers forward to MainActivity. Tariffs come from getLocationsTariffs, which asks the location
 * provider for a position and passes it to getTariffs, which queries TaxiService. Only one such
 * request is held at a time, and onDestroy disposes it.
 */
package com.ixvolix.client.fragments

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.ixvolix.client.R
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.model.TariffsResponse
import com.ixvolix.client.network.AddressesService
import com.ixvolix.client.network.LoginService
import com.ixvolix.client.network.TaxiPublicService
import com.ixvolix.client.network.TaxiService
import com.ixvolix.client.providers.LocationProvider
import com.ixvolix.toast
import com.ixvolix.setVisible

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

open class BaseFragment : Fragment() {

    /**
     * отслеживане загрузки данных
     */

    private var getTariffsDisposable : Disposable? = null

    /**
     * [MainActivity] хост данного фрагмента
     */
    protected var mainActivity: MainActivity? = null
    /**
     * [LazyKodein] кодеин через который возможно получить экземпляры зарегистрированных сервисов
         */
    protected val kodein = LazyKodein(appKodein)


    /**
     * Each service is resolved from Kodein on the first .value access, not when the fragment is
     * constructed.
     */
    internal val taxiService: Lazy<TaxiService> = kodein.instance()
    internal val loginService: Lazy<LoginService> = kodein.instance()
    protected val taxiPulicService: Lazy<TaxiPublicService> = kodein.instance()
    protected val addressService: Lazy<AddressesService> = kodein.instance()
    protected val locationProvider: Lazy<LocationProvider> = kodein.instance()


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the host is not MainActivity, so every subclass must live inside it.
        // The reference is kept for showProgress.
        mainActivity = activity as MainActivity

        // Every screen that reaches this point hides the activity's progress view, so it starts
        // without the spinner showing.
        showProgress(false)
        // view!! requires onCreateView to have returned a layout. The safe calls skip the menu and
        // back buttons when that layout lacks them.
        view!!.findViewById<ImageView>(R.id.menu)?.setOnClickListener {
            loadFragment(FragmentMenu())
        }
        view!!.findViewById<ImageView>(R.id.b_back)?.setOnClickListener { undoFragment() }

        if(view!!.findViewById<ImageButton>(R.id.iv_navigation) == null) {
                view!!.findViewById<ImageButton>(R.id.iv_navigation)?.setVisible(false)
            }else view!!.findViewById<ImageButton>(R.id.iv_navigation).setVisible(true)
    }

    /**
     * Устанавливает заголовок страницы в toolbar.
     * @param string res id
     */
    open fun setTitle(string: Int): Unit? =
        view!!.findViewById<TextView>(R.id.toolbar_title)?.setText(string)

    /**
     * Управляет прогрессом запроса.
     */
    fun showProgress(show:Boolean){
        // This does nothing until onActivityCreated has stored mainActivity, or if the activity
        // has no progress view.
        mainActivity?.progressView?.visibility = if(show)View.VISIBLE else View.GONE
    }

    /**
     * Загружает новый фрагмент. @see [MainActivity.loadFragment]
     */
    internal fun loadFragment(fragment: Fragment,isAddToBackStack: Boolean = true) {
        // The call is skipped when the fragment is detached and activity is null. The cast throws
        // for any host other than MainActivity.
        activity?.let { (it as MainActivity).loadFragment(fragment,isAddToBackStack) }
    }
    protected fun addFragment(fragment: Fragment,isAddToBackStack: Boolean) {
        activity?.let { (it as MainActivity).addFragment(fragment,isAddToBackStack) }
    }

    /**
     * Вызывает [MainActivity.undoFragment]
     */
    protected fun undoFragment(){
        activity?.let { (it as MainActivity).undoFragment() }
    }
    protected fun clearBackStack(){
        activity?.let { (it as MainActivity).clearBackStack() }
    }

    /**
     * Возвращает текущий активный фрагмент [MainActivity.activeFragment]
     */
    protected fun getActiveFragment(): Fragment? = activity?.let { (it as MainActivity).getActiveFragment() }
    protected fun showError(error:String){
        context?.let {
            // The error becomes the dialog title, with a single button that only closes it.
            // Nothing is shown without a context.
            AlertDialog.Builder(it).setTitle(error).setPositiveButton("ok",null).create().show()
        }
    }

    protected fun showErrorDialog(text: String) {
        context?.let {
            // The layout is inflated with a null root because the dialog supplies the container.
            // The transparent window background shows only the inflated layout, without the
            // default dialog background.
            val view = LayoutInflater.from(it).inflate(R.layout.dialog_error, null)
            view.findViewById<TextView>(R.id.tv_error).text = text
            val alert = AlertDialog.Builder(it).setView(view).create()
            // No builder button is set, so the layout's own button is the one that dismisses the
            // dialog.
            view.findViewById<TextView>(R.id.b_positive).setOnClickListener { alert.dismiss() }
            alert.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alert.show()
        }
    }

    //конвертирует в px из  dp
    protected fun Int.dpToPx():Int{
        // This uses the system display density, so 3 at density 1.5 gives 4.5, which is truncated
        // to 4.
        return (this * Resources.getSystem().displayMetrics.density).toInt()
    }

    protected fun setToolbar(toolbar:View, title: String){
        // This matches the wiring in onActivityCreated but works on a toolbar view passed in, and
        // it also sets the title text.
        toolbar.findViewById<ImageView>(R.id.b_back)?.setOnClickListener { undoFragment() }
        toolbar.findViewById<TextView>(R.id.toolbar_title)?.text = title
    }

    /**
     * подключение к АПИ сервису для получения тарифов по местоположения
     * @param location местоположения
     */

    protected fun getTariffs(location: Location, postAction : (TariffsResponse) -> Unit) {
        // Each call replaces the stored subscription, dropping a pending one. Coordinates are sent
        // as decimal strings.
        getTariffsDisposable?.dispose()
        // The access token is read from loginService at call time. The request runs on a new
        // thread and results are delivered on the main thread.
        getTariffsDisposable = taxiService.value.getTransportationTariffs(loginService.value.accessToken, location.latitude.toString(), location.longitude.toString())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                    postAction(it)
                },{
                    it.printStackTrace()
                    // A failed host lookup is reported with a fixed no-connection message and
                    // stops here. Any other error shows its localized message.
                    if(it is UnknownHostException){
                        val message = "Отсутствует интернет-соединение. Проверьте подключение к WiFi или сотовой сети и попробуйте ещё раз."
                        toast(message)
                        return@subscribe
                    }
                    val message = it.localizedMessage;
                    toast(message)
            })
    }
    protected fun getLocationsTariffs(postActionGetTariffs: (TariffsResponse) -> Unit) {
        // The fused location client is initialised before each location request. requireContext
        // throws if the fragment is not attached.
        locationProvider.value.initFusedLoactionClient(requireContext())
        locationProvider.value.getUserLocation { location, _ ->
            if (location != null) {
                getTariffs(location, postActionGetTariffs)
            } else {
                // Without a location no tariff request is made, and only toast is called with the
                // s85 string.
                toast(getString(R.string.s85))
            }
        }
    }

    override fun onDestroy() {
        // Disposing here keeps postAction from running on a destroyed fragment when a response
        // arrives late.
        getTariffsDisposable?.dispose()
        super.onDestroy()
    }
}
