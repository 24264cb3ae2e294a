/*
 * WebView client that mirrors page loading into a shared flag, setting it true when a page starts
 * and false when it finishes.
 */
package com.evviren.mlnd.ui

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

internal class LegalWebViewClient(
    private val loading: MutableState<Boolean>,
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        loading.value = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        loading.value = false
    }
}
