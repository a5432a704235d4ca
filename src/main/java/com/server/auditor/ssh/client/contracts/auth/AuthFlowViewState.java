/*
 * Moxy view state for AuthFlowView. Every view method becomes a tagged ViewCommand: its strategy
 * queues it, it is applied at once to the attached views, and afterwards it is kept or dropped.
 * Each override picks once or single and passes its own method name as the tag, plus a lambda that
 * repeats the call on a view. A call made while no view is attached stays queued and reaches the
 * next view that attaches.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategy;

/**
 * The login screen's view state. Each call is queued as a command tagged with the method name and
 * handed to the attached views; AddToEndSingle calls keep only their latest command (by tag) for
 * replay, the others are delivered once.
 */
public class AuthFlowViewState extends MvpViewState<AuthFlowView> implements AuthFlowView {

    /**
     * The view call a command carries. The same lambda serves both the immediate delivery and a
     * later replay.
     */
    private interface Call {
        void on(AuthFlowView view);
    }

    /**
     * Builds the command and lets the strategy queue it. It then delivers the command to every
     * attached view and lets the strategy tidy the queue.
     */
    private void run(String tag, Class<? extends StateStrategy> strategy, Call call) {
        ViewCommand<AuthFlowView> command = new ViewCommand<AuthFlowView>(tag, strategy) {
            @Override
            public void apply(AuthFlowView view) {
                call.on(view);
            }
        };
        // beforeApply must come first. For AddToEndSingleTag it drops the older command with the
        // same tag, and for both strategies it queues this one.
        viewCommands.beforeApply(command);
        // Without a view, afterApply is skipped, so even a one-execution command stays queued
        // until a view attaches and takes it.
        if (hasNotView()) {
            return;
        }
        for (AuthFlowView view : views) {
            call.on(view);
        }
        // For OneExecution this removes the command that was just delivered. AddToEndSingleTag
        // keeps it for views that attach later.
        viewCommands.afterApply(command);
    }

    /**
     * Delivered once: a recreated view does not see it again.
     */
    private void once(String tag, Call call) {
        run(tag, OneExecutionStateStrategy.class, call);
    }

    /**
     * Replayed to new views, but only the latest call per tag. After
     * showLoginState(LoginStateDefault) and then showLoginState(LoginStateSso), a recreated view
     * gets only LoginStateSso.
     */
    private void single(String tag, Call call) {
        run(tag, AddToEndSingleTagStrategy.class, call);
    }

    /**
     * Matches the AddToEndSingle of BaseAuthView, so a recreated view is set up again.
     */
    @Override public void initView() { single("initView", AuthFlowView::initView); }
    @Override public void navigateUp() { once("navigateUp", AuthFlowView::navigateUp); }
    @Override public void startGoogleSignOnProcess(Intent intent) { once("startGoogleSignOnProcess", v -> v.startGoogleSignOnProcess(intent)); }
    /**
     * Replayed like initView, so once asked for, the SSO layout is given again to a recreated
     * view.
     */
    @Override public void prepareViewForSSO() { single("prepareViewForSSO", AuthFlowView::prepareViewForSSO); }
    @Override public void showSingleSignOnSignUpScreen(String email, String firebaseToken, int sourceType, int source) {
        once("showSingleSignOnSignUpScreen", v -> v.showSingleSignOnSignUpScreen(email, firebaseToken, sourceType, source));
    }
    @Override public void showTeamSetupScreen(AuthResponseModel responseModel) { once("showTeamSetupScreen", v -> v.showTeamSetupScreen(responseModel)); }
    @Override public void showRegistrationScreen(String email, int source) { once("showRegistrationScreen", v -> v.showRegistrationScreen(email, source)); }
    @Override public void showLoginState(AuthStep authStep) { single("showLoginState", v -> v.showLoginState(authStep)); }
    @Override public void showSingleSignOnSignInScreen(String firebaseToken, int sourceType, boolean isSsoTeam) {
        once("showSingleSignOnSignInScreen", v -> v.showSingleSignOnSignInScreen(firebaseToken, sourceType, isSsoTeam));
    }
    @Override public void showSsoDomainSignInScreen(String ssoDomainToken, int sourceType, boolean isSsoTeam) {
        once("showSsoDomainSignInScreen", v -> v.showSsoDomainSignInScreen(ssoDomainToken, sourceType, isSsoTeam));
    }
    @Override public void showRequireTwoFactorVerificationScreen(String email, String encodedPasswordHex) {
        once("showRequireTwoFactorVerificationScreen", v -> v.showRequireTwoFactorVerificationScreen(email, encodedPasswordHex));
    }
    @Override public void showEnterpriseSsoWebView(String url) { once("showEnterpriseSsoWebView", v -> v.showEnterpriseSsoWebView(url)); }
    @Override public void finishFlowWithSuccess() { once("finishFlowWithSuccess", AuthFlowView::finishFlowWithSuccess); }
    @Override public void tryToAuthenticateWithGoogle() { once("tryToAuthenticateWithGoogle", AuthFlowView::tryToAuthenticateWithGoogle); }
    @Override public void tryToAuthenticateWithApple() { once("tryToAuthenticateWithApple", AuthFlowView::tryToAuthenticateWithApple); }
    @Override public void makeFirebaseAuthManagerSignedOut() { once("makeFirebaseAuthManagerSignedOut", AuthFlowView::makeFirebaseAuthManagerSignedOut); }
    @Override public void makeGoogleClientSignedOut() { once("makeGoogleClientSignedOut", AuthFlowView::makeGoogleClientSignedOut); }
    @Override public void showResetPasswordPopupDialog(String email) { once("showResetPasswordPopupDialog", v -> v.showResetPasswordPopupDialog(email)); }
    @Override public void showPasswordResetInstructionMessage() { once("showPasswordResetInstructionMessage", AuthFlowView::showPasswordResetInstructionMessage); }
    @Override public void updateEmailField(String email) { once("updateEmailField", v -> v.updateEmailField(email)); }
    /**
     * Progress and input-enabling calls are one-shot, so a view recreated in the middle of a
     * request does not get them replayed.
     */
    @Override public void showProgressDialog() { once("showProgressDialog", AuthFlowView::showProgressDialog); }
    @Override public void hideProgressDialog() { once("hideProgressDialog", AuthFlowView::hideProgressDialog); }
    @Override public void updateInputFieldsEnabling(boolean enabled) { once("updateInputFieldsEnabling", v -> v.updateInputFieldsEnabling(enabled)); }
    @Override public void showInfoSnackBar(String message) { once("showInfoSnackBar", v -> v.showInfoSnackBar(message)); }
    @Override public void showLoginIsBlocked(Integer blockedTime) { once("showLoginIsBlocked", v -> v.showLoginIsBlocked(blockedTime)); }
    @Override public void showThrottlingError(int seconds) { once("showThrottlingError", v -> v.showThrottlingError(seconds)); }
    @Override public void showErrorSnackBar(String error) { once("showErrorSnackBar", v -> v.showErrorSnackBar(error)); }
    @Override public void showNetworkError() { once("showNetworkError", AuthFlowView::showNetworkError); }
    @Override public void showUnexpectedError() { once("showUnexpectedError", AuthFlowView::showUnexpectedError); }
    @Override public void showKeyGenerationError(String message) { once("showKeyGenerationError", v -> v.showKeyGenerationError(message)); }
    @Override public void showEnterpriseUserNotMigrated() { once("showEnterpriseUserNotMigrated", AuthFlowView::showEnterpriseUserNotMigrated); }
    @Override public void showEnterpriseUserNotExist() { once("showEnterpriseUserNotExist", AuthFlowView::showEnterpriseUserNotExist); }
    @Override public void showInvalidCredentialsError(String error) { once("showInvalidCredentialsError", v -> v.showInvalidCredentialsError(error)); }
    @Override public void showEmailFieldError(String message) { once("showEmailFieldError", v -> v.showEmailFieldError(message)); }
}
