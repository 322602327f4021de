/*
 * Shows and edits the stored user's profile: getData fills the name, sex, birthday, birth time and
 * birthplace views from App.user, and save checks those views, builds a UserBody and posts it.
 * Typing in the birthplace field starts a city search whose results fill ChoiceCityView, and
 * picking a result stores it in mCurrentCityBean so save can send its coordinates. Network calls
 * run in GlobalScope and switch to the main thread before touching views. A successful post leads
 * to getUserInfo, which replaces App.user, posts an EventBus event and closes the screen.
 */
package com.solnevik.palm.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.KeyboardUtils
import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.ext.toast
import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.req.UserBody
import com.solnevik.palm.beans.resp.CityBean
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import com.solnevik.palm.utils.FormatUtils
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.birthcity.ChoiceCityView
import com.solnevik.palm.widget.dialog.ChoiceBirthDayDialog
import com.solnevik.palm.widget.dialog.ChoiceBirthTimeDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Edits the profile held in App.user. Saving posts the form, reloads the user and closes the
 * screen once the reload succeeds.
 */
class ProfileActivity : BaseActivity() {

    /**
     * Starts at -1, but getData always calls selectMan or selectWoman, so by the time save runs it
     * holds UserBody.MAN or UserBody.WOMAN.
     */
    private var mSex = -1
    /**
     * Set only when a suggestion is picked; while null, save sends the stored user's birthplace
     * and coordinates, whatever text the birthplace field now holds.
     */
    private var mCurrentCityBean: CityBean? = null
    /**
     * The running city lookup, kept so the next text change can cancel it.
     */
    private var mCityJob: Job? = null

    // While the keyboard is open for the birthplace field, show the city suggestions instead of the form
    private var mOnLayoutChange =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (findViewById<EditText>(R.id.et_name).hasFocus()) {
                // Layout changes are ignored while the name field has focus, so the keyboard
                // opened for the name does not bring up the city list.
                return@OnLayoutChangeListener
            }
            // Runs on every layout change of the root view, such as the resize when the keyboard
            // opens or closes.
            if (KeyboardUtils.isSoftInputVisible(this)) {
                findViewById<LinearLayout>(R.id.view_gone).visibility = View.GONE
                findViewById<ChoiceCityView>(R.id.choice_city_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_save).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.view_gone).visibility = View.VISIBLE
                findViewById<ChoiceCityView>(R.id.choice_city_view).visibility = View.GONE
                findViewById<TextView>(R.id.btn_save).visibility = View.VISIBLE
            }
        }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ProfileActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * initView must run before getData: setting the stored birthplace text in getData fires the
     * TextWatcher installed here, so opening the screen also starts a city search for that
     * birthplace.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        StatusBarUtil.setTranslucent(this)
        initView()
        getData()
    }

    private fun initView() {
        val toolbar = findViewById<BaseToolbar>(R.id.toolbar_profile)
        toolbar.setTitle(getString(R.string.app_user_profile))
        toolbar.setBackClick(mContext)
        findViewById<ConstraintLayout>(R.id.root_view).addOnLayoutChangeListener(mOnLayoutChange)
        // Setting the chosen name fires the TextWatcher again and starts a lookup for that name;
        // hiding the keyboard then lets the layout listener hide the list and bring back the form.
        findViewById<ChoiceCityView>(R.id.choice_city_view).setOnItemClickListener { _, item ->
            if (item.name == null) return@setOnItemClickListener
            mCurrentCityBean = item
            findViewById<EditText>(R.id.et_birthplace).setText(item.name)
            findViewById<EditText>(R.id.et_birthplace)
                .setSelection(item.name!!.length)
            KeyboardUtils.hideSoftInput(this)
        }
        setOnClickListener()
    }


    /**
     * Wires the sex options, the two dialogs, the birthplace search and the save button; called
     * once from initView.
     */
    private fun setOnClickListener() {
        findViewById<FrameLayout>(R.id.view_man).setOnClickListener { selectMan() }
        findViewById<FrameLayout>(R.id.view_woman).setOnClickListener { selectWoman() }
        findViewById<ConstraintLayout>(R.id.view_birthday).setOnClickListener { showBirthdayDialog() }
        findViewById<EditText>(R.id.et_birthplace).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Empty text starts no search, so clearing the field leaves the last suggestions and
            // mCurrentCityBean as they were.
            override fun afterTextChanged(editable: Editable?) {
                val cityName = editable?.toString()
                if (!cityName.isNullOrEmpty()) {
                    getCityList(cityName)
                }
            }

        })
        findViewById<ConstraintLayout>(R.id.view_birthTime).setOnClickListener { showBirthTimeDialog() }
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            save()
            TrackUtils.onEvent("save.CK")
        }

    }


    /**
     * Mirrors selectWoman: the chosen option gets the selected background, the dark text colour
     * and the filled icon, and the other option gets the normal ones. mSex is the only state it
     * changes.
     */
    private fun selectMan() {
        findViewById<FrameLayout>(R.id.view_man)
            .setBackgroundResource(R.drawable.sp_profile_selected)
        findViewById<FrameLayout>(R.id.view_woman)
            .setBackgroundResource(R.drawable.sp_profile_normal)
        findViewById<TextView>(R.id.tv_man).setTextColor(Color.parseColor("#0F032A"))
        findViewById<TextView>(R.id.tv_woman).setTextColor(Color.parseColor("#794BC2"))
        findViewById<ImageView>(R.id.iv_profile_man).setImageResource(R.drawable.ic_profile_man_selected)
        findViewById<ImageView>(R.id.iv_profile_woman).setImageResource(R.drawable.ic_profile_woman)
        mSex = UserBody.MAN
    }


    private fun selectWoman() {
        findViewById<FrameLayout>(R.id.view_man)
            .setBackgroundResource(R.drawable.sp_profile_normal)
        findViewById<FrameLayout>(R.id.view_woman)
            .setBackgroundResource(R.drawable.sp_profile_selected)
        findViewById<TextView>(R.id.tv_man).setTextColor(Color.parseColor("#794BC2"))
        findViewById<TextView>(R.id.tv_woman).setTextColor(Color.parseColor("#0F032A"))
        findViewById<ImageView>(R.id.iv_profile_man).setImageResource(R.drawable.ic_profile_man)
        findViewById<ImageView>(R.id.iv_profile_woman).setImageResource(R.drawable.ic_profile_woman_selected)
        mSex = UserBody.WOMAN
    }

    /**
     * Detaches the listener that initView attached to the same root view.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<ConstraintLayout>(R.id.root_view)
            .removeOnLayoutChangeListener(mOnLayoutChange)
    }

    /**
     * A sex equal to UserBody.MAN selects man, and any other value selects woman.
     */
    private fun getData() {
        val user = App.user
        findViewById<EditText>(R.id.et_name).setText(user.name)
        if (user.sex == UserBody.MAN) {
            selectMan()
        } else {
            selectWoman()
        }
        findViewById<TextView>(R.id.tv_birthday).text = user.birthDay
        findViewById<EditText>(R.id.et_birthplace).setText(user.birthPlace)
        findViewById<TextView>(R.id.tv_birthTime).text = user.birthTime

    }

    /**
     * Name, birth time and birthday are checked in that order as the text shown in their views;
     * the first empty one shows the same toast and nothing is posted. For example, an empty name
     * with everything else filled stops at the first check.
     */
    private fun save() {
        val name = findViewById<EditText>(R.id.et_name).text.toString()
        if (name.isEmpty()) {
            toast(R.string.app_profile_not_full)
            return
        }
        val user=App.user
        val birthTime = findViewById<TextView>(R.id.tv_birthTime).text.toString()
        if (birthTime.isEmpty()) {
            toast(R.string.app_profile_not_full)
            return
        }
        val birthday = findViewById<TextView>(R.id.tv_birthday).text.toString()
        if (birthday.isEmpty()) {
            toast(R.string.app_profile_not_full)
            return
        }
        val userBody = UserBody().apply {
            // Reads App.user again, which is the same object as user above.
            id = App.user.id.toString()
            this.name = name
            sex = mSex.toString()
            this.birthDay = birthday
            this.birthTime = birthTime
        }
        if (mCurrentCityBean != null) {
            userBody.lat = mCurrentCityBean!!.lat
            userBody.lng = mCurrentCityBean!!.lng
            userBody.birthPlace = findViewById<EditText>(R.id.et_birthplace).text.toString()
        }else{
            // With no picked city and no stored birthplace there is no place to send, so the form
            // counts as incomplete.
            if(user.birthPlace.isEmpty()){
                toast(R.string.app_profile_not_full)
                return
            }
            userBody.lat = user.lat
            userBody.lng = user.lng
            userBody.birthPlace = user.birthPlace
        }
        // The loading view stays up across both requests; on success it is dismissed in
        // getUserInfo, and each failure path dismisses it itself.
        showLoading()
        try {
            launchSafe(GlobalScope, { dismissLoading() }) {
                val bean = Rest.api.postUser(userBody)
                withContext(Dispatchers.Main) {
                    // After a failed post the screen stays open with the form intact; only a
                    // saved profile is reloaded.
                    if (bean.defeated()) {
                        dismissLoading()
                        toast(R.string.app_net_error)
                        return@withContext
                    }
                    getUserInfo()
                }
            }
        } catch (e: Exception) {
            dismissLoading()
        }

    }

    /**
     * Only a successful reload replaces App.user; bean.data!! relies on a successful response
     * carrying data. The "event_update_user" event is posted before finish, so subscribers can
     * refresh from the new App.user.
     */
    fun getUserInfo() {
        launchSafe(GlobalScope, { dismissLoading() }) {
            val bean = Rest.api.getUser()
            withContext(Dispatchers.Main) {
                if (bean.defeated()) {
                    dismissLoading()
                    toast(R.string.app_net_error)
                    return@withContext
                }
                App.user = bean.data!!
                EventBus.getDefault().post("event_update_user")
                dismissLoading()
                finish()
            }
        }
    }

    /**
     * The value chosen in the dialog is formatted by FormatUtils, and the text shown is what save
     * later sends as birthDay.
     */
    private fun showBirthdayDialog() {
        ChoiceBirthDayDialog(this) {
            val birthdayStr = FormatUtils.formatBirthDay(it)
            findViewById<TextView>(R.id.tv_birthday).text = birthdayStr

        }.show()
    }

    /**
     * Like showBirthdayDialog; the formatted text shown in tv_birthTime is what save sends as
     * birthTime.
     */
    private fun showBirthTimeDialog() {
        ChoiceBirthTimeDialog(mContext) {
            val birthTimeStr = FormatUtils.formatBirthTime(it)
            findViewById<TextView>(R.id.tv_birthTime).text = birthTimeStr
        }.show()
    }

    /**
     * Called for every non-empty change of the birthplace text, including changes made by setText.
     */
    private fun getCityList(text: String) {
        // A newer lookup cancels the older one, so a late answer cannot replace newer suggestions.
        mCityJob?.cancel()
        mCityJob = launchSafe(GlobalScope) {
            val bean = Rest.api.getCitys(text)
            // A failed or empty result returns without touching the view, so the previous
            // suggestions stay shown.
            if (bean.defeated()) {
                return@launchSafe
            }
            if (bean.isEmpty()) {
                return@launchSafe
            }
            withContext(Dispatchers.Main) {
                // The list view is updated only on the main thread, after the request has finished
                // off it.
                findViewById<ChoiceCityView>(R.id.choice_city_view).setData(bean.data!!)
            }

        }
    }
}
