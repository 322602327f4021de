/*
 * Callback-style image helpers. uploadFile sends a file through Rest.api and reports either the
 * returned url or a failure. compressPicture shrinks an image with Luban into the app cache
 * directory and reports the new file's path. Neither returns a value, so callers get results only
 * through their callbacks.
 */
package com.solnevik.palm.utils

import android.content.Context
import com.solnevik.palm.App
import com.solnevik.palm.net.Rest
import com.solnevik.palm.net.launchSafe
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CommonUtils {
    companion object {
        fun uploadFile(file: File, onSuccess: (String) -> Unit, onError: (Throwable?) -> Unit) {
            //图片上传
            val map = HashMap<String, RequestBody>()
            val requestBody: RequestBody =
                RequestBody.create(
                    "application/x-www-form-urlencoded".toMediaTypeOrNull(),
                    file
                )

            // The map key puts the file's name into the part name, with quote characters closing
            // the name and opening a filename field.
            map["file\"; filename=\"" + file.name] = requestBody
            // Any throwable handed to the first lambda is passed on to onError.
            GlobalScope.launchSafe({ throwable ->
                onError.invoke(throwable)
            }) {
                // The request and both callbacks run on the Main dispatcher, so callers may update
                // views inside them.
                withContext(Dispatchers.Main) {
                    val resp = Rest.api.uploadFile(map)
                    if (resp.defeated() || resp.isEmpty()) {
                        onError.invoke(null)
                    } else {
                        val data = resp.data
                        onSuccess.invoke(data!!.url!!)
                    }
                }
            }
        }

        /**
         * 压缩单张图片
         */
        fun compressPicture(
            context: Context,
            path: String,
            onSuccess: (String) -> Unit,
            onError: () -> Unit = {}
        ) {
            Luban.with(context)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(App.getCachePath())
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        onSuccess.invoke(file.absolutePath)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        onError.invoke()
                    }
                })
                .launch()
        }
    }

}
