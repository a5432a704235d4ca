/*
 * Moxy view state for the two-factor code screen. Every method follows one pattern: build a
 * command holding its arguments, pass it to viewCommands.beforeApply, and return early when no
 * view is attached; otherwise call the method on each attached view and pass the command to
 * afterApply. initView is the only AddToEndSingle command and stays queued for views that attach
 * later. The other thirteen are one-shot: they are removed after reaching a view, or held until
 * one attaches.
 */
package com.server.auditor.ssh.client.contracts.auth;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TwoFactorAuthViewState extends MvpViewState<TwoFactorAuthView> implements TwoFactorAuthView {

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        // Recorded before the view check: beforeApply appends the command to the queue, which lets
        // it survive when no view is attached.
        viewCommands.beforeApply(navigateUpCommand);

        // hasNotView is true when no view is attached; returning skips both the forwarding loop
        // and afterApply, so the queued command is applied when a view attaches.
        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.navigateUp();
        }

        // Removes this one-shot command from the queue now that every attached view has received
        // it.
        viewCommands.afterApply(navigateUpCommand);
    }

    /**
     * Each command class stores its arguments and replays them through apply when Moxy restores
     * state on a newly attached view.
     */
    public class NavigateUpCommand extends ViewCommand<TwoFactorAuthView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.navigateUp();
        }
    }

    @Override
    public void finishLoginRequireTwoFactorCodeFlow(Login2faAuthResponseModel login2FaAuthData) {
        // The login response is kept in the command, so finishing the flow is not lost if it
        // arrives while the screen has no view; the next view to attach receives it once.
        FinishLoginRequireTwoFactorCodeFlowCommand finishLoginRequireTwoFactorCodeFlowCommand =
                new FinishLoginRequireTwoFactorCodeFlowCommand(login2FaAuthData);
        viewCommands.beforeApply(finishLoginRequireTwoFactorCodeFlowCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.finishLoginRequireTwoFactorCodeFlow(login2FaAuthData);
        }

        viewCommands.afterApply(finishLoginRequireTwoFactorCodeFlowCommand);
    }

    public class FinishLoginRequireTwoFactorCodeFlowCommand extends ViewCommand<TwoFactorAuthView> {
        /**
         * Read by apply during replay; holds the reference given to the constructor.
         */
        public final Login2faAuthResponseModel loginTwoFactorAuthData;

        FinishLoginRequireTwoFactorCodeFlowCommand(Login2faAuthResponseModel login2FaAuthData) {
            super("finishLoginRequireTwoFactorCodeFlow", OneExecutionStateStrategy.class);
            this.loginTwoFactorAuthData = login2FaAuthData;
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.finishLoginRequireTwoFactorCodeFlow(loginTwoFactorAuthData);
        }
    }

    @Override
    public void showSignInIsBlockedDialog(Integer accountAccessSecondsLeft) {
        // The boxed seconds value is passed through unchanged, so a null reaches the view as it
        // is.
        ShowSignInIsBlockedDialogCommand showSignInIsBlockedDialogCommand =
                new ShowSignInIsBlockedDialogCommand(accountAccessSecondsLeft);
        viewCommands.beforeApply(showSignInIsBlockedDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showSignInIsBlockedDialog(accountAccessSecondsLeft);
        }

        viewCommands.afterApply(showSignInIsBlockedDialogCommand);
    }

    public class ShowSignInIsBlockedDialogCommand extends ViewCommand<TwoFactorAuthView> {
        public final Integer accountAccessSecondsLeft;

        ShowSignInIsBlockedDialogCommand(Integer accountAccessSecondsLeft) {
            super("showSignInIsBlockedDialog", OneExecutionStateStrategy.class);
            this.accountAccessSecondsLeft = accountAccessSecondsLeft;
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showSignInIsBlockedDialog(accountAccessSecondsLeft);
        }
    }

    @Override
    public void showInvalidPassphraseError(String message) {
        // Commands of the same class are not merged: calling this twice with no view attached
        // queues both messages, and a later view shows them in order.
        ShowInvalidPassphraseErrorCommand showInvalidPassphraseErrorCommand =
                new ShowInvalidPassphraseErrorCommand(message);
        viewCommands.beforeApply(showInvalidPassphraseErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showInvalidPassphraseError(message);
        }

        viewCommands.afterApply(showInvalidPassphraseErrorCommand);
    }

    public class ShowInvalidPassphraseErrorCommand extends ViewCommand<TwoFactorAuthView> {
        public final String message;

        ShowInvalidPassphraseErrorCommand(String message) {
            super("showInvalidPassphraseError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showInvalidPassphraseError(message);
        }
    }

    @Override
    public void showOTPTokenError() {
        // Carries no message, so the command stores nothing beyond its tag and strategy.
        ShowOtpTokenErrorCommand showOtpTokenErrorCommand =
                new ShowOtpTokenErrorCommand();
        viewCommands.beforeApply(showOtpTokenErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showOTPTokenError();
        }

        viewCommands.afterApply(showOtpTokenErrorCommand);
    }

    public class ShowOtpTokenErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowOtpTokenErrorCommand() {
            // The tag keeps the interface spelling showOTPTokenError, although the class is named
            // ShowOtpTokenErrorCommand.
            super("showOTPTokenError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showOTPTokenError();
        }
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // As an AddToEndSingle command, beforeApply first drops any InitViewCommand already queued
        // and then appends this one, so the queue holds at most one.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.initView();
        }

        // Leaves the command in the queue, so initView runs again on every view that attaches
        // later, such as one rebuilt after a configuration change.
        viewCommands.afterApply(initViewCommand);
    }

    public class InitViewCommand extends ViewCommand<TwoFactorAuthView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.initView();
        }
    }

    @Override
    public void showInvalidCredentialsError(String error) {
        // The text passed as error is stored in a field named message and handed back unchanged
        // when applied.
        ShowInvalidCredentialsErrorCommand showInvalidCredentialsErrorCommand =
                new ShowInvalidCredentialsErrorCommand(error);
        viewCommands.beforeApply(showInvalidCredentialsErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showInvalidCredentialsError(error);
        }

        viewCommands.afterApply(showInvalidCredentialsErrorCommand);
    }

    public class ShowInvalidCredentialsErrorCommand extends ViewCommand<TwoFactorAuthView> {
        public final String message;

        ShowInvalidCredentialsErrorCommand(String message) {
            super("showInvalidCredentialsError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showInvalidCredentialsError(message);
        }
    }

    @Override
    public void updateConfirmButtonEnabling(boolean isEnable) {
        // Consecutive calls are not merged: with no view attached, false then true both queue and
        // replay in that order, so a new view ends with the button enabled.
        UpdateConfirmButtonEnablingCommand updateConfirmButtonEnablingCommand =
                new UpdateConfirmButtonEnablingCommand(isEnable);
        viewCommands.beforeApply(updateConfirmButtonEnablingCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.updateConfirmButtonEnabling(isEnable);
        }

        viewCommands.afterApply(updateConfirmButtonEnablingCommand);
    }

    public class UpdateConfirmButtonEnablingCommand extends ViewCommand<TwoFactorAuthView> {
        public final boolean isEnable;

        UpdateConfirmButtonEnablingCommand(boolean isEnable) {
            super("updateConfirmButtonEnabling", OneExecutionStateStrategy.class);
            this.isEnable = isEnable;
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.updateConfirmButtonEnabling(isEnable);
        }
    }

    @Override
    public void showNetworkError() {
        // The network, unexpected and empty-code errors take no arguments, so their commands hold
        // only the tag and strategy.
        ShowNetworkErrorCommand showNetworkErrorCommand =
                new ShowNetworkErrorCommand();
        viewCommands.beforeApply(showNetworkErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showNetworkError();
        }

        viewCommands.afterApply(showNetworkErrorCommand);
    }

    public class ShowNetworkErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showNetworkError();
        }
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand =
                new ShowUnexpectedErrorCommand();
        // Queued before the check below, so an error raised while no view is attached is still
        // shown once a view attaches.
        viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showUnexpectedError();
        }

        viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    /**
     * Like every command class here, its constructor has package access, so only this view state
     * creates it.
     */
    public class ShowUnexpectedErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showUnexpectedError();
        }
    }

    @Override
    public void showEmptyTwoFactorCodeError() {
        ShowEmptyTwoFactorCodeErrorCommand showEmptyTwoFactorCodeErrorCommand =
                new ShowEmptyTwoFactorCodeErrorCommand();
        viewCommands.beforeApply(showEmptyTwoFactorCodeErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showEmptyTwoFactorCodeError();
        }

        viewCommands.afterApply(showEmptyTwoFactorCodeErrorCommand);
    }

    public class ShowEmptyTwoFactorCodeErrorCommand extends ViewCommand<TwoFactorAuthView> {

        ShowEmptyTwoFactorCodeErrorCommand() {
            super("showEmptyTwoFactorCodeError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showEmptyTwoFactorCodeError();
        }
    }


    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand =
                new ShowProgressDialogCommand();

        // Progress commands are separate classes and are not merged: show then hide, called while
        // no view is attached, replay in that order when a view attaches, and both then leave the
        // queue.
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }

    public class ShowProgressDialogCommand extends ViewCommand<TwoFactorAuthView> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showProgressDialog();
        }
    }

    @Override
    public void hideProgressDialog() {
        // One-shot commands keep call order in the queue, so a hide issued after a show is
        // replayed after it, never before.
        HideProgressDialogCommand hideProgressDialogCommand =
                new HideProgressDialogCommand();

        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        // Each attached view receives the hide call before afterApply removes the single queued
        // command.
        for (TwoFactorAuthView _view : views) {
            _view.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    public class HideProgressDialogCommand extends ViewCommand<TwoFactorAuthView> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.hideProgressDialog();
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // Generic error path; the message is captured so the same text reaches a view attached
        // later.
        ShowErrorMessageCommand showErrorMessageCommand = new ShowErrorMessageCommand(message);
        viewCommands.beforeApply(showErrorMessageCommand);

        if (hasNotView()) {
            return;
        }

        for (TwoFactorAuthView _view : views) {
            _view.showErrorMessage(message);
        }

        // Drops the command after delivery, so a recreated view does not show the same message
        // twice.
        viewCommands.afterApply(showErrorMessageCommand);
    }

    public class ShowErrorMessageCommand extends ViewCommand<TwoFactorAuthView> {

        public final String message;

        ShowErrorMessageCommand(String message) {
            super("showErrorMessage", OneExecutionStateStrategy.class);
            this.message = message;
        }

        /**
         * Invoked by Moxy for a queued command when a view attaches; it uses the stored message,
         * not any newer one.
         */
        @Override
        public void apply(TwoFactorAuthView _view) {
            _view.showErrorMessage(message);
        }
    }
}
