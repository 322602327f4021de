package com.solnevik.module_common.utils

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

object BitmapUtils {
    /**
     * Encodes the bitmap in the given format as a Base64 string (no line breaks). A missing
     * bitmap or a failed encode gives "".
     */
    fun bitmapToBase64(format: Bitmap.CompressFormat, bitmap: Bitmap?): String {
        bitmap ?: return ""
        val out = ByteArrayOutputStream()
        if (!bitmap.compress(format, 100, out)) return ""
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
