/*
 * Effect cleanup that destroys the WebView currently held in the state, and does nothing when the
 * state holds null.
 */
package com.evviren.mlnd.ui

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class LegalWebDisposer(
    private val webView: MutableState<WebView?>,
) : DisposableEffectResult {
    override fun dispose() {
        webView.value?.destroy()
    }
}
