/*
 * Buffers and forwards AuthView calls so that a caller can drive an auth screen whether or not a
 * view is attached. Each AuthView method builds a command object holding its arguments and hands
 * it to viewCommands.beforeApply so that the command's strategy can record it. If views are
 * attached, the method then calls the same method on each one and finally passes the command to
 * afterApply. When no view is attached, the method returns right after recording, so the command
 * waits in the queue and is replayed through its apply method when a view attaches. Most commands
 * use OneExecutionStateStrategy, while initView, prepareViewForSSO and showContinueWithEmailUI use
 * AddToEndSingleStrategy.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Callers hold this object as an AuthView. The views collection and the viewCommands queue it uses
 * come from MvpViewState and are shared by every method here, so commands are queued in the order
 * the calls arrive.
 */
public class AuthViewState extends MvpViewState<AuthView>
        implements AuthView {

    /**
     * Each overriding method below follows the same steps in the same order: build the command,
     * record it, return early if no view is attached, otherwise deliver it to every view and
     * release the command.
     */
    @Override
    public void updateEmailField(String email) {
        // The command captures the email, so the same value can be applied later to a view that
        // attaches after this call.
        UpdateEmailFieldCommand updateEmailFieldCommand = new UpdateEmailFieldCommand(email);
        // Recording happens before the attached-view check, so the call is kept even when nothing
        // is on screen; OneExecutionStateStrategy appends the command to the end of the queue.
        viewCommands.beforeApply(updateEmailFieldCommand);

        // With no view attached, the method stops here and skips afterApply, which leaves the
        // command queued for replay when a view attaches.
        if (this.hasNotView()) return;

        // Every attached view gets the call directly; the queued command object is not used for
        // these views.
        for(AuthView v : this.views) {
            v.updateEmailField(email);
        }

        // afterApply lets the strategy act once delivery is done; OneExecutionStateStrategy
        // removes the command here, so views that attach later do not receive this email update
        // again.
        viewCommands.afterApply(updateEmailFieldCommand);
    }

    /**
     * One-shot like the email update: the confirmation reaches the views attached now, or, if none
     * is attached, it is replayed once to the next view that attaches and then dropped from the
     * queue.
     */
    @Override
    public void showLogoutConfirmation() {
        ShowLogoutConfirmationCommand showLogoutConfirmationCommand = new ShowLogoutConfirmationCommand();
        viewCommands.beforeApply(showLogoutConfirmationCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showLogoutConfirmation();
        }

        viewCommands.afterApply(showLogoutConfirmationCommand);
    }

    /**
     * Carries no arguments, so a replayed command shows the same notice; because the strategy
     * removes it after delivery, the notice is not repeated on each later attach.
     */
    @Override
    public void showEnterpriseUserNotMigrated() {
        ShowEnterpriseUserNotMigratedCommand showEnterpriseUserNotMigratedCommand = new ShowEnterpriseUserNotMigratedCommand();
        viewCommands.beforeApply(showEnterpriseUserNotMigratedCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showEnterpriseUserNotMigrated();
        }

        viewCommands.afterApply(showEnterpriseUserNotMigratedCommand);
    }

    /**
     * The email is fixed when the command is built, so a replay after a later attach shows the
     * dialog for the address given in this call.
     */
    @Override
    public void showUserScheduledToDeleteDialog(String email) {
        ShowUserScheduledToDeleteDialogCommand showUserScheduledToDeleteDialogCommand = new ShowUserScheduledToDeleteDialogCommand(email);
        viewCommands.beforeApply(showUserScheduledToDeleteDialogCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showUserScheduledToDeleteDialog(email);
        }

        viewCommands.afterApply(showUserScheduledToDeleteDialogCommand);
    }

    /**
     * Calls made while no view is attached all stay queued under OneExecutionStateStrategy, so two
     * calls with different emails replay as two popups, in call order.
     */
    @Override
    public void showResetPasswordPopupDialog(String email) {
        ShowResetPasswordPopupCommand showResetPasswordPopupCommand = new ShowResetPasswordPopupCommand(email);
        viewCommands.beforeApply(showResetPasswordPopupCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showResetPasswordPopupDialog(email);
        }

        viewCommands.afterApply(showResetPasswordPopupCommand);
    }

    /**
     * encodedPasswordHex is passed through untouched; nothing here reads or checks it, and while
     * no view is attached it stays held in the queued command until replay.
     */
    @Override
    public void showRequireTwoFactorVerificationScreen(String email, String encodedPasswordHex) {
        ShowRequireTwoFactorVerificationCommand showRequireTwoFactorVerificationCommand = new ShowRequireTwoFactorVerificationCommand(email, encodedPasswordHex);
        viewCommands.beforeApply(showRequireTwoFactorVerificationCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showRequireTwoFactorVerificationScreen(email, encodedPasswordHex);
        }

        viewCommands.afterApply(showRequireTwoFactorVerificationCommand);
    }

    /**
     * Uses AddToEndSingleStrategy: beforeApply drops any earlier command of the same kind and
     * appends this one, and afterApply keeps it, so each view that attaches later is initialized
     * again by replay.
     */
    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    /**
     * Navigation is one-shot: if no view is attached, it is delayed until the next attach rather
     * than lost, and it is not run again on any attach after that.
     */
    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    /**
     * Errors queued while no view is attached are replayed in the order they were raised,
     * interleaved with other one-shot commands such as the progress dialog calls.
     */
    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand showNetworkErrorCommand = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(showNetworkErrorCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showNetworkError();
        }

        viewCommands.afterApply(showNetworkErrorCommand);
    }

    /**
     * Same one-shot handling as showNetworkError; the two errors are separate commands, so one
     * does not replace the other in the queue.
     */
    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand showUnexpectedErrorCommand = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(showUnexpectedErrorCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showUnexpectedError();
        }

        viewCommands.afterApply(showUnexpectedErrorCommand);
    }

    /**
     * All three arguments, including the int sourceType and the isSsoTeam flag, are stored in the
     * command, so a delayed screen opens with exactly these values.
     */
    @Override
    public void showSsoDomainSignInScreen(String ssoDomainToken, int sourceType, boolean isSsoTeam) {
        ShowSsoDomainSignInCommand showSsoDomainSignInCommand = new ShowSsoDomainSignInCommand(ssoDomainToken, sourceType, isSsoTeam);
        viewCommands.beforeApply(showSsoDomainSignInCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showSsoDomainSignInScreen(ssoDomainToken, sourceType, isSsoTeam);
        }

        viewCommands.afterApply(showSsoDomainSignInCommand);
    }

    /**
     * Show and hide are separate one-shot commands; if both are called while no view is attached,
     * replay runs them in call order, so after show then hide the dialog ends hidden on the next
     * attach.
     */
    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }

    /**
     * Nothing here pairs this call with an earlier show call; each is queued and dropped
     * independently of the other.
     */
    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    /**
     * Finishing is one-shot, so a view that attaches after this command was delivered does not
     * receive finishFlow again from this queue.
     */
    @Override
    public void finishFlow() {
        FinishFlowCommand finishFlowCommand = new FinishFlowCommand();
        viewCommands.beforeApply(finishFlowCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.finishFlow();
        }

        viewCommands.afterApply(finishFlowCommand);
    }

    /**
     * Also uses AddToEndSingleStrategy, so only the latest visible flag stays queued and a view
     * attaching later gets that last value; for example, calls with true and then false replay
     * only false.
     */
    @Override
    public void showContinueWithEmailUI(boolean visible) {
        ShowContinueWithEmailCommand showContinueWithEmailCommand = new ShowContinueWithEmailCommand(visible);
        viewCommands.beforeApply(showContinueWithEmailCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showContinueWithEmailUI(visible);
        }

        viewCommands.afterApply(showContinueWithEmailCommand);
    }

    /**
     * The message string is captured as given, and a null or empty message is forwarded unchanged
     * to the views.
     */
    @Override
    public void showErrorSnackBar(String message) {
        ShowErrorSnackBarCommand showErrorSnackBarCommand = new ShowErrorSnackBarCommand(message);
        viewCommands.beforeApply(showErrorSnackBarCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showErrorSnackBar(message);
        }

        viewCommands.afterApply(showErrorSnackBarCommand);
    }

    /**
     * waitSeconds is copied as an int at call time, so a replay shows the value from this call;
     * for example, 30 stays 30 however late the view attaches.
     */
    @Override
    public void showThrottlingError(int waitSeconds) {
        ShowThrottlingErrorCommand showThrottlingErrorCommand = new ShowThrottlingErrorCommand(waitSeconds);
        viewCommands.beforeApply(showThrottlingErrorCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showThrottlingError(waitSeconds);
        }

        viewCommands.afterApply(showThrottlingErrorCommand);
    }

    /**
     * Logout is delivered once; with no view attached, it waits for the next attach instead of
     * being discarded.
     */
    @Override
    public void makeLogout() {
        MakeLogoutCommand makeLogoutCommand = new MakeLogoutCommand();
        viewCommands.beforeApply(makeLogoutCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.makeLogout();
        }

        viewCommands.afterApply(makeLogoutCommand);
    }

    /**
     * Follows the shared pattern with no arguments; its queue entry is independent of
     * showEnterpriseUserNotMigrated, so both can be pending at once.
     */
    @Override
    public void showEnterpriseUserNotExist() {
        ShowEnterpriseUserNotExistCommand showEnterpriseUserNotExistCommand = new ShowEnterpriseUserNotExistCommand();
        viewCommands.beforeApply(showEnterpriseUserNotExistCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showEnterpriseUserNotExist();
        }

        viewCommands.afterApply(showEnterpriseUserNotExistCommand);
    }

    /**
     * The errorMessage travels unchanged from the caller to the view, both for live delivery and
     * for a later replay.
     */
    @Override
    public void showInvalidPasswordError(String errorMessage) {
        ShowInvalidPasswordErrorCommand showInvalidPasswordErrorCommand = new ShowInvalidPasswordErrorCommand(errorMessage);
        viewCommands.beforeApply(showInvalidPasswordErrorCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showInvalidPasswordError(errorMessage);
        }

        viewCommands.afterApply(showInvalidPasswordErrorCommand);
    }

    /**
     * A separate command from showInvalidPasswordError, with its own tag, so pending password and
     * passphrase errors do not displace each other.
     */
    @Override
    public void showInvalidPassphraseError(String errorMessage) {
        ShowInvalidPassphraseErrorCommand showInvalidPassphraseErrorCommand = new ShowInvalidPassphraseErrorCommand(errorMessage);
        viewCommands.beforeApply(showInvalidPassphraseErrorCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showInvalidPassphraseError(errorMessage);
        }

        viewCommands.afterApply(showInvalidPassphraseErrorCommand);
    }

    /**
     * The warning text is stored in the command; under OneExecutionStateStrategy it is shown once,
     * to the views attached now or to the next one to attach.
     */
    @Override
    public void showDataLostWarning(String message) {
        ShowDataLostWarningCommand showDataLostWarningCommand = new ShowDataLostWarningCommand(message);
        viewCommands.beforeApply(showDataLostWarningCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showDataLostWarning(message);
        }

        viewCommands.afterApply(showDataLostWarningCommand);
    }

    /**
     * Separate from finishFlow; both are one-shot, so calling both while no view is attached
     * replays them in call order on the next attach.
     */
    @Override
    public void finishFlowWithSuccess() {
        FinishFlowWithSuccessCommand finishFlowWithSuccessCommand = new FinishFlowWithSuccessCommand();
        viewCommands.beforeApply(finishFlowWithSuccessCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.finishFlowWithSuccess();
        }

        viewCommands.afterApply(finishFlowWithSuccessCommand);
    }

    /**
     * No arguments to capture; the instruction message is delivered once and then removed from the
     * queue by afterApply.
     */
    @Override
    public void showPasswordResetInstructionMessage() {
        ShowPasswordResetInstructionCommand showPasswordResetInstructionCommand = new ShowPasswordResetInstructionCommand();
        viewCommands.beforeApply(showPasswordResetInstructionCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showPasswordResetInstructionMessage();
        }

        viewCommands.afterApply(showPasswordResetInstructionCommand);
    }

    /**
     * message is forwarded as is, and successive calls made while no view is attached queue one
     * command each rather than keeping only the last.
     */
    @Override
    public void showPasswordFieldError(String message) {
        ShowPasswordFieldErrorCommand showPasswordFieldErrorCommand = new ShowPasswordFieldErrorCommand(message);
        viewCommands.beforeApply(showPasswordFieldErrorCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showPasswordFieldError(message);
        }

        viewCommands.afterApply(showPasswordFieldErrorCommand);
    }

    /**
     * The third AddToEndSingleStrategy call: only the newest command stays queued, and it is kept
     * after delivery, so every view that attaches later is prepared for SSO again by replay.
     */
    @Override
    public void prepareViewForSSO() {
        PrepareViewForSsoCommand prepareViewForSsoCommand = new PrepareViewForSsoCommand();
        viewCommands.beforeApply(prepareViewForSsoCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.prepareViewForSSO();
        }

        viewCommands.afterApply(prepareViewForSsoCommand);
    }

    /**
     * The url is held by the command until delivery, so a view attaching later opens the address
     * from this call.
     */
    @Override
    public void showEnterpriseSsoWebView(String url) {
        ShowEnterpriseSsoWebViewCommand showEnterpriseSsoWebViewCommand = new ShowEnterpriseSsoWebViewCommand(url);
        viewCommands.beforeApply(showEnterpriseSsoWebViewCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showEnterpriseSsoWebView(url);
        }

        viewCommands.afterApply(showEnterpriseSsoWebViewCommand);
    }

    /**
     * blockedSeconds is a boxed Integer and is stored and forwarded as is, so a null argument
     * reaches each view as null.
     */
    @Override
    public void showLoginIsBlocked(Integer blockedSeconds) {
        ShowLoginIsBlockedCommand showLoginIsBlockedCommand = new ShowLoginIsBlockedCommand(blockedSeconds);
        viewCommands.beforeApply(showLoginIsBlockedCommand);

        if (this.hasNotView()) return;

        for(AuthView v : this.views) {
            v.showLoginIsBlocked(blockedSeconds);
        }

        viewCommands.afterApply(showLoginIsBlockedCommand);
    }

    /**
     * Commands are inner classes created through the package-private constructors used above. The
     * tag passed to super names the AuthView method, and apply repeats that call on whichever view
     * the queue replays it to.
     */
    public class UpdateEmailFieldCommand extends ViewCommand<AuthView> {
        /**
         * Set at construction and read by apply, so a replay uses the email from the original
         * call.
         */
        public final String email;

        UpdateEmailFieldCommand(String email) {
            super("updateEmailField", OneExecutionStateStrategy.class);

            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.updateEmailField(email);
        }
    }

    /**
     * Argument-free commands like this one differ only in their tag and in the method that apply
     * calls.
     */
    public class ShowLogoutConfirmationCommand extends ViewCommand<AuthView> {
        ShowLogoutConfirmationCommand() {
            super("showLogoutConfirmation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showLogoutConfirmation();
        }
    }

    public class ShowEnterpriseUserNotMigratedCommand extends ViewCommand<AuthView> {
        ShowEnterpriseUserNotMigratedCommand() {
            super("showEnterpriseUserNotMigrated", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showEnterpriseUserNotMigrated();
        }
    }

    public class ShowUserScheduledToDeleteDialogCommand extends ViewCommand<AuthView> {
        public final String email;

        ShowUserScheduledToDeleteDialogCommand(String email) {
            super("showUserScheduledToDeleteDialog", OneExecutionStateStrategy.class);

            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showUserScheduledToDeleteDialog(email);
        }
    }

    public class ShowResetPasswordPopupCommand extends ViewCommand<AuthView> {
        public final String email;

        ShowResetPasswordPopupCommand(String email) {
            super("showResetPasswordPopupDialog", OneExecutionStateStrategy.class);

            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showResetPasswordPopupDialog(email);
        }
    }

    /**
     * Holds both values as public final fields; apply passes them back in the order the interface
     * method takes them.
     */
    public class ShowRequireTwoFactorVerificationCommand extends ViewCommand<AuthView> {
        public final String email;
        public final String encodedPasswordHex;

        ShowRequireTwoFactorVerificationCommand(String email, String encodedPasswordHex) {
            // Both arguments are captured together, so a replay shows the screen with the same
            // email and encodedPasswordHex pair that was passed in.
            super("showRequireTwoFactorVerificationScreen", OneExecutionStateStrategy.class);

            this.email = email;
            this.encodedPasswordHex = encodedPasswordHex;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showRequireTwoFactorVerificationScreen(email, encodedPasswordHex);
        }
    }

    /**
     * AddToEndSingleStrategy is what keeps this command in the queue after delivery, unlike the
     * one-shot commands around it.
     */
    public class InitViewCommand extends ViewCommand<AuthView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.initView();
        }
    }

    public class NavigateUpCommand extends ViewCommand<AuthView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<AuthView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showNetworkError();
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<AuthView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    /**
     * sourceType and isSsoTeam are primitives copied at construction, while ssoDomainToken keeps
     * the reference that was passed in.
     */
    public class ShowSsoDomainSignInCommand extends ViewCommand<AuthView> {
        public final String ssoDomainToken;
        public final int sourceType;
        public final boolean isSsoTeam;

        ShowSsoDomainSignInCommand(String ssoDomainToken, int sourceType, boolean isSsoTeam) {
            super("showSsoDomainSignInScreen", OneExecutionStateStrategy.class);

            this.ssoDomainToken = ssoDomainToken;
            this.sourceType = sourceType;
            this.isSsoTeam = isSsoTeam;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showSsoDomainSignInScreen(ssoDomainToken, sourceType, isSsoTeam);
        }
    }

    public class ShowProgressDialogCommand extends ViewCommand<AuthView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<AuthView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class FinishFlowCommand extends ViewCommand<AuthView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.finishFlow();
        }
    }

    /**
     * The newest instance of this command is the one replayed to each newly attached view.
     */
    public class PrepareViewForSsoCommand extends ViewCommand<AuthView> {
        PrepareViewForSsoCommand() {
            super("prepareViewForSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.prepareViewForSSO();
        }
    }

    public class ShowEnterpriseSsoWebViewCommand extends ViewCommand<AuthView> {
        public final String url;

        ShowEnterpriseSsoWebViewCommand(String url) {
            super("showEnterpriseSsoWebView", OneExecutionStateStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showEnterpriseSsoWebView(url);
        }
    }

    /**
     * Stores the visible flag; under AddToEndSingleStrategy only the newest instance survives in
     * the queue, so the replayed flag is the last one set.
     */
    public class ShowContinueWithEmailCommand extends ViewCommand<AuthView> {
        public final boolean visible;

        ShowContinueWithEmailCommand(boolean visible) {
            super("showContinueWithEmailUI", AddToEndSingleStrategy.class);

            this.visible = visible;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showContinueWithEmailUI(visible);
        }
    }

    public class ShowErrorSnackBarCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);

            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showErrorSnackBar(message);
        }
    }

    public class ShowThrottlingErrorCommand extends ViewCommand<AuthView> {
        public final int waitSeconds;

        ShowThrottlingErrorCommand(int waitSeconds) {
            super("showThrottlingError", OneExecutionStateStrategy.class);

            this.waitSeconds = waitSeconds;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showThrottlingError(waitSeconds);
        }
    }

    public class MakeLogoutCommand extends ViewCommand<AuthView> {
        MakeLogoutCommand() {
            super("makeLogout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.makeLogout();
        }
    }

    public class ShowEnterpriseUserNotExistCommand extends ViewCommand<AuthView> {
        ShowEnterpriseUserNotExistCommand() {
            super("showEnterpriseUserNotExist", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showEnterpriseUserNotExist();
        }
    }

    public class ShowInvalidPasswordErrorCommand extends ViewCommand<AuthView> {
        public final String errorMessage;

        ShowInvalidPasswordErrorCommand(String errorMessage) {
            super("showInvalidPasswordError", OneExecutionStateStrategy.class);

            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showInvalidPasswordError(errorMessage);
        }
    }

    /**
     * Same shape as ShowInvalidPasswordErrorCommand, but with a different tag and target method.
     */
    public class ShowInvalidPassphraseErrorCommand extends ViewCommand<AuthView> {
        public final String errorMessage;

        ShowInvalidPassphraseErrorCommand(String errorMessage) {
            super("showInvalidPassphraseError", OneExecutionStateStrategy.class);

            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showInvalidPassphraseError(errorMessage);
        }
    }

    public class ShowDataLostWarningCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowDataLostWarningCommand(String message) {
            super("showDataLostWarning", OneExecutionStateStrategy.class);

            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showDataLostWarning(message);
        }
    }

    public class FinishFlowWithSuccessCommand extends ViewCommand<AuthView> {
        FinishFlowWithSuccessCommand() {
            super("finishFlowWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.finishFlowWithSuccess();
        }
    }

    public class ShowPasswordResetInstructionCommand extends ViewCommand<AuthView> {
        ShowPasswordResetInstructionCommand() {
            super("showPasswordResetInstructionMessage", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showPasswordResetInstructionMessage();
        }
    }

    public class ShowPasswordFieldErrorCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowPasswordFieldErrorCommand(String message) {
            super("showPasswordFieldError", OneExecutionStateStrategy.class);

            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showPasswordFieldError(message);
        }
    }

    /**
     * Unlike ShowThrottlingErrorCommand, the seconds value is an Integer field, so it may hold
     * null, and apply passes it on unchanged.
     */
    public class ShowLoginIsBlockedCommand extends ViewCommand<AuthView> {
        public final Integer blockedSeconds;

        ShowLoginIsBlockedCommand(Integer blockedSeconds) {
            super("showLoginIsBlocked", OneExecutionStateStrategy.class);

            this.blockedSeconds = blockedSeconds;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showLoginIsBlocked(blockedSeconds);
        }
    }
}
