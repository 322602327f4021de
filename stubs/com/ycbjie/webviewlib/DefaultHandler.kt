// Stand-in for ycbjie webviewlib's DefaultHandler (not served here): the handler a BridgeWebView
// is given for bridge messages; the app's own bridge is its JS prompt, so it holds no logic.
package com.ycbjie.webviewlib

open class DefaultHandler
