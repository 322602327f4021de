package com.solnevik.palm.beans.resp

/**
 * Url is nullable, so it must be checked before use.
 */
data class UploadFileBean(
    var Url:String?
)
