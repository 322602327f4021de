// Stand-in for me.simple.itemdecor (not served): a divider of a colour and height before each item
// of a linear list (above it when vertical, left of it when horizontal), inset by side margins.
package me.simple.itemdecor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

class LinearItemDecor(private val orientation: Int) : AbsItemDecor() {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mHeight = 0
    private var mMarginHorizontal = 0f

    fun setColor(color: Int): LinearItemDecor {
        mPaint.color = color
        return this
    }

    fun setHeight(height: Int): LinearItemDecor {
        mHeight = height
        return this
    }

    /** Insets the divider by [margin] px at both ends. */
    fun setMarginHorizontal(margin: Float): LinearItemDecor {
        mMarginHorizontal = margin
        return this
    }

    private val vertical get() = orientation == LinearLayout.VERTICAL

    override fun itemOffsets(outRect: Rect, view: View, parent: RecyclerView, position: Int) {
        if (vertical) outRect.top = mHeight else outRect.left = mHeight
    }

    override fun drawItem(c: Canvas, child: View, parent: RecyclerView, position: Int) {
        if (mHeight <= 0) return
        val params = child.layoutParams as RecyclerView.LayoutParams
        if (vertical) {
            val bottom = child.top - params.topMargin + child.translationY
            c.drawRect(
                parent.paddingLeft + mMarginHorizontal, bottom - mHeight,
                parent.width - parent.paddingRight - mMarginHorizontal, bottom, mPaint
            )
        } else {
            val right = child.left - params.leftMargin + child.translationX
            c.drawRect(
                right - mHeight, parent.paddingTop + mMarginHorizontal,
                right, parent.height - parent.paddingBottom - mMarginHorizontal, mPaint
            )
        }
    }
}
