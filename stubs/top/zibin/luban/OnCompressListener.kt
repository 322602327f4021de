// Stand-in for top.zibin.luban (Luban, not served): callbacks of Luban's launch(), on the main thread.
package top.zibin.luban

import java.io.File

interface OnCompressListener {

    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
