/*
 * Binds a plan comparison section header through its generated view binding, copying the section
 * name and the two plan names into their text views.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.databinding.PlanComparisonHeaderBinding;
import com.server.auditor.ssh.client.plans.PlanComparisonHeader;

/**
 * Section row of the plan comparison: the section name over the two plan columns.
 */
public final class PlanComparisonHeaderViewHolder extends BaseViewHolder<PlanComparisonHeader> {
    private final PlanComparisonHeaderBinding binding;

    public PlanComparisonHeaderViewHolder(PlanComparisonHeaderBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * The selection flag is not used. The item must be non-null, since its getters are called
     * directly.
     */
    @Override
    public void bind(@NonNull PlanComparisonHeader item, boolean b) {
        binding.sectionName.setText(item.getSectionName());
        binding.firstPlanName.setText(item.getFirstPlanName());
        binding.secondPlanName.setText(item.getSecondPlanName());
    }
}
