/*
 * Commands a presenter sends to the trial-expired screen. The AddToEndSingle ones set the status,
 * prices and discount and are replayed to a reattached view. The OneExecution ones start
 * purchases, restore and learn-more, show error messages and close the screen, each only once.
 */
package com.server.auditor.ssh.client.view;

import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * The Pro trial expired screen: the subscription status, prices, and the buy, restore and
 * learn-more actions, which the view carries out through billing.
 */
public interface TrialExpiredView extends MvpView {
    @AddToEndSingle
    void showSubscriptionStatus(TrialStateRepository.Status status);

    /**
     * The currency symbol and the price arrive as separate strings for the view to join.
     */
    @AddToEndSingle
    void showMonthlyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showYearlyPrice(String currencySymbol, String price);

    @AddToEndSingle
    void showDiscountPercent(int discountPercent);

    @AddToEndSingle
    void setDiscountVisible(boolean visible);

    @OneExecution
    void startBuyMonthly();

    @OneExecution
    void startBuyYearly();

    @OneExecution
    void startRestore();

    @OneExecution
    void openLearnMore();

    @OneExecution
    void showRestoreSubscriptionFailed();

    @OneExecution
    void showSubscriptionAlreadyExist();

    @OneExecution
    void closeView();
}
