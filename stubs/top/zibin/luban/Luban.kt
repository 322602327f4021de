// Stand-in for top.zibin.luban.Luban (Luban image compression, not served): shrinks an image to a
// JPEG of at most 1280 px on its long side at quality 60, written to the target dir (the cache dir
// by default). Files of at most ignoreBy KB, and files the JPEG would not make smaller, are handed
// back as they are.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Luban private constructor(private val context: Context) {

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        @JvmStatic
        fun with(context: Context) = Luban(context)
    }

    private var mPath: String? = null
    private var mIgnoreKb = 100
    private var mTargetDir: String? = null
    private var mListener: OnCompressListener? = null

    fun load(path: String?): Luban {
        mPath = path
        return this
    }

    fun ignoreBy(kb: Int): Luban {
        mIgnoreKb = kb
        return this
    }

    fun setTargetDir(dir: String?): Luban {
        mTargetDir = dir
        return this
    }

    fun setCompressListener(listener: OnCompressListener): Luban {
        mListener = listener
        return this
    }

    /** Compresses the loaded image on a background thread and reports to the listener. */
    fun launch() {
        val main = Handler(Looper.getMainLooper())
        main.post { mListener?.onStart() }
        Thread {
            try {
                val file = compress(mPath ?: throw IOException("no image loaded"))
                main.post { mListener?.onSuccess(file) }
            } catch (e: Throwable) {
                main.post { mListener?.onError(e) }
            }
        }.start()
    }

    /** Compresses the image at [path] on the calling thread. */
    @Throws(IOException::class)
    fun get(path: String): File = compress(path)

    private fun compress(path: String): File {
        val source = File(path)
        if (source.length() <= mIgnoreKb * 1024L) return source
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode $path")
        val dir = File(mTargetDir ?: context.cacheDir.absolutePath).apply { mkdirs() }
        val target = File(dir, "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        if (target.length() < source.length()) return target
        target.delete()
        return source
    }
}
