/*
 * Pairs a changeable file path with a fixed bucket; being Serializable lets it pass through Java
 * serialization.
 */
package com.solnevik.palm.beans

import java.io.Serializable

data class PhotoBean(
    var path: String,
    val bucket: String
) : Serializable
