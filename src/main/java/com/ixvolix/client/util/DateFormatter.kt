package com.ixvolix.client.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates travel as "yyyy-MM-dd HH:mm:ss" in UTC and are shown in the device's zone.
 */
object DateFormatter {

    private fun utcFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** Null when the text is null or not in that form. */
    fun getDateFromStringUTC(date: String?): Date? = date?.let { runCatching { utcFormat().parse(it) }.getOrNull() }

    fun getStringUTCFromDate(date: Date): String = utcFormat().format(date)

    /** For example "17 декабря 15:30"; empty for a null date. */
    fun getStringDdMmmmHHmmFromDate(date: Date?): String =
        date?.let { SimpleDateFormat("dd MMMM HH:mm", Locale("ru")).format(it) } ?: ""

    fun datePlusDays(date: Date, days: Int): Date =
        Calendar.getInstance().apply { time = date; add(Calendar.DAY_OF_MONTH, days) }.time
}
