/*
 * Guide step for the birth time. The next button stores the picker's hour and minute in userBody
 * as "HH:mm" and advances, while the don't-know text stores a fixed noon instead. Each click also
 * sends its own tracking event, and becoming visible replays the GIF held in gifResId.
 */
package com.solnevik.palm.ui.guide

import android.widget.TextView
import com.solnevik.palm.R
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseButtton
import com.solnevik.palm.widget.ConsGifView
import com.solnevik.palm.widget.birth.BirthTimePickerView

class ChoiceBirthTimeFragment : GuideFragment() {
    override fun init() {

    }

    override fun setLayoutRes(): Int {
        return R.layout.fragment_choice_birth_time
    }

    override fun lazyLoad() {
    }

    override fun initView() {
        requireView().findViewById<BaseButtton>(R.id.btn_next_step).setOnClickListener {
            val time = requireView().findViewById<BirthTimePickerView>(R.id.wheelView_birth_time).getBirthTime()
            // For example, hour 8 and minute 5 give "08:05".
            userBody?.birthTime = String.format("%02d:%02d", time.hour, time.minute)
            nextPage()
            TrackUtils.onEvent("nexttime.CK")
        }
        requireView().findViewById<TextView>(R.id.tv_dont_know_birth_time).setOnClickListener {
            // Unknown times fall back to "12:00".
            userBody?.birthTime = String.format("%02d:%02d", 12, 0)
            nextPage()
            TrackUtils.onEvent("noknow.CK")
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            requireView().findViewById<ConsGifView>(R.id.iv_cons).play(gifResId)
        }
    }
}
