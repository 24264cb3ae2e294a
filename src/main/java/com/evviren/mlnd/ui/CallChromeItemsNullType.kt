/*
 * Content-type function that returns null for every item it is given.
 */
package com.evviren.mlnd.ui

internal object CallChromeItemsNullType : (Any?) -> Nothing? {
    override fun invoke(any: Any?): Nothing? = null
}
