// Stand-in for ycbjie webviewlib's X5WebChromeClient (not served here): the Tencent X5
// WebChromeClient that reports progress and title to an InterWebListener and hands a picked file
// back to the page's file chooser.
package com.ycbjie.webviewlib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

open class X5WebChromeClient(protected val activity: Activity) : WebChromeClient() {

    /** The page's pending file chooser callback, answered by [uploadMessageForAndroid5]. */
    var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null

    private var webListener: InterWebListener? = null

    fun setWebListener(listener: InterWebListener?) {
        webListener = listener
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        webListener?.startProgress(newProgress)
        if (newProgress >= 100) webListener?.hindProgressBar()
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        webListener?.showTitle(title)
    }

    /** Gives the picked file (the result Intent's data) to the page, or nothing when cancelled. */
    fun uploadMessageForAndroid5(intent: Intent?, resultCode: Int) {
        val callback = mUploadMessageForAndroid5 ?: return
        mUploadMessageForAndroid5 = null
        val uri = if (resultCode == Activity.RESULT_OK) intent?.data else null
        callback.onReceiveValue(uri?.let { arrayOf(it) })
    }
}
