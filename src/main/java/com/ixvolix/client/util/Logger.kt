/*
 * Sends debug-level messages to Android's log under one fixed tag.
 */
package com.ixvolix.client.util

import android.util.Log

fun log(message: String) {
    Log.d("GlobalTaxi", message)
}
