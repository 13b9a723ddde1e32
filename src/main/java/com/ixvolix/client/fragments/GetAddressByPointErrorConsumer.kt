/*
 * RxJava error handler that prints the throwable's stack trace and does nothing more.
 */
package com.ixvolix.client.fragments

import io.reactivex.functions.Consumer

object GetAddressByPointErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
