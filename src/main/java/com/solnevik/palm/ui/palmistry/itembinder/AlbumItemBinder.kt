/*
 * Binds a photo into an album grid cell. The image is loaded from the photo's path, and a check
 * icon shows whether the cell's adapter position equals AlbumActivity.mSelectedPosition. A tap
 * reports the position and the photo to the callback given at construction.
 */
package com.solnevik.palm.ui.palmistry.itembinder

import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.module_common.ext.loadUrl
import com.solnevik.palm.R
import com.solnevik.palm.beans.PhotoBean
import com.solnevik.palm.ui.palmistry.AlbumActivity
import kotlinx.android.synthetic.main.item_album.view.*
import me.drakeet.multitype.ItemViewBinder

class AlbumItemBinder(var onItemClick:(position:Int,item: PhotoBean)->Unit): ItemViewBinder<PhotoBean, ItemViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_album, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: PhotoBean) {
        holder.itemView.apply {
            iv_photo.apply {
                loadUrl(item.path)
            }
            // The selection is read from a shared static field at bind time, so the check icon
            // only changes when this cell is bound again.
            if(holder.adapterPosition== AlbumActivity.mSelectedPosition){
                iv_check.setImageResource(R.drawable.ic_photo_selected)
            }else{
                iv_check.setImageResource(R.drawable.ic_photo_normal)
            }
        }
        // The position is read when the tap happens, not when the cell is bound, so it reflects
        // the holder's current place in the adapter.
        holder.itemView.setOnClickListener { onItemClick(holder.adapterPosition,item) }
    }
}
