/*
 * Guide step for choosing sex. Tapping either image highlights that option, stores its code in
 * userBody, sends a tracking event and moves on after a short delay. Becoming visible replays the
 * GIF held in gifResId.
 */
package com.solnevik.palm.ui.guide

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.solnevik.palm.R
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.ConsGifView

class ChoiceSexFragment : GuideFragment() {
    override fun init() {

    }

    override fun setLayoutRes(): Int {
        return R.layout.fragment_choice_sex
    }

    override fun lazyLoad() {

    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_guide_man).setOnClickListener {
            choiceMan()
            next()
            TrackUtils.onEvent("sex.[0].CK")
        }
        requireView().findViewById<ImageView>(R.id.iv_guide_woman).setOnClickListener {
            choiceWoman()
            next()
            TrackUtils.onEvent("sex.[1].CK")
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            requireView().findViewById<ConsGifView>(R.id.iv_cons).play(gifResId)
        }
    }
    /**
     * Swaps to the selected man icon and bright text colour while resetting the woman option, then
     * stores "1"; choiceWoman mirrors this and stores "0".
     */
    private fun choiceMan() {
        requireView().findViewById<ImageView>(R.id.iv_guide_man).setImageResource(R.drawable.ic_guide_man_sel)
        requireView().findViewById<ImageView>(R.id.iv_guide_woman).setImageResource(R.drawable.ic_guide_woman)
        requireView().findViewById<TextView>(R.id.tv_man).setTextColor(Color.parseColor("#D5A8FF"))
        requireView().findViewById<TextView>(R.id.tv_woman).setTextColor(Color.parseColor("#6F5B99"))
        userBody?.sex = "1"
    }

    private fun choiceWoman() {
        requireView().findViewById<ImageView>(R.id.iv_guide_man).setImageResource(R.drawable.ic_guide_man)
        requireView().findViewById<ImageView>(R.id.iv_guide_woman).setImageResource(R.drawable.ic_guide_woman_sel)
        requireView().findViewById<TextView>(R.id.tv_man).setTextColor(Color.parseColor("#6F5B99"))
        requireView().findViewById<TextView>(R.id.tv_woman).setTextColor(Color.parseColor("#D5A8FF"))
        userBody?.sex = "0"
    }


    /**
     * Waits 500 ms before nextPage, leaving the new highlight on screen; if the view is already
     * null, nothing is posted and the page does not advance.
     */
    private fun next() {
        view?.postDelayed({
            nextPage()
        }, 500)

    }
}
