/*
 * Text view base class that converts simplified Chinese into Hong Kong traditional text with
 * OpenCC's ChineseConverter. setComplexText converts before display, and getComplexText returns a
 * converted string for use elsewhere.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.zqc.opencc.android.lib.ChineseConverter
import com.zqc.opencc.android.lib.ConversionType

/**
 * @ClassName: ComplexTextView
 * @Description: 简繁转换用到的控件
 */
open class ComplexTextView: AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?):super(context,attrs)

    fun setComplexText(text:String){
        setText(getComplexText(text))
    }
     fun  getComplexText(text:String):String{
        return ChineseConverter.convert(text, ConversionType.S2HK, context)
    }

}
