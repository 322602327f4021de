// Stand-in for ycbjie webviewlib's InterWebListener (not served here): what X5WebChromeClient reports
// about the page (progress, title, error) to the screen.
package com.ycbjie.webviewlib

interface InterWebListener {
    fun hindProgressBar()
    fun showErrorView()
    fun startProgress(newProgress: Int)
    fun showTitle(title: String?)
}
