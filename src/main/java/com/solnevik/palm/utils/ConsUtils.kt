/*
 * Keeps one fixed list of the twelve signs and looks a sign up by name or by birthday.
 * getConsNameByDate keeps only the date part of the string and turns month and day into month *
 * 100 + day. It then returns the first entry whose "M.D-M.D" range, parsed the same way, holds
 * that number.
 */
package com.solnevik.palm.utils

import com.solnevik.palm.R
import com.solnevik.palm.beans.ConsBean

/**
 * 十二星座: 名称, 日期范围 (同 ConsData), 服务端用的英文 key
 */
object ConsUtils {

    private val consList = listOf(
        ConsBean("白羊座", "3.21-4.20", "aries", "Ari", R.drawable.anim_bai_yang, R.drawable.ic_pair_baiyang, R.drawable.ic_pair_baiyang),
        ConsBean("金牛座", "4.21-5.21", "taurus", "Tau", R.drawable.anim_jin_niu, R.drawable.ic_pair_jinniu, R.drawable.ic_pair_jinniu),
        ConsBean("双子座", "5.22-6.21", "gemini", "Gem", R.drawable.anim_shuang_zi, R.drawable.ic_pair_shuangzi, R.drawable.ic_pair_shuangzi),
        ConsBean("巨蟹座", "6.22-7.22", "cancer", "Can", R.drawable.anim_ju_xie, R.drawable.ic_pair_juxie, R.drawable.ic_pair_juxie),
        ConsBean("狮子座", "7.23-8.23", "leo", "Leo", R.drawable.anim_shi_zi, R.drawable.ic_pair_shizi, R.drawable.ic_pair_shizi),
        ConsBean("处女座", "8.24-9.23", "virgo", "Vir", R.drawable.anim_chu_nv, R.drawable.ic_pair_chunv, R.drawable.ic_pair_chunv),
        ConsBean("天秤座", "9.24-10.23", "libra", "Lib", R.drawable.anim_tian_ping, R.drawable.ic_pair_tianping, R.drawable.ic_pair_tianping),
        ConsBean("天蝎座", "10.24-11.22", "scorpio", "Sco", R.drawable.anim_tian_xie, R.drawable.ic_pair_tianxie, R.drawable.ic_pair_tianxie),
        ConsBean("射手座", "11.23-12.21", "sagittarius", "Sag", R.drawable.anim_she_shou, R.drawable.ic_pair_sheshou, R.drawable.ic_pair_sheshou),
        ConsBean("摩羯座", "12.22-1.20", "capricorn", "Cap", R.drawable.anim_mo_jie, R.drawable.ic_pair_mojie, R.drawable.ic_pair_mojie),
        ConsBean("水瓶座", "1.21-2.19", "aquarius", "Aqu", R.drawable.anim_shui_ping, R.drawable.ic_pair_shuiping, R.drawable.ic_pair_shuiping),
        ConsBean("双鱼座", "2.20-3.20", "pisces", "Pis", R.drawable.anim_shuang_yu, R.drawable.ic_pair_shaungyu, R.drawable.ic_pair_shaungyu)
    )

    fun getConsBeanList(): List<ConsBean> = consList

    /**
     * Only an exact name match is found; a null or unknown name gives null.
     */
    fun getConsBean(name: String?): ConsBean? = consList.find { it.name == name }

    /**
     * An unknown name gives "".
     */
    fun getConsDateByName(name: String?): String = getConsBean(name)?.dateDesc ?: ""

    /**
     * "1990-03-07", "1990-3-7" 或带时间的 "1990-03-07 12:00" -> 星座名; 无法解析返回 ""
     */
    fun getConsNameByDate(birthday: String?): String {
        // Splitting on a space or 'T' drops any time part, then '-' splits the date. A null
        // birthday gives "".
        val parts = birthday?.trim()?.split(' ', 'T')?.first()?.split("-") ?: return ""
        if (parts.size < 3) return ""
        // Month and day must parse as whole numbers; for example, "1990-03-7x" gives "".
        val month = parts[1].toIntOrNull() ?: return ""
        val day = parts[2].toIntOrNull() ?: return ""
        // For example, "1990-03-07" gives 307, which falls in 双鱼座's range 220..320.
        val date = month * 100 + day
        // Ranges are parsed again on every lookup. For 摩羯座, start is 1222 and end is 120, so both
        // 1225 and 105 match it.
        return consList.find {
            val (start, end) = it.dateDesc.split("-").map { md ->
                md.split(".").let { (m, d) -> m.toInt() * 100 + d.toInt() }
            }
            // 摩羯座跨年: 起始日期大于结束日期
            if (start <= end) date in start..end else date >= start || date <= end
        }?.name ?: ""
    }
}
