// Stand-in for me.simple.itemdecor (not served): tells a decoration which adapter positions it skips.
package me.simple.itemdecor

fun interface FilterFun {
    fun exclude(index: Int): Boolean
}
