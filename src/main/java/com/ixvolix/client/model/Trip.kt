/*
 * Holds one trip's details as display strings; only tripID is numeric, and it defaults to zero.
 */
package com.ixvolix.client.model

data class Trip (
                 val tripID: Int = 0,
                 var tripClass: String, var model: String,
                 val start: String, val end: String,
                 val createdAt: String, val finishedAt: String,
                 val paymentWay: String, val sum: String,
                 val tripTime: String)
