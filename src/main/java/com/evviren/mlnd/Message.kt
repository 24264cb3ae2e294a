/*
 * Holds one chat message: its text, whether it is mine, and an id.
 */
package com.evviren.mlnd

/**
 * The default id is System.nanoTime() at construction; copy() keeps the id unless one is passed.
 */
data class Message(val text: String, val mine: Boolean, val id: Long = System.nanoTime())
