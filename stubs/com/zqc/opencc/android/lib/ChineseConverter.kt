// Stand-in for com.zqc.opencc.android.lib.ChineseConverter (OpenCC for Android, not served). It hands
// the conversion on to the served opencc4j: S2HK is simplified to Hong Kong traditional Chinese.
package com.zqc.opencc.android.lib

import android.content.Context
import com.github.houbb.opencc4j.util.ZhHkConverterUtil

object ChineseConverter {

    @JvmStatic
    fun convert(text: String, conversionType: ConversionType, context: Context): String = ZhHkConverterUtil.toTraditional(text)
}
