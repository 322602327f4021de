// Stand-in for me.jessyan.autosize.AutoSizeCompat (AndroidAutoSize, not served): scales the density
// of the resources so that the screen width equals the design width given in the manifest's
// meta-data "design_width_in_dp"; without that meta-data the density is left as it is.
package me.jessyan.autosize

import android.content.pm.PackageManager
import android.content.res.Resources
import com.blankj.utilcode.util.Utils

object AutoSizeCompat {

    @JvmStatic
    fun autoConvertDensityOfGlobal(resources: Resources) {
        val app = Utils.getApp()
        val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        val designWidth = meta?.getInt("design_width_in_dp") ?: 0
        if (designWidth <= 0) return
        val metrics = resources.displayMetrics
        val system = Resources.getSystem().displayMetrics
        val density = metrics.widthPixels.toFloat() / designWidth
        metrics.density = density
        metrics.scaledDensity = density * (system.scaledDensity / system.density)
        metrics.densityDpi = (density * 160).toInt()
    }
}
