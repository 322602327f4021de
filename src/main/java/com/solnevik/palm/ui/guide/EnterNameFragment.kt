/*
 * Collects the user's name as the first onboarding page and can alternatively skip the whole
 * guide. Tapping next stores the typed name in the host activity's shared UserBody and advances
 * the pager, while skip posts an empty UserBody and then opens the main screen through
 * startToMain. A keyboard listener registered in onAttach reads mIsVisible, which
 * setUserVisibleHint keeps current, so only this page scrolls with the keyboard.
 */
package com.solnevik.palm.ui.guide

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.AnimationUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.fragment_enter_name.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext

class EnterNameFragment : GuideFragment() {
    private var mIsVisible = false

    override fun initView() {
        // The skip link stays in its layout default state unless Config.isInLand() is true.
        if (Config.isInLand()) {
            tv_skip.visibility = View.VISIBLE
        }
        tv_skip.setOnClickListener {
            TrackUtils.onEvent("skiphome.CK")
            createUser()
            // This preference is written right after the request is launched, so it is stored even
            // if the request later fails.
            Config.spUtils.put("def_cons", "白羊座")
        }
        btn_next_step.setOnClickListener {
            next()
            App.setTestDevice()
            TrackUtils.onEvent("nextname.CK")
        }
    }

    /**
     * The first lambda given to launchSafe dismisses the loader and shows the request-error toast;
     * the second posts an empty UserBody and returns to the main thread before touching views.
     */
    private fun createUser() {
        val user = UserBody()
        showLoading()
        try {
            GlobalScope.launchSafe({
                dismissLoading()
                context.toast(R.string.app_request_error)
            }) {
                val bean = Rest.api.postUser(user)
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    // When defeated() is true the user stays on this page with a toast and
                    // startToMain is not reached.
                    if (bean.defeated()) {
                        context.toast(R.string.app_request_error)
                        return@withContext
                    }
                    startToMain()
                }
            }
        } catch (e: Exception) {
            dismissLoading()
        }
    }

    internal fun startToMain() {
        // The final true argument commits synchronously, so the flag is on disk before this
        // activity is finished.
        SPUtils.getInstance("palm_seer").put("has_create_user", true, true)
        Config.spUtils.put("install_app_time", TimeUtils.getNowString())
        // If the fragment is already detached, nothing is started and the preferences written
        // above remain set.
        activity?.let {
            MainActivity.start(it)
            it.finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Shift the layout up by the keyboard height while this page is shown
        KeyboardUtils.registerSoftInputChangedListener(context as Activity) {
            if (mIsVisible) {
                rootView.scrollTo(0, it)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mIsVisible = isVisibleToUser
    }

    override fun lazyLoad() {
        iv_cons.setImageResource(R.drawable.anim_mo_jie)
        (iv_cons.drawable as AnimationDrawable).start()
    }

    override fun init() {

    }

    override fun setLayoutRes(): Int = R.layout.fragment_enter_name

    private fun next() {
        val name = et_enter_name.text.toString()
        // Only a zero-length name is rejected, so a name of spaces passes through.
        if (name.isEmpty()) {
            context.toast(R.string.app_please_enter_your_name)
            startAnim()
            return
        }
        KeyboardUtils.hideSoftInput(et_enter_name)
        // The name lands on the activity's UserBody, which later pages keep filling.
        userBody?.name = name
        nextPage()
    }


    private fun startAnim() {
        val anim = AnimationUtils.loadAnimation(activity, R.anim.anim_btn_error)
        et_enter_name.startAnimation(anim)
    }
}
