/*
 * Places one IjkVideoView, passed in at construction, into the bound row's container. The holder
 * moves the player out of any other parent before adding it, and it hides the play overlay. It
 * also lets callers show the overlay with a replay action or hide it again.
 */
package com.solnevik.palm.ui.payment.itembinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.lib_ijkplayer.IjkVideoView
import com.solnevik.palm.R
import me.drakeet.multitype.ItemViewBinder

class VideoItemBinder(var videoView: IjkVideoView) : ItemViewBinder<String, VideoItemBinder.VH>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH {
        val view = inflater.inflate(R.layout.item_video, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, item: String) {
        holder.addView(videoView)
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val videoContainer: FrameLayout = itemView.findViewById(R.id.video_container)
        private val ivPlay: ImageView = itemView.findViewById(R.id.iv_play)
        fun addView(videoView: IjkVideoView) {
            // Binding a row that already holds the player does nothing, which also leaves the play
            // overlay as it was.
            if (videoContainer.indexOfChild(videoView) != -1) return
            // A view has one parent: the player leaves the holder it was bound into before.
            (videoView.parent as? ViewGroup)?.removeView(videoView)
            // Passing -1 for width and height means MATCH_PARENT, so the player fills the
            // container.
            videoContainer.addView(videoView, -1, -1)
            ivPlay.visibility = View.GONE

        }

        fun showPlayBtn(replay: () -> Unit) {
            ivPlay.visibility = View.VISIBLE
            // Each call replaces the earlier listener, so only the latest replay action runs.
            ivPlay.setOnClickListener {
                replay()
            }
        }

        fun gonePlayBtn() {
            ivPlay.visibility = View.GONE
        }
    }
}
