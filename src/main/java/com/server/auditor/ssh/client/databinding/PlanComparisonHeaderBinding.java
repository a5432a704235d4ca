/*
 * Builds or wraps the header row of the plan comparison, holding its section title and the two
 * plan-name labels. inflate creates the row and passes it to bind, so both entry points end in the
 * same checked lookups. bind finds the three text views in order and throws NullPointerException
 * naming the first one missing.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the plan_comparison_header layout.
 */
public final class PlanComparisonHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionName;

  @NonNull
  public final TextView firstPlanName;

  @NonNull
  public final TextView secondPlanName;

  private PlanComparisonHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sectionName, @NonNull TextView firstPlanName,
      @NonNull TextView secondPlanName) {
    this.rootView = rootView;
    this.sectionName = sectionName;
    this.firstPlanName = firstPlanName;
    this.secondPlanName = secondPlanName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlanComparisonHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. The row is attached below when asked, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.plan_comparison_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlanComparisonHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in order. If section_name is missing, the error names it and the plan names
      // are never searched.
      id = R.id.section_name;
      TextView sectionName = rootView.findViewById(id);
      if (sectionName == null) {
        break missingId;
      }

      id = R.id.first_plan_name;
      TextView firstPlanName = rootView.findViewById(id);
      if (firstPlanName == null) {
        break missingId;
      }

      id = R.id.second_plan_name;
      TextView secondPlanName = rootView.findViewById(id);
      if (secondPlanName == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout, so the layout must have one at its top.
      return new PlanComparisonHeaderBinding((LinearLayout) rootView, sectionName, firstPlanName,
          secondPlanName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
