/*
 * Holds one feature row for the comparison list: the feature's name and whether each of the two
 * compared plans includes it, all fixed at construction. PlanComparisonAdapter gives it view type
 * 1 and passes it to PlanComparisonItemViewHolder. Equality covers the name and both flags.
 */
package com.server.auditor.ssh.client.plans;

import java.util.Objects;

public final class PlanComparisonItem extends PlanListItem {

    private final String featureName;
    private final boolean availableInFirstPlan;
    private final boolean availableInSecondPlan;

    public PlanComparisonItem(String featureName, boolean availableInFirstPlan, boolean availableInSecondPlan) {
        super(null);
        this.featureName = featureName;
        this.availableInFirstPlan = availableInFirstPlan;
        this.availableInSecondPlan = availableInSecondPlan;
    }

    public final boolean getAvailableInFirstPlan() {
        return availableInFirstPlan;
    }

    public final boolean getAvailableInSecondPlan() {
        return availableInSecondPlan;
    }

    public final String getFeatureName() {
        return featureName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlanComparisonItem)) return false;

        PlanComparisonItem that = (PlanComparisonItem) other;

        if (!Objects.equals(featureName, that.featureName)) return false;
        if (availableInFirstPlan != that.availableInFirstPlan) return false;
        return availableInSecondPlan == that.availableInSecondPlan;
    }

    @Override
    public int hashCode() {
        // Each flag adds 1 when true and 0 when false after the multiply-by-31. For name "a" (hash
        // 97) with flags true and false, the steps are 97, then 31*97+1 = 3008, then 31*3008+0 =
        // 93248.
        int result = featureName.hashCode();
        result = 31 * result + (availableInFirstPlan ? 1 : 0);
        result = 31 * result + (availableInSecondPlan ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PlanComparisonItem(" +
                "featureName=" + featureName + ", " +
                "availableInFirstPlan=" + availableInFirstPlan + ", " +
                "availableInSecondPlan=" + availableInSecondPlan +
                ")";
    }
}
