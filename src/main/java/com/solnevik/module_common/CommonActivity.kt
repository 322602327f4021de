package com.solnevik.module_common

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of every screen. mContext is the activity itself, handed on wherever a Context or an
 * Activity is needed.
 */
open class CommonActivity : AppCompatActivity() {
    val mContext: AppCompatActivity
        get() = this
}
