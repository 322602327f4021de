/*
 * A BridgeWebView subclass whose JvmOverloads constructors let layouts inflate it from XML.
 */
package com.solnevik.palm.widget

import android.content.Context
import android.util.AttributeSet
import com.ycbjie.webviewlib.BridgeWebView

class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BridgeWebView(context, attrs)
