package com.solnevik.lib_ijkplayer

import android.content.res.AssetFileDescriptor

/**
 * A video held in the app's raw resources or assets, read through its file descriptor.
 */
class RawDataSourceProvider(val descriptor: AssetFileDescriptor)
