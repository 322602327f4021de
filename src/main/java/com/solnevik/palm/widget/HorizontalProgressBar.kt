package com.solnevik.palm.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.solnevik.module_common.ext.dp2px
import com.solnevik.palm.R

/**
 * @ClassName: HorizontalProgressBar
 * @Description: 进度条
 */
class HorizontalProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    /**
     * These defaults draw a half-filled bar until a total or a progress is set.
     */
    private var mTotal = 100f
    private var mProgress = 50f
    private val mBgColor: Int
    private var mProgressColor1: Int
    private val mProgressColor2: Int
    private val mPaint=Paint(Paint.ANTI_ALIAS_FLAG)
    private var mRadius = 0

    /**
     * Colors and radius come from the HorizontalProgressBar attributes; the radius is read in
     * pixels, defaults to 5dp through dp2px and is cut to whole pixels.
     */
    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar)
        mBgColor = ta.getColor(R.styleable.HorizontalProgressBar_hpbBgColor, Color.BLACK)
        mProgressColor1 = ta.getColor(R.styleable.HorizontalProgressBar_hpbProgressColor1, Color.WHITE)
        mProgressColor2 = ta.getColor(R.styleable.HorizontalProgressBar_hpbProgressColor2, Color.WHITE)
        mRadius = ta.getDimension(R.styleable.HorizontalProgressBar_hpbRadius, dp2px(context, 5F)).toInt()
        ta.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The background is drawn first so the fill is painted over it.
        drawBackground(canvas)
        drawProgress(canvas)
    }

    private fun drawBackground(canvas: Canvas) {
        mPaint.color = mBgColor
        val rectF = RectF(0F, 0F, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectF, mRadius.toFloat(), mRadius.toFloat(), mPaint)
    }

    private fun drawProgress(canvas: Canvas) {
        // Zero progress draws no fill, and a zero total returns before the division below could
        // yield infinity or NaN.
        if (mProgress == 0F || mTotal == 0F) {
            return
        }

        // Fill width in pixels scales with progress over total. Example: width 300, total 100,
        // progress 50 gives 150.
        val progressWidth=width/mTotal*mProgress

        val rectF = RectF(0F, 0F, progressWidth, height.toFloat())
        mPaint.setColor(mProgressColor1)
        canvas.drawRoundRect(rectF, mRadius.toFloat(), mRadius.toFloat(), mPaint)
    }

    /**
     * Takes dp here, while the XML attribute is already in pixels.
     */
    fun setRadius(dpRadius: Int) {
        mRadius = dp2px(context, dpRadius.toFloat()).toInt()
        invalidate()
    }
    /**
     * The progress value is kept, so changing the total changes the filled fraction.
     */
    fun setTotal(total:Int){
        mTotal=total.toFloat()
        invalidate()
    }

    fun setColor(color: Int){
        mProgressColor1=color
        invalidate()
    }

    fun setProgress(progress: Int){
        // Each call starts a 600 ms animation built from the single target value, and every update
        // writes mProgress as a float and redraws.
        var anim = ValueAnimator.ofInt(progress)
        anim.addUpdateListener {
            mProgress = it.animatedValue as Int*1f
            invalidate()
        }
        anim.duration = 600L
        anim.start()

    }
    /**
     * Sets the value at once and redraws, with no animation.
     */
    fun setProgressWithOutAnim(progress: Int){
        mProgress=progress*1f
        invalidate()
    }
}
