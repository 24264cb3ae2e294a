package com.evviren.mlnd.ui

/** An in-app legal document: a localized title and the URL it loads. */
internal data class LegalPage(val titleRes: Int, val url: String)
