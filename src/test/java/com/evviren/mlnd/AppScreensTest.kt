/*
 * Robolectric Compose tests that drive MainActivity's screens by clicking and typing, then check
 * the view model's session state, the Appodeal log and the banner view. HostStart wraps the
 * Compose rule, and the vm and banner getters read from whichever activity the rule launched.
 * buyVipForTest hands a store-style purchase to the VIP listener on the UI thread, so VIP state
 * reaches the UI through the same callback a real purchase would use.
 */
package com.evviren.mlnd

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso.pressBack
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Start and ads, welcome and legal pages, home set-up, VIP and the exit question through MainActivity's screens. */
@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(HostStart()).around(compose)

    /**
     * A getter rather than a stored value, so each access reads the activity currently held by the
     * rule.
     */
    private val vm get() = compose.activity.vm
    private val banner get() = compose.activity.findViewById<View>(R.id.appodealBannerView)

    private fun enterHome() = compose.onNodeWithText("Get started").performClick()

    /** Only a test may make the user VIP: a purchase as the store would report it. */
    private fun buyVipForTest() {
        val json = """{"productId":"vip_monthly","purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // The listener call must run on the UI thread. waitForIdle lets recomposition and view
        // updates settle before the callers assert.
        compose.runOnUiThread { vm.vip.onPurchasesUpdated(ok, mutableListOf(Purchase(json, "signature"))) }
        compose.waitForIdle()
    }

    @Test
    fun adsShowForNonVipAfterStartAndNotForVip() {
        // For a non-VIP user the banner must become visible before Home is even entered.
        waitFor { banner.visibility == View.VISIBLE }
        enterHome()
        compose.onNodeWithText("Start").performClick()
        compose.onNodeWithContentDescription("Stop").performClick()
        // An interstitial counts as shown when the Appodeal tag logs "show" followed by the
        // INTERSTITIAL constant, after one Start and Stop cycle.
        assertTrue(ShadowLog.getLogsForTag("Appodeal").any { it.msg == "show ${com.appodeal.ads.Appodeal.INTERSTITIAL}" })
        buyVipForTest()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun welcomeLeadsToLegalPagesAndHome() {
        compose.onNodeWithText("Meet new people face to face. Be kind and follow the rules.").assertExists()
        compose.onNodeWithText("Terms of Use").performClick()
        compose.onNodeWithContentDescription("Back").assertExists()
        var web: android.webkit.WebView? = null
        // The view tree is walked on the UI thread. single() fails the test if no WebView, or more
        // than one, is attached.
        compose.runOnUiThread { web = compose.activity.window.decorView.descendants().filterIsInstance<android.webkit.WebView>().single() }
        assertEquals(app().getString(R.string.terms_url), shadowOf(web).lastLoadedUrl)
        compose.onNodeWithContentDescription("Back").performClick()
        enterHome()
        compose.onNodeWithText("Start").assertExists()
    }

    @Test
    fun homeSetsGenderNicknameAndOffersMasksToVipOnly() {
        enterHome()
        compose.onNodeWithText("Female").performClick()
        compose.onNodeWithText("Nickname").performTextInput("Sam")
        compose.onNodeWithText("Fox").performClick()
        val ui = vm.session.ui.value
        // Tapping Fox as a non-VIP leaves the mask "off", while gender and nickname do take
        // effect.
        assertEquals(listOf("female", "Sam", "off"), listOf(ui.gender, ui.nickname, ui.mask))
        compose.onNodeWithText("Become VIP").assertExists()
        waitFor { vm.session.ui.value.socketConnected }
        // The connecting message is checked only after the socket reports connected, so it is not
        // caught mid-connect.
        compose.onNodeWithText("Connecting to the server…").assertDoesNotExist()
    }

    @Test
    fun paywallReportsNoStoreAndVipComesOnlyFromThePurchase() {
        enterHome()
        compose.onNodeWithText("VIP").performClick()
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("The store is not available right now").assertExists()
        compose.onNodeWithText("Restore purchases").performClick()
        // Restore with no store available must not grant VIP; VIP only follows the purchase below.
        assertFalse(vm.session.ui.value.isVip)
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Become VIP").assertDoesNotExist()
        buyVipForTest()
        assertTrue(vm.session.ui.value.isVip)
        compose.onNodeWithText("Neon").performClick()
        assertEquals("neon", vm.session.ui.value.mask)
    }

    @Test
    fun backOnHomeAsksBeforeLeaving() {
        enterHome()
        // The first back press is answered with Stay, which must close the question and keep the
        // activity alive. The second is answered with Leave, which finishes it.
        pressBack()
        compose.onNodeWithText("Stay").performClick()
        compose.onNodeWithText("Leave?").assertDoesNotExist()
        assertFalse(compose.activity.isFinishing)
        pressBack()
        compose.onNodeWithText("Leave").performClick()
        assertTrue(compose.activity.isFinishing)
    }
}
