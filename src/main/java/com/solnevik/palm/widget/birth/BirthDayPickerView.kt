/*
 * Builds a year, month and day picker from three RecyclerViews, each driven by a
 * PickerLayoutManager and a BirthAdapter over one of three integer lists. When the year or month
 * wheel settles, its listener rebuilds the day list in place for that month and year, then reports
 * the current date through the change callback. The day wheel reports without rebuilding. Selected
 * values are read by indexing each list with its manager's current position, both in the listeners
 * and in getBirthDay. Each constructor runs addData before attaching the adapters, because the
 * adapters wrap those lists.
 */
package com.solnevik.palm.widget.birth

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solnevik.module_common.views.PickerLayoutManager
import com.solnevik.palm.R
import com.solnevik.palm.utils.log_d

/**
 * 生日选择器
 * <p/>
 */
class BirthDayPickerView : FrameLayout {

    /**
     * Inflating with this view as root and attachToRoot true attaches the layout here and returns
     * this view, so the findViewById calls below search its children; these initializers run
     * before either constructor body.
     */
    private val mPickerView = LayoutInflater.from(context).inflate(R.layout.view_birthday_picker, this, true);

    private val rv_year = mPickerView.findViewById<RecyclerView>(R.id.rv_year)
    private val rv_month = mPickerView.findViewById<RecyclerView>(R.id.rv_month)
    private val rv_day = mPickerView.findViewById<RecyclerView>(R.id.rv_day)

    /**
     * Each adapter is given one of these list objects, so a wheel only follows changes made in
     * place.
     */
    private val year_items = mutableListOf<Int>()
    private val month_items = mutableListOf<Int>()
    private val day_items = mutableListOf<Int>()

    /**
     * Months with 31 days; any other month except February gets 30.
     */
    private val day31_month = mutableListOf(1, 3, 5, 7, 8, 10, 12)

    /**
     * One instance reused by getBirthDay, so each call returns this same object and overwrites its
     * values.
     */
    private val birthDay = BirthDay()

    private lateinit var yearLayoutManager: PickerLayoutManager
    private lateinit var monthLayoutManager: PickerLayoutManager
    private lateinit var dayLayoutManager: PickerLayoutManager

    /**
     * Receives year, month and day; while it stays null, nothing is reported.
     */
    private var mOnChange: ((Int, Int, Int) -> Unit)? = null

    /**
     * Holds the picked date; its 1900-01-01 defaults remain only until getBirthDay fills it.
     */
    class BirthDay {
        var year = 1900
        var month = 1
        var day = 1

        override fun toString(): String {
            return "BirthDay(year=$year, month=$month, day=$day)"
        }
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    fun setOnBirthDayChangeListener(onChange: (Int, Int, Int) -> Unit) {
        this.mOnChange = onChange
    }
    /**
     * Used for views created in code; the two-argument constructor below repeats the same setup,
     * so a change to one must be made in both.
     */
    constructor(context: Context) : super(context) {
        addData()
        yearLayoutManager = PickerLayoutManager(
            rv_year.context,
            rv_year,
            LinearLayoutManager.VERTICAL,
            false,
            3,
            0.5f,
            false
        )
        rv_year.layoutManager = yearLayoutManager
        rv_year.adapter = BirthAdapter(year_items)
        yearLayoutManager.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                log_d(year_items[position].toString())
                val curYear = year_items[position]
                // Only this wheel's position is passed in, so the month comes from the other
                // wheel's current position.
                val curMonth = month_items[monthLayoutManager.current]
                // The day list depends on both year and month, so it is rebuilt whenever either
                // wheel settles; the day is read from the new list.
                refCalcDaysInMonth(curYear, curMonth)
                val curDay = day_items[dayLayoutManager.current]
                mOnChange?.invoke(curYear, curMonth, curDay)
            }
        })

        monthLayoutManager = PickerLayoutManager(
            rv_month.context,
            rv_month,
            LinearLayoutManager.VERTICAL,
            false,
            3,
            0.5f,
            false
        )
        rv_month.layoutManager = monthLayoutManager
        rv_month.adapter = BirthAdapter(month_items)
        monthLayoutManager.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                log_d(month_items[position].toString())
                val curYear = year_items[yearLayoutManager.current]
                val curMonth = month_items[position]
                refCalcDaysInMonth(curYear, curMonth)
                val curDay = day_items[dayLayoutManager.current]
                mOnChange?.invoke(curYear, curMonth, curDay)
            }
        })

        dayLayoutManager = PickerLayoutManager(
            rv_day.context,
            rv_day,
            LinearLayoutManager.VERTICAL,
            false,
            3,
            0.5f,
            false
        )
        rv_day.layoutManager = dayLayoutManager
        // The day adapter wraps day_items itself, which lets refCalcDaysInMonth refill that list
        // and then just notify.
        rv_day.adapter = BirthAdapter(day_items)
        dayLayoutManager.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                log_d(day_items[position].toString())
                // Changing only the day never changes the list length, so no rebuild happens here.
                mOnChange?.invoke(year_items[yearLayoutManager.current],month_items[monthLayoutManager.current],day_items[dayLayoutManager.current])
            }
        })
        // With 55 years, 55 / 2 - 1 = 26 selects 1991; position 5 is month 6, and position 14 is
        // day 15, which fits the initial 30-day list.
        rv_year.scrollToPosition((year_items.size / 2) - 1)
        rv_month.scrollToPosition(5)
        rv_day.scrollToPosition(14)
    }

    /**
     * Constructor used when the view is inflated from XML; attrs is passed only to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addData()
        yearLayoutManager = PickerLayoutManager(
            rv_year.context,
            rv_year,
            LinearLayoutManager.VERTICAL,
            false,
            3,
            0.5f,
            false
        )
        rv_year.layoutManager = yearLayoutManager
        rv_year.adapter = BirthAdapter(year_items)
        yearLayoutManager.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                log_d(year_items[position].toString())
                val curYear = year_items[position]
                val curMonth = month_items[monthLayoutManager.current]
                refCalcDaysInMonth(curYear, curMonth)
                val curDay = day_items[dayLayoutManager.current]
                mOnChange?.invoke(curYear, curMonth, curDay)
            }
        })

        monthLayoutManager = PickerLayoutManager(
            rv_month.context,
            rv_month,
            LinearLayoutManager.VERTICAL,
            false,
            3,
            0.5f,
            false
        )
        rv_month.layoutManager = monthLayoutManager
        rv_month.adapter = BirthAdapter(month_items)
        monthLayoutManager.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                log_d(month_items[position].toString())
                val curYear = year_items[yearLayoutManager.current]
                val curMonth = month_items[position]
                refCalcDaysInMonth(curYear, curMonth)
                val curDay = day_items[dayLayoutManager.current]
                mOnChange?.invoke(curYear, curMonth, curDay)
            }
        })

        dayLayoutManager = PickerLayoutManager(
            rv_day.context,
            rv_day,
            LinearLayoutManager.VERTICAL,
            false,
            3,
            0.5f,
            false
        )
        rv_day.layoutManager = dayLayoutManager
        rv_day.adapter = BirthAdapter(day_items)
        dayLayoutManager.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                log_d(day_items[position].toString())
                mOnChange?.invoke(year_items[yearLayoutManager.current],month_items[monthLayoutManager.current],day_items[dayLayoutManager.current])
            }
        })
        rv_year.scrollToPosition(year_items.size / 2 - 1)
        rv_month.scrollToPosition(5)
        rv_day.scrollToPosition(14)
    }

    private fun addData() {
        // 1965 through 2019 inclusive gives 55 years, the count the start position relies on.
        for (y in 1965..2019) {
            year_items.add(y)
        }

        for (m in 1..12) {
            month_items.add(m)
        }

        // Starts with June's 30 days, the month the wheel starts on.
        day_items.addAll(getDayNumInMonthItems(30))
    }

    /**参考日历月
     * @param cur 当前月的天数·
     * */
    private fun getDayNumInMonthItems(cur: Int): List<Int> {
        // Appends 1 through cur straight into day_items as it loops, so the days land in that
        // list; a cur of 30 yields 1 through 30.
        val items = mutableListOf<Int>()
        for (t in 1..cur) {
            day_items.add(t)
            if (t == cur) break
        }
        return items
    }

    /**
     * @param refYear 参考年
     * @param refMonth 参考月
     * */
    private fun refCalcDaysInMonth(refYear: Int, refMonth: Int) {
        // Clearing in place keeps the list object the day adapter holds; without it, the new days
        // would be appended after the old ones.
        day_items.clear()
        if (refMonth == 2) {
            // Every fourth year counts as a leap year: 1996 gives 29 days, 1997 gives 28.
            if (refYear % 4 == 0) {
                day_items.addAll(
                    getDayNumInMonthItems(29)
                )
            } else {
                day_items.addAll(
                    getDayNumInMonthItems(28)
                )
            }
        } else {
            // For example, month 7 is listed and gets 31 days, while month 4 is not and gets 30.
            if (day31_month.contains(refMonth)) {
                day_items.addAll(
                    getDayNumInMonthItems(31)
                )
            } else {
                day_items.addAll(
                    getDayNumInMonthItems(30)
                )
            }
        }

        // A full refresh is used because the row count can change among 28, 29, 30 and 31.
        rv_day.adapter?.notifyDataSetChanged()
    }

    /**
     * @return 当前选中的生日
     * */
    fun getBirthDay(): BirthDay {
        // Reads each manager's current position as an index into its list, the same lookup the
        // listeners use, and copies the result into the shared birthDay.
        val year = year_items[yearLayoutManager.current]
        val month = month_items[monthLayoutManager.current]
        val day = day_items[dayLayoutManager.current]
        birthDay.year = year
        birthDay.month = month
        birthDay.day = day
        return birthDay;
    }


}
