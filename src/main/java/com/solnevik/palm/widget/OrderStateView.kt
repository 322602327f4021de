/*
 * A state view that inflates view_state_order and keeps its loading and empty views. showLoading
 * shows and plays the loading GIF, and showEmpty hides the loader and shows the empty view; retry
 * and error change nothing.
 */
package com.solnevik.palm.widget

import android.view.View
import com.solnevik.palm.R
import me.simple.state_adapter.IStateView

class OrderStateView : IStateView {

    private lateinit var mLoadingView: ConsGifView

    private lateinit var mEmptyView: View

    override fun setLayoutRes(): Int {
        return R.layout.view_state_order
    }

    override fun onCreate(view: View) {
        mLoadingView = view.findViewById(R.id.loadingView)
        // Both ids must exist in view_state_order, and onCreate must run before any show call
        // because the fields are lateinit.
        mEmptyView = view.findViewById(R.id.emptyView)
    }

    override fun showRetry() {

    }

    override fun showEmpty() {
        mLoadingView.visibility = View.GONE
        mEmptyView.visibility = View.VISIBLE

    }

    override fun showError() {

    }

    override fun showLoading() {
        mLoadingView.visibility = View.VISIBLE
        mLoadingView.play(R.drawable.anim_loading)
    }


}
