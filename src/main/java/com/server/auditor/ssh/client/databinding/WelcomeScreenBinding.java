/*
 * Inflates the welcome_screen layout and gathers its carousel pager, slide text and the sign-up,
 * sign-in and paging buttons in one object. inflate casts the new root to LinearLayout and hands
 * it to the constructor. The constructor looks each child up directly with findViewById, whose
 * result for an absent id is null.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the welcome_screen layout.
 */
public final class WelcomeScreenBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout welcomeScreenLayout;

  @NonNull
  public final ViewPager2 welcomeCarouselPager;

  @NonNull
  public final TextView slideDescription;

  @NonNull
  public final View signUpOptions;

  @NonNull
  public final Button googleButton;

  @NonNull
  public final Button emailButton;

  @NonNull
  public final Button createAccountButton;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final View learnMoreSpacer;

  @NonNull
  public final Button learnMoreRegistration;

  private WelcomeScreenBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // The root is the welcome screen layout itself, so both fields hold the same object.
    this.welcomeScreenLayout = rootView;
    this.welcomeCarouselPager = rootView.findViewById(R.id.welcome_carousel_pager);
    this.slideDescription = rootView.findViewById(R.id.slide_description);
    this.signUpOptions = rootView.findViewById(R.id.sign_up_options);
    this.googleButton = rootView.findViewById(R.id.google_button);
    this.emailButton = rootView.findViewById(R.id.email_button);
    this.createAccountButton = rootView.findViewById(R.id.create_account_button);
    this.signInButton = rootView.findViewById(R.id.sign_in_button);
    this.nextButton = rootView.findViewById(R.id.next_button);
    this.skipButton = rootView.findViewById(R.id.skip_button);
    this.learnMoreSpacer = rootView.findViewById(R.id.learn_more_spacer);
    this.learnMoreRegistration = rootView.findViewById(R.id.learn_more_registration);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root gets no parent layout params. The cast needs the
    // layout's top element to be a LinearLayout, or it throws ClassCastException.
    return new WelcomeScreenBinding(
        (LinearLayout) inflater.inflate(R.layout.welcome_screen, null, false));
  }
}
