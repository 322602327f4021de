// Stand-in for ycbjie webviewlib's BridgeWebView (not served here): the served Tencent X5 WebView
// holding the default handler for bridge messages.
package com.ycbjie.webviewlib

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

open class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        WebView(context, attrs) {

    private var defaultHandler: DefaultHandler? = null

    fun setDefaultHandler(handler: DefaultHandler) {
        defaultHandler = handler
    }
}
