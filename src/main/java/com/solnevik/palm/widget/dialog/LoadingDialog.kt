/*
 * A dialog whose only content is a ConsGifView playing anim_loading; the window background is made
 * transparent so the animation shows without the default dialog panel.
 */
package com.solnevik.palm.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.solnevik.palm.R
import com.solnevik.palm.widget.ConsGifView

class LoadingDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ConsGifView(context).apply { play(R.drawable.anim_loading) })
    }
}
