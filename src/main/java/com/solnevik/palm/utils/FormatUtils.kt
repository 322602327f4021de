/*
 * Turns picker values into "year-MM-dd" and "HH:mm" strings, and cuts a stored birthday down to
 * its date part. spiltBirthDay gives "" for null.
 */
package com.solnevik.palm.utils

import com.solnevik.palm.widget.birth.BirthDayPickerView
import com.solnevik.palm.widget.birth.BirthTimePickerView

object FormatUtils {

    // 1990-03-07
    fun formatBirthDay(birthDay: BirthDayPickerView.BirthDay): String =
        String.format("%d-%02d-%02d", birthDay.year, birthDay.month, birthDay.day)

    // 08:05
    fun formatBirthTime(birthTime: BirthTimePickerView.BirthTime): String =
        String.format("%02d:%02d", birthTime.hour, birthTime.minute)

    /**
     * 只取日期部分: "1990-03-07 00:00:00" / "1990-03-07T00:00:00" -> "1990-03-07"
     */
    fun spiltBirthDay(birthday: String?): String =
        birthday?.trim()?.split(' ', 'T')?.first() ?: ""
}
