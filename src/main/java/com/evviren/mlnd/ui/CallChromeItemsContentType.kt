/*
 * Maps a list index to the content type the given function assigns its item.
 */
package com.evviren.mlnd.ui

internal class CallChromeItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> (Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
