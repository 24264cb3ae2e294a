/*
 * Lazy-list row renderer: it casts the item at the index to Message, which throws for any other
 * type, and passes it to Bubble with the shared state and VIP flag.
 */
package com.evviren.mlnd.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.evviren.mlnd.Message
import com.evviren.mlnd.UiState

internal class CallChromeItemsContent(
    private val items: List<*>,
    private val ui: UiState,
    private val selfVip: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        Bubble(items[index] as Message, ui, selfVip)
    }
}
