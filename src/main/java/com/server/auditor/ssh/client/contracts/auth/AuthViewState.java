/*
 * Relays every PasswordStrengthView call from a presenter to the attached views through Moxy's
 * view-state queue, so calls made while no view is attached are kept rather than lost. Each
 * interface method builds an inner command object that captures its arguments and hands it to
 * viewCommands.beforeApply. It then forwards the call directly to every attached view and finally
 * calls viewCommands.afterApply. The command's strategy decides what the queue keeps: the four
 * AddToEndSingleStrategy commands stay queued and replace an earlier command of the same class,
 * while OneExecutionStateStrategy commands are removed once delivered. The library replays queued
 * commands when a view attaches, so the queue and the views collection inherited from MvpViewState
 * are the only shared state.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implements PasswordStrengthView itself, so a presenter can call this object as if it were the
 * view. It declares no fields of its own and works only through the inherited views collection and
 * viewCommands queue.
 */
public class AuthViewState extends MvpViewState<PasswordStrengthView> implements PasswordStrengthView {

    /**
     * Shows the flow that every method below repeats: build the command, queue it, return early
     * when detached, otherwise call each view and then let the strategy settle the queue.
     */
    @Override
    public void updateEmailField(String email) {
        // The command is created before the view check so the email is captured even when nothing
        // is attached; a view that attaches later then receives this exact value.
        UpdateEmailFieldCommand command = new UpdateEmailFieldCommand(email);
        // beforeApply lets the command's strategy place it in the queue. OneExecutionStateStrategy
        // simply appends, so two calls made while detached leave two commands, replayed in call
        // order.
        viewCommands.beforeApply(command);

        // With no view attached, the method stops here and skips afterApply, so the command stays
        // queued for the next view. Calling afterApply first would remove a one-shot command
        // before any view saw it.
        if (hasNotView()) {
            return;
        }

        // Attached views are called directly with the same arguments instead of through
        // command.apply; when several views are attached, each one receives the update.
        for (PasswordStrengthView view : views) {
            view.updateEmailField(email);
        }

        // Runs only after all views got the call. For OneExecutionStateStrategy this removes the
        // command, so a view that reattaches later is not sent the same email again.
        viewCommands.afterApply(command);
    }

    /**
     * The error text is captured in ShowEmailFieldErrorCommand.message. A view that attaches after
     * a detached call still receives exactly this text, and receives it once.
     */
    @Override
    public void showEmailFieldError(String errorMessage) {
        ShowEmailFieldErrorCommand command = new ShowEmailFieldErrorCommand(errorMessage);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showEmailFieldError(errorMessage);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The command carries no data. Two calls made while detached queue two commands, so the next
     * attached view is asked to show the dialog twice.
     */
    @Override
    public void showExistingAccountDialog() {
        ShowExistingAccountDialogCommand command = new ShowExistingAccountDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showExistingAccountDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The email and source are captured in the command, so a deferred delivery uses the values
     * from this call, not later ones.
     */
    @Override
    public void showLoginScreen(String email, int source) {
        ShowLoginScreenCommand command = new ShowLoginScreenCommand(email, source);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showLoginScreen(email, source);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The token stays referenced by the queued command until a view receives it and afterApply
     * removes it; while no view ever attaches, the token remains held by this view state.
     */
    @Override
    public void showSingleSignOnSignInScreen(String firebaseToken, int sourceType, boolean isSsoTeam) {
        ShowSingleSignOnSignInScreenCommand command = new ShowSingleSignOnSignInScreenCommand(firebaseToken, sourceType, isSsoTeam);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showSingleSignOnSignInScreen(firebaseToken, sourceType, isSsoTeam);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Same flow. All four arguments are stored as given.
     */
    @Override
    public void showSingleSignOnSignUpScreen(String email, String firebaseToken, int sourceType, int source) {
        ShowSingleSignOnSignUpScreenCommand command = new ShowSingleSignOnSignUpScreenCommand(email, firebaseToken, sourceType, source);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showSingleSignOnSignUpScreen(email, firebaseToken, sourceType, source);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The Intent is stored by reference in the command, not copied. Changes made to that same
     * Intent object before delivery are therefore visible to the view that finally receives it.
     */
    @Override
    public void startGoogleSignOnProcess(Intent signInIntent) {
        StartGoogleSignOnProcessCommand command = new StartGoogleSignOnProcessCommand(signInIntent);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.startGoogleSignOnProcess(signInIntent);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses a one-shot command. A sign-out requested while detached reaches the next attached view
     * once, and when several views are attached, each of them performs it.
     */
    @Override
    public void makeFirebaseAuthManagerSignedOut() {
        MakeFirebaseAuthManagerSignedOutCommand command = new MakeFirebaseAuthManagerSignedOutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.makeFirebaseAuthManagerSignedOut();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues its own command, separate from makeFirebaseAuthManagerSignedOut. When both are called
     * while detached, a newly attached view receives them in the order they were called.
     */
    @Override
    public void makeGoogleClientSignedOut() {
        MakeGoogleClientSignedOutCommand command = new MakeGoogleClientSignedOutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.makeGoogleClientSignedOut();
        }

        viewCommands.afterApply(command);
    }

    /**
     * A navigation requested with no view present is kept and takes effect on the next attached
     * view, once; after that it is gone from the queue.
     */
    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    /**
     * remainingSeconds is a boxed Integer and may be null. It is stored and forwarded unchanged,
     * with no check here, so any null handling is left to the view.
     */
    @Override
    public void showAuthBlockedDialog(Integer remainingSeconds) {
        ShowAuthBlockedDialogCommand command = new ShowAuthBlockedDialogCommand(remainingSeconds);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showAuthBlockedDialog(remainingSeconds);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Unlike updateScreenTitleSignUp and updateScreenTitleCreateAccount, this title update is
     * one-shot. Those two stay queued and are replayed to a reattached view, while this one is
     * not.
     */
    @Override
    public void updateScreenTitleSignUpForSync() {
        UpdateScreenTitleSignUpForSyncCommand command = new UpdateScreenTitleSignUpForSyncCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateScreenTitleSignUpForSync();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses AddToEndSingleStrategy. After delivery, the command stays queued and is applied again
     * to every view that attaches later, and a repeat call replaces the queued instance instead of
     * adding another.
     */
    @Override
    public void initSSO() {
        InitSsoCommand command = new InitSsoCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.initSSO();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Retained like initSSO but as a separate command class, so both can sit in the queue. Calling
     * initView, then initSSO, then initView again leaves initSSO first and initView last, which is
     * the order a newly attached view receives them.
     */
    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.initView();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Retained after delivery, and a repeat call replaces the earlier queued instance. A
     * reattached view therefore receives one create-account title update, not one per call.
     */
    @Override
    public void updateScreenTitleCreateAccount() {
        UpdateScreenTitleCreateAccountCommand command = new UpdateScreenTitleCreateAccountCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateScreenTitleCreateAccount();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a view attaching after delivery does not get this visibility from the queue.
     * Calls true then false while detached replay both in order, and the view ends hidden.
     */
    @Override
    public void updatePasswordViewsVisibility(boolean visible) {
        UpdatePasswordViewsVisibilityCommand command = new UpdatePasswordViewsVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updatePasswordViewsVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Each call adds its own command. Three toggles while detached become three queued commands
     * applied in sequence, not one merged value.
     */
    @Override
    public void updatePasswordStrengthScoreVisibility(boolean visible) {
        UpdatePasswordStrengthScoreVisibilityCommand command = new UpdatePasswordStrengthScoreVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updatePasswordStrengthScoreVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Like the first-suggestion variant below, the flag is captured at call time; the two
     * suggestions use different command classes, so their visibilities are queued and replayed
     * independently.
     */
    @Override
    public void updateSecondSuggestionVisibility(boolean visible) {
        UpdateSecondSuggestionVisibilityCommand command = new UpdateSecondSuggestionVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateSecondSuggestionVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateFirstSuggestionVisibility(boolean visible) {
        UpdateFirstSuggestionVisibilityCommand command = new UpdateFirstSuggestionVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateFirstSuggestionVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The enabled flag is captured per call. Disabling and then re-enabling while detached replays
     * both commands, leaving the button enabled on the attached view.
     */
    @Override
    public void updateRegisterButtonEnabling(boolean enabled) {
        UpdateRegisterButtonEnablingCommand command = new UpdateRegisterButtonEnablingCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateRegisterButtonEnabling(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Works the same way for the input fields, but its command class is distinct from the register
     * button's, so the two enabling states never replace each other in the queue.
     */
    @Override
    public void updateInputFieldsEnabling(boolean enabled) {
        UpdateInputFieldsEnablingCommand command = new UpdateInputFieldsEnablingCommand(enabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateInputFieldsEnabling(enabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Retained and replaced like updateScreenTitleCreateAccount, but as its own class, so both can
     * be queued. After a call to this method and then to updateScreenTitleCreateAccount, a
     * reattached view applies sign-up first and create-account last; reversing the calls reverses
     * which title ends up applied.
     */
    @Override
    public void updateScreenTitleSignUp() {
        UpdateScreenTitleSignUpCommand command = new UpdateScreenTitleSignUpCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateScreenTitleSignUp();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateHowDoWeKnowVisibility(boolean visible) {
        UpdateHowDoWeKnowVisibilityCommand command = new UpdateHowDoWeKnowVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateHowDoWeKnowVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The progress and button visibility flags belong to separate command classes, so showing
     * progress and hiding the button while detached both reach the next view.
     */
    @Override
    public void updateHibpCheckingProgressVisibility(boolean visible) {
        UpdateHibpCheckingProgressVisibilityCommand command = new UpdateHibpCheckingProgressVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateHibpCheckingProgressVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateHibpButtonVisibility(boolean visible) {
        UpdateHibpButtonVisibilityCommand command = new UpdateHibpButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updateHibpButtonVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updatePasswordWarningVisibility(boolean visible) {
        UpdatePasswordWarningVisibilityCommand command = new UpdatePasswordWarningVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updatePasswordWarningVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Takes no arguments and is one-shot. Any animation work that depends on it runs on the next
     * attached view only once per call.
     */
    @Override
    public void hidePasswordViewsBeforeAnimation() {
        HidePasswordViewsBeforeAnimationCommand command = new HidePasswordViewsBeforeAnimationCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.hidePasswordViewsBeforeAnimation();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The Strength object is kept by reference until delivery, so the view receives the same
     * instance the presenter passed, with whatever state it has at that time.
     */
    @Override
    public void updatePasswordStrengthScore(Strength strength) {
        UpdatePasswordStrengthScoreCommand command = new UpdatePasswordStrengthScoreCommand(strength);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.updatePasswordStrengthScore(strength);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Clearing is a one-shot action. A view that attaches after it was delivered is not cleared
     * again by this view state.
     */
    @Override
    public void clearPasswordInputField() {
        ClearPasswordInputFieldCommand command = new ClearPasswordInputFieldCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.clearPasswordInputField();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showHibpCheckingSuggestion() {
        ShowHibpCheckingSuggestionCommand command = new ShowHibpCheckingSuggestionCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showHibpCheckingSuggestion();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queued independently of showHibpCheckingSuggestion; when both are called while detached, the
     * next view receives them in call order.
     */
    @Override
    public void showHIBPCheckingError() {
        ShowHIBPCheckingErrorCommand command = new ShowHIBPCheckingErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showHIBPCheckingError();
        }

        viewCommands.afterApply(command);
    }

    /**
     * resultCode is captured at call time. A finish requested while detached takes effect on the
     * next attached view, and with two attached views, both are told to finish.
     */
    @Override
    public void finishWithResult(int resultCode) {
        FinishWithResultCommand command = new FinishWithResultCommand(resultCode);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.finishWithResult(resultCode);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showNetworkError();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot with no data. Each call while detached queues another request, so two calls mean
     * two deliveries when a view attaches.
     */
    @Override
    public void showReCaptcha() {
        ShowReCaptchaCommand command = new ShowReCaptchaCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showReCaptcha();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void openPasswordRequirementLink() {
        OpenPasswordRequirementLinkCommand command = new OpenPasswordRequirementLinkCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.openPasswordRequirementLink();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Each call is delivered once. A link request made while detached is replayed on the next
     * attach, and repeated calls are replayed as repeated requests.
     */
    @Override
    public void openHowDoWeKnowLink() {
        OpenHowDoWeKnowLinkCommand command = new OpenHowDoWeKnowLinkCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.openHowDoWeKnowLink();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The message is stored as given, null included, and forwarded without checks. Warning text
     * and warning visibility travel as separate commands.
     */
    @Override
    public void setPasswordWarning(String message) {
        SetPasswordWarningCommand command = new SetPasswordWarningCommand(message);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.setPasswordWarning(message);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void setSecondSuggestion(String suggestion) {
        SetSecondSuggestionCommand command = new SetSecondSuggestionCommand(suggestion);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.setSecondSuggestion(suggestion);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Suggestion text is captured per call. Setting the first suggestion twice while detached
     * replays both, and the view ends with the second text.
     */
    @Override
    public void setFirstSuggestion(String suggestion) {
        SetFirstSuggestionCommand command = new SetFirstSuggestionCommand(suggestion);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.setFirstSuggestion(suggestion);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSubtitleForQuickImportRequest() {
        ShowSubtitleForQuickImportRequestCommand command = new ShowSubtitleForQuickImportRequestCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showSubtitleForQuickImportRequest();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-shot, so a view that attaches after the screen was shown is not sent to it again by this
     * queue.
     */
    @Override
    public void showTrialAccountSuccessfullyCreatedScreen() {
        ShowTrialAccountSuccessfullyCreatedScreenCommand command = new ShowTrialAccountSuccessfullyCreatedScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showTrialAccountSuccessfullyCreatedScreen();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void tryToAuthenticateWithGoogle() {
        TryToAuthenticateWithGoogleCommand command = new TryToAuthenticateWithGoogleCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.tryToAuthenticateWithGoogle();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Kept separate from tryToAuthenticateWithGoogle; each has its own command class and is
     * delivered once per call.
     */
    @Override
    public void tryToAuthenticateWithApple() {
        TryToAuthenticateWithAppleCommand command = new TryToAuthenticateWithAppleCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.tryToAuthenticateWithApple();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Paired with hideProgressDialog through separate one-shot commands. Show then hide while
     * detached replays as show followed by hide, leaving no dialog.
     */
    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand command = new ShowProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showProgressDialog();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand command = new HideProgressDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.hideProgressDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The text is captured in ShowErrorSnackBarCommand.message. Messages sent while detached are
     * all replayed in call order, one snackbar call per message.
     */
    @Override
    public void showErrorSnackBar(String errorMessage) {
        ShowErrorSnackBarCommand command = new ShowErrorSnackBarCommand(errorMessage);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showErrorSnackBar(errorMessage);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showInfoSnackBar(String infoMessage) {
        ShowInfoSnackBarCommand command = new ShowInfoSnackBarCommand(infoMessage);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showInfoSnackBar(infoMessage);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showReCaptchaError() {
        ShowReCaptchaErrorCommand command = new ShowReCaptchaErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showReCaptchaError();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The message passes through unchanged. Invalid-credentials errors are not merged with other
     * error kinds, since each uses its own command class.
     */
    @Override
    public void showInvalidCredentialsError(String message) {
        ShowInvalidCredentialsErrorCommand command = new ShowInvalidCredentialsErrorCommand(message);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showInvalidCredentialsError(message);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand command = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showUnexpectedError();
        }

        viewCommands.afterApply(command);
    }

    /**
     * seconds is a primitive int captured at call time, so the view receives the value as it was
     * when the error was raised, not a recomputed one.
     */
    @Override
    public void showThrottlingError(int seconds) {
        ShowThrottlingErrorCommand command = new ShowThrottlingErrorCommand(seconds);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (PasswordStrengthView view : views) {
            view.showThrottlingError(seconds);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Inner non-static class, so each instance holds a reference to this AuthViewState. The
     * library calls apply when replaying the queue to a newly attached view.
     */
    public class InitViewCommand extends ViewCommand<PasswordStrengthView> {
        InitViewCommand() {
            // The first argument is the command's tag string; the second names the strategy class
            // the queue consults on beforeApply and afterApply. Here that strategy keeps the
            // command after delivery.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.initView();
        }
    }

    /**
     * Stays queued after delivery, so apply runs again on every later attach; a newer
     * InitSsoCommand replaces this one in the queue.
     */
    public class InitSsoCommand extends ViewCommand<PasswordStrengthView> {
        InitSsoCommand() {
            super("initSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.initSSO();
        }
    }

    /**
     * Retained like InitViewCommand; only the latest instance of this class remains queued.
     */
    public class UpdateScreenTitleSignUpCommand extends ViewCommand<PasswordStrengthView> {
        UpdateScreenTitleSignUpCommand() {
            super("updateScreenTitleSignUp", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateScreenTitleSignUp();
        }
    }

    public class UpdateScreenTitleCreateAccountCommand extends ViewCommand<PasswordStrengthView> {
        UpdateScreenTitleCreateAccountCommand() {
            super("updateScreenTitleCreateAccount", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateScreenTitleCreateAccount();
        }
    }

    /**
     * Its strategy is OneExecutionStateStrategy, not the retaining strategy used by the other two
     * title commands, so apply runs only for the delivery it was queued for.
     */
    public class UpdateScreenTitleSignUpForSyncCommand extends ViewCommand<PasswordStrengthView> {
        UpdateScreenTitleSignUpForSyncCommand() {
            super("updateScreenTitleSignUpForSync", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateScreenTitleSignUpForSync();
        }
    }

    /**
     * The visibility flag is public final and set once in the constructor, so replay always uses
     * the value from the call that created the command.
     */
    public class UpdatePasswordViewsVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdatePasswordViewsVisibilityCommand(boolean visible) {
            super("updatePasswordViewsVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updatePasswordViewsVisibility(visible);
        }
    }

    public class UpdatePasswordStrengthScoreVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdatePasswordStrengthScoreVisibilityCommand(boolean visible) {
            super("updatePasswordStrengthScoreVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updatePasswordStrengthScoreVisibility(visible);
        }
    }

    public class UpdateSecondSuggestionVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdateSecondSuggestionVisibilityCommand(boolean visible) {
            super("updateSecondSuggestionVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateSecondSuggestionVisibility(visible);
        }
    }

    public class UpdateFirstSuggestionVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdateFirstSuggestionVisibilityCommand(boolean visible) {
            super("updateFirstSuggestionVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateFirstSuggestionVisibility(visible);
        }
    }

    /**
     * Holds the enabled flag for the register button. Each instance is removed after its single
     * delivery.
     */
    public class UpdateRegisterButtonEnablingCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean enabled;

        UpdateRegisterButtonEnablingCommand(boolean enabled) {
            super("updateRegisterButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateRegisterButtonEnabling(enabled);
        }
    }

    public class UpdateInputFieldsEnablingCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean enabled;

        UpdateInputFieldsEnablingCommand(boolean enabled) {
            super("updateInputFieldsEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateInputFieldsEnabling(enabled);
        }
    }

    public class UpdateHowDoWeKnowVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdateHowDoWeKnowVisibilityCommand(boolean visible) {
            super("updateHowDoWeKnowVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateHowDoWeKnowVisibility(visible);
        }
    }

    public class UpdateHibpCheckingProgressVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdateHibpCheckingProgressVisibilityCommand(boolean visible) {
            super("updateHibpCheckingProgressVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateHibpCheckingProgressVisibility(visible);
        }
    }

    public class UpdateHibpButtonVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdateHibpButtonVisibilityCommand(boolean visible) {
            super("updateHibpButtonVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateHibpButtonVisibility(visible);
        }
    }

    public class UpdatePasswordWarningVisibilityCommand extends ViewCommand<PasswordStrengthView> {
        public final boolean visible;

        UpdatePasswordWarningVisibilityCommand(boolean visible) {
            super("updatePasswordWarningVisibility", OneExecutionStateStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updatePasswordWarningVisibility(visible);
        }
    }

    /**
     * Has no fields; apply only asks the view to show the dialog, once per queued instance.
     */
    public class ShowProgressDialogCommand extends ViewCommand<PasswordStrengthView> {
        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<PasswordStrengthView> {
        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.hideProgressDialog();
        }
    }

    /**
     * Stores the int result code given to finishWithResult and passes it unchanged when applied.
     */
    public class FinishWithResultCommand extends ViewCommand<PasswordStrengthView> {
        public final int resultCode;

        FinishWithResultCommand(int resultCode) {
            super("finishWithResult", OneExecutionStateStrategy.class);
            this.resultCode = resultCode;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.finishWithResult(resultCode);
        }
    }

    public class ShowHibpCheckingSuggestionCommand extends ViewCommand<PasswordStrengthView> {
        ShowHibpCheckingSuggestionCommand() {
            super("showHibpCheckingSuggestion", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showHibpCheckingSuggestion();
        }
    }

    /**
     * Keeps the Strength reference from the call that created it; apply hands that same object to
     * the view.
     */
    public class UpdatePasswordStrengthScoreCommand extends ViewCommand<PasswordStrengthView> {
        public final Strength strength;

        UpdatePasswordStrengthScoreCommand(Strength strength) {
            super("updatePasswordStrengthScore", OneExecutionStateStrategy.class);
            this.strength = strength;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updatePasswordStrengthScore(strength);
        }
    }

    public class ShowHIBPCheckingErrorCommand extends ViewCommand<PasswordStrengthView> {
        ShowHIBPCheckingErrorCommand() {
            super("showHIBPCheckingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showHIBPCheckingError();
        }
    }

    public class ClearPasswordInputFieldCommand extends ViewCommand<PasswordStrengthView> {
        ClearPasswordInputFieldCommand() {
            super("clearPasswordInputField", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.clearPasswordInputField();
        }
    }

    /**
     * The suggestion string is stored as given, with no null or empty check here.
     */
    public class SetFirstSuggestionCommand extends ViewCommand<PasswordStrengthView> {
        public final String suggestion;

        SetFirstSuggestionCommand(String suggestion) {
            super("setFirstSuggestion", OneExecutionStateStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.setFirstSuggestion(suggestion);
        }
    }

    public class SetSecondSuggestionCommand extends ViewCommand<PasswordStrengthView> {
        public final String suggestion;

        SetSecondSuggestionCommand(String suggestion) {
            super("setSecondSuggestion", OneExecutionStateStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.setSecondSuggestion(suggestion);
        }
    }

    /**
     * Carries the warning text for setPasswordWarning; its visibility is handled by
     * UpdatePasswordWarningVisibilityCommand.
     */
    public class SetPasswordWarningCommand extends ViewCommand<PasswordStrengthView> {
        public final String message;

        SetPasswordWarningCommand(String message) {
            super("setPasswordWarning", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.setPasswordWarning(message);
        }
    }

    public class HidePasswordViewsBeforeAnimationCommand extends ViewCommand<PasswordStrengthView> {
        HidePasswordViewsBeforeAnimationCommand() {
            super("hidePasswordViewsBeforeAnimation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.hidePasswordViewsBeforeAnimation();
        }
    }

    public class ShowTrialAccountSuccessfullyCreatedScreenCommand extends ViewCommand<PasswordStrengthView> {
        ShowTrialAccountSuccessfullyCreatedScreenCommand() {
            super("showTrialAccountSuccessfullyCreatedScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showTrialAccountSuccessfullyCreatedScreen();
        }
    }

    public class ShowSubtitleForQuickImportRequestCommand extends ViewCommand<PasswordStrengthView> {
        ShowSubtitleForQuickImportRequestCommand() {
            super("showSubtitleForQuickImportRequest", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showSubtitleForQuickImportRequest();
        }
    }

    public class TryToAuthenticateWithGoogleCommand extends ViewCommand<PasswordStrengthView> {
        TryToAuthenticateWithGoogleCommand() {
            super("tryToAuthenticateWithGoogle", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.tryToAuthenticateWithGoogle();
        }
    }

    public class TryToAuthenticateWithAppleCommand extends ViewCommand<PasswordStrengthView> {
        TryToAuthenticateWithAppleCommand() {
            super("tryToAuthenticateWithApple", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.tryToAuthenticateWithApple();
        }
    }

    /**
     * Holds the error text. Since every instance is one-shot, two queued error snackbars are each
     * applied once, in queue order.
     */
    public class ShowErrorSnackBarCommand extends ViewCommand<PasswordStrengthView> {
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showErrorSnackBar(message);
        }
    }

    public class ShowInfoSnackBarCommand extends ViewCommand<PasswordStrengthView> {
        public final String message;

        ShowInfoSnackBarCommand(String message) {
            super("showInfoSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showInfoSnackBar(message);
        }
    }

    public class ShowReCaptchaCommand extends ViewCommand<PasswordStrengthView> {
        ShowReCaptchaCommand() {
            super("showReCaptcha", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showReCaptcha();
        }
    }

    public class OpenHowDoWeKnowLinkCommand extends ViewCommand<PasswordStrengthView> {
        OpenHowDoWeKnowLinkCommand() {
            super("openHowDoWeKnowLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.openHowDoWeKnowLink();
        }
    }

    public class ShowReCaptchaErrorCommand extends ViewCommand<PasswordStrengthView> {
        ShowReCaptchaErrorCommand() {
            super("showReCaptchaError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showReCaptchaError();
        }
    }

    public class OpenPasswordRequirementLinkCommand extends ViewCommand<PasswordStrengthView> {
        OpenPasswordRequirementLinkCommand() {
            super("openPasswordRequirementLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.openPasswordRequirementLink();
        }
    }

    /**
     * Field is a boxed Integer, so a null passed to showAuthBlockedDialog is preserved and
     * forwarded as null.
     */
    public class ShowAuthBlockedDialogCommand extends ViewCommand<PasswordStrengthView> {
        public final Integer remainingSeconds;

        ShowAuthBlockedDialogCommand(Integer remainingSeconds) {
            super("showAuthBlockedDialog", OneExecutionStateStrategy.class);
            this.remainingSeconds = remainingSeconds;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showAuthBlockedDialog(remainingSeconds);
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<PasswordStrengthView> {
        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showNetworkError();
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<PasswordStrengthView> {
        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showUnexpectedError();
        }
    }

    /**
     * Captures the email string from updateEmailField for a single delivery to the next view.
     */
    public class UpdateEmailFieldCommand extends ViewCommand<PasswordStrengthView> {
        public final String email;

        UpdateEmailFieldCommand(String email) {
            super("updateEmailField", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.updateEmailField(email);
        }
    }

    /**
     * Stores the seconds value as a primitive int, so it can never be null here, unlike the
     * remainingSeconds field of ShowAuthBlockedDialogCommand.
     */
    public class ShowThrottlingErrorCommand extends ViewCommand<PasswordStrengthView> {
        public final int seconds;

        ShowThrottlingErrorCommand(int seconds) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showThrottlingError(seconds);
        }
    }

    public class ShowEmailFieldErrorCommand extends ViewCommand<PasswordStrengthView> {
        public final String message;

        ShowEmailFieldErrorCommand(String message) {
            super("showEmailFieldError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showEmailFieldError(message);
        }
    }

    public class ShowExistingAccountDialogCommand extends ViewCommand<PasswordStrengthView> {
        ShowExistingAccountDialogCommand() {
            super("showExistingAccountDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showExistingAccountDialog();
        }
    }

    /**
     * Both fields are fixed at construction; apply passes them in the same order as the
     * showLoginScreen signature.
     */
    public class ShowLoginScreenCommand extends ViewCommand<PasswordStrengthView> {
        public final String email;
        public final int source;

        ShowLoginScreenCommand(String email, int source) {
            super("showLoginScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.source = source;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showLoginScreen(email, source);
        }
    }

    /**
     * Three final fields captured together, so a replay always pairs the token with the sourceType
     * and isSsoTeam values from the same call.
     */
    public class ShowSingleSignOnSignInScreenCommand extends ViewCommand<PasswordStrengthView> {
        public final String firebaseToken;
        public final int sourceType;
        public final boolean isSsoTeam;

        ShowSingleSignOnSignInScreenCommand(String firebaseToken, int sourceType, boolean isSsoTeam) {
            super("showSingleSignOnSignInScreen", OneExecutionStateStrategy.class);
            this.firebaseToken = firebaseToken;
            this.sourceType = sourceType;
            this.isSsoTeam = isSsoTeam;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showSingleSignOnSignInScreen(firebaseToken, sourceType, isSsoTeam);
        }
    }

    /**
     * Four final fields in the same order as showSingleSignOnSignUpScreen. sourceType and source
     * are separate ints that are stored and passed without being swapped.
     */
    public class ShowSingleSignOnSignUpScreenCommand extends ViewCommand<PasswordStrengthView> {
        public final String email;
        public final String firebaseToken;
        public final int sourceType;
        public final int source;

        ShowSingleSignOnSignUpScreenCommand(String email, String firebaseToken, int sourceType, int source) {
            super("showSingleSignOnSignUpScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.firebaseToken = firebaseToken;
            this.sourceType = sourceType;
            this.source = source;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showSingleSignOnSignUpScreen(email, firebaseToken, sourceType, source);
        }
    }

    /**
     * The Intent field keeps the caller's object rather than a copy, as assigned in the
     * constructor.
     */
    public class StartGoogleSignOnProcessCommand extends ViewCommand<PasswordStrengthView> {
        public final Intent intent;

        StartGoogleSignOnProcessCommand(Intent intent) {
            super("startGoogleSignOnProcess", OneExecutionStateStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.startGoogleSignOnProcess(intent);
        }
    }

    public class MakeFirebaseAuthManagerSignedOutCommand extends ViewCommand<PasswordStrengthView> {
        MakeFirebaseAuthManagerSignedOutCommand() {
            super("makeFirebaseAuthManagerSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.makeFirebaseAuthManagerSignedOut();
        }
    }

    public class MakeGoogleClientSignedOutCommand extends ViewCommand<PasswordStrengthView> {
        MakeGoogleClientSignedOutCommand() {
            super("makeGoogleClientSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.makeGoogleClientSignedOut();
        }
    }

    /**
     * No fields. Each queued instance asks the view to navigate up once when applied.
     */
    public class NavigateUpCommand extends ViewCommand<PasswordStrengthView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.navigateUp();
        }
    }

    /**
     * Holds the message for showInvalidCredentialsError. It is removed after its one delivery, so
     * later attaches do not show it again.
     */
    public class ShowInvalidCredentialsErrorCommand extends ViewCommand<PasswordStrengthView> {
        public final String message;

        ShowInvalidCredentialsErrorCommand(String message) {
            super("showInvalidCredentialsError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(PasswordStrengthView view) {
            view.showInvalidCredentialsError(message);
        }
    }
}
