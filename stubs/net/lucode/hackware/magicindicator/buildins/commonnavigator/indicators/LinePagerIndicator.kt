// Stand-in for MagicIndicator's LinePagerIndicator (not served): a line at the bottom under the
// current title, sliding between titles as the pager scrolls. By default as wide as the title; in
// MODE_EXACTLY lineWidth wide and centred under it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    companion object {
        const val MODE_MATCH_EDGE = 0
        /**
         * Mode 1, MagicIndicator's MODE_WRAP_CONTENT (a line as wide as the text), is absent; here
         * it draws as match edge.
         */
        const val MODE_EXACTLY = 2
    }

    var mode = MODE_MATCH_EDGE
    var lineWidth = 0f
    var lineHeight = 3 * context.resources.displayMetrics.density

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var mBounds: List<Rect> = emptyList()
    private var mPosition = 0
    private var mOffset = 0f

    /**
     * Only the first colour is kept; MagicIndicator blends the colours page by page while
     * scrolling.
     */
    fun setColors(vararg colors: Int) {
        if (colors.isNotEmpty()) mPaint.color = colors[0]
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mPosition = position
        mOffset = positionOffset
        invalidate()
    }

    override fun onPositionDataProvide(titleBounds: List<Rect>) {
        mBounds = titleBounds
        invalidate()
    }

    private fun left(rect: Rect) = if (mode == MODE_EXACTLY) rect.exactCenterX() - lineWidth / 2 else rect.left.toFloat()

    private fun right(rect: Rect) = if (mode == MODE_EXACTLY) rect.exactCenterX() + lineWidth / 2 else rect.right.toFloat()

    override fun onDraw(canvas: Canvas) {
        if (mBounds.isEmpty()) return
        val current = mBounds[mPosition.coerceIn(0, mBounds.size - 1)]
        val next = mBounds[(mPosition + 1).coerceIn(0, mBounds.size - 1)]
        val l = left(current) + (left(next) - left(current)) * mOffset
        val r = right(current) + (right(next) - right(current)) * mOffset
        canvas.drawRect(l, height - lineHeight, r, height.toFloat(), mPaint)
    }
}
