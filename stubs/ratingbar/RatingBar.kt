// Stand-in for the rating bar library view ratingbar.RatingBar (not served): five stars in a row,
// the first setStar(n) of them filled (a fraction fills part of a star), the rest dim.
package ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val starCount = 5
    private var mStar = 0f
    private val mFilled = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFC83D") }
    private val mEmpty = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#55FFFFFF") }
    private val mPath = Path()

    fun setStar(star: Float) {
        mStar = star.coerceIn(0f, starCount.toFloat())
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Stars are as tall as the view; wrap_content width fits them all.
        val height = resolveSize((16 * resources.displayMetrics.density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        val size = height - paddingTop - paddingBottom
        setMeasuredDimension(resolveSize(size * starCount + paddingLeft + paddingRight, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        val cell = (width - paddingLeft - paddingRight).toFloat() / starCount
        val size = min(cell, (height - paddingTop - paddingBottom).toFloat())
        val cy = paddingTop + size / 2
        for (i in 0 until starCount) {
            val left = paddingLeft + cell * i
            star(left + cell / 2, cy, size / 2)
            canvas.drawPath(mPath, mEmpty)
            val fill = (mStar - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left + (cell - size) / 2, 0f, left + (cell - size) / 2 + size * fill, height.toFloat())
                canvas.drawPath(mPath, mFilled)
                canvas.restore()
            }
        }
    }

    /** A five-pointed star of outer radius [r] around ([cx], [cy]). */
    private fun star(cx: Float, cy: Float, r: Float) {
        mPath.reset()
        for (k in 0 until 10) {
            val radius = if (k % 2 == 0) r else r * 0.4f
            val angle = Math.PI / 5 * k - Math.PI / 2
            val x = cx + radius * cos(angle).toFloat()
            val y = cy + radius * sin(angle).toFloat()
            if (k == 0) mPath.moveTo(x, y) else mPath.lineTo(x, y)
        }
        mPath.close()
    }
}
