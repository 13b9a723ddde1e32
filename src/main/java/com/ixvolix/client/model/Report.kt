package com.ixvolix.client.model

/**
 * A support report; nothing in the app reads its fields yet.
 */
class Report
