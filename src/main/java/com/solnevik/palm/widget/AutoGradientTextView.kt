/*
 * Draws the text by hand while isGradient is false: it lays the text out at the view width, paints
 * the first line plain and the second through a white, black and yellow horizontal gradient, each
 * at fixed pixel positions. When isGradient is true, the inherited TextView drawing runs instead.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.Layout
import android.text.StaticLayout
import android.util.AttributeSet

class AutoGradientTextView: ComplexTextView  {

    var isGradient = false

    constructor(context: Context) : super(context) {
        ini()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ini()
    }

    private fun ini() {
    }

    override fun onDraw(canvas: Canvas?) {
        var stat = StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
        if (!isGradient){
            // Start of the second laid-out line, which is where the first line ends; with a single
            // line it is 0, so the first draw is empty. Example: text wrapped as "abc" and "def"
            // gives 3.
            var lineNum = if (stat.lineCount>1)stat.getLineStart(1) else 0
            // The second slice stops at the third line's start, so lines from the third on are not
            // drawn.
            var endNum = if (stat.lineCount>2)stat.getLineStart(2) else text.length
            val shader: Shader = LinearGradient(
                0f,
                0f,
                measuredWidth.toFloat(),
                0f,
                intArrayOf(Color.WHITE,  Color.BLACK, Color.YELLOW),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
            paint.setShader(null)
            canvas!!.drawText(text.subSequence(0, lineNum).toString(),  20f, 20f, paint);
            // The shader is cleared for the first draw and set only after it, so the first line
            // stays plain and the second gets the gradient.
            paint.setShader(shader)
            canvas.drawText(text.subSequence(lineNum, endNum).toString() ,  50f, 50f, paint);

        }else{
            super.onDraw(canvas)
        }
    }
}
