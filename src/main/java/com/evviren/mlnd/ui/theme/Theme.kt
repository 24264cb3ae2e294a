/*
 * Wraps composable content in a Material 3 theme that always uses one fixed dark color scheme,
 * whatever the system setting.
 */
package com.evviren.mlnd.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only these six roles are set; every other color role keeps its darkColorScheme default.
 */
private val Colors = darkColorScheme(
    primary = Color(0xFFA855F7),
    onPrimary = Color.White,
    surface = Color(0xFF1C1428),
    onSurface = Color(0xFFF4F4F7),
    background = Color(0xFF120A1C),
    onBackground = Color(0xFFF4F4F7)
)

@Composable
fun ChatLifeTheme(content: @Composable () -> Unit) {
    // Typography and shapes keep MaterialTheme defaults, since only colorScheme is passed.
    MaterialTheme(colorScheme = Colors, content = content)
}
