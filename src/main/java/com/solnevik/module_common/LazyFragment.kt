package com.solnevik.module_common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates setLayoutRes(), then runs init() and initView() once the view exists. lazyLoad() runs
 * once per view, the first time the page is both created and visible to the user (ViewPager pages get
 * setUserVisibleHint(true) when they become the current page; a fragment outside a pager is
 * visible from the start).
 */
abstract class LazyFragment : Fragment() {
    private var mIsViewCreated = false
    private var mIsLoaded = false

    abstract fun setLayoutRes(): Int

    abstract fun init()

    abstract fun initView()

    abstract fun lazyLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        initView()
        mIsViewCreated = true
        tryLazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLazyLoad()
    }

    override fun onDestroyView() {
        mIsViewCreated = false
        // A page's lazyLoad fills its view: a new view (a ViewPager page made again) loads again.
        mIsLoaded = false
        super.onDestroyView()
    }

    private fun tryLazyLoad() {
        if (mIsViewCreated && userVisibleHint && !mIsLoaded) {
            mIsLoaded = true
            lazyLoad()
        }
    }
}
