/*
 * An image view that shows a drawable resource and, when that drawable is an AnimationDrawable,
 * starts its frames at once.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 播放帧动画 (animation-list) 的星座图
 */
class ConsGifView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Any other drawable is just shown still, because the as? cast yields null and start is
     * skipped.
     */
    fun play(resId: Int) {
        setImageResource(resId)
        (drawable as? AnimationDrawable)?.start()
    }
}
