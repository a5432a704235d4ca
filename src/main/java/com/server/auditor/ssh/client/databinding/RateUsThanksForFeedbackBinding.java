/*
 * Holds typed references to the seven required views of the
 * rate_us_thanks_for_feedback_bottom_sheet layout. inflate builds the tree and passes its root to
 * bind, which either fills every field through the private constructor or throws. No field here is
 * ever null on a returned instance.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class RateUsThanksForFeedbackBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginFeedbackGuideLine;

  /**
   * Bound from R.id.done; unlike the other fields, this field's name does not follow its id.
   */
  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final Guideline endFeedbackGuideLine;

  /**
   * Typed as AppCompatTextView, so the layout element with this id must be that class or a
   * subclass; otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView feedbackCloseButton;

  @NonNull
  public final AppCompatTextView feedbackDescription;

  @NonNull
  public final View feedbackHeaderBar;

  @NonNull
  public final AppCompatTextView feedbackSurveyTitle;

  private RateUsThanksForFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginFeedbackGuideLine, @NonNull MaterialButton doneButton,
      @NonNull Guideline endFeedbackGuideLine, @NonNull AppCompatTextView feedbackCloseButton,
      @NonNull AppCompatTextView feedbackDescription, @NonNull View feedbackHeaderBar,
      @NonNull AppCompatTextView feedbackSurveyTitle) {
    this.rootView = rootView;
    this.beginFeedbackGuideLine = beginFeedbackGuideLine;
    this.doneButton = doneButton;
    this.endFeedbackGuideLine = endFeedbackGuideLine;
    this.feedbackCloseButton = feedbackCloseButton;
    this.feedbackDescription = feedbackDescription;
    this.feedbackHeaderBar = feedbackHeaderBar;
    this.feedbackSurveyTitle = feedbackSurveyTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsThanksForFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsThanksForFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always gets the layout root. When attachToParent is
    // true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.rate_us_thanks_for_feedback_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateUsThanksForFeedbackBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception naming its id.
    int id;
    // id is set before each lookup, so after a break it names the missing view. The order below
    // decides which view is reported when several are absent.
    missingId: {
      id = R.id.begin_feedback_guide_line;
      Guideline beginFeedbackGuideLine = rootView.findViewById(id);
      if (beginFeedbackGuideLine == null) {
        break missingId;
      }

      id = R.id.done;
      MaterialButton doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.end_feedback_guide_line;
      Guideline endFeedbackGuideLine = rootView.findViewById(id);
      if (endFeedbackGuideLine == null) {
        break missingId;
      }

      id = R.id.feedback_close_button;
      AppCompatTextView feedbackCloseButton = rootView.findViewById(id);
      if (feedbackCloseButton == null) {
        break missingId;
      }

      id = R.id.feedback_description;
      AppCompatTextView feedbackDescription = rootView.findViewById(id);
      if (feedbackDescription == null) {
        break missingId;
      }

      id = R.id.feedback_header_bar;
      View feedbackHeaderBar = rootView.findViewById(id);
      if (feedbackHeaderBar == null) {
        break missingId;
      }

      id = R.id.feedback_survey_title;
      AppCompatTextView feedbackSurveyTitle = rootView.findViewById(id);
      if (feedbackSurveyTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; this is checked only by this cast, after all seven
      // lookups succeed.
      return new RateUsThanksForFeedbackBinding((ConstraintLayout) rootView,
          beginFeedbackGuideLine, doneButton, endFeedbackGuideLine, feedbackCloseButton,
          feedbackDescription, feedbackHeaderBar, feedbackSurveyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
