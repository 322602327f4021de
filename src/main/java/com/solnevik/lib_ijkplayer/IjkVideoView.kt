package com.solnevik.lib_ijkplayer

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

/**
 * Plays one video through Android's MediaPlayer on a SurfaceView. setDataSource opens and prepares
 * it at once; the prepared listener usually starts it. Both listeners get this view.
 */
class IjkVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SurfaceHolder.Callback {

    var mediaPlayer: MediaPlayer? = null
        private set

    /**
     * Whether playback starts over by itself at the end; kept for a player opened later.
     */
    var looping = false
        set(value) {
            field = value
            mediaPlayer?.isLooping = value
        }

    private var mSource: RawDataSourceProvider? = null
    private var mHolder: SurfaceHolder? = null
    private var mPrepared = false
    private var mPaused = false
    private var mOnPrepared: ((IjkVideoView) -> Unit)? = null
    private var mOnCompletion: ((IjkVideoView) -> Unit)? = null

    init {
        val surfaceView = SurfaceView(context)
        surfaceView.holder.addCallback(this)
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setDataSource(source: RawDataSourceProvider) {
        release(true)
        mSource = source
        openVideo()
    }

    fun setOnPreparedListener(listener: (IjkVideoView) -> Unit) {
        mOnPrepared = listener
    }

    fun setOnCompletionListener(listener: (IjkVideoView) -> Unit) {
        mOnCompletion = listener
    }

    private fun openVideo() {
        val source = mSource ?: return
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener {
            mPrepared = true
            mOnPrepared?.invoke(this)
        }
        // With no error listener, MediaPlayer reports a playback error as completion.
        player.setOnCompletionListener { mOnCompletion?.invoke(this) }
        try {
            val fd = source.descriptor
            player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            player.isLooping = looping
            mHolder?.let { player.setDisplay(it) }
            player.prepareAsync()
        } catch (e: Exception) {
            // A source that cannot be opened counts as played to the end, like an error would.
            Log.w("IjkVideoView", "cannot open video", e)
            Handler(Looper.getMainLooper()).post { mOnCompletion?.invoke(this) }
        }
    }

    fun start() {
        if (mPrepared) {
            mediaPlayer?.start()
            mPaused = false
        }
    }

    fun pause() {
        val player = mediaPlayer ?: return
        if (mPrepared && player.isPlaying) {
            player.pause()
            mPaused = true
        }
    }

    /**
     * Goes on after pause(); after release(false) it opens the same video again.
     */
    fun resume() {
        if (mediaPlayer == null) openVideo() else if (mPaused) start()
    }

    /**
     * Frees the player. clearTargetState also forgets the video, so resume() no longer reopens it.
     */
    fun release(clearTargetState: Boolean) {
        mediaPlayer?.let {
            it.reset()
            it.release()
        }
        mediaPlayer = null
        mPrepared = false
        mPaused = false
        if (clearTargetState) mSource = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        mHolder = holder
        mediaPlayer?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mHolder = null
        mediaPlayer?.setDisplay(null)
    }
}
