/*
 * Opens a screen that only makes the status bar translucent and inflates the pair detail layout;
 * start launches it from any context with no extras.
 */
package com.solnevik.palm.ui.pair

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.jaeger.library.StatusBarUtil
import com.solnevik.palm.R
import com.solnevik.palm.base.BaseActivity

class PairDetailActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PairDetailActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucent(this)
        setContentView(R.layout.activity_pair_detail)
    }
}
