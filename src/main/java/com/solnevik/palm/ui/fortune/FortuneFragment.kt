/*
 * Shows one day's fortune as a RecyclerView list: a header item and four detail rows built from
 * the FortuneItemBean.Data given to setData. refreshUI rebuilds the list on the first lazy load
 * and on each setData call. It clears mItems, refills it and notifies mAdapter, which is wrapped
 * by the StateAdapter set on the RecyclerView. Between onCreate and onDestroy the fragment listens
 * on the default EventBus, and a subscribe-success event only rebinds the rows so
 * FortuneDetailItemBinder checks the subscription again.
 */
package com.solnevik.palm.ui.fortune

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnevik.module_common.LazyFragment
import com.solnevik.module_common.ext.dp2px
import com.solnevik.palm.R
import com.solnevik.palm.beans.FortuneDetailBean
import com.solnevik.palm.beans.FortuneHeaderItemBean
import com.solnevik.palm.beans.FortuneItemBean
import com.solnevik.palm.ui.fortune.itembinder.FortuneDetailItemBinder
import com.solnevik.palm.ui.fortune.itembinder.FortuneHeaderItemBinder
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import kotlinx.android.synthetic.main.layout_recycler_view.*
import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.simple.itemdecor.FilterFun
import me.simple.itemdecor.LinearItemDecor
import me.simple.state_adapter.StateAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FortuneFragment() : LazyFragment() {

    // In the arguments, so that a fragment the system makes again keeps its day
    constructor(title: String) : this() {
        arguments = Bundle().apply { putString("title", title) }
    }

    /**
     * Throws when the arguments lack "title", as with a fragment built through the no-argument
     * constructor and given no arguments.
     */
    val title: String get() = requireArguments().getString("title")!!

    private var mData: FortuneItemBean.Data? = null
    private var mItems: MutableList<Any> = mutableListOf()
    private var mAdapter: MultiTypeAdapter = MultiTypeAdapter(mItems)
    private var mStateAdapter: StateAdapter = StateAdapter.wrap(mAdapter)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Matched by the unregister in onDestroy; while registered, onEvent receives String posts
        // on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "event_subscribe_success" -> {
                // The data is unchanged; rebinding lets each detail row read the subscription flag
                // again and switch between the faded preview and the full text.
                mAdapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    override fun initView() {
        mAdapter.apply {
            register(FortuneHeaderItemBean::class, FortuneHeaderItemBinder())
            // The binder gets this fragment's title to decide whether its rows are locked; its
            // unlock button opens SubscribeActivity, and context!! throws if the fragment is
            // detached when tapped.
            register<FortuneDetailBean>(FortuneDetailItemBinder(title) {
                context!!.let { SubscribeActivity.start(it, null) }
            })
        }

        recyclerView.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = mStateAdapter
            // no divider above the header item
            addItemDecoration(LinearItemDecor(LinearLayoutManager.VERTICAL)
                .setHeight(1)
                .setColor(Color.parseColor("#2B1B55"))
                .setMarginHorizontal(context.dp2px(20f))
                .filter(object : FilterFun {
                    override fun exclude(index: Int): Boolean = index == 0
                })
                .build())
        }
    }

    override fun lazyLoad() {
        refreshUI()
    }

    fun setData(data: FortuneItemBean.Data?) {
        mData = data
        refreshUI()
    }

    private fun refreshUI() {
        mItems.clear()
        mStateAdapter.showLoading()
        // The loading state is already shown, so with no data, or no context for getString, the
        // list stays empty; mData is kept and is built on the next lazyLoad or setData.
        val data = mData ?: return

        context ?: return

        mItems.add(FortuneHeaderItemBean(data.all_level, data.love_level, data.finance_level, data.career_level, data.busi_index, data.color, data.number,
            data.couple, data.luck, data.beware))

        // The binder scales each level by 20, so level 4 shows 80. The overall row passes -1 as
        // its last colour, where the other rows repeat their text colour.
        mItems.add(FortuneDetailBean(getString(R.string.app_all_fortune), data.all_level, data.all, Color.parseColor("#8EEAFF"), -1))
        mItems.add(FortuneDetailBean(getString(R.string.app_love_fortune), data.love_level, data.love, Color.parseColor("#FF63FF"), Color.parseColor("#FF63FF")))
        mItems.add(FortuneDetailBean(getString(R.string.app_money_fortune), data.finance_level, data.finance, Color.parseColor("#FFF269"), Color.parseColor("#FFF269")))
        mItems.add(FortuneDetailBean(getString(R.string.app_career_fortune), data.career_level, data.career, Color.parseColor("#8267FF"), Color.parseColor("#8267FF")))

        mAdapter.notifyDataSetChanged()
    }

    override fun setLayoutRes(): Int {
        return R.layout.layout_recycler_view
    }

    override fun init() {

    }

}
