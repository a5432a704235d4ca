/*
 * Declares what an account screen's presenter offers its view: a LiveData stream of user account
 * data that observers can watch, a create step that receives the AccountView, and handlers for
 * button presses, sync and reload events, service callbacks and plan purchase choices.
 */
package com.server.auditor.ssh.client.view;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.models.UserAccountData;

public interface AccountPresenter {
    /**
     * Callers observe this stream rather than polling, so refreshUserAccountData can push new
     * values to them.
     */
    LiveData<UserAccountData> getUserAccountData();

    void onUpdateViews();

    void updateSyncStatusForTitle(boolean enabled);

    void onBuyButtonVisibilityRequest();

    void onRestoreSubscriptionsButtonClicked();

    void create(AccountView view);

    void initSyncServiceHelper();

    /**
     * The request code lets one handler tell replies to different requests apart; their results
     * arrive in the Bundle.
     */
    void onServiceCallback(int requestCode, Bundle resultData);

    void onReloadProcessRun(boolean isStarted);

    void onIsSyncStateInit();

    void onSyncButtonClicked();

    void onThemeColorsRequested();

    void onReloadDataButtonClicked();

    void onChange2faState();

    void onSyncKeysAndIdentitiesEnabled();

    void onVerifyEmailButtonClicked();

    void onChangePasswordButtonClicked();

    void onLogoutButtonClicked();

    void managePlanButtonPressed();

    void regainAccessButtonPressed();

    void onPositiveLogoutConfirmation();

    void onChangeUserButtonClicked();

    void accountLinkTitlePressed();

    void manageLinkTitlePressed();

    void onYearlyBuyButtonClicked();

    void onMonthlyBuyButtonClicked();

    void refreshUserAccountData();
}
