/*
 * Wraps an already-inflated sso_buttons view and exposes its two sign-in buttons as
 * MaterialButtons. bind checks each button in turn and throws NullPointerException naming the
 * first id missing. The root must be a LinearLayout for the cast to succeed.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the sso_buttons layout: the Google and Apple sign-in buttons.
 */
public final class SsoButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton appleSignInButton;

  @NonNull
  public final MaterialButton googleSignInButton;

  private SsoButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton appleSignInButton, @NonNull MaterialButton googleSignInButton) {
    this.rootView = rootView;
    this.appleSignInButton = appleSignInButton;
    this.googleSignInButton = googleSignInButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SsoButtonsBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block ends only by return or break. A break lands on the lines after the block
    // with id still set to the failed lookup, for example google_sign_in_button when the Apple
    // button was found but the Google one was not.
    missingId: {
      id = R.id.apple_sign_in_button;
      MaterialButton appleSignInButton = rootView.findViewById(id);
      if (appleSignInButton == null) {
        break missingId;
      }

      id = R.id.google_sign_in_button;
      MaterialButton googleSignInButton = rootView.findViewById(id);
      if (googleSignInButton == null) {
        break missingId;
      }

      return new SsoButtonsBinding((LinearLayout) rootView, appleSignInButton, googleSignInButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
