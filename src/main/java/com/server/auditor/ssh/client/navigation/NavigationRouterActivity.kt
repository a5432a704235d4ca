/*
 * The fragment is placed only on a fresh start; after recreation the fragment manager restores it
 * together with its arguments.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.PurchasePlan

/**
 * Opens the flow its intent action names, as a fragment that gets the intent's extras as its
 * arguments. An unknown action closes it.
 */
class NavigationRouterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.navigation_router)
        if (savedInstanceState != null) return

        val fragment: Fragment = when (intent.action) {
            PURCHASE_PLAN_OVERVIEW_FLOW -> PurchasePlan()
            else -> {
                // finish alone does not end onCreate, so the return keeps an unknown action away
                // from the transaction.
                finish()
                return
            }
        }
        // The extras pass through unchanged; an intent with no extras leaves the fragment without
        // arguments.
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction()
            .replace(R.id.navigation_router_container, fragment)
            .commit()
    }

    companion object {
        const val PURCHASE_PLAN_OVERVIEW_FLOW = "purchasePlanOverviewFlow"
    }
}
