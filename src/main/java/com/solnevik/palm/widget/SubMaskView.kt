/*
 * An overlay that inflates sub_mask into itself and takes every touch. It shows a background
 * bitmap that can be set, calls the given callback from the toolbar back button, and on the
 * subscribe button logs an event and opens SubscribeActivity.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solnevik.palm.R
import com.solnevik.palm.ui.subscribe.SubscribeActivity
import com.solnevik.palm.utils.TrackUtils

class SubMaskView(onBackClick : () -> Unit, context: Context) : ConstraintLayout(context){

    /**
     * Stays an empty lambda; the toolbar listener in init calls the constructor argument, not this
     * property.
     */
    val onBackClick: () -> Unit = {}

    lateinit var bg : ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.sub_mask, this )

        findViewById<BaseToolbar>(R.id.toolbar).setBackOnClickListener {
            onBackClick.invoke()
        }

        // Set in init, so bg is assigned before setMaskBg can be called.
        bg = findViewById<ImageView>(R.id.iv_mask_bg)

        findViewById<ImageView>(R.id.iv_go_subscribe).setOnClickListener{
            TrackUtils.onEvent("fingerreport.CK")
            SubscribeActivity.start(context,null)
        }
    }

    fun setMaskBg(bm : Bitmap) {
        bg.setImageBitmap(bm)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Always true, so touches that no child handles stop here and do not reach views behind
        // the overlay.
        return true
    }

}
