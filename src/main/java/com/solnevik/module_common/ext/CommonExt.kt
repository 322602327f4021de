package com.solnevik.module_common.ext

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import com.solnevik.palm.Config

/**
 * Short toast; nothing happens without a context.
 */
fun Context?.toast(text: String) {
    val context = this ?: return
    Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
}

fun Context?.toast(@StringRes resId: Int) {
    val context = this ?: return
    context.toast(context.getString(resId))
}

@JvmName("toastTo")
fun toast(context: Context?, text: String) = context.toast(text)

@JvmName("toastTo")
fun toast(context: Context?, @StringRes resId: Int) = context.toast(resId)

/**
 * A toast for developers: shown only while the app runs in its debug environment.
 */
fun Context?.debugToast(text: String) {
    if (Config.isDebug()) toast(text)
}

@JvmName("debugToastTo")
fun debugToast(context: Context?, text: String) = context.debugToast(text)

fun Context.dp2px(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

@JvmName("dp2pxOf")
fun dp2px(context: Context, dp: Float): Float = context.dp2px(dp)

/**
 * Loads an image address into this view through Glide.
 */
fun ImageView.loadUrl(url: String?) {
    Glide.with(this).load(url).into(this)
}
