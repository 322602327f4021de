// Stand-in for com.simple.spiderman.SpiderMan (SpiderMan crash viewer, not served): shows a caught
// exception to the developer, in the log and as a long toast, instead of a crash screen.
package com.simple.spiderman

import android.util.Log
import com.blankj.utilcode.util.ToastUtils

object SpiderMan {

    @JvmStatic
    fun show(e: Throwable) {
        Log.e("SpiderMan", "caught", e)
        ToastUtils.showLong("${e.javaClass.simpleName}: ${e.message}")
    }
}
