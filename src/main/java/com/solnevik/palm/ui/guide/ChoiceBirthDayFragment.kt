/*
 * Guide step where the user picks a birthday. Every picker change maps the date to a sign bean
 * through ConsUtils and plays that sign's animation, while the next button stores the zero-padded
 * date in userBody and advances. lazyLoad starts with the 水瓶座 animation, and each played GIF id is
 * also written to GuideActivity.mGifResId.
 */
package com.solnevik.palm.ui.guide

import com.solnevik.palm.R
import com.solnevik.palm.beans.ConsBean
import com.solnevik.palm.utils.ConsUtils
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseButtton
import com.solnevik.palm.widget.ConsGifView
import com.solnevik.palm.widget.birth.BirthDayPickerView

class ChoiceBirthDayFragment : GuideFragment() {

    /**
     * Last date string handled by the change listener, used to skip replaying the GIF when the
     * same date is reported again.
     */
    private var mLastDate: String = ""

    override fun init() {

    }

    override fun setLayoutRes(): Int {
        return R.layout.fragment_choice_birthday
    }

    override fun initView() {
        requireView().findViewById<BaseButtton>(R.id.btn_choice_birthday_next_step)
            .setOnClickListener {
                val birthDay =
                    requireView().findViewById<BirthDayPickerView>(R.id.picker_birthday).getBirthDay()
                log_d("$birthDay")
                // Stored zero-padded, e.g. 1990, 3, 7 becomes "1990-03-07"; the assignment is
                // skipped when userBody is null, but nextPage still runs.
                userBody?.birthDay =
                    String.format("%02d-%02d-%02d", birthDay.year, birthDay.month, birthDay.day)
                nextPage()
                TrackUtils.onEvent("nextsex.CK")
            }
        requireView().findViewById<BirthDayPickerView>(R.id.picker_birthday).setOnBirthDayChangeListener { year: Int, month: Int, day: Int ->
            val date =
                String.format(
                    "%d-%d-%d",
                    year,
                    month,
                    day
                )
            // The lookup gets the unpadded form, e.g. "1990-3-7", unlike the value stored on the
            // next click.
            val consNameByDate = ConsUtils.getConsNameByDate(date)
            val consBean = ConsUtils.getConsBean(consNameByDate)
            if (mLastDate != date) {
                mLastDate = date
                startGif(consBean)
            }
        }
    }

    override fun lazyLoad() {

        startGif(ConsUtils.getConsBean("水瓶座"))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            requireView().findViewById<ConsGifView>(R.id.iv_cons).play(gifResId)
        }
    }
    /**
     * Does nothing for a null bean; otherwise plays its GIF and records the id on the host, which
     * must be a GuideActivity or the cast throws.
     */
    private fun startGif(bean: ConsBean?) {
        if (null == bean) return
        requireView().findViewById<ConsGifView>(R.id.iv_cons).play(bean.gifResId)
        (activity as GuideActivity).mGifResId = bean.gifResId
    }
}
