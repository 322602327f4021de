// Stand-in for com.yuyashuai.frameanimation (FrameAnimation, not served): a view that plays the
// images of an assets folder, in name order, one every frameInterval ms. Layouts name this class.
package com.yuyashuai.frameanimation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class FrameAnimation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    enum class ScaleType { FIT_XY }

    enum class RepeatMode { ONCE, INFINITE }

    var scaleType = ScaleType.FIT_XY
    var repeatMode = RepeatMode.ONCE
    var frameInterval = 42

    private val mHandler = Handler(Looper.getMainLooper())
    private var mFrames: List<String> = emptyList()
    private var mIndex = 0
    private var mBitmap: Bitmap? = null
    private val mDst = Rect()

    private val mNextFrame = object : Runnable {
        override fun run() {
            if (mIndex >= mFrames.size) {
                if (repeatMode != RepeatMode.INFINITE) return
                mIndex = 0
            }
            // Each frame is read from assets and decoded on the main thread just before it is
            // drawn, whereas the library decodes its frames on a separate thread.
            mBitmap = context.assets.open(mFrames[mIndex++]).use { BitmapFactory.decodeStream(it) }
            invalidate()
            mHandler.postDelayed(this, frameInterval.toLong())
        }
    }

    fun playAnimationFromAssets(assetsPath: String) {
        stopAnimation()
        mFrames = (context.assets.list(assetsPath) ?: emptyArray()).sorted().map { "$assetsPath/$it" }
        mIndex = 0
        if (mFrames.isNotEmpty()) mNextFrame.run()
    }

    fun stopAnimation() {
        mHandler.removeCallbacks(mNextFrame)
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val bitmap = mBitmap ?: return
        mDst.set(0, 0, width, height)
        canvas.drawBitmap(bitmap, null, mDst, null)
    }
}
