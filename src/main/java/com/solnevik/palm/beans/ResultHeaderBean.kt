package com.solnevik.palm.beans

class ResultHeaderBean {
    var handPath: String? = null
    var sex: Int = 1
    var birthday: String? = null
    var birthTime: String? = null
    var birthPlace: String? = null
}
