// Stand-in for MagicIndicator's buildins.UIUtil (not served): dp to px.
package net.lucode.hackware.magicindicator.buildins

import android.content.Context

object UIUtil {

    @JvmStatic
    fun dip2px(context: Context, dpValue: Double): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5).toInt()
}
