/*
 * Renders one product as a list row with a cover, title, description and an optional label image,
 * and routes taps by product kind. isAiPalmSeer takes precedence over isPair. Both of these store
 * the product id in Config before opening their screen. Any other product opens its URL in
 * WebViewActivity. Each branch sends its own tracking event.
 */
package com.solnevik.palm.ui.main.itembinder.calc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solnevik.module_common.ItemViewHolder
import com.solnevik.module_common.ext.loadUrl
import com.solnevik.palm.Config
import com.solnevik.palm.R
import com.solnevik.palm.beans.resp.ProductBean
import com.solnevik.palm.ui.pair.PairActivity
import com.solnevik.palm.ui.palmistry.CameraActivity
import com.solnevik.palm.ui.result.PalmistryResultActivity
import com.solnevik.palm.ui.web.WebViewActivity
import com.solnevik.palm.utils.TrackUtils
import kotlinx.android.synthetic.main.item_product_linear.view.*
import me.drakeet.multitype.ItemViewBinder

class ProductLinearItemBinder(var context: Context) :
    ItemViewBinder<ProductBean, ItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemViewHolder {
        return ItemViewHolder(inflater.inflate(R.layout.item_product_linear, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: ProductBean) {
        holder.itemView.setOnClickListener {
            if (item.isAiPalmSeer) {
                Config.productId = item.id
                // an existing order opens its result directly, otherwise start a new scan
                if (item.isOrder && item.orderID.isNotEmpty()) {
                    PalmistryResultActivity.start(context, item.orderID, null)
                } else {
                    CameraActivity.start(context)
                }
                TrackUtils.onEvent("palm.CK")
            } else if (item.isPair) {
                Config.productId = item.id
                PairActivity.start(context)
                TrackUtils.onEvent("loves.CK")
            } else {
                // With an empty URL nothing opens and no event is sent.
                if (item.url.isNotEmpty()) {
                    WebViewActivity.start(context, item.url)
                    if (item.isMain) {
                        // The id uses item.index rather than the adapter position, so for index 3
                        // it is divine.3.CK.
                        TrackUtils.onEvent(eventId = "divine.${item.index}.CK", label = item.url)
                    } else {
                        TrackUtils.onEvent(eventId = "more.${item.index}.CK", label = item.url)
                    }
                }
            }
        }
        holder.itemView.run {
            iv_cover.loadUrl(item.picture)
            tv_title.text = item.title
            tv_desc.text = item.content
            val lableUrl = item.lablePicture
            // Visibility is set in both branches because holders are recycled. GONE also removes
            // the thumbnail's space, and a null lablePicture counts as empty.
            if (!lableUrl.isNullOrEmpty()) {
                iv_thumb.visibility = View.VISIBLE
                iv_thumb.loadUrl(item.lablePicture)
            } else {
                iv_thumb.visibility = View.GONE
            }
        }
    }


}
