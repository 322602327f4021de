/*
 * Lists CityBean rows in a RecyclerView through a MultiTypeAdapter. That adapter is wrapped in a
 * StateAdapter, which also provides loading, empty and error displays; a contact-service button in
 * the state view sends an email through ShareUtils. Both constructors run the same setup: no
 * overscroll effect, binder registration, a linear layout, and the wrapped adapter. Row clicks
 * travel from the binder through mOnItemClick to whatever listener was last set.
 */
package com.solnevik.palm.widget.birthcity

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solnevik.module_common.utils.ShareUtils
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.CityBean
import com.solnevik.palm.widget.ChoiceCityStateView

import me.drakeet.multitype.MultiTypeAdapter
import me.drakeet.multitype.register
import me.simple.state_adapter.StateAdapter

class ChoiceCityView : RecyclerView {

    /**
     * This list backs mAdapter. setData changes it in place, so the adapter only picks up changes
     * after it is notified.
     */
    private val mItems = mutableListOf<Any>()
    private val mAdapter = MultiTypeAdapter(mItems)
    internal var mOnItemClick: ((Int, CityBean) -> Unit)? = null
    /**
     * mAdapter is declared above, so it already exists when this wrapper is built during property
     * initialization.
     */
    private val mStateAdapter = StateAdapter.wrap(mAdapter, ChoiceCityStateView())
        .setOnItemViewClickListener(R.id.tv_contactService) {
            ShareUtils.sendEmail(context)
        }

    constructor(context: Context) : super(context) {
        overScrollMode = View.OVER_SCROLL_NEVER

        // The lambda reads mOnItemClick when the click happens, so a listener set after
        // construction still works; while it is null, clicks do nothing.
        mAdapter.register(CityBean::class, ChoiceCityItemBinder { position, item ->
            mOnItemClick?.invoke(position, item)
        })
        layoutManager = LinearLayoutManager(context)
        adapter = mStateAdapter
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        overScrollMode = View.OVER_SCROLL_NEVER

        mAdapter.register(CityBean::class, ChoiceCityItemBinder { position, item ->
            mOnItemClick?.invoke(position, item)
        })
        layoutManager = LinearLayoutManager(context)
        adapter = mStateAdapter
    }

    fun showLoading() {
        mStateAdapter.showLoading()
    }

    fun showEmpty() {
        mStateAdapter.showEmpty()
    }

    fun showError() {
        mStateAdapter.showError()
    }

    /**
     * Replaces all rows with the given list and refreshes the inner adapter; an empty list simply
     * clears the rows.
     */
    fun setData(items: List<CityBean>) {
        mItems.clear()
        mItems.addAll(items)
        mAdapter.notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClick: (Int, CityBean) -> Unit) {
        mOnItemClick = onItemClick
    }

}
