/*
 * Draws a horizontal progress bar in two layers: a rounded rectangle filled with the background
 * color, then an optional bitmap clipped to the same rounded shape and slid in from the left so
 * its visible part tracks progress over max. Without a bitmap only the background is painted.
 * setProgress and setMax store their value and call invalidate, so the next onDraw repaints with
 * it.
 */
package com.solnevik.module_common.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.solnevik.module_common.ext.dp2px

class StripeProgressBar : View {
    var mBackgroundColor = Color.parseColor("#3C2072")
    var mProgressBitmap: Bitmap? = null

    /**
     * Corner radius in pixels, converted from 5 dp, shared by the background and the clip path so
     * both layers have matching corners.
     */
    var mRadius = this.context.dp2px(5f)
    private var mProgress = 0
    private var mMax = 100
    private var mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attributeSet: AttributeSet?) : super(
        context,
        attributeSet
    )

    override fun onDraw(canvas: Canvas) {
        canvas.run {
            drawBackground(this)
            drawProgress(this)
        }
    }

    private fun drawBackground(canvas: Canvas) {
        mPaint.color = mBackgroundColor
        canvas.drawRoundRect(
            RectF(0F, 0F, width.toFloat(), height.toFloat()),
            mRadius,
            mRadius,
            mPaint
        )
    }

    private fun drawProgress(canvas: Canvas) {
        val pro = mProgressBitmap ?: return
        // The save here and the restore at the end undo both the clip and the translate, so later
        // drawing on this canvas is not shifted or cropped.
        canvas.save()
        val path = Path()
        path.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            mRadius,
            mRadius,
            Path.Direction.CCW
        )

        // Cuts the shifted bitmap off at the rounded edges so it never spills past the
        // background's corners.
        canvas.clipPath(path)

        // 进度图从左侧移入，露出的宽度与当前进度成正比
        val proX = width.toFloat() / mMax * mProgress - width

        val src = Rect(0, 0, pro.width, pro.height)
        // The whole bitmap is stretched to the view's full size before shifting, so it is scaled,
        // not tiled.
        val dst = Rect(0, 0, width, height)

        canvas.translate(proX, 0F)
        canvas.drawBitmap(pro, src, dst, mPaint)
        canvas.restore()
    }

    fun setProgress(progress: Int) {
        mProgress = progress
        invalidate()
    }

    fun setMax(max: Int) {
        mMax = max
        invalidate()
    }
}
