/*
 * Holds one section header row for the comparison list: the section's name and the names of the
 * two compared plans, stored as given and never changed. PlanComparisonAdapter gives it view type
 * 0. equals compares all three strings with Objects.equals, so two headers with the same texts
 * count as equal.
 */
package com.server.auditor.ssh.client.plans;

import java.util.Objects;

public final class PlanComparisonHeader extends PlanListItem {

    private final String sectionName;
    private final String firstPlanName;
    private final String secondPlanName;

    public PlanComparisonHeader(String sectionName, String firstPlanName, String secondPlanName) {
        super(null);
        this.sectionName = sectionName;
        this.firstPlanName = firstPlanName;
        this.secondPlanName = secondPlanName;
    }

    public final String getFirstPlanName() {
        return firstPlanName;
    }

    public final String getSecondPlanName() {
        return secondPlanName;
    }

    public final String getSectionName() {
        return sectionName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlanComparisonHeader)) return false;

        PlanComparisonHeader that = (PlanComparisonHeader) other;

        if (!Objects.equals(sectionName, that.sectionName)) return false;
        if (!Objects.equals(firstPlanName, that.firstPlanName)) return false;
        return Objects.equals(secondPlanName, that.secondPlanName);
    }

    @Override
    public int hashCode() {
        // Combines the three names by repeated multiply-by-31. For names "a", "b" and "c" the
        // steps are 97, then 31*97+98 = 3105, then 31*3105+99 = 96354.
        int result = sectionName.hashCode();
        result = 31 * result + firstPlanName.hashCode();
        result = 31 * result + secondPlanName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PlanComparisonHeader(" +
                "sectionName=" + sectionName + ", " +
                "firstPlanName=" + firstPlanName + ", " +
                "secondPlanName=" + secondPlanName +
                ")";
    }
}
