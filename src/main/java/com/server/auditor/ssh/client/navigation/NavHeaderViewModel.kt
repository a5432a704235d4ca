/*
 * Kept in a ViewModel so the billing helper survives configuration changes; observers receive it
 * once a value is set.
 */
package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.billing.BillingHelper

/**
 * The drawer's billing helper, published once billing is ready (null until then).
 */
class NavHeaderViewModel : ViewModel() {
    val billingHelperMutableLiveData = MutableLiveData<BillingHelper>()
}
