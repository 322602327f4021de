// Stand-in for me.simple.multitype (not served): the item list of MultiTypePagerAdapter.
package me.simple.multitype

class Items : ArrayList<Any>()
