/*
 * Purchase action that starts the yearly VIP purchase from an activity and returns the billing
 * result.
 */
package com.evviren.mlnd.ui

import android.app.Activity
import com.evviren.mlnd.VipBilling

internal class VipBuyYearlyAction(
    private val billing: VipBilling,
) : (Activity) -> Boolean {
    override fun invoke(activity: Activity): Boolean = billing.buyYearly(activity)
}
