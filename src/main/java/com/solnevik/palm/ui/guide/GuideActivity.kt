/*
 * Hosts the five-step onboarding pager and the state its pages share. Pages reach mUserBody,
 * mGifResId and page navigation through GuideFragment, so this activity owns the data collected
 * across steps. Back presses move one page backward instead of closing the screen. Each resume
 * re-checks whether the privacy dialog still has to be shown.
 */
package com.solnevik.palm.ui.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.KeyboardUtils
import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.FragmentAdapter
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.widget.dialog.PrivacyDialog
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {
    private var mPrivacyDialog: PrivacyDialog? = null
    // One mutable instance is shared by all pages, and each page writes its own field before
    // advancing.
    var mUserBody = UserBody()
    // Pages read this through GuideFragment.gifResId, which falls back to the same drawable when
    // detached.
    var mGifResId = R.drawable.anim_bai_yang

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        StatusBarUtil.setTranslucent(this)
        initView()
    }

    private fun initView() {
        toolbar_guide.setBackOnClickListener {
            KeyboardUtils.hideSoftInput(this)
            onBackPressed()
        }
        // Insertion order fixes page indexes, with the name page at 0 and the city page at 4.
        FragmentAdapter(supportFragmentManager).apply {
            addFragment(EnterNameFragment(), getString(R.string.app_enter_your_name))
            addFragment(ChoiceSexFragment(), getString(R.string.app_choice_your_sex))
            addFragment(ChoiceBirthDayFragment(), getString(R.string.app_choice_your_birthday))
            addFragment(ChoiceBirthTimeFragment(), getString(R.string.app_choice_birth_time))
            addFragment(EnterCityFragment(), getString(R.string.app_please_enter_city))
            vp_guide.adapter = this
            indicator_guide.bindViewPager(vp_guide)
        }
        vp_guide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The toolbar back button is hidden on page 0 because going back from there does
                // nothing.
                if (position == 0) {
                    toolbar_guide.visibility = View.INVISIBLE
                } else {
                    toolbar_guide.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    fun nextPage(index: Int) {
        vp_guide.setCurrentItem(index, true)
    }

    fun nextPage() {
        // Calling this on page 4 requests index 5, which ViewPager clamps to the last page.
        vp_guide.setCurrentItem(vp_guide.currentItem + 1, true)
    }

    fun lastPage() {
        val next = vp_guide.currentItem - 1
        // For example, on page 0 next becomes -1 and the call returns without moving.
        if (next < 0) {
            return
        }
        vp_guide.setCurrentItem(next, true)
    }

    // Super is never called, so the system back key cannot leave this activity.
    override fun onBackPressed() {
        lastPage()
    }

    override fun onResume() {
        super.onResume()
        showPrivacyDialog()
    }

    private fun showPrivacyDialog() {
        // Once the user has agreed, the dialog is never shown again.
        if (Config.spUtils.getBoolean(
                Config.isClickAgreePrivacy,
                false
            )
        ) return

        if (!Config.isShowPrivacyDialog()) return

        if (mPrivacyDialog == null) {
            // The first callback closes the activity on refusal, and the second stores the
            // agreement.
            mPrivacyDialog = PrivacyDialog(mContext, {
                finish()
            }) {
                Config.spUtils.put(Config.isClickAgreePrivacy, true)
            }
        }
        // onResume runs repeatedly, so the existing dialog is reused and not shown twice.
        if (!mPrivacyDialog!!.isShowing) {
            mPrivacyDialog!!.show()
        }
    }

    companion object {
        fun start(context: Context) = context.startActivity(
            Intent(
                context, GuideActivity::class.java
            )
        )
    }
}
