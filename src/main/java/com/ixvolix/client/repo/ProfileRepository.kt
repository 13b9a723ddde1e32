/*
 * Keeps the current user profile in one shared LiveData and edits single fields of it. Each field
 * setter changes the stored UserModel object in place and posts that same object again so
 * observers are told, and does nothing when no profile has been set yet.
 */
package com.ixvolix.client.repo

import androidx.lifecycle.MutableLiveData
import com.ixvolix.client.model.OrderModel
import com.ixvolix.client.model.UserModel

class ProfileRepository {

    val profileLiveData: MutableLiveData<UserModel> = MutableLiveData()

    fun setProfile(profile: UserModel) {
        profileLiveData.postValue(profile)
    }

    fun getProfile(): UserModel? {
        return profileLiveData.value
    }

    /**
     * Posting the same mutated instance still notifies observers, since LiveData does not compare
     * values; with no profile stored yet, the name is dropped.
     */
    fun setName(name: String?) {
        val profile = profileLiveData.value
        profile?.let {
            it.name = name
            profileLiveData.postValue(it)
        }
    }

    fun setEmail(email: String?) {
        val profile = profileLiveData.value
        profile?.let {
            it.email = email
            profileLiveData.postValue(it)
        }
    }

    fun setActiveOrder(order: OrderModel?) {
        val profile = profileLiveData.value
        profile?.let {
            it.order = order
            profileLiveData.postValue(it)
        }
    }


    // Property forms of the get and set functions below, as the callers use them.
    var profile: UserModel?
        @JvmName("profileProperty") get() = getProfile()
        /**
         * Assigning null throws a NullPointerException at value!!. A non-null profile is posted,
         * so a read straight after may still return the old one.
         */
        @JvmName("profileProperty") set(value) = setProfile(value!!)
    var activeOrder: OrderModel?
        @JvmName("activeOrderProperty") get() = getProfile()?.order
        @JvmName("activeOrderProperty") set(value) = setActiveOrder(value)

    companion object {
        var instance : ProfileRepository? = null
            @JvmName("instanceProperty") get() { if (field == null) field = ProfileRepository(); return field }
            private set

        private fun setInstance(profileRepository: ProfileRepository) {
            instance = profileRepository
        }

        fun getInstance(): ProfileRepository {
            if (instance == null) {
                instance = ProfileRepository()
            }
            return instance!!
        }
    }
}
