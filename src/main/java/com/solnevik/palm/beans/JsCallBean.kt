/*
 * Holds a command name and its string arguments; either may be null.
 */
package com.solnevik.palm.beans

data class JsCallBean (var cmd:String?,var args:Map<String,String>?)
