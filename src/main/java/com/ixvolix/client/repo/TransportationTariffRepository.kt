/*
 * Holds the list of transportation tariffs and the chosen tariff as LiveData in one shared
 * instance. Both setters post, and reading the selected tariff combines the two: an explicit
 * choice wins, otherwise the first tariff in the list is used.
 */
package com.ixvolix.client.repo

import androidx.lifecycle.MutableLiveData
import com.ixvolix.client.model.TariffModel

class TransportationTariffRepository {

    val transportationTariffLiveData: MutableLiveData<List<TariffModel>> = MutableLiveData()
    val selectedTariffLiveData: MutableLiveData<TariffModel> = MutableLiveData()

    fun setTransportationTariffs(tariffs: List<TariffModel>) {
        transportationTariffLiveData.postValue(tariffs)
    }

    fun setSelectedTariff(tarriff: TariffModel) {
        selectedTariffLiveData.postValue(tarriff)
    }

    // Falls back to the first known tariff when none has been selected yet
    fun getSelectedTariff(): TariffModel? {
        // Example: nothing selected and tariffs [A, B] gives A; with B selected it gives B; with
        // neither set it gives null. The fallback is only returned, never stored as the selection.
        var selectedTariff = selectedTariffLiveData.value
        if (selectedTariff == null) {
            selectedTariff = transportationTariffLiveData.value?.firstOrNull()
        }
        return selectedTariff
    }

    fun getTransportationTariffs(): List<TariffModel>? {
        return transportationTariffLiveData.value
    }



    // Property forms of the get and set functions below, as the callers use them.
    var transportationTariffs: List<TariffModel>?
        @JvmName("transportationTariffsProperty") get() = getTransportationTariffs()
        /**
         * Assigning null to either property throws at value!!, so these setters accept only
         * non-null values.
         */
        @JvmName("transportationTariffsProperty") set(value) = setTransportationTariffs(value!!)
    var selectedTariff: TariffModel?
        @JvmName("selectedTariffProperty") get() = getSelectedTariff()
        @JvmName("selectedTariffProperty") set(value) = setSelectedTariff(value!!)

    companion object {
        var instance : TransportationTariffRepository? = null
            @JvmName("instanceProperty") get() { if (field == null) field = TransportationTariffRepository(); return field }
            private set

        private fun setInstance(repository: TransportationTariffRepository) {
            instance = repository
        }

        // Creates the shared repository on first use; the instance getter follows the same rule.
        fun getInstance(): TransportationTariffRepository {
            if (instance == null) {
                instance = TransportationTariffRepository()
            }
            return instance!!
        }
    }
}
