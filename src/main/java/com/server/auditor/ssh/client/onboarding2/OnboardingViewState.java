/*
 * Implements OnboardingView as a Moxy view state that sits between the presenter and any attached
 * views. Every method wraps its arguments in a matching ViewCommand and lets
 * viewCommands.beforeApply place it in the replay queue according to the command's strategy. It
 * then forwards the call to each attached view and calls afterApply. Commands queued while no view
 * is attached are applied when a view attaches, so the presenter can call these methods before the
 * screen exists.
 */
package com.server.auditor.ssh.client.onboarding2;

import android.content.Intent;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class OnboardingViewState extends MvpViewState<OnboardingView> implements OnboardingView {

    /**
     * Carries a snackbar message; the string passed to super is the command's tag, and the
     * strategy class decides how the queue treats the command.
     */
    public class ShowInfoSnackBarCommand extends ViewCommand<OnboardingView> {
        public final String message;

        ShowInfoSnackBarCommand(String message) {
            super("showInfoSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.showInfoSnackBar(message);
        }
    }

    @Override
    public void showInfoSnackBar(String message) {
        ShowInfoSnackBarCommand command = new ShowInfoSnackBarCommand(message);
        // beforeApply runs first so the command is queued even when no view is attached; under the
        // one-execution strategy it is added to the end of the queue.
        viewCommands.beforeApply(command);

        // With no view attached the method returns here, leaving the command queued so the next
        // attached view receives it; afterApply is skipped in that case.
        if (hasNotView()) {
            return;
        }

        // Calls each attached view directly rather than through command.apply, with the same
        // arguments the command stores for replay.
        for (OnboardingView view : views) {
            view.showInfoSnackBar(message);
        }

        // For a one-execution command afterApply removes it from the queue, so a view that
        // attaches later does not show the same snackbar again.
        viewCommands.afterApply(command);
    }

    /**
     * Carries no data; being one-execution, a queued login navigation is delivered once to the
     * next attached view and then removed.
     */
    public class ShowLoginScreenCommand extends ViewCommand<OnboardingView> {

        ShowLoginScreenCommand() {
            super("showLoginScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.showLoginScreen();
        }
    }

    @Override
    public void showLoginScreen() {
        ShowLoginScreenCommand command = new ShowLoginScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.showLoginScreen();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Follows the same one-execution pattern as the login command, for the sign-up screen.
     */
    public class ShowSignUpScreenCommand extends ViewCommand<OnboardingView> {

        ShowSignUpScreenCommand() {
            super("showSignUpScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.showSignUpScreen();
        }
    }

    @Override
    public void showSignUpScreen() {
        ShowSignUpScreenCommand command = new ShowSignUpScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.showSignUpScreen();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stores the token, email and source type as given, so a view attaching later receives the
     * same values the presenter passed; null values are kept and forwarded unchanged.
     */
    public class ShowSSOSignUpScreenCommand extends ViewCommand<OnboardingView> {
        public final String firebaseToken;
        public final String email;
        public final int sourceType;

        ShowSSOSignUpScreenCommand(String firebaseToken, String email, int sourceType) {
            super("showSSOSignUpScreen", OneExecutionStateStrategy.class);
            this.firebaseToken = firebaseToken;
            this.email = email;
            this.sourceType = sourceType;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.showSSOSignUpScreen(firebaseToken, email, sourceType);
        }
    }

    @Override
    public void showSSOSignUpScreen(String firebaseToken, String email, int sourceType) {
        ShowSSOSignUpScreenCommand command = new ShowSSOSignUpScreenCommand(firebaseToken, email, sourceType);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.showSSOSignUpScreen(firebaseToken, email, sourceType);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the token, source type and team flag for the SSO sign-in screen and hands all three to
     * the view in the same order when applied or replayed.
     */
    public class ShowSSOSignInScreenCommand extends ViewCommand<OnboardingView> {
        public final String firebaseToken;
        public final int sourceType;
        public final boolean isSsoTeam;

        ShowSSOSignInScreenCommand(String firebaseToken, int sourceType, boolean isSsoTeam) {
            super("showSSOSignInScreen", OneExecutionStateStrategy.class);
            this.firebaseToken = firebaseToken;
            this.sourceType = sourceType;
            this.isSsoTeam = isSsoTeam;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.showSSOSignInScreen(firebaseToken, sourceType, isSsoTeam);
        }
    }

    @Override
    public void showSSOSignInScreen(String firebaseToken, int sourceType, boolean isSsoTeam) {
        ShowSSOSignInScreenCommand command = new ShowSSOSignInScreenCommand(firebaseToken, sourceType, isSsoTeam);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.showSSOSignInScreen(firebaseToken, sourceType, isSsoTeam);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses AddToEndSingleStrategy: beforeApply drops any earlier command of this type from the
     * queue before adding this one. For example, calls with true and then false leave a single
     * queued command holding false.
     */
    public class UpdateLearnMoreButtonVisibilityCommand extends ViewCommand<OnboardingView> {
        public final boolean visible;

        UpdateLearnMoreButtonVisibilityCommand(boolean visible) {
            super("updateLearnMoreButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.updateLearnMoreButtonVisibility(visible);
        }
    }

    @Override
    public void updateLearnMoreButtonVisibility(boolean visible) {
        UpdateLearnMoreButtonVisibilityCommand command = new UpdateLearnMoreButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.updateLearnMoreButtonVisibility(visible);
        }

        // For add-to-end-single commands afterApply leaves the command in the queue, so a
        // recreated view is restored to the last visibility value.
        viewCommands.afterApply(command);
    }

    /**
     * Queued with the add-to-end-single strategy, so repeated calls leave one entry and the change
     * is reapplied to every newly attached view.
     */
    public class ChangeLearnMoreToContinueCommand extends ViewCommand<OnboardingView> {

        ChangeLearnMoreToContinueCommand() {
            super("changeLearnMoreToContinue", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.changeLearnMoreToContinue();
        }
    }

    @Override
    public void changeLearnMoreToContinue() {
        ChangeLearnMoreToContinueCommand command = new ChangeLearnMoreToContinueCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.changeLearnMoreToContinue();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Kept in the queue by the add-to-end-single strategy, so each newly attached view runs its
     * setup again during restoration; calling it again moves it to the end of the queue, which
     * changes the order of replay.
     */
    public class InitViewsCommand extends ViewCommand<OnboardingView> {

        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.initViews();
        }
    }

    @Override
    public void initViews() {
        InitViewsCommand command = new InitViewsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.initViews();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stores the list reference itself, so changes made to that list after the call are seen when
     * the command is replayed to a later view.
     */
    public class InitWelcomeSliderCommand extends ViewCommand<OnboardingView> {
        public final List<Integer> slideNumbers;
        public final int selectedSlide;

        InitWelcomeSliderCommand(List<Integer> slideNumbers, int selectedSlide) {
            super("initWelcomeSlider", AddToEndSingleStrategy.class);
            this.slideNumbers = slideNumbers;
            this.selectedSlide = selectedSlide;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.initWelcomeSlider(slideNumbers, selectedSlide);
        }
    }

    @Override
    public void initWelcomeSlider(List<Integer> slideNumbers, int selectedSlide) {
        InitWelcomeSliderCommand command = new InitWelcomeSliderCommand(slideNumbers, selectedSlide);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.initWelcomeSlider(slideNumbers, selectedSlide);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Finishing commands are one-execution, so once the finish has reached a view it is not sent
     * again to a recreated one.
     */
    public class FinishWithCancelCommand extends ViewCommand<OnboardingView> {

        FinishWithCancelCommand() {
            super("finishWithCancel", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.finishWithCancel();
        }
    }

    @Override
    public void finishWithCancel() {
        FinishWithCancelCommand command = new FinishWithCancelCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.finishWithCancel();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Same one-execution pattern as finishWithCancel, for the path that finishes without starting
     * onboarding.
     */
    public class FinishNotInitiatedCommand extends ViewCommand<OnboardingView> {

        FinishNotInitiatedCommand() {
            super("finishNotInitiated", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.finishNotInitiated();
        }
    }

    @Override
    public void finishNotInitiated() {
        FinishNotInitiatedCommand command = new FinishNotInitiatedCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.finishNotInitiated();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Starts Google authentication on the view once; if no view is attached, the command waits in
     * the queue until one attaches.
     */
    public class AuthenticateWithGoogleCommand extends ViewCommand<OnboardingView> {

        AuthenticateWithGoogleCommand() {
            super("authenticateWithGoogle", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.authenticateWithGoogle();
        }
    }

    @Override
    public void authenticateWithGoogle() {
        AuthenticateWithGoogleCommand command = new AuthenticateWithGoogleCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.authenticateWithGoogle();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Same one-execution pattern as the Google command, for Apple authentication.
     */
    public class AuthenticateWithAppleCommand extends ViewCommand<OnboardingView> {

        AuthenticateWithAppleCommand() {
            super("authenticateWithApple", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.authenticateWithApple();
        }
    }

    @Override
    public void authenticateWithApple() {
        AuthenticateWithAppleCommand command = new AuthenticateWithAppleCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.authenticateWithApple();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Holds the Intent handed in by the presenter and passes that same object to the view when
     * applied or replayed.
     */
    public class StartGoogleSignOnProcessCommand extends ViewCommand<OnboardingView> {
        public final Intent intent;

        StartGoogleSignOnProcessCommand(Intent intent) {
            super("startGoogleSignOnProcess", OneExecutionStateStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.startGoogleSignOnProcess(intent);
        }
    }

    @Override
    public void startGoogleSignOnProcess(Intent intent) {
        StartGoogleSignOnProcessCommand command = new StartGoogleSignOnProcessCommand(intent);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.startGoogleSignOnProcess(intent);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Google client sign-out is one-execution, so it runs once per call, either on the views
     * attached now or on the next one to attach.
     */
    public class PerformGoogleClientSignOutCommand extends ViewCommand<OnboardingView> {

        PerformGoogleClientSignOutCommand() {
            super("performGoogleClientSignOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.performGoogleClientSignOut();
        }
    }

    @Override
    public void performGoogleClientSignOut() {
        PerformGoogleClientSignOutCommand command = new PerformGoogleClientSignOutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.performGoogleClientSignOut();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Same one-execution pattern for Firebase sign-out; queued sign-out commands are replayed in
     * the order they were called.
     */
    public class PerformFirebaseAuthManagerSignOutCommand extends ViewCommand<OnboardingView> {

        PerformFirebaseAuthManagerSignOutCommand() {
            super("performFirebaseAuthManagerSignOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.performFirebaseAuthManagerSignOut();
        }
    }

    @Override
    public void performFirebaseAuthManagerSignOut() {
        PerformFirebaseAuthManagerSignOutCommand command = new PerformFirebaseAuthManagerSignOutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.performFirebaseAuthManagerSignOut();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Carries the result Intent used to finish the screen; one-execution, so the finish is
     * delivered once.
     */
    public class FinishByRequestCommand extends ViewCommand<OnboardingView> {

        public final Intent intent;

        FinishByRequestCommand(Intent intent) {
            super("finishByRequest", OneExecutionStateStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.finishByRequest(intent);
        }
    }

    @Override
    public void finishByRequest(Intent intent) {
        FinishByRequestCommand command = new FinishByRequestCommand(intent);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.finishByRequest(intent);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Add-to-end-single, so only the last skip-button visibility value stays queued and is
     * reapplied when a view attaches.
     */
    public class UpdateSkipButtonVisibilityCommand extends ViewCommand<OnboardingView> {

        public final boolean visible;

        UpdateSkipButtonVisibilityCommand(boolean visible) {
            super("updateSkipButtonVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.updateSkipButtonVisibility(visible);
        }
    }

    @Override
    public void updateSkipButtonVisibility(boolean visible) {
        UpdateSkipButtonVisibilityCommand command = new UpdateSkipButtonVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.updateSkipButtonVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Progress dialog visibility is also add-to-end-single: true followed by false leaves only
     * false queued, so a reattached view does not reopen the dialog.
     */
    public class UpdateProgressDialogVisibilityCommand extends ViewCommand<OnboardingView> {

        public final boolean visible;

        UpdateProgressDialogVisibilityCommand(boolean visible) {
            super("updateProgressDialogVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.updateProgressDialogVisibility(visible);
        }
    }

    @Override
    public void updateProgressDialogVisibility(boolean visible) {
        UpdateProgressDialogVisibilityCommand command = new UpdateProgressDialogVisibilityCommand(visible);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.updateProgressDialogVisibility(visible);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Unlike the add-to-end-single slider setup, this command is dropped after it is applied, so a
     * newly attached view is not sent the last description index.
     */
    public class ChangeSlideDescriptionCommand extends ViewCommand<OnboardingView> {

        public final int slideIndex;

        ChangeSlideDescriptionCommand(int slideIndex) {
            super("changeSlideDescription", OneExecutionStateStrategy.class);
            this.slideIndex = slideIndex;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.changeSlideDescription(slideIndex);
        }
    }

    @Override
    public void changeSlideDescription(int slideIndex) {
        ChangeSlideDescriptionCommand command = new ChangeSlideDescriptionCommand(slideIndex);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.changeSlideDescription(slideIndex);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Slide selection is one-execution; an applied selection is not replayed, so a recreated view
     * is restored only from the queued initWelcomeSlider command and its selectedSlide.
     */
    public class SelectSlideCommand extends ViewCommand<OnboardingView> {
        public final int slideIndex;

        SelectSlideCommand(int slideIndex) {
            super("selectSlide", OneExecutionStateStrategy.class);
            this.slideIndex = slideIndex;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.selectSlide(slideIndex);
        }
    }

    @Override
    public void selectSlide(int slideIndex) {
        SelectSlideCommand command = new SelectSlideCommand(slideIndex);
        // With no view attached, each call stays queued: for example, indices 1, 2 and 3 are all
        // replayed in that order to the next view, whereas an add-to-end-single command would keep
        // only the last.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.selectSlide(slideIndex);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Animation requests are one-execution too, so an animation already delivered is not played
     * again when a view reattaches.
     */
    public class PlaySlideAnimationCommand extends ViewCommand<OnboardingView> {
        public final int slideIndex;

        PlaySlideAnimationCommand(int slideIndex) {
            super("playSlideAnimation", OneExecutionStateStrategy.class);
            this.slideIndex = slideIndex;
        }

        @Override
        public void apply(OnboardingView mvpView) {
            mvpView.playSlideAnimation(slideIndex);
        }
    }

    @Override
    public void playSlideAnimation(int slideIndex) {
        PlaySlideAnimationCommand command = new PlaySlideAnimationCommand(slideIndex);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OnboardingView view : views) {
            view.playSlideAnimation(slideIndex);
        }

        // afterApply removes this one-execution command once it has reached the attached views.
        viewCommands.afterApply(command);
    }
}
