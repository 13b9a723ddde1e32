package com.ixvolix.client.fragments

/**
 * Each code must stay unique so that one step is never mistaken for another.
 */
const val codePaymentWaySelecting = 2
const val codeDateSelecting = 3
const val codeCommentsAndOptions = 4
const val codeCreateOrder = 5
const val hideBottomSheetBehavior = 6
