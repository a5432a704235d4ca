/*
 * Holds whether a purchase completed, as LiveData that stays null until it is first set.
 */
package com.server.auditor.ssh.client.billing

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Set to true by the activity whose BillingHelper completed a purchase.
 */
class BillingStateViewModel : ViewModel() {
    val subscriptionPurchased = MutableLiveData<Boolean>()
}
