/*
 * After inflation, adds four 100dp meteor images and gives each one its own endlessly repeating
 * slide across the layout, each with its own path and period.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.solnevik.module_common.ext.dp2px
import com.solnevik.palm.R

class MeteorLayout : FrameLayout {

    private val startCount = 4

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        repeat(startCount){
            addView(ImageView(context).apply {
                setImageResource(R.drawable.ic_meteor2)
            }, dp2px(context, 100f).toInt(), dp2px(context, 100f).toInt())
        }

        // addView appends, so indices 0 to 3 are the meteors only when the layout has no children
        // declared in XML.
        animMeteor(getChildAt(0),0.5f, -0.5f, -0.2f, 0.5f, 2000)
        animMeteor(getChildAt(1),1f, -0.5f, -0.2f, 0.7f, 5000)
        animMeteor(getChildAt(2),1.2f, -0.2f, 0.5f, 1.2f, 4000)
        animMeteor(getChildAt(3),1.2f, -0.2f, 0.1f, 0.8f, 3500)
    }

    private fun animMeteor(
        imageView: View,
        fromXValue: Float,
        toXValue: Float,
        fromYValue: Float,
        toYValue: Float,
        duration: Int
    ) {
        // RELATIVE_TO_PARENT values are fractions of the parent's size. For child 0 in a 1000 px
        // wide parent, x runs from 500 to -500, so the image slides left while it moves down.
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, fromXValue,
            Animation.RELATIVE_TO_PARENT, toXValue,
            Animation.RELATIVE_TO_PARENT, fromYValue,
            Animation.RELATIVE_TO_PARENT, toYValue
        )
        animation.duration = duration.toLong()
        animation.repeatCount = Animation.INFINITE
        // RESTART jumps back to the start point on every cycle instead of reversing.
        animation.repeatMode = Animation.RESTART
        imageView.startAnimation(animation)
    }
}
