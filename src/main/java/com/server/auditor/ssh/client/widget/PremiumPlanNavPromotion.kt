/*
 * Inflates the nav_promotion layout into itself as a vertical LinearLayout, so its children stack
 * top to bottom. It adds no behaviour of its own.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.server.auditor.ssh.client.R

/**
 * The premium-plan offer at the bottom of the drawer.
 */
class PremiumPlanNavPromotion(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.nav_promotion, this, true)
    }
}
