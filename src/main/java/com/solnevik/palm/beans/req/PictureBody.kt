/*
 * Wraps a single picture string as a request body.
 */
package com.solnevik.palm.beans.req

data class PictureBody(var pic:String)
