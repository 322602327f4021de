/*
 * Button whose shorter constructors chain into the three-argument one, so it takes the theme's
 * borderlessButtonStyle as its default style when none is given.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.solnevik.palm.R

class BaseButtton :AppCompatButton{

    constructor(context: Context) :this(context, null)
    constructor(context: Context, attrs: AttributeSet?) :this(context, attrs, R.attr.borderlessButtonStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
