/*
 * Collects the user's birth city during the guide, then creates the user on the server and opens
 * the main screen. Typing in the city field starts a search whose results fill the ChoiceCityView.
 * Picking an entry stores it as mCurrentCityBean, which the next-step button requires and
 * createUser copies into the request body. The soft-keyboard listener acts only while the page is
 * visible: it scrolls the root by the keyboard height and shows or hides the city list, whose
 * height lazyLoad measures. Skip creates the user without requiring a city.
 */
package com.solnevik.palm.ui.guide

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.CityBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.ui.main.MainActivity
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.utils.log_d
import com.solnevik.palm.widget.BaseButtton
import com.solnevik.palm.widget.ConsGifView
import com.solnevik.palm.widget.birthcity.ChoiceCityView
import kotlin.math.absoluteValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class EnterCityFragment : GuideFragment() {
    private var mCurrentCityBean: CityBean? = null
    /**
     * Set in setUserVisibleHint; while false, the keyboard listener does nothing.
     */
    private var mIsVisible = false

    /**
     * Height given to the city list in showCityView; stays 400 until lazyLoad measures the real
     * gap.
     */
    private var mCityViewHeight = 400

    // The city search under way; it ends with the view it fills.
    private var mCityJob: Job? = null

    /**
     * Shakes the city field with the error animation when next is pressed before a city is picked.
     */
    private fun starAnim() {
        var mAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_btn_error)
        requireView().findViewById<EditText>(R.id.et_enter_city).startAnimation(mAnim)
    }

    override fun initView() {
        requireView().findViewById<BaseButtton>(R.id.btn_next_step).setOnClickListener {
            // A city counts only once it is picked from the list, and while the field shows its
            // name. Typing text alone never sets mCurrentCityBean.
            if (mCurrentCityBean == null) {
                toast(context, R.string.app_not_enter_city)
                starAnim()
                return@setOnClickListener
            }
            TrackUtils.onEvent("nextcity.CK")
            createUser()
        }
        requireView().findViewById<EditText>(R.id.et_enter_city).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                log_d("after change ==" + s?.toString())
                var key = s.toString()
                // Text that is not the picked city's name no longer counts as that city.
                if (key != mCurrentCityBean?.name) mCurrentCityBean = null
                // An empty field starts no search, so the list keeps whatever it last showed;
                // mCityJob holds only the newest search.
                if (key.isNotEmpty()) {
                    getCityList(key)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        requireView().findViewById<ChoiceCityView>(R.id.choice_city_view)
            .setOnItemClickListener { position, item ->
                if (item.name.isNullOrEmpty()) {
                    return@setOnItemClickListener
                }
                // Hiding the keyboard makes the soft-input listener report its new height, and a
                // height of 0 hides the list.
                KeyboardUtils.hideSoftInput(activity!!)
                requireView().findViewById<EditText>(R.id.et_enter_city).setText(item.name)
                // Puts the cursor after the inserted name.
                requireView().findViewById<EditText>(R.id.et_enter_city).setSelection(item.name!!.length)
                // Set after setText, whose change listener drops the city picked before.
                mCurrentCityBean = item

            }

        requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            // A city picked earlier is still sent if mCurrentCityBean is set; otherwise the body's
            // place fields are left untouched.
            createUser()
            TrackUtils.onEvent("skip.CK")
        }

    }


    /**
     * Swaps the constellation gif and title for the city list while the keyboard is up, and back
     * again when it closes.
     */
    private var mOnLayoutChangeListener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

            if (KeyboardUtils.isSoftInputVisible(activity!!)) {
                requireView().findViewById<ConsGifView>(R.id.iv_cons).visibility = View.GONE
                (requireView().findViewById<TextView>(R.id.tv_guide_title)).visibility =
                    View.GONE
                requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ConsGifView>(R.id.iv_cons).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_guide_title).visibility =
                    View.VISIBLE
                requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).visibility =
                    View.GONE
            }

        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context is cast to Activity, so the host must be one. A height of 800 scrolls the
        // root up 800 px, and a height of 0 scrolls it back to the top.
        KeyboardUtils.registerSoftInputChangedListener(context as Activity) { height ->
            if (!mIsVisible) return@registerSoftInputChangedListener
            requireView().findViewById<ConstraintLayout>(R.id.rootView).scrollTo(0, height)
            if (height > 0) {
                showCityView()
            } else {
                hideCityView()
            }
        }
    }

    private fun showCityView() {
        requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).visibility = View.VISIBLE
        val params = requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).layoutParams
        params.height = mCityViewHeight
        requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).layoutParams = params
    }

    private fun hideCityView() {
        requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).visibility = View.GONE
    }

    override fun lazyLoad() {
        var bottom = requireView().findViewById<ConstraintLayout>(R.id.rootView).bottom
        var etViewBottom = requireView().findViewById<EditText>(R.id.et_enter_city).bottom
        // The list fills the space from the field's bottom to the root's bottom; for example, 1800
        // and 700 give 1100. absoluteValue keeps the height non-negative.
        mCityViewHeight = (bottom - etViewBottom).absoluteValue

    }

    override fun onDestroyView() {
        activity?.let { KeyboardUtils.hideSoftInput(it) }
        // Stops a running city search so its result never touches a view that is gone.
        mCityJob?.cancel()
        super.onDestroyView()
    }


    private fun createUser() {
        val body = userBody
        // With no body, only a toast is shown and no request is sent.
        if (body == null) {
            activity?.let { toast(it, "body is null") }
            return
        }
        // Without a picked city, birthPlace, lat and lng keep whatever the body already held.
        mCurrentCityBean?.let {
            body.birthPlace = it.name
            body.lat = it.lat
            body.lng = it.lng
        }
        showLoading()
        try {
            // The first lambda handles failure by dismissing the loading state and showing the
            // request-error toast. The second lambda posts the user.
            GlobalScope.launchSafe({
                dismissLoading()
                toast(
                    context,
                    R.string.app_request_error
                )
            }) {
                var bean = Rest.api.postUser(body)
                // Switches to the main thread for the UI. A defeated response shows the error
                // toast; any other response moves on to the main screen.
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    if (bean.defeated()) {
                        toast(context, R.string.app_request_error)
                    } else {
                        startToMain()
                    }
                }

            }
        } catch (e: Exception) {
            dismissLoading()
        }
    }

    /**
     * 标记用户已创建并记录安装时间，然后跳转主页
     */
    public fun startToMain() {
        // Marks the user as created in the "palm_seer" store and records the install time before
        // leaving. Finishing the host means back does not return to the guide.
        SPUtils.getInstance("palm_seer").put("has_create_user", true, true)
        Config.spUtils.put("install_app_time", TimeUtils.getNowString())
        (activity)?.run {
            MainActivity.start(this)
            finish()
        }
    }


    private fun getCityList(key: String) {
        requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).showLoading()
        mCityJob = GlobalScope.launchSafe({
            // On failure, the list shows its error state.
            requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).showError()
        }, block = {
            var bean = Rest.api.getCitys(key)
            withContext(Dispatchers.Main) {
                // A defeated or empty result shows the empty state, so data!! is only reached for
                // a successful, non-empty result.
                if (bean.defeated() || bean.isEmpty()) {
                    requireView().findViewById<ChoiceCityView>(R.id.choice_city_view).showEmpty()
                } else {
                    requireView().findViewById<ChoiceCityView>(R.id.choice_city_view)
                        .setData(bean.data!!)
                }
            }
        })

    }

    override fun init() {

    }

    override fun setLayoutRes() = R.layout.fragment_enter_city
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Playing the gif needs the view to exist, because requireView throws if it does not.
        super.setUserVisibleHint(isVisibleToUser)
        mIsVisible = isVisibleToUser
        if (isVisibleToUser)
            requireView().findViewById<ConsGifView>(R.id.iv_cons).play(gifResId)
    }
}
