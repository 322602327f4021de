/*
 * Shows the user center: a header row for the current user followed by menu rows that open orders,
 * the store listing, settings or an email composer. The toolbar's more button opens profile
 * editing. onCreate registers with EventBus before building the list and onDestroy unregisters,
 * and an "event_update_user" string event rebuilds the rows from App.user. initView registers one
 * binder per item class plus a per-position decoration, and getData fills the mItems list that the
 * adapter was built over, then notifies it.
 */
package com.solnevik.palm.ui.user

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaeger.library.StatusBarUtil
import com.solnevik.module_common.ext.dp2px
import com.solnevik.module_common.utils.ShareUtils
import com.solnevik.palm.App
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity
import com.solnevik.palm.beans.UserCenterItemBean
import com.solnevik.palm.beans.resp.UserBean
import com.solnevik.palm.ui.order.MyOrderActivity
import com.solnevik.palm.ui.user.itembinder.UserCenterItemBinder
import com.solnevik.palm.ui.user.itembinder.UserHeaderItemBinder
import com.solnevik.palm.utils.TrackUtils
import com.solnevik.palm.widget.BaseToolbar
import com.solnevik.palm.widget.OverScrollNeverRecyclerView
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.simple.itemdecor.LinearItemDecor
import me.simple.itemdecor.MultiTypeItemDecor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserActivity: BaseActivity(){

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, UserActivity::class.java))
        }
    }

    /**
     * Holds one UserBean header first, then UserCenterItemBean rows; the adapter reads this same
     * list.
     */
    private val mItems: MutableList<Any> = mutableListOf()
    private val mAdapter = MultiTypeAdapter(mItems)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        StatusBarUtil.setTranslucent(this)
        // Registered before any event can be handled, with the matching unregister in onDestroy;
        // without that unregister the bus would keep a reference to, and deliver events to, a
        // destroyed activity.
        EventBus.getDefault().register(this)
        initView()
        getData()
    }

    private fun initView(){
        var toolbar = findViewById<BaseToolbar>(R.id.toolbar)
        toolbar.setTitle(getString(R.string.app_user_center))
        toolbar.setBackClick(mContext)
        toolbar.setMoreImageRes(R.drawable.ic_edit_profile)
        toolbar.visibleMoreImageView()
        toolbar.setMoreOnClickListener {
            ProfileActivity.start(mContext)
            TrackUtils.onEvent("editprofile.CK")
        }

        mAdapter.register(UserBean::class, UserHeaderItemBinder())
        // Actions are chosen by itemBean.type, not by position, so leaving out the orders row does
        // not change which action a row triggers.
        mAdapter.register(UserCenterItemBean::class, UserCenterItemBinder { position, itemBean ->
            when (itemBean.type) {
                UserCenterItemBean.TYPE_ORDER -> {
                    MyOrderActivity.start(mContext)
                    TrackUtils.onEvent("order.CK")
                }
                UserCenterItemBean.TYPE_EVALUATE -> {
                    ShareUtils.startToMarket(mContext)
                    TrackUtils.onEvent("5stars.CK")
                }
                UserCenterItemBean.TYPE_SETTING -> {
                    SettingActivity.start(mContext)
                    TrackUtils.onEvent("set.CK")
                }
                UserCenterItemBean.TYPE_FEED_BACK -> {
                    ShareUtils.sendEmail(mContext)
                    TrackUtils.onEvent("feedback.CK")
                }
            }
        })

        // Thin divider inset 20dp on each side, with a filter predicate that is true only for
        // position 0, the header row.
        val itemDecor = LinearItemDecor(LinearLayout.VERTICAL)
            .setColor(Color.parseColor("#2B1B55"))
            .setHeight(1)
            .setMarginHorizontal(dp2px(this, 20f))
            .filter { position -> position == 0 }
            .build()
        val gapDecor = LinearItemDecor(LinearLayout.VERTICAL)
            .setColor(Color.TRANSPARENT)
            .setHeight(dp2px(this, 10f).toInt())
            .build()
        // Position 3 gets the transparent 10dp gap and every other position gets the divider. With
        // Config.isInLand() true the rows are header, orders, evaluate, setting and feedback, so
        // the gap falls on setting; when it is false there is no orders row and position 3 is
        // feedback.
        val decor = MultiTypeItemDecor().withLinker { position ->
            if (position == 3) gapDecor else itemDecor
        }.build()

        var rv = findViewById<OverScrollNeverRecyclerView>(R.id.rv_user)
        rv.layoutManager = LinearLayoutManager(mContext)
        rv.adapter = mAdapter
        rv.addItemDecoration(decor)
    }

    private fun getData() {
        // Clearing first lets the event handler rerun this without duplicating rows.
        mItems.clear()
        mItems.add(App.user)
        if (Config.isInLand()){
            mItems.add(UserCenterItemBean(UserCenterItemBean.TYPE_ORDER, getString(R.string.app_my_orders)))
        }
        mItems.add(UserCenterItemBean(UserCenterItemBean.TYPE_EVALUATE, getString(R.string.app_give_good_evaluate)))
        mItems.add(UserCenterItemBean(UserCenterItemBean.TYPE_SETTING, getString(R.string.app_setting)))
        mItems.add(UserCenterItemBean(UserCenterItemBean.TYPE_FEED_BACK, getString(R.string.app_user_feedback)))
        mAdapter.notifyDataSetChanged()
    }

    /**
     * MAIN thread mode runs the handler on the UI thread, so getData can update the adapter
     * directly; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when(event){
            "event_update_user" -> {
                getData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
