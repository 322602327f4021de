/*
 * Holds one payment item that Gson fills from the JSON keys named in each SerializedName. It
 * derives drawable resource ids for its title and side images from the id string.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

import com.solnevik.palm.R

class PaymentItemBean {
    @SerializedName("TotalFee") var totalFee: Double? = null
    @SerializedName("Unlock") var unlock: Boolean = false
    @SerializedName("Id") var id: String = ""
    @SerializedName("Title") var title: String = ""
    @SerializedName("Content") var content: String = ""
    @SerializedName("Discount") var discount: String = ""
    @SerializedName("Score") var score: String = ""

    /**
     * Matches id against six fixed keys; any other id, including the empty default, falls back to
     * the first key's drawable.
     */
    val tileImage:Int get(){
        when(id){
            "总运"-> return R.drawable.ic_result_title_mingyun
            "事业"-> return R.drawable.ic_result_title_shiye
            "财运"-> return R.drawable.ic_result_title_caiyun
            "健康"-> return R.drawable.ic_result_title_jiankang
            "智慧"-> return R.drawable.ic_result_title_zhihui
            "婚恋"-> return R.drawable.ic_result_title_hunlian
            else-> return R.drawable.ic_result_title_mingyun

        }
    }

    /**
     * Uses the same keys as tileImage but returns a line drawable; unmatched ids also get the
     * first key's drawable.
     */
    val rightImage:Int get(){
        when(id){
            "总运"-> return R.drawable.ic_mingyun_line
            "事业"-> return R.drawable.ic_shiye_line
            "财运"-> return R.drawable.ic_shiye_line
            "健康"-> return R.drawable.ic_shengming_line
            "智慧"-> return R.drawable.ic_zhihui_line
            "婚恋"-> return R.drawable.ic_hunyin_line
            else-> return R.drawable.ic_mingyun_line
        }
    }
}
