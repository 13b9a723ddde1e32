/*
 * Holds the latest order estimations and a route in two separate LiveData values, shared through
 * one lazily created instance. Setters post the new value, and observers and later reads see it
 * once it lands on the main thread. getOrderEstimationId searches the current list by tariff id.
 */
package com.ixvolix.client.repo

import androidx.lifecycle.MutableLiveData
import com.ixvolix.client.model.OrderEstimation
import com.ixvolix.client.model.Route

class OrderEstimationRepository {

    /**
     * JvmName renames these getters so they do not clash on the JVM with
     * getOrderEstimationsLiveData and getRouteLiveData below.
     */
    @get:JvmName("orderEstimationsLiveDataProperty") val orderEstimationsLiveData = MutableLiveData<List<OrderEstimation>>()
    @get:JvmName("routeLiveDataProperty") val routeLiveData = MutableLiveData<Route>()

    // Property forms of the get and set functions below, as the callers use them.
    var orderEstimations: List<OrderEstimation>?
        @JvmName("orderEstimationsProperty") get() = getOrderEstimations()
        /**
         * Assigning null throws NullPointerException.
         */
        @JvmName("orderEstimationsProperty") set(value) = setOrderEstimations(value!!)

    companion object{
        //Singleton repo
        var instance : OrderEstimationRepository? = null
            @JvmName("instanceProperty") get() { if (field == null) field = OrderEstimationRepository(); return field }
            private set

        private fun setInstance(repository: OrderEstimationRepository){
            instance = repository
        }

        fun getInstance() : OrderEstimationRepository{
            instance ?: run{
                instance = OrderEstimationRepository()
            }
            return instance!!
        }
    }

    fun getOrderEstimationsLiveData() = orderEstimationsLiveData

    fun setOrderEstimations(orderEstimations: List<OrderEstimation>){
        orderEstimationsLiveData.postValue(orderEstimations)
    }

    fun getOrderEstimations() : List<OrderEstimation>?{
        return orderEstimationsLiveData.value
    }

    /**
     * Returns the first estimation whose tariff id equals typeId, or null when none matches or no
     * list has been posted.
     */
    fun getOrderEstimationId(typeId: Int) : OrderEstimation? {
        if(getOrderEstimations()?.isNotEmpty() == true){
            for(key in getOrderEstimations()!!){
                // Estimations with a null tariff id are skipped; when several share an id, the
                // earliest in the list is returned.
                key.transportationTariffId?.let {
                    if(it == typeId){
                        return key
                    }
                }
            }
        }
        return null
    }

    fun getRouteLiveData() = routeLiveData

    fun setRoute(route: Route){
        routeLiveData.postValue(route)
    }

    fun getRoute() : Route? {
        return routeLiveData.value
    }
}
