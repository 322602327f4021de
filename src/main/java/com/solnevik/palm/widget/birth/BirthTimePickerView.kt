/*
 * Shows a time picker built from two vertical RecyclerViews, one listing hours 0–23 and one
 * listing minutes 0–59, each driven by a PickerLayoutManager. The init block fills the item lists,
 * attaches layout managers and adapters, then starts the picker at 12:30. getBirthTime reads each
 * layout manager's current index, looks up the value in the matching list, and writes both into
 * one shared BirthTime object.
 */
package com.solnevik.palm.widget.birth

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.module_common.views.PickerLayoutManager
import com.solnevik.palm.R

class BirthTimePickerView : FrameLayout {

    /**
     * Property initializers run in order before the init block. Because inflate is given this view
     * as root with attachToRoot true, it returns this FrameLayout, so the findViewById calls below
     * search the inflated children.
     */
    private val mPickerView =
        LayoutInflater.from(context).inflate(R.layout.view_birth_time_picker, this, true)
    private val mRvHour = mPickerView.findViewById<RecyclerView>(R.id.rv_hour)
    private val mRvMinute = mPickerView.findViewById<RecyclerView>(R.id.rv_minute)

    private val mHourItems = mutableListOf<Int>()
    private val mMinuteItems = mutableListOf<Int>()

    private lateinit var mHourLayoutManager: PickerLayoutManager
    private lateinit var mMinuteLayoutManager: PickerLayoutManager

    /**
     * One instance is reused: every getBirthTime call overwrites and returns this same object, so
     * a caller holding an earlier result sees it change.
     */
    private var mBirthTime = BirthTime()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // Runs first so both lists are filled before they are handed to the adapters below.
        addData()

        mHourLayoutManager = PickerLayoutManager(
            mRvHour.context,
            mRvHour,
            RecyclerView.VERTICAL,
            false,
            3,
            0.5f,
            false
        )

        mRvHour.apply {
            layoutManager = mHourLayoutManager
            adapter = BirthAdapter(mHourItems)
        }

        mMinuteLayoutManager = PickerLayoutManager(
            mRvMinute.context,
            mRvMinute,
            RecyclerView.VERTICAL,
            false,
            3,
            0.5f,
            false
        )

        mRvMinute.apply {
            layoutManager = mMinuteLayoutManager
            adapter = BirthAdapter(mMinuteItems)
        }

        // Each list value equals its index, so positions 12 and 30 select 12:30.
        mRvHour.scrollToPosition(12)
        mRvMinute.scrollToPosition(30)
    }

    private fun addData() {
        for (i in 0..23) {
            mHourItems.add(i)
        }
        for (i in 0..59) {
            mMinuteItems.add(i)
        }
    }

    /**
     * The position is an index into the 0–23 hour list, which here equals the hour; scrollMinute
     * works the same way for the 0–59 list.
     */
    fun scrollHourTo(position: Int) {
        mRvHour.scrollToPosition(position)
    }

    fun scrollMinute(position: Int) {
        mRvMinute.scrollToPosition(position)
    }

    /**
     * If the hour manager reports index 7 and the minute manager reports 45, the result is 7:45.
     * An index outside a list's range makes the list lookup throw.
     */
    fun getBirthTime(): BirthTime {
        val hour = mHourItems[mHourLayoutManager.getCurrent()]
        val minute = mMinuteItems[mMinuteLayoutManager.getCurrent()]
        mBirthTime.hour = hour
        mBirthTime.minute = minute
        return mBirthTime
    }

    class BirthTime {
        var hour = 1
        var minute = 1
    }

}
