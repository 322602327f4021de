/*
 * A ReplacementSpan that measures its text in getSize, keeps that width, and in draw fills the
 * text with a horizontal LinearGradient that starts at x and ends at x plus that width.
 */
package com.solnevik.palm.widget

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.style.ReplacementSpan

/**
 * 文字从左到右由 startColor 渐变到 endColor
 */
class LinearGradientFontSpan(private val startColor: Int, private val endColor: Int) : ReplacementSpan() {

    /**
     * Width from the last getSize call; draw uses it, so the gradient only fits when getSize ran
     * for the same text.
     */
    private var mSize = 0

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        mSize = paint.measureText(text, start, end).toInt()
        fm?.let { paint.getFontMetricsInt(it) }
        return mSize
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        // CLAMP keeps endColor for any pixels past the measured width.
        paint.shader = LinearGradient(x, 0f, x + mSize, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        canvas.drawText(text ?: "", start, end, x, y.toFloat(), paint)
    }
}
