/*
 * Maps a stored id string to a mask style; a null or unknown id yields Off.
 */
package com.evviren.mlnd.mask

enum class MaskStyle(val id: String) {
    Off("off"),
    Anon("anon"),
    Fox("fox"),
    Cat("cat"),
    Neon("neon");

    companion object {
        fun from(value: String?): MaskStyle = entries.firstOrNull { it.id == value } ?: Off
    }
}
