// Stand-in for com.simple.proxy (ARProxy, not served): starts an activity for result through a
// headless Fragment added to the caller, and hands the result to the listener.
package com.simple.proxy

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ARProxy private constructor(private val activity: FragmentActivity) {

    companion object {
        private const val TAG = "com.simple.proxy.ARProxy"

        @JvmStatic
        fun with(activity: FragmentActivity) = ARProxy(activity)
    }

    private var mIntent: Intent? = null
    private var mRequestCode = 0

    fun setIntent(intent: Intent): ARProxy {
        mIntent = intent
        return this
    }

    fun setRequestCode(requestCode: Int): ARProxy {
        mRequestCode = requestCode
        return this
    }

    fun start(listener: OnResultListener) {
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag(TAG) as? ProxyFragment ?: ProxyFragment().also {
            fm.beginTransaction().add(it, TAG).commitNow()
        }
        fragment.listeners[mRequestCode] = listener
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(mIntent!!, mRequestCode)
    }

    /** Holds the listeners by request code; each is called once with its result. */
    class ProxyFragment : Fragment() {
        internal val listeners = HashMap<Int, OnResultListener>()

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            listeners.remove(requestCode)?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
