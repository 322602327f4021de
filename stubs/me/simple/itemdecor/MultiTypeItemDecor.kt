// Stand-in for me.simple.itemdecor (not served): gives each item the decoration its Linker picks.
// The linker is asked once per item offset pass; drawing reuses the decoration picked there.
package me.simple.itemdecor

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MultiTypeItemDecor : AbsItemDecor() {

    private var mLinker: Linker? = null
    private val mPicked = HashMap<Int, AbsItemDecor?>()

    fun withLinker(linker: Linker): MultiTypeItemDecor {
        mLinker = linker
        return this
    }

    override fun itemOffsets(outRect: Rect, view: View, parent: RecyclerView, position: Int) {
        val decor = mLinker?.bind(position)
        mPicked[position] = decor
        decor?.applyOffsets(outRect, view, parent, position)
    }

    override fun drawItem(c: Canvas, child: View, parent: RecyclerView, position: Int) {
        mPicked[position]?.applyDraw(c, child, parent, position)
    }
}
