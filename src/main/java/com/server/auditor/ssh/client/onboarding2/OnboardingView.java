/*
 * Declares the screen operations a presenter drives during onboarding: setting up and moving the
 * welcome slider, Apple and Google sign-in and sign-out, opening sign-up, SSO or login screens,
 * showing messages and progress, and finishing with a result. Each method's Moxy strategy
 * annotation decides how the generated view state keeps the call for views that attach later.
 */
package com.server.auditor.ssh.client.onboarding2;

import android.content.Intent;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface OnboardingView extends MvpView {

    /**
     * AddToEndSingle keeps only the newest call of a method in the replay queue, so a view that
     * attaches later is restored to the latest state once.
     */
    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void initWelcomeSlider(List<Integer> slideNumbers, int selectedSlide);

    /**
     * OneExecution calls are replayed to a view at most once and then dropped from the queue, so
     * navigation and finish actions are not repeated when a view is recreated.
     */
    @OneExecution
    void finishWithCancel();

    @OneExecution
    void selectSlide(final int slideIndex);

    @OneExecution
    void playSlideAnimation(final int slideIndex);

    @AddToEndSingle
    void changeLearnMoreToContinue();

    @OneExecution
    void showSSOSignUpScreen(final String firebaseToken, final String email, final int sourceType);

    @OneExecution
    void performFirebaseAuthManagerSignOut();

    @OneExecution
    void authenticateWithApple();

    @OneExecution
    void authenticateWithGoogle();

    @OneExecution
    void performGoogleClientSignOut();

    @OneExecution
    void startGoogleSignOnProcess(final Intent intent);

    @OneExecution
    void finishNotInitiated();

    /**
     * A visibility flag is state rather than an event, so only its last value needs to survive for
     * a view that attaches later.
     */
    @AddToEndSingle
    void updateLearnMoreButtonVisibility(boolean visible);

    @OneExecution
    void showSignUpScreen();

    @OneExecution
    void showSSOSignInScreen(final String firebaseToken, final int sourceType, final boolean isSsoTeam);

    @OneExecution
    void showLoginScreen();

    @OneExecution
    void showInfoSnackBar(String message);

    @AddToEndSingle
    void updateSkipButtonVisibility(boolean visible);

    @AddToEndSingle
    void updateProgressDialogVisibility(boolean visible);

    @OneExecution
    void finishByRequest(final Intent intent);

    @OneExecution
    void changeSlideDescription(final int slidePosition);
}
