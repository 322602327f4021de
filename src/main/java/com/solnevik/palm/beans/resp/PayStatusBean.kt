/*
 * Maps the JSON flags G, P, W and Z to booleans, each defaulting to true.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

data class PayStatusBean(
	@SerializedName("G") var g: Boolean = true,
	@SerializedName("P") var p: Boolean = true,
	@SerializedName("W") var w: Boolean = true,
	@SerializedName("Z") var z: Boolean = true
)
