/*
 * Wraps the Url returned for an uploaded file; the url may be null.
 */
package com.solnevik.palm.beans.resp

import com.google.gson.annotations.SerializedName

data class UploadFileBean(
    @SerializedName("Url") var url:String?
)
