package com.solnevik.palm.beans.resp

/**
 * All four flags default to true, so omitted ones read as true.
 */
data class PayStatusBean(
	var G: Boolean = true,
	var P: Boolean = true,
	var W: Boolean = true,
	var Z: Boolean = true
)
