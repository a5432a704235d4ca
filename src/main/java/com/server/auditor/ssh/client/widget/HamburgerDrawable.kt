/*
 * Draws the drawer arrow icon and, while the badge flag is set, a red dot in its top-right corner.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

/**
 * The drawer toggle's icon with a dot for unread notifications.
 */
class HamburgerDrawable(context: Context) : DrawerArrowDrawable(context) {

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    var isBadgeVisible = false
        private set

    fun setBadgeVisible(visible: Boolean) {
        isBadgeVisible = visible
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (isBadgeVisible) {
            // The radius is an eighth of the width, and the centre sits one radius in from the
            // right and top edges, so the dot touches both. For example, a 48 px width gives
            // radius 6, centred at (right - 6, top + 6).
            val radius = bounds.width() / 8f
            canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint)
        }
    }
}
