package com.welremex.shdr_sdk.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates as text are "yyyy-MM-dd HH:mm:ss"; birthdays "yyyy-MM-dd".
 */
object DateUtils {

    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun timestamp2Date(timestamp: Long): String = format(Date(timestamp), PATTERN)

    /**
     * 0 for a null or unparsable date.
     */
    fun date2Timestamp(date: String?): Long =
        date?.let { runCatching { SimpleDateFormat(PATTERN, Locale.CHINA).parse(it)?.time }.getOrNull() } ?: 0L

    fun format(date: Date?, pattern: String): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.CHINA).format(date)

    /**
     * Whole years from a "yyyy-MM-dd" birthday to today; 0 when it cannot be read.
     */
    fun getAge(birthday: String?): Int {
        val birth = birthday?.let { runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(it) }.getOrNull() } ?: return 0
        val now = Calendar.getInstance()
        val born = Calendar.getInstance().apply { time = birth }
        val age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
        val monthDay = { c: Calendar -> c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH) }
        return if (monthDay(now) < monthDay(born)) age - 1 else age
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    fun time2CountDown(seconds: Long): String =
        if (seconds >= 3600) String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        else String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)
}
