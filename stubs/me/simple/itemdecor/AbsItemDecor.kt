// Stand-in for me.simple.itemdecor (not served): base of the item decorations; applies each
// decoration to every child whose adapter position the filter does not exclude.
package me.simple.itemdecor

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class AbsItemDecor : RecyclerView.ItemDecoration() {

    private var mFilter: FilterFun? = null

    fun filter(filter: FilterFun): AbsItemDecor {
        mFilter = filter
        return this
    }

    fun build(): AbsItemDecor = this

    /** Sets the offsets of one child at [position]. */
    protected abstract fun itemOffsets(outRect: Rect, view: View, parent: RecyclerView, position: Int)

    /** Draws under one child at [position]. */
    protected open fun drawItem(c: Canvas, child: View, parent: RecyclerView, position: Int) {
    }

    private fun skips(position: Int) = position == RecyclerView.NO_POSITION || mFilter?.exclude(position) == true

    internal fun applyOffsets(outRect: Rect, view: View, parent: RecyclerView, position: Int) {
        if (!skips(position)) itemOffsets(outRect, view, parent, position)
    }

    internal fun applyDraw(c: Canvas, child: View, parent: RecyclerView, position: Int) {
        if (!skips(position)) drawItem(c, child, parent, position)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        applyOffsets(outRect, view, parent, parent.getChildAdapterPosition(view))
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            applyDraw(c, child, parent, parent.getChildAdapterPosition(child))
        }
    }
}
