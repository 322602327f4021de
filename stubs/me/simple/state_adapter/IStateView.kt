// Stand-in for me.simple.state_adapter (not served): the view StateAdapter shows in place of the
// list while it is loading, empty or failed.
package me.simple.state_adapter

import android.view.View

interface IStateView {

    /** Layout of the state view; 0 for a plain progress view built in code. */
    fun setLayoutRes(): Int

    /** Called once with the inflated layout, before any show call. */
    fun onCreate(view: View)

    fun showLoading()

    fun showEmpty()

    fun showError()

    fun showRetry()
}
