// Stand-in for me.simple.itemdecor (not served): picks the decoration of an adapter position, or none.
package me.simple.itemdecor

fun interface Linker {
    fun bind(position: Int): AbsItemDecor?
}
