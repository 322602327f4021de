// Stand-in for me.simple.multitype (not served): binds one item type to a page of MultiTypePagerAdapter.
package me.simple.multitype

import android.view.View

abstract class ItemViewBinder<T> {

    abstract fun getLayoutId(): Int

    abstract fun convertItem(view: View, position: Int, item: T)

    /** Called when the page of [item] is removed from the pager. */
    open fun destroyItem(itemView: View, position: Int, item: Any?) {
    }
}
