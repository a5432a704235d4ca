/*
 * Holds typed references to the views of the oops_team_trial_expired_dialog layout. Instances come
 * only from bind, reached directly or through either inflate overload. bind checks each required
 * id in turn before calling the private constructor. The root itself fills both the private root
 * field and the public container field.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class OopsTeamTrialExpiredDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final Guideline bottomGuide;

  /**
   * Null when the layout has no content_section; check it before use.
   */
  @Nullable
  public final ConstraintLayout contentSection;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final SimpleDraweeView errorImage;

  /**
   * Not looked up by id: bind assigns the root itself, so container and getRoot() return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final TextView title;

  @NonNull
  public final Guideline topGuide;

  private OopsTeamTrialExpiredDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton backButton, @NonNull Guideline bottomGuide,
      @Nullable ConstraintLayout contentSection, @NonNull TextView description,
      @NonNull Guideline endGuide, @NonNull SimpleDraweeView errorImage,
      @NonNull ConstraintLayout container, @NonNull MaterialButton retryButton,
      @NonNull Guideline startGuide, @NonNull TextView title, @NonNull Guideline topGuide) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomGuide = bottomGuide;
    this.contentSection = contentSection;
    this.description = description;
    this.endGuide = endGuide;
    this.errorImage = errorImage;
    this.container = container;
    this.retryButton = retryButton;
    this.startGuide = startGuide;
    this.title = title;
    this.topGuide = topGuide;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root gets no layout params derived from a parent and is attached
   * nowhere, so the caller decides where it goes.
   */
  @NonNull
  public static OopsTeamTrialExpiredDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OopsTeamTrialExpiredDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is always the layout root that bind expects.
    // When attaching is requested, it is done with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.oops_team_trial_expired_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OopsTeamTrialExpiredDialogBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the exception naming its id;
    // the content section is optional.
    int id;
    missingId: {
      id = R.id.back_button;
      MaterialButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottom_guide;
      Guideline bottomGuide = rootView.findViewById(id);
      if (bottomGuide == null) {
        break missingId;
      }

      ConstraintLayout contentSection = rootView.findViewById(R.id.content_section);

      id = R.id.description;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.end_guide;
      Guideline endGuide = rootView.findViewById(id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.error_image;
      SimpleDraweeView errorImage = rootView.findViewById(id);
      if (errorImage == null) {
        break missingId;
      }

      // The cast runs here, after five required lookups. A root that is not a ConstraintLayout
      // therefore throws ClassCastException at this point, before any missing-id error from the
      // views checked later.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.retry_button;
      MaterialButton retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.start_guide;
      Guideline startGuide = rootView.findViewById(id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_guide;
      Guideline topGuide = rootView.findViewById(id);
      if (topGuide == null) {
        break missingId;
      }

      return new OopsTeamTrialExpiredDialogBinding((ConstraintLayout) rootView, backButton,
          bottomGuide, contentSection, description, endGuide, errorImage, container, retryButton,
          startGuide, title, topGuide);
    }
    // Reachable only through a break, with id holding the first required view not found in lookup
    // order. For example, a layout that lacks retry_button but holds every earlier view fails with
    // retry_button's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
