// Stand-in for com.zqc.opencc.android.lib.ChineseConverter (OpenCC for Android, not served). A plain
// stand-in: no simplified-to-traditional converter is served here, so the text comes back UNCHANGED.
package com.zqc.opencc.android.lib

import android.content.Context

object ChineseConverter {

    @JvmStatic
    fun convert(text: String, conversionType: ConversionType, context: Context): String = text
}
