/*
 * Click listener that opens InnerSettingActivity from the given MainActivity on every click.
 */
package com.solnevik.palm.ui.main

import android.view.View
import com.solnevik.palm.test.InnerSettingActivity

internal class MainActivitySetPlatformListener(private val activity: MainActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        InnerSettingActivity.start(activity)
    }
}
