/*
 * Keeps a shared list of notifications in LiveData and uses it as a queue. addNotification and
 * setNotifications append to the end, getNotification reads the head and removeNotification drops
 * it. Each change edits the current list in place and posts it back, so observers see the change
 * later on the main thread.
 */
package com.ixvolix.client.repo

import androidx.lifecycle.MutableLiveData
import com.ixvolix.client.model.Notification

class NotificationRepository {

    // Starts with an empty list, so adds posted before the first post lands append to it too.
    @get:JvmName("notificationLiveDataProperty") val notificationLiveData = MutableLiveData<MutableList<Notification>>(arrayListOf())

    companion object{
        //Singleton repo
        private var instance : NotificationRepository? = null

        private fun setInstance(repository: NotificationRepository){
            instance = repository
        }

        // Created on the first call and shared by every later caller.
        fun getInstance() : NotificationRepository{
            instance ?: run{
                instance = NotificationRepository()
            }
            return instance!!
        }
    }

    fun getNotificationLiveData() = notificationLiveData

    fun addNotification(notification: Notification){
        notificationLiveData.value?.let{
            it.add(notification)
            notificationLiveData.postValue(it)
        } ?: run{
            val array = arrayListOf<Notification>()
            array.add(notification)
            notificationLiveData.postValue(array)
        }
    }

    /**
     * Drops only the head, so read it with getNotification before calling this.
     */
    fun removeNotification(){
        val array = notificationLiveData.value
        if(array?.size != 0){
            array?.removeAt(0)
            notificationLiveData.postValue(array)
        }
    }

    fun getNotification() : Notification? {
        notificationLiveData.value?.let{
            // An empty list, like a null one, returns null.
            return it.getOrNull(0)
        } ?: run{
            return null
        }
    }

    fun getNotifications() : List<Notification>?{
        return notificationLiveData.value
    }

    fun setNotifications(notifications: List<Notification>?){
        notificationLiveData.value?.let{
            // Appends to the list instead of replacing it; a null argument throws
            // NullPointerException.
            it.addAll(notifications!!)
            notificationLiveData.postValue(it)
        } ?: run{
            val array = arrayListOf<Notification>()
            array.addAll(notifications!!)
            notificationLiveData.postValue(array)
        }
    }
}
