/*
 * Holds one shared order request in LiveData and lets screens edit it piece by piece while
 * observers follow the changes. Most setters read the current request, change that same object in
 * place and post it back. They do nothing until setRequest has posted a request and that value has
 * landed. postValue delivers later on the main thread, so a read through getRequest or a property
 * right after a post can still see the old value. The deadline type lives in its own LiveData,
 * apart from the request.
 */
package com.ixvolix.client.repo

import androidx.lifecycle.MutableLiveData
import com.ixvolix.client.model.CreateOrderRequest

class CreateOrderRepository {

    /**
     * JvmName renames the generated getters so they do not clash on the JVM with the explicit
     * getRequestLiveData-style functions below.
     */
    @get:JvmName("requestLiveDataProperty") val requestLiveData = MutableLiveData<CreateOrderRequest>()
    private val deadlineTypeLiveData = MutableLiveData<Int>()

    // Property forms of the get and set functions below, as the callers use them.
    var request: CreateOrderRequest?
        @JvmName("requestProperty") get() = getRequest()
        /**
         * The request, deadlineType, comment and deadline setters throw NullPointerException when
         * given null; only paymentCardId passes null through.
         */
        @JvmName("requestProperty") set(value) = setRequest(value!!)
    var deadlineType: Int?
        @JvmName("deadlineTypeProperty") get() = getDeadlineType()
        @JvmName("deadlineTypeProperty") set(value) = setDeadlineType(value!!)
    var paymentType: Int
        @JvmName("paymentTypeProperty") get() = getPaymentType()
        @JvmName("paymentTypeProperty") set(value) = setPaymentType(value)
    var paymentCardId: String?
        @JvmName("paymentCardIdProperty") get() = getRequest()?.paymentCardId
        @JvmName("paymentCardIdProperty") set(value) = setPaymentCardId(value)
    var comment: String?
        @JvmName("commentProperty") get() = getRequest()?.comment
        @JvmName("commentProperty") set(value) = setComment(value!!)
    var deadline: String?
        @JvmName("deadlineProperty") get() = getRequest()?.deadline
        @JvmName("deadlineProperty") set(value) = setDeadline(value!!)

    companion object{
        //Singleton repo
        var instance : CreateOrderRepository? = null
            // Creates the repository on first read, so this getter always returns one; getInstance
            // below fills the same field.
            @JvmName("instanceProperty") get() { if (field == null) field = CreateOrderRepository(); return field }
            private set

        private fun setInstance(repository: CreateOrderRepository){
            instance = repository
        }

        fun getInstance() : CreateOrderRepository{
            instance ?: run{
                instance = CreateOrderRepository()
            }
            return instance!!
        }
    }

    fun getRequestLiveData() = requestLiveData

    fun setRequest(request: CreateOrderRequest){
        requestLiveData.postValue(request)
    }

    fun getRequest() : CreateOrderRequest? {
        return requestLiveData.value
    }

    /**
     * The request keeps the caller's own list objects, so later changes the caller makes to those
     * lists also show up in the request.
     */
    fun setRoute(geoPoints: ArrayList<String>, addresses: ArrayList<String>){
        println("setRoute geoPoints $geoPoints addresses $addresses")
        requestLiveData.value?.let{
            it.geoPoints = geoPoints
            it.addresses = addresses
            requestLiveData.postValue(it)
        }
    }

    fun setOrderEstimationId(orderEstimationId: Int){
        requestLiveData.value?.let{
            it.orderEstimationId = orderEstimationId
            requestLiveData.postValue(it)
        }
    }

    fun addGeoPoint(geoPoint: String){
        println("addGeoPoint geoPoint $geoPoint")
        requestLiveData.value?.let {
            // Appends to the existing list, so rebuilding a route needs clearGeoPoints first.
            it.geoPoints.add(geoPoint)
            requestLiveData.postValue(it)
        }
    }

    fun clearGeoPoints(){
        requestLiveData.value?.let {
            it.geoPoints.clear()
            requestLiveData.postValue(it)
        }
    }

    fun addAddress(address: String){
        println("addAddress address $address")
        requestLiveData.value?.let {
            it.addresses.add(address)
            requestLiveData.postValue(it)
        }
    }

    fun clearAddresses(){
        requestLiveData.value?.let {
            it.addresses.clear()
            requestLiveData.postValue(it)
        }
    }

    fun addTransportationTariffId(transportationTariffId: Int){
        requestLiveData.value?.let {
            it.transportationTariffsId.add(transportationTariffId)
            requestLiveData.postValue(it)
        }
    }

    fun clearTransportationTariffs(){
        requestLiveData.value?.let {
            it.transportationTariffsId.clear()
            requestLiveData.postValue(it)
        }
    }

    fun addServiceId(serviceId: Int){
        val data = requestLiveData.value
        // serviceIds is a comma-separated string. For example, "3,7" plus 5 gives "3,7,5". An
        // empty string splits to [""], so the joined ids are trimmed of commas: "" plus 5 gives "5".
        val array = data?.serviceIds?.split(",")?.toMutableList()
        data?.let {
            if(array?.isNotEmpty()!!){
                array.add(serviceId.toString())
                it.serviceIds = array.joinToString(",").trim(',')
                requestLiveData.postValue(it)
            }
        }
    }

    fun removeServiceId(serviceId: Int){
        val data = requestLiveData.value
        val array = data?.serviceIds?.split(",")?.toMutableList()
        data?.let {
            // Removes only the first matching id and does not trim commas: "3,7,5" minus 7 gives
            // "3,5", and removing 5 from "5" leaves an empty string.
            if(array?.isNotEmpty()!!){
                array.remove(serviceId.toString())
                it.serviceIds = array.joinToString(",")
                requestLiveData.postValue(it)
            }
        }
    }

    fun setTimezone(timezone: String){
        requestLiveData.value?.let {
            it.timezone = timezone
            requestLiveData.postValue(it)
        }
    }

    fun setDeadline(deadline: String){
        requestLiveData.value?.let {
            it.deadline = deadline
            requestLiveData.postValue(it)
        }
    }

    fun setPaymentType(paymentType: Int){
        requestLiveData.value?.let {
            it.paymentType = paymentType
            requestLiveData.postValue(it)
        }
    }

    fun setPaymentCardId(paymentCardId: String?){
        requestLiveData.value?.let {
            it.paymentCardId = paymentCardId
            requestLiveData.postValue(it)
        }
    }

    fun setOrganizationId(organizationId: Int){
        requestLiveData.value?.let {
            it.organizationId = organizationId
            requestLiveData.postValue(it)
        }
    }

    fun setComment(comment: String){
        requestLiveData.value?.let {
            it.comment = comment
            requestLiveData.postValue(it)
        }
    }

    /**
     * Resets route, tariffs, services and the optional fields, with -1 as the estimation id. It
     * keeps paymentType and timezone and leaves the separate deadline type untouched.
     */
    fun clearRequest(){
        requestLiveData.value?.let {
            it.orderEstimationId = -1
            it.geoPoints = arrayListOf()
            it.addresses = arrayListOf()
            it.transportationTariffsId = arrayListOf()
            it.serviceIds = ""
            it.deadline = null
            it.paymentCardId = null
            it.organizationId = null
            it.comment = null
            requestLiveData.postValue(it)
        }
    }

    fun getDeadlineTypeLiveData() = deadlineTypeLiveData

    fun setDeadlineType(deadlineType: Int){
        deadlineTypeLiveData.postValue(deadlineType)
    }

    fun getPaymentType() : Int {

        // Returns 0 when no request has been posted yet.
        return requestLiveData.value?.paymentType ?: 0
    }

    fun getDeadlineType() : Int?{
        return deadlineTypeLiveData.value
    }
}
