/*
 * A state view that inflates view_state_main and keeps its GIF loading view. showLoading shows
 * that view and plays the loading animation; retry, empty and error leave the view as it is.
 */
package com.solnevik.palm.widget

import android.view.View
import com.solnevik.palm.R
import me.simple.state_adapter.IStateView

class MainStateView : IStateView {

    private lateinit var mLoadingView: ConsGifView

    override fun setLayoutRes(): Int {
        return R.layout.view_state_main
    }

    override fun onCreate(view: View) {
        // mLoadingView is lateinit, so onCreate must run before showLoading.
        mLoadingView = view.findViewById(R.id.loadingView)
    }

    override fun showRetry() {

    }

    override fun showEmpty() {

    }

    override fun showError() {

    }

    override fun showLoading() {
        mLoadingView.visibility = View.VISIBLE
        mLoadingView.play(R.drawable.anim_loading)
    }


}
