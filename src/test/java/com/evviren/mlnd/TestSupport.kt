package com.evviren.mlnd

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Does what the Android host does before MainActivity starts, and grants the media permissions. */
class HostStart(private val grant: Boolean = true) : ExternalResource() {
    val partners = mutableListOf<CallSession>()

    override fun before() {
        // Robolectric makes a new Application per test, but the view-model factory keeps the first in a static.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evviren.mlnd.androidx-startup")
        if (grant) shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    override fun after() = partners.forEach { it.release() }

    /** A second user on the signalling server, run by the app's own call engine. */
    fun partner(): CallSession =
        CallSession(app(), CoroutineScope(SupervisorJob() + Dispatchers.Main)).also { partners += it }
}

fun app(): android.app.Application = ApplicationProvider.getApplicationContext()

fun prefs(): SharedPreferences = app().getSharedPreferences("chatlife", Context.MODE_PRIVATE)

val MainActivity.vm: ChatViewModel get() = ViewModelProvider(this)[ChatViewModel::class.java]

/** Lets real time pass for the socket and WebRTC threads, running what they post to the main thread. */
fun waitFor(seconds: Int = 15, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Moves the main thread's clock on, so delays and countdowns run. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun View.descendants(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())
