package com.solnevik.module_common

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages in the order they are added. The pager tells each page through setUserVisibleHint when
 * it becomes the current one, which LazyFragment uses.
 */
class FragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    val fragments = mutableListOf<Fragment>()
    private val mTitles = mutableListOf<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        mTitles.add(title)
    }

    fun getTitle(position: Int): String = mTitles[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    // After a restore the pager shows the pages the system made again: the list holds those.
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = mTitles[position]
}
