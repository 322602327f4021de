package com.solnevik.module_common.dialogs

import android.content.Context
import android.view.Gravity
import android.view.WindowManager

/**
 * A dialog that sits at the bottom of the screen.
 */
open class BottomDialog(context: Context) : BaseDialog(context) {
    init {
        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Stretches the sheet to the full screen width; the height follows the content.
     */
    fun matchWith() {
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
