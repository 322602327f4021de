// Stand-in for ycbjie webviewlib's X5WebViewClient (not served here): the Tencent X5 WebViewClient
// bound to its BridgeWebView; pages load in the same view.
package com.ycbjie.webviewlib

import android.content.Context
import com.tencent.smtt.sdk.WebViewClient

open class X5WebViewClient(protected val webView: BridgeWebView, protected val context: Context) : WebViewClient()
