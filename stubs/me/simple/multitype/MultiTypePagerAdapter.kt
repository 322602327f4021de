// Stand-in for me.simple.multitype (not served): a PagerAdapter that shows each item of a list
// through the binder registered for its class.
package me.simple.multitype

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class MultiTypePagerAdapter(private val items: Items) : PagerAdapter() {

    private val binders = LinkedHashMap<Class<*>, ItemViewBinder<*>>()

    fun <T> register(clazz: Class<T>, binder: ItemViewBinder<T>) {
        binders[clazz] = binder
    }

    @Suppress("UNCHECKED_CAST")
    private fun binderOf(item: Any): ItemViewBinder<Any> =
        (binders[item.javaClass] ?: binders.entries.firstOrNull { it.key.isInstance(item) }?.value
        ?: throw IllegalStateException("No binder registered for ${item.javaClass.name}")) as ItemViewBinder<Any>

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val binder = binderOf(item)
        val view = LayoutInflater.from(container.context).inflate(binder.getLayoutId(), container, false)
        binder.convertItem(view, position, item)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        val item = items.getOrNull(position)
        if (item != null) binderOf(item).destroyItem(view, position, item)
    }
}
