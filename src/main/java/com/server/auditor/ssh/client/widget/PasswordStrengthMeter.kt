/*
 * Draws four equal segments across the view, separated by 4 dp gaps, and repaints whenever
 * strength is assigned.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R

/**
 * A bar of four segments showing a password's strength: as many segments are filled as zxcvbn's
 * score (0 to 4), in the colour of that score. No strength means an empty bar.
 */
class PasswordStrengthMeter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var strength: Strength? = null
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gap = resources.displayMetrics.density * 4

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A null strength counts as score 0, which fills no segment, so SCORE_COLORS[0] is never
        // used for a filled segment.
        val score = strength?.score ?: 0
        // This is the width left after the three gaps, split four ways. For example, 300 px at
        // density 2 (gap 8) gives (300 - 24) / 4 = 69, so the segments start at 0, 77, 154 and
        // 231.
        val segmentWidth = (width - gap * (SEGMENTS - 1)) / SEGMENTS
        for (i in 0 until SEGMENTS) {
            paint.color = ContextCompat.getColor(
                context, if (i < score) SCORE_COLORS[score] else R.color.password_strength_empty
            )
            val left = i * (segmentWidth + gap)
            canvas.drawRect(left, 0f, left + segmentWidth, height.toFloat(), paint)
        }
    }

    private companion object {
        const val SEGMENTS = 4
        val SCORE_COLORS = intArrayOf(
            R.color.password_strength_weak,
            R.color.password_strength_weak,
            R.color.password_strength_fair,
            R.color.password_strength_good,
            R.color.password_strength_strong
        )
    }
}
