/*
 * Checks date to sign lookup at the year-end edges of capricorn and with unpadded or timed dates.
 */
package com.solnevik.palm.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class ConsUtilsTest {

    /**
     * The sign name from the date is looked up as a bean; null if none matches.
     */
    private fun sign(date: String) = ConsUtils.getConsBean(ConsUtils.getConsNameByDate(date))?.enName

    @Test
    fun capricornSpansTheYearEnd() {
        assertEquals("sagittarius", sign("1990-12-21"))
        for (d in listOf("1990-12-22", "1990-12-31", "1991-01-01", "1991-01-20")) assertEquals(d, "capricorn", sign(d))
        assertEquals("aquarius", sign("1991-01-21"))
    }

    @Test
    fun unpaddedAndTimedDatesGiveTheSameSign() {
        assertEquals("pisces", sign("1990-03-07"))
        assertEquals("pisces", sign("1990-3-7"))
        assertEquals("aries", sign("1990-3-21 12:00"))
        assertEquals("", ConsUtils.getConsNameByDate(""))
    }
}
