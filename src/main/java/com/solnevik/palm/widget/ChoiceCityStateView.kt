/*
 * Shows exactly one of a loading, empty or error view from view_state_choice_city for the state
 * adapter. setLayoutRes supplies the layout, and onCreate must run on the inflated view before any
 * show call so the lateinit fields are set. Each show method makes its own view visible and hides
 * the other two.
 */
package com.solnevik.palm.widget

import android.view.View

import com.solnevik.palm.R

import me.simple.state_adapter.IStateView

class ChoiceCityStateView : IStateView {

    private lateinit var mLoadingView: View
    private lateinit var mEmptyView: View
    private lateinit var mErrorView: View

    override fun onCreate(view: View) {

        mLoadingView = view.findViewById(R.id.loadingView)
        mEmptyView = view.findViewById(R.id.emptyView)
        mErrorView = view.findViewById(R.id.errorView)

    }

    override fun showLoading() {

        mLoadingView.visibility = View.VISIBLE
        mEmptyView.visibility = View.GONE
        mErrorView.visibility = View.GONE

    }

    override fun showEmpty() {

        mEmptyView.visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        mErrorView.visibility = View.GONE

    }

    override fun showError() {

        mErrorView.visibility = View.VISIBLE
        mLoadingView.visibility = View.GONE
        mEmptyView.visibility = View.GONE

    }

    /**
     * Changes nothing, so whichever view was shown last stays visible.
     */
    override fun showRetry() {

    }

    override fun setLayoutRes() = R.layout.view_state_choice_city
}
