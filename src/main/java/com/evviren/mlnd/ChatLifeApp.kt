/*
 * Starts the Appodeal ad SDK for interstitial and banner ads, and lets other code queue work that
 * runs on the main thread once the SDK is up. onCreate stores the application instance and posts
 * the first start attempt to the main looper. ensureAppodealStarted uses two atomic flags so that
 * only one attempt runs at a time. On any failure it clears the starting flag and retries after
 * 4000 ms. whenAppodealReady either posts its block at once or adds it to a shared list, which the
 * success callback drains under the same lock and posts to the main thread.
 */
package com.evviren.mlnd

import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDexApplication
import com.appodeal.ads.Appodeal
import com.appodeal.ads.utils.Log
import java.util.concurrent.atomic.AtomicBoolean

class ChatLifeApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Posting instead of calling directly moves the first attempt until after onCreate has
        // returned.
        Handler(Looper.getMainLooper()).post { ensureAppodealStarted() }
    }

    fun ensureAppodealStarted() {
        // ready ends every call after a successful start; the compareAndSet lets only one caller
        // through while an attempt is in flight, so concurrent calls from whenAppodealReady don't
        // initialize twice.
        if (ready.get()) return
        if (!starting.compareAndSet(false, true)) return
        try {
            // testing is true for debuggable builds or when isEmulator matches; it switches on
            // Appodeal test mode and verbose logging, otherwise logging is none.
            val debug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            val testing = debug || isEmulator()
            Appodeal.setTesting(testing)
            Appodeal.setLogLevel(if (testing) Log.LogLevel.verbose else Log.LogLevel.none)
            // Интер + баннер
            Appodeal.setAutoCache(Appodeal.BANNER, true)
            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, true)
            // Bitwise or merges the two ad type flags into the single mask that initialize
            // expects.
            val types = Appodeal.INTERSTITIAL or Appodeal.BANNER
            Appodeal.initialize(this, APPODEAL_APP_KEY, types) { errors ->
                if (errors.isNullOrEmpty()) {
                    ready.set(true)
                    android.util.Log.i(TAG, "Appodeal started testing=$testing")
                    val pending: List<() -> Unit>
                    // ready is set before this lock, and whenAppodealReady checks ready again
                    // inside the same lock, so a block is either in this snapshot or posts itself;
                    // none is left behind.
                    synchronized(onReadyListeners) {
                        pending = onReadyListeners.toList()
                        onReadyListeners.clear()
                    }
                    Handler(Looper.getMainLooper()).post {
                        // runCatching keeps one throwing listener from stopping the rest; its
                        // exception is dropped.
                        pending.forEach { runCatching { it() } }
                    }
                } else {
                    // Clearing starting first lets the delayed retry pass compareAndSet again.
                    starting.set(false)
                    errors.forEach { android.util.Log.e(TAG, "Appodeal init", it) }
                    Handler(Looper.getMainLooper()).postDelayed({ ensureAppodealStarted() }, 4000)
                }
            }
        } catch (e: Exception) {
            // A synchronous throw takes the same path as the error callback: release the flag and
            // retry after 4000 ms.
            starting.set(false)
            android.util.Log.e(TAG, "Appodeal", e)
            Handler(Looper.getMainLooper()).postDelayed({ ensureAppodealStarted() }, 4000)
        }
    }

    companion object {
        private const val TAG = "ChatLife"
        const val APPODEAL_APP_KEY = "YOUR_APPODEAL_APP_KEY"

        @Volatile
        private var instance: ChatLifeApp? = null
        private val ready = AtomicBoolean(false)
        private val starting = AtomicBoolean(false)
        private val onReadyListeners = mutableListOf<() -> Unit>()

        val isAppodealReady: Boolean get() = ready.get()

        /**
         * The block always goes through the main looper, even when the SDK is already ready, so it
         * never runs inline in the caller.
         */
        fun whenAppodealReady(block: () -> Unit) {
            if (ready.get()) {
                Handler(Looper.getMainLooper()).post { block() }
                return
            }
            synchronized(onReadyListeners) {
                if (ready.get()) {
                    Handler(Looper.getMainLooper()).post { block() }
                    return
                }
                onReadyListeners.add(block)
            }
            // While instance is still null, no attempt is made here and the block just waits in
            // the list.
            instance?.ensureAppodealStarted()
        }

        /**
         * Returns true if any of several Build field checks matches, e.g. a FINGERPRINT starting
         * with "generic" or HARDWARE containing "ranchu".
         */
        fun isEmulator(): Boolean =
            android.os.Build.FINGERPRINT.startsWith("generic") ||
                android.os.Build.FINGERPRINT.contains("emulator") ||
                android.os.Build.MODEL.contains("Emulator") ||
                android.os.Build.MODEL.contains("Android SDK") ||
                android.os.Build.MANUFACTURER.contains("Genymotion") ||
                android.os.Build.HARDWARE.contains("goldfish") ||
                android.os.Build.HARDWARE.contains("ranchu") ||
                android.os.Build.PRODUCT.contains("sdk") ||
                android.os.Build.PRODUCT.contains("emulator")
    }
}
