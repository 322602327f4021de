/*
 * Base for onboarding pages that forwards navigation and shared-data access to the host
 * GuideActivity, yielding null or no-ops while detached.
 */
package com.solnevik.palm.ui.guide

import com.solnevik.palm.R
import com.solnevik.palm.base.BaseFragment
import com.solnevik.palm.beans.req.UserBody

abstract class GuideFragment : BaseFragment() {
    fun nextPage(index: Int) {
        (activity as GuideActivity?)?.nextPage(index)
    }

    fun nextPage() {
        (activity as GuideActivity?)?.nextPage()
    }

    val userBody: UserBody? get() {
        return (activity as GuideActivity?)?.mUserBody
    }

    /**
     * The cast assumes the attached activity is GuideActivity.
     */
    val gifResId: Int get() {
        return if (activity == null) R.drawable.anim_bai_yang
        else (activity as GuideActivity).mGifResId
    }

    override fun showLoading() {
        showLoading(R.string.app_loading)
    }
}
