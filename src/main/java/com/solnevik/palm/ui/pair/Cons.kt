/*
 * Holds one zodiac sign's name, date range, drawable and short code.
 */
package com.solnevik.palm.ui.pair

class Cons(val name: String, var birthday: String, var resId: Int, val enName: String)
