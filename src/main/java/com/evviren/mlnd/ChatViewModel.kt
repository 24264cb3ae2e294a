/*
 * Ties one call session and VIP billing to the ViewModel's lifetime, and exposes two flags that
 * drive the exit confirmation and the VIP paywall. init starts billing and feeds every VIP status
 * change into the session, and onCleared releases both.
 */
package com.evviren.mlnd

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ChatViewModel(app: Application) : AndroidViewModel(app) {

    val session = CallSession(app.applicationContext, viewModelScope)

    val vip = VipBilling(app)

    private val _confirmExit = MutableStateFlow(false)
    val confirmExit: StateFlow<Boolean> = _confirmExit

    private val _showVipPaywall = MutableStateFlow(false)
    val showVipPaywall: StateFlow<Boolean> = _showVipPaywall

    fun openVipPaywall() {
        vip.refresh()
        _showVipPaywall.value = true
    }

    fun closeVipPaywall() {
        _showVipPaywall.value = false
    }

    /**
     * The collection runs until viewModelScope is cancelled on clear; collectLatest cancels an
     * unfinished setVip when a newer value arrives, if setVip suspends.
     */
    init {
        vip.start()
        viewModelScope.launch {
            vip.isVip.collectLatest { session.setVip(it) }
        }
    }

    fun askToLeave() {
        _confirmExit.value = true
    }

    fun stay() {
        _confirmExit.value = false
    }

    override fun onCleared() {
        vip.release()
        session.release()
    }
}
