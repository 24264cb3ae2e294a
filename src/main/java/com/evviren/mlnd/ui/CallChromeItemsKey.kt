/*
 * Maps a list index to the key the given function computes for its item.
 */
package com.evviren.mlnd.ui

internal class CallChromeItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
