package com.ixvolix.client.repo

import androidx.lifecycle.MutableLiveData
import com.ixvolix.client.model.OrderModel
import com.ixvolix.client.model.UserModel

class ProfileRepository {

    val profileLiveData: MutableLiveData<UserModel> = MutableLiveData()

    fun setProfile(profileLiveData: UserModel) {
        // The profile is applied later on the main thread, so getProfile may return the old value
        // meanwhile.
        this.profileLiveData.postValue(profileLiveData)
    }

    fun getProfile(): UserModel? {
        return profileLiveData.value
    }

    fun setName(name: String?) {
        // Does nothing until a profile has been set. The existing object is changed in place and
        // posted again so that observers are notified.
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


    companion object {
        private var instance: ProfileRepository? = null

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
