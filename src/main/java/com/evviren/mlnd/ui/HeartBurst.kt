package com.evviren.mlnd.ui

import androidx.compose.ui.graphics.Color

/** One floating heart. */
internal data class HeartBurst(
    val id: Long,
    val x: Float,
    val y: Float,
    val drift: Float,
    val spin: Float,
    val color: Color,
)
