/*
 * Declares three phases: Home, Searching and InCall.
 */
package com.evviren.mlnd

enum class Phase { Home, Searching, InCall }
