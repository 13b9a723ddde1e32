/*
 * Measures the milliseconds from a given timestamp to now, which is negative when that timestamp
 * lies ahead.
 */
package com.ixvolix.client.util

fun getTimeInterval(lastTime: Long): Long {
    return System.currentTimeMillis() - lastTime
}
