// Stand-in for me.simple.itemdecor (not served): left and right spaces around a grid item.
package me.simple.itemdecor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridItemDecor : AbsItemDecor() {

    private var mMarginLeft = 0
    private var mMarginRight = 0

    fun setMarginLeft(margin: Int): GridItemDecor {
        mMarginLeft = margin
        return this
    }

    fun setMarginRight(margin: Int): GridItemDecor {
        mMarginRight = margin
        return this
    }

    override fun itemOffsets(outRect: Rect, view: View, parent: RecyclerView, position: Int) {
        outRect.left = mMarginLeft
        outRect.right = mMarginRight
    }
}
