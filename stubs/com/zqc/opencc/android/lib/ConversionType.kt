// Stand-in for com.zqc.opencc.android.lib (OpenCC for Android, not served): the conversion asked for.
package com.zqc.opencc.android.lib

enum class ConversionType { S2HK }
