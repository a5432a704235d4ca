/*
 * Wires the four promotion buttons once in init; bind then sets visibilities from a
 * SessionWorkPresentationModel each time it is called. The click handlers themselves come from the
 * caller.
 */
package com.server.auditor.ssh.client.ui.navigation

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.SessionWorkPresentationModel
import com.server.auditor.ssh.client.widget.PremiumPlanNavPromotion

/**
 * Shows the premium offer to accounts without premium; the account links only when signed in.
 */
class NavigationPromotionController(
    private val promotion: PremiumPlanNavPromotion,
    onLearnMoreClick: View.OnClickListener,
    onManageClick: View.OnClickListener,
    onAccountClick: View.OnClickListener,
    onBuyClick: View.OnClickListener
) {

    /**
     * Listeners are set only here, and bind changes only visibility, so the handlers survive any
     * number of rebinds.
     */
    init {
        promotion.findViewById<View>(R.id.promotion_learn_more).setOnClickListener(onLearnMoreClick)
        promotion.findViewById<View>(R.id.promotion_manage).setOnClickListener(onManageClick)
        promotion.findViewById<View>(R.id.promotion_account).setOnClickListener(onAccountClick)
        promotion.findViewById<View>(R.id.promotion_buy).setOnClickListener(onBuyClick)
    }

    fun bind(model: SessionWorkPresentationModel) {
        promotion.visibility = if (model.isProMode) View.GONE else View.VISIBLE
        // For example, a signed-out user without pro sees the promotion with learn-more and buy,
        // while manage and account are gone; pro mode hides the whole view regardless of sign-in.
        val account = if (model.isLoggedIn) View.VISIBLE else View.GONE
        promotion.findViewById<View>(R.id.promotion_manage).visibility = account
        promotion.findViewById<View>(R.id.promotion_account).visibility = account
    }
}
