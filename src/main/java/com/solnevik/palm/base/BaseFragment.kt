/*
 * Forwards the loading dialog calls to the host activity. When the fragment is detached or its
 * host is not a BaseActivity, the safe cast yields null and each call does nothing.
 */
package com.solnevik.palm.base

import androidx.annotation.StringRes
import com.solnevik.module_common.LazyFragment

abstract class BaseFragment : LazyFragment() {

    open fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    open fun showLoading(@StringRes stringID: Int) {
        (activity as? BaseActivity)?.showLoading(stringID)
    }

    open fun showLoading(message: String) {
        (activity as? BaseActivity)?.showLoading(message)
    }

    open fun dismissLoading() {
        (activity as? BaseActivity)?.dismissLoading()
    }
}
