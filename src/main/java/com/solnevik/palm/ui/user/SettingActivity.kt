/*
 * Shows the settings screen as a vertical list of three text rows; tapping a row opens a web page
 * or the about screen and logs a tracking event. onCreate sets the layout and makes the status bar
 * translucent. It then runs initView before getData, so the binder is registered and the adapter
 * attached before any rows are added and notified. mAdapter is built over mItems, so getData
 * changes that list directly and then notifies the adapter.
 */
package com.solnevik.palm.ui.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaeger.library.StatusBarUtil
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.ui.AboutActivity
import com.solnevik.palm.ui.user.itembinder.SettingItemBinder
import com.solnevik.palm.ui.user.itembinder.SettingRemindItemBinder
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.OverScrollNeverRecyclerView
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.drakeet.multitype.withKotlinClassLinker

class SettingActivity: BaseActivity(){

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Backing list shared with mAdapter; it holds only String titles.
     */
    private val mItems: MutableList<Any> = mutableListOf()
    private val mAdapter = MultiTypeAdapter(mItems)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        StatusBarUtil.setTranslucent(this)
        initView()
        getData()
    }

    private fun initView(){
        var toolbar = findViewById<BaseToolbar>(R.id.toolbar_setting)
        toolbar.setTitle(getString(R.string.app_setting))
        toolbar.setBackClick(mContext)

        // Values 0, 1 and 2 open the privacy link, the user protocol link and the about screen, in
        // the same order that getData adds their titles. Each also logs its own tracking event,
        // and any other value does nothing.
        mAdapter.register(String::class).to(SettingRemindItemBinder(), SettingItemBinder {
            when(it) {

                0 -> {
                    WebViewActivity.start(mContext, Config.privacyLink)
                    TrackUtils.onEvent("privacypolicy.CK")
                }
                1 -> {
                    WebViewActivity.start(mContext, Config.userProtocolLink)
                    TrackUtils.onEvent("term of use.CK")
                }
                2 -> {
                    AboutActivity.start(mContext)
                    TrackUtils.onEvent("aboutus.CK")
                }
            }
        }).withKotlinClassLinker { _, _ -> SettingItemBinder::class }

        var rv = findViewById<OverScrollNeverRecyclerView>(R.id.rv_setting)
        rv.layoutManager = LinearLayoutManager(mContext)
        rv.adapter = mAdapter
    }

    /**
     * Appends without clearing, so it must run only once per onCreate; calling it again would
     * duplicate the three rows.
     */
    private fun getData() {
        mItems.add(getString(R.string.app_privacy_policy))
        mItems.add(getString(R.string.app_terms_of_service))
        mItems.add(getString(R.string.app_about_us))
        mAdapter.notifyDataSetChanged()
    }
}
