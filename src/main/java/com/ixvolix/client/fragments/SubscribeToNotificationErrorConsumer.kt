/*
 * RxJava error handler for the profile refresh started by notifications; it only prints the stack
 * trace.
 */
package com.ixvolix.client.fragments

import io.reactivex.functions.Consumer

object SubscribeToNotificationErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
