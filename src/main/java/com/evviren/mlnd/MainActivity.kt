package com.evviren.mlnd

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.appodeal.ads.Appodeal
import com.evviren.mlnd.ui.ChatLifeRoot
import com.evviren.mlnd.ui.UiBeep
import com.evviren.mlnd.ui.theme.ChatLifeTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val vm: ChatViewModel by viewModels()
    private val permissionDenied = mutableStateOf(false)

    private val askMedia = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { startCall(ask = false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<ComposeView>(R.id.compose_root).setContent {
            ChatLifeTheme {
                ChatLifeRoot(
                    vm = vm,
                    permissionDenied = permissionDenied.value,
                    onStart = { startCall() },
                    onStop = ::stopCall,
                    onOpenSettings = {
                        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
                    },
                    onExit = {
                        vm.stay()
                        finish()
                    },
                )
            }
        }
        onBackPressedDispatcher.addCallback(this) {
            if (vm.session.ui.value.phase == Phase.Home) vm.askToLeave() else stopCall()
        }
        ComebackAlerts.requestIfNeeded(this)

        // The banner for everyone but VIP users.
        Appodeal.setBannerViewId(R.id.appodealBannerView)
        lifecycleScope.launch {
            vm.vip.isVip.collect { vip ->
                if (vip) {
                    Appodeal.hide(this@MainActivity, Appodeal.BANNER_VIEW)
                } else {
                    ChatLifeApp.whenAppodealReady {
                        if (!vm.vip.isVip.value) Appodeal.show(this@MainActivity, Appodeal.BANNER_VIEW)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        ComebackAlerts.onOpened(this)
    }

    /** Starts searching once camera and microphone are granted; asks for them first, once per tap. */
    private fun startCall(ask: Boolean = true) {
        val granted = MEDIA.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        permissionDenied.value = !granted && !ask
        if (granted) vm.session.start() else if (ask) askMedia.launch(MEDIA)
    }

    /** Stop goes home; a non-VIP user then sees an interstitial once ads are ready. */
    private fun stopCall() {
        UiBeep.stop()
        vm.session.stop()
        if (ChatLifeApp.isAppodealReady && !vm.vip.isVip.value) Appodeal.show(this, Appodeal.INTERSTITIAL)
    }

    companion object {
        private val MEDIA = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }
}
