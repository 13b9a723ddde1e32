@file:JvmName("LocationProviderKt")

package com.ixvolix.client.providers

/**
 * Value in seconds, multiplied by 1000 for LocationRequest.
 */
const val DEFAULT_UPDATE_INTERVAL = 30L

/**
 * Value in seconds, giving 5 000 ms at the fastest.
 */
const val FAST_UPDATE_INTERVAL = 5L
