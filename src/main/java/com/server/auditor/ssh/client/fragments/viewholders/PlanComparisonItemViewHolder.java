/*
 * Binds one feature row of the plan comparison: the feature name, and for each of the two plans an
 * icon showing whether that plan includes the feature.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.databinding.PlanComparisonItemBinding;
import com.server.auditor.ssh.client.plans.PlanComparisonItem;

/**
 * Feature row of the plan comparison: the feature name and whether each plan includes it.
 */
public final class PlanComparisonItemViewHolder extends BaseViewHolder<PlanComparisonItem> {
    private final PlanComparisonItemBinding binding;

    public PlanComparisonItemViewHolder(PlanComparisonItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * The selection flag is not used.
     */
    @Override
    public void bind(@NonNull PlanComparisonItem item, boolean b) {
        binding.featureName.setText(item.getFeatureName());
        showAvailability(binding.firstPlanAvailability, item.getAvailableInFirstPlan());
        showAvailability(binding.secondPlanAvailability, item.getAvailableInSecondPlan());
    }

    /**
     * Sets the icon and a matching content description together, so screen readers announce
     * availability as well. For example, available false gives the unavailable drawable and the
     * unavailable string.
     */
    private static void showAvailability(ImageView view, boolean available) {
        view.setImageResource(available ? R.drawable.plan_feature_available
                : R.drawable.plan_feature_unavailable);
        view.setContentDescription(view.getContext().getString(available
                ? R.string.plan_feature_available : R.string.plan_feature_unavailable));
    }
}
