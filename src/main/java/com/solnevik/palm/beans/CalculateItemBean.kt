/*
 * Declares an empty class with no properties or behavior.
 */
package com.solnevik.palm.beans

class CalculateItemBean()
