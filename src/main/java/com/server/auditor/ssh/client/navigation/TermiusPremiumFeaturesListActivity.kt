/*
 * Not an activity itself: start routes through NavigationRouterActivity with the plan-overview
 * action and purchase arguments marked LEARN_MORE. The result comes back to the caller's
 * onActivityResult under requestCode.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.fragments.PurchasePlanArgs
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes

/**
 * The premium features list: the plan overview (its feature comparison), opened for a result.
 */
object TermiusPremiumFeaturesListActivity {

    @JvmStatic
    fun start(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, NavigationRouterActivity::class.java)
            .setAction(NavigationRouterActivity.PURCHASE_PLAN_OVERVIEW_FLOW)
            .putExtras(PurchasePlanArgs.Builder(AnalyticsTypes.PurchaseSubscriptionAction.LEARN_MORE.name).build().toBundle())
        activity.startActivityForResult(intent, requestCode)
    }
}
