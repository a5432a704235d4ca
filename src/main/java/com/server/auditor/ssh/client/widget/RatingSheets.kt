/*
 * Builds the bottom sheets of the rating flow. RatingSheet inflates a shared layout, sets its
 * title, and lets subclasses add equal-width buttons once the view exists. Each subclass calls
 * super, adds its buttons in onViewCreated and reports taps to its listener. It passes itself
 * along so the listener can dismiss it. FeedbackThanksBottomSheet uses its own binding instead of
 * the shared layout.
 */
package com.server.auditor.ssh.client.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.databinding.RateUsThanksForFeedbackBinding

/**
 * The rate-us flow's sheets: a title, optional text input and a row of buttons.
 */
abstract class RatingSheet(private val titleRes: Int) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.main_rating_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.sheet_title).setText(titleRes)
    }

    /**
     * This uses requireView, so it only works from onViewCreated onward. Each button gets zero
     * width and weight 1, so n buttons split the row evenly.
     */
    protected fun addButton(text: CharSequence, onClick: () -> Unit) {
        val button = Button(requireContext())
        button.text = text
        button.setOnClickListener { onClick() }
        requireView().findViewById<LinearLayout>(R.id.sheet_buttons).addView(button,
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }
}

/** Five ratings, 1 to 5; the lower three (positions 0-2) count as low. */
class RateUsBottomSheet(private val listener: Listener) : RatingSheet(R.string.rate_us_title) {

    interface Listener {
        fun onLowRatingSelected(position: Int)
        fun onHighRatingSelected(position: Int, sheet: RateUsBottomSheet)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super is called first so the title is set before the buttons are added.
        super.onViewCreated(view, savedInstanceState)
        for (position in 0 until 5) {
            addButton((position + 1).toString()) {
                // Button "2" is position 1, a low rating, so the sheet dismisses itself before the
                // listener is told. Button "4" is position 3, so the sheet stays open and is
                // handed to the listener.
                if (position < 3) {
                    dismiss()
                    listener.onLowRatingSelected(position)
                } else {
                    listener.onHighRatingSelected(position, this)
                }
            }
        }
    }
}

class TextFeedbackBottomSheet(private val listener: Listener) : RatingSheet(R.string.feedback_title) {

    interface Listener {
        fun onCancel()
        fun onSkip(sheet: TextFeedbackBottomSheet)
        fun onSend(feedbackText: String, sheet: TextFeedbackBottomSheet)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = view.findViewById<EditText>(R.id.sheet_feedback_text)
        // The input field is made visible here; the other sheets leave its visibility as the
        // layout sets it.
        text.visibility = View.VISIBLE
        addButton(getString(R.string.feedback_skip)) { listener.onSkip(this) }
        // The text is read when Send is tapped, so it holds whatever the user has typed by then.
        addButton(getString(R.string.feedback_send)) { listener.onSend(text.text.toString(), this) }
    }

    /**
     * This runs when the dialog is cancelled, for example by Back or a tap outside. It does not
     * run when a button leads to dismiss, because Skip and Send report through their own
     * callbacks.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.onCancel()
    }
}

class LeaveReviewBottomSheet(private val listener: Listener) : RatingSheet(R.string.leave_review_title) {

    interface Listener {
        fun onAccept(sheet: LeaveReviewBottomSheet)
        fun onDecline(sheet: LeaveReviewBottomSheet)
        fun onCancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Decline is added first, so it comes before Accept in the row.
        addButton(getString(R.string.leave_review_decline)) { listener.onDecline(this) }
        addButton(getString(R.string.leave_review_accept)) { listener.onAccept(this) }
    }

    /**
     * As in the feedback sheet, only cancelling the dialog reaches onCancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.onCancel()
    }
}

/**
 * Thanks for the feedback; its done and close buttons hand the sheet to the listener.
 */
class FeedbackThanksBottomSheet(private val onDone: OnDoneListener) : BottomSheetDialogFragment() {

    fun interface OnDoneListener {
        fun onDone(sheet: FeedbackThanksBottomSheet)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = RateUsThanksForFeedbackBinding.inflate(inflater, container, false)
        // Both buttons report the same event, and neither dismisses the sheet itself.
        binding.doneButton.setOnClickListener { onDone.onDone(this) }
        binding.feedbackCloseButton.setOnClickListener { onDone.onDone(this) }
        return binding.root
    }
}
