/*
 * Builds or wraps one feature row of the plan comparison: the feature's name and an availability
 * image for each of the two plans. inflate delegates to bind, which checks the three views in
 * order and throws NullPointerException naming the first missing one. A layout that lacks one of
 * them therefore fails when the row is created rather than when it is filled.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the plan_comparison_item layout.
 */
public final class PlanComparisonItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView featureName;

  @NonNull
  public final ImageView firstPlanAvailability;

  @NonNull
  public final ImageView secondPlanAvailability;

  private PlanComparisonItemBinding(@NonNull LinearLayout rootView, @NonNull TextView featureName,
      @NonNull ImageView firstPlanAvailability, @NonNull ImageView secondPlanAvailability) {
    this.rootView = rootView;
    this.featureName = featureName;
    this.firstPlanAvailability = firstPlanAvailability;
    this.secondPlanAvailability = secondPlanAvailability;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanComparisonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false sizes the row from the parent's layout params without
    // adding it. attachToParent true adds the row below and needs a non-null parent.
    View root = inflater.inflate(R.layout.plan_comparison_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanComparisonItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, and a break leaves it on the failed one. If
    // first_plan_availability is missing, for example, its name is put in the message.
    missingId: {
      id = R.id.feature_name;
      TextView featureName = rootView.findViewById(id);
      if (featureName == null) {
        break missingId;
      }

      id = R.id.first_plan_availability;
      ImageView firstPlanAvailability = rootView.findViewById(id);
      if (firstPlanAvailability == null) {
        break missingId;
      }

      id = R.id.second_plan_availability;
      ImageView secondPlanAvailability = rootView.findViewById(id);
      if (secondPlanAvailability == null) {
        break missingId;
      }

      return new PlanComparisonItemBinding((LinearLayout) rootView, featureName,
          firstPlanAvailability, secondPlanAvailability);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
