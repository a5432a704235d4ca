/*
 * A MaterialButton whose label, icon and clickability all follow setState. The label and the
 * spinner colour are captured at construction, so any later text change is overwritten by the next
 * setState. The complete state reuses Idle and then overrides the text and clickability.
 */
package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R

/**
 * A button that shows its work: a spinner while loading (clicks are ignored), "try again" after an
 * error, and "done" once complete, after which the complete listener runs.
 */
class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    enum class State { Idle, Loading, Error }

    var state = State.Idle
        private set

    private val label: CharSequence = text
    private var onComplete: () -> Unit = {}
    private val progress = CircularProgressDrawable(context).apply {
        setStyle(CircularProgressDrawable.DEFAULT)
        setColorSchemeColors(currentTextColor)
    }

    init {
        iconSize = resources.getDimensionPixelSize(R.dimen.progress_button_icon_size)
    }

    fun setState(state: State) {
        this.state = state
        // Only Loading blocks clicks; Idle and Error make the button clickable again.
        isClickable = state != State.Loading
        icon = if (state == State.Loading) progress else null
        // The spinner animates only while it is shown, so every other state stops it.
        if (state == State.Loading) progress.start() else progress.stop()
        text = if (state == State.Error) context.getString(R.string.progress_button_try_again) else label
    }

    fun setDefaultButtonState() = setState(State.Idle)

    fun setIndeterminateButtonState() = setState(State.Loading)

    /** Shows "done" and then runs the complete listener, after a short pause when animated. */
    fun setCompleteButtonState(animated: Boolean) {
        // setState(Idle) first stops the spinner and restores the label. The state therefore reads
        // Idle while the button shows done, and the button stays unclickable until the next
        // setState.
        setState(State.Idle)
        isClickable = false
        text = context.getString(R.string.progress_button_done)
        // When animated is true, the listener runs 600 ms later through the view's message queue;
        // otherwise it runs before this method returns.
        if (animated) postDelayed({ onComplete() }, COMPLETE_PAUSE_MILLIS) else onComplete()
    }

    fun setOnCompleteListener(listener: () -> Unit) {
        onComplete = listener
    }

    private companion object {
        const val COMPLETE_PAUSE_MILLIS = 600L
    }
}
