/*
 * Draws a row of short rounded lines, one for each page of a bound ViewPager, with the current
 * page's line in the selected color. bindViewPager takes the page count from the adapter and
 * listens for page selection. onMeasure sizes the view from that count, and onDraw paints each
 * line at a fixed step along the row. All sizes are converted from dp once, when the view is
 * created.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.solnevik.module_common.ext.dp2px
import com.solnevik.palm.R

class LineIndicator : View {

    constructor(context: Context?) : super(context)

    private var mCurrentIndex = 0
    private var mRadius = dp2px(context,1F) //圆角半径
    private var mIndicatorCount = 0
    private var mNormalColor = Color.WHITE
    private var mSelectedColor = Color.RED
    /**
     * Gap and line width are cut to whole pixels; the line height stays a float.
     */
    private var mLineSpace = dp2px(context,5F).toInt()
    private var mLineWidth = dp2px(context,8F).toInt()
    private var mLineHeight = dp2px(context,2F)
    private var mPaint: Paint

    /**
     * Runs in both constructors before their bodies. onDraw sets the paint color for each line
     * anyway, so colors read from attributes later still take effect.
     */
    init {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = mNormalColor
    }

    /**
     * Only the two colors come from attributes. The selected color falls back to white here, while
     * the one-argument constructor keeps red.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.LineIndicator).let {
            mNormalColor = it.getColor(R.styleable.LineIndicator_liNormalColor, Color.WHITE)
            mSelectedColor = it.getColor(R.styleable.LineIndicator_liSelectedColor, Color.WHITE)
            it.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored. maxOf keeps a count of 0 at width 0. Example: three lines
        // of 16 px with 10 px gaps measure 3·16 + 2·10 = 68 px.
        val width = mIndicatorCount * mLineWidth + maxOf(mIndicatorCount - 1, 0) * mLineSpace
        // Vertical padding counts in the height, but lines are drawn from y 0.
        val height = paddingTop + paddingBottom + mLineHeight
        setMeasuredDimension(width, height.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no bound pages nothing is drawn.
        if (mIndicatorCount == 0) return
        var startX = 0f
        // Each line starts one width plus one gap after the last. Example: 8 px lines with 5 px
        // gaps start at 0, 13 and 26.
        for (i in 0 until mIndicatorCount) {
            if (mCurrentIndex == i) {
                mPaint.color = mSelectedColor
            } else {
                mPaint.color = mNormalColor
            }
            canvas.drawRoundRect(getRect(startX), mRadius, mRadius, mPaint)
            startX += (mLineSpace + mLineWidth)
        }
    }

    private fun getRect(left: Float): RectF {
        return RectF(left, 0f, left + mLineWidth, mLineHeight)
    }

    fun bindViewPager(viewPager: ViewPager) {
        // Without an adapter, the method returns before any count or listener is set.
        viewPager.adapter ?: return
        viewPager.adapter!!.let {
            // The count is read once here, so pages added later do not change the indicator.
            mIndicatorCount = it.count
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mCurrentIndex = position
                invalidate()
            }

        })
        // The measured width depends on the new count, so a new layout pass is needed as well as a
        // redraw.
        requestLayout()
        invalidate()
    }
}
