package com.solnevik.palm.beans

/**
 * 掌纹
 */
class PalmSeerItemBean
