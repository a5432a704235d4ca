/*
 * Holds the price data for the Pro plan overview page: a currency symbol, three prices kept as
 * strings, a whole-number discount percent and a flag for the recommended label. It extends
 * PlanPageItem rather than PlanListItem, so PlanComparisonAdapter cannot take it. Every value is
 * set once in the constructor and only read through getters. Equality, hashing and toString all
 * cover the six fields.
 */
package com.server.auditor.ssh.client.plans;

import java.util.Objects;

public final class ProPlanOverviewPageModel extends PlanPageItem {

    private final String currencySymbol;
    /**
     * The prices are kept as the given strings and never parsed, so their formatting is up to
     * whoever builds the model.
     */
    private final String monthlyPrice;
    private final String yearlyPrice;
    private final String annuallyPrice;
    /**
     * Stored without a range check, so any int the caller passes is kept, including zero or a
     * negative value.
     */
    private final int discountPercent;
    private final boolean showRecommendedLabel;

    public ProPlanOverviewPageModel(String currencySymbol, String monthlyPrice, String yearlyPrice, String annuallyPrice, int discountPercent, boolean showRecommendedLabel) {
        super(null);
        this.currencySymbol = currencySymbol;
        this.monthlyPrice = monthlyPrice;
        this.yearlyPrice = yearlyPrice;
        this.annuallyPrice = annuallyPrice;
        this.discountPercent = discountPercent;
        this.showRecommendedLabel = showRecommendedLabel;
    }

    public final String getAnnuallyPrice() {
        return annuallyPrice;
    }

    public final String getCurrencySymbol() {
        return currencySymbol;
    }

    public final int getDiscountPercent() {
        return discountPercent;
    }

    public final String getMonthlyPrice() {
        return monthlyPrice;
    }

    public final boolean getShowRecommendedLabel() {
        return showRecommendedLabel;
    }

    public final String getYearlyPrice() {
        return yearlyPrice;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ProPlanOverviewPageModel)) return false;

        ProPlanOverviewPageModel that = (ProPlanOverviewPageModel) other;

        if (!Objects.equals(currencySymbol, that.currencySymbol)) return false;
        if (!Objects.equals(monthlyPrice, that.monthlyPrice)) return false;
        if (!Objects.equals(yearlyPrice, that.yearlyPrice)) return false;
        if (!Objects.equals(annuallyPrice, that.annuallyPrice)) return false;
        if (discountPercent != that.discountPercent) return false;
        return showRecommendedLabel == that.showRecommendedLabel;
    }

    @Override
    public int hashCode() {
        int result = currencySymbol.hashCode();
        result = 31 * result + monthlyPrice.hashCode();
        result = 31 * result + yearlyPrice.hashCode();
        result = 31 * result + annuallyPrice.hashCode();
        // The discount is added as its own int value before one more multiply-by-31. Two models
        // that differ only by a discount of 10 versus 11 therefore get hash codes exactly 31
        // apart.
        result = 31 * result + discountPercent;
        result = 31 * result + (showRecommendedLabel ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProPlanOverviewPageModel(" +
                "currencySymbol=" + currencySymbol + ", " +
                "monthlyPrice=" + monthlyPrice + ", " +
                "yearlyPrice=" + yearlyPrice + ", " +
                "annuallyPrice=" + annuallyPrice + ", " +
                "discountPercent=" + discountPercent + ", " +
                "showRecommendedLabel=" + showRecommendedLabel +
                ")";
    }
}
