/*
 * Declares the commands a presenter sends to the plan overview screen. Prices arrive as three
 * parallel sets (overview, comparison and purchase), each with an annual, monthly and yearly price
 * plus a discount and its visibility. Each set has its own methods, so one call changes only one
 * section. The display commands use AddToEndSingle, and the actions and errors use OneExecution.
 * The view state implementing this interface forwards each command under its own name.
 */
package com.server.auditor.ssh.client.views;

import com.server.auditor.ssh.client.plans.PlanListItem;
import com.server.auditor.ssh.client.plans.PlanPageItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * The plan overview screen: plan pages, prices in the overview, comparison and purchase sections,
 * the feature comparison, purchase and restore. Each price is a currency symbol and a number.
 */
public interface PlanOverviewView extends MvpView {
    /**
     * Under Moxy's AddToEndSingle, only the latest call of each of these commands is kept and
     * replayed to a view that attaches again, so the screen shows the last values after it is
     * recreated.
     */
    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void showPlanPages(List<PlanPageItem> pages);

    @AddToEndSingle
    void showOverviewAnnuallyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showOverviewMonthlyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showOverviewYearlyPrice(String currencySymbol, String price);

    /**
     * The discount is a whole percent. Whether it shows is a separate command,
     * setOverviewDiscountVisible, so the number and its visibility change independently.
     */
    @AddToEndSingle
    void showOverviewDiscount(int discountPercent);

    @AddToEndSingle
    void setOverviewDiscountVisible(boolean visible);

    @AddToEndSingle
    void showComparisonAnnuallyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showComparisonMonthlyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showComparisonYearlyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showComparisonDiscount(int discountPercent);

    @AddToEndSingle
    void setComparisonDiscountVisible(boolean visible);

    @AddToEndSingle
    void showPurchaseAnnuallyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showPurchaseMonthlyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showPurchaseYearlyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showPurchaseDiscount(int discountPercent);

    @AddToEndSingle
    void setPurchaseDiscountVisible(boolean visible);

    @AddToEndSingle
    void showPlanFeatures(List<PlanListItem> features);

    /**
     * The progress, comparison and container visibilities are three independent flags, and each
     * keeps its own latest value.
     */
    @AddToEndSingle
    void setFeaturesProgressVisible(boolean visible);

    @AddToEndSingle
    void setFeaturesComparisonVisible(boolean visible);

    @AddToEndSingle
    void setFeaturesContainerVisible(boolean visible);

    /**
     * Asks the view to request prices and the feature comparison from the presenter.
     */
    @OneExecution
    void loadPlanData();

    /**
     * Queries billing for the prices; the view answers onObtainBillingPriceSuccess or Failed.
     */
    @OneExecution
    void queryPrices();

    /**
     * OneExecution commands run once on the current view and are not replayed when a view attaches
     * again, so a purchase or an error message is not repeated after recreation.
     */
    @OneExecution
    void purchaseSubscription(String sku);

    @OneExecution
    void restoreSubscription();

    @OneExecution
    void showRestoreSubscriptionError();

    @OneExecution
    void showSubscriptionAlreadyExistError();
}
