/*
 * Builds a fixed list of the twelve zodiac signs in the init block, so each new ConsData holds its
 * own copy of the list. Each Cons joins a sign's Chinese name, its day range as month.day, a
 * drawable and a three-letter code.
 */
package com.solnevik.palm.ui.pair

import com.solnevik.palm.R

class ConsData {
    var consData: ArrayList<Cons> = ArrayList()

    /**
     * The list starts at 白羊座 (3.21) and goes in calendar order from there, so list indices line up
     * with that order.
     */
    init {
        consData.add(Cons("白羊座", "3.21-4.20", R.drawable.ic_pair_baiyang, "Ari"))
        consData.add(Cons("金牛座", "4.21-5.21", R.drawable.ic_pair_jinniu, "Tau"))
        consData.add(Cons("雙子座", "5.22-6.21", R.drawable.ic_pair_shuangzi, "Gem"))
        consData.add(Cons("巨蟹座", "6.22-7.22", R.drawable.ic_pair_juxie, "Can"))
        consData.add(Cons("獅子座", "7.23-8.23", R.drawable.ic_pair_shizi, "Leo"))
        consData.add(Cons("處女座", "8.24-9.23", R.drawable.ic_pair_chunv, "Vir"))
        consData.add(Cons("天秤座", "9.24-10.23", R.drawable.ic_pair_tianping, "Lib"))
        consData.add(Cons("天蝎座", "10.24-11.22", R.drawable.ic_pair_tianxie, "Sco"))
        consData.add(Cons("射手座", "11.23-12.21", R.drawable.ic_pair_sheshou, "Sag"))
        // This is the only range that crosses the year end: it runs from 12.22 to 1.20.
        consData.add(Cons("摩羯座", "12.22-1.20", R.drawable.ic_pair_mojie, "Cap"))
        consData.add(Cons("水瓶座", "1.21-2.19", R.drawable.ic_pair_shuiping, "Aqu"))
        consData.add(Cons("雙魚座", "2.20-3.20", R.drawable.ic_pair_shaungyu, "Pis"))
    }
}
