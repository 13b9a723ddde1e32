/*
 * Lists the user's recent completed trips and opens the details of one. On creation it first binds
 * an empty list. getCompletedOrders then requests orders for a window ending now, sorts them by
 * id, turns each one into a Trip using the shared transportation tariffs, and binds the list
 * again. The adapter calls back into loadFragment(Trip), which opens FragmentTripInfo for the
 * chosen trip id.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.client.R
import com.ixvolix.client.adapters.RecyclerTripAdapter
import com.ixvolix.client.model.Trip
import com.ixvolix.client.model.toTrip
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.client.util.DateFormatter
import com.ixvolix.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.Calendar

class FragmentListTrip : BaseFragment() {

    private var ordersDisposable: Disposable? = null
    /**
     * This list is refilled in place on each successful load and is never reassigned, so every
     * adapter receives the same list object.
     */
    private var trips: MutableList<Trip> = mutableListOf()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_list_trip, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binding before the fetch shows an empty list at once. The fetch later replaces the
        // adapter with the loaded trips.
        fillInfo()
        getCompletedOrders()
        setTitle(R.string.s46)
    }

    fun loadFragment(trip: Trip) {
        loadFragment(FragmentTripInfo(trip.tripID))
    }


    private fun getCompletedOrders() {
        showProgress(true)

        val calendar = Calendar.getInstance()
        val dateEnd = calendar.time

        // completed orders of the last seven days
        val dateStart = DateFormatter.datePlusDays(dateEnd, -6)

        // completedOrder is sent as the last argument of every request. Both dates are turned into
        // UTC strings by DateFormatter.
        ordersDisposable = taxiService.value.getLastOrders(
            loginService.value.accessToken,
            DateFormatter.getStringUTCFromDate(dateStart),
            DateFormatter.getStringUTCFromDate(dateEnd),
            completedOrder
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.status == "success") {
                        // Sorting by descending id puts the highest ids first. Every order must
                        // have an id, or the assertion throws.
                        it.orders!!.sortByDescending { order -> order.id!! }

                        trips.clear()
                        for (order in it.orders!!) {
                            trips.add(order.toTrip(TransportationTariffRepository.instance?.transportationTariffs))
                        }
                        fillInfo()
                    }
                    // A status other than success or error changes nothing here, but the progress
                    // indicator is still hidden.
                    if (it.status == "error") {
                        toast("Ошибка при получение списка заказов")
                    }
                    showProgress(false)
                },
                {
                    it.printStackTrace()
                    showProgress(false)
                    // Only an UnknownHostException shows a message to the user. Other failures are
                    // only logged.
                    if (it is UnknownHostException) {
                        toast("Отсутствует интернет-соединение. Проверьте подключение к WiFi или сотовой сети и попробуйте ещё раз.")
                    }
                }
            )
    }

    private fun fillInfo() {
        if (context != null) {
            requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rv).adapter =
                RecyclerTripAdapter(this, trips)
        }
    }

    override fun onDestroyView() {
        ordersDisposable?.dispose()
        super.onDestroyView()
    }
}

/**
 * This top-level constant is passed by getCompletedOrders to getLastOrders.
 */
const val completedOrder = 2
