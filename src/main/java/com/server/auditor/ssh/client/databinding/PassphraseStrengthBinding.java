/*
 * Binds an already-inflated passphrase_strength view tree and checks that each expected child
 * exists before any binding object is built. bind looks the views up one at a time inside a
 * labelled block, and the first missing one breaks out. The code after the block turns the last
 * tried id into its resource name for the error. The resulting object only exposes the views;
 * filling the meter, warning and suggestions is left to its users.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.PasswordStrengthMeter;

/**
 * Holds the views of the passphrase_strength layout: the strength meter, its warning and two
 * suggestions, and the breach check (button, progress, "how do we know" link).
 */
public final class PassphraseStrengthBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View checkPasswordHibpEvents;

  @NonNull
  public final View hibpCheckingProgress;

  @NonNull
  public final View hibpInfo;

  @NonNull
  public final TextView passwordStrengthSuggestion1;

  @NonNull
  public final TextView passwordStrengthSuggestion2;

  @NonNull
  public final PasswordStrengthMeter passwordStrengthView;

  @NonNull
  public final TextView passwordStrengthWarning;

  private PassphraseStrengthBinding(@NonNull LinearLayout rootView,
      @NonNull View checkPasswordHibpEvents, @NonNull View hibpCheckingProgress,
      @NonNull View hibpInfo, @NonNull TextView passwordStrengthSuggestion1,
      @NonNull TextView passwordStrengthSuggestion2,
      @NonNull PasswordStrengthMeter passwordStrengthView,
      @NonNull TextView passwordStrengthWarning) {
    this.rootView = rootView;
    this.checkPasswordHibpEvents = checkPasswordHibpEvents;
    this.hibpCheckingProgress = hibpCheckingProgress;
    this.hibpInfo = hibpInfo;
    this.passwordStrengthSuggestion1 = passwordStrengthSuggestion1;
    this.passwordStrengthSuggestion2 = passwordStrengthSuggestion2;
    this.passwordStrengthView = passwordStrengthView;
    this.passwordStrengthWarning = passwordStrengthWarning;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PassphraseStrengthBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names exactly the view
    // that was missing.
    int id;
    // Every successful path returns inside the block, so the code after it is reached only through
    // a break.
    missingId: {
      id = R.id.check_password_hibp_events;
      View checkPasswordHibpEvents = rootView.findViewById(id);
      if (checkPasswordHibpEvents == null) {
        break missingId;
      }

      id = R.id.hibp_checking_progress;
      View hibpCheckingProgress = rootView.findViewById(id);
      if (hibpCheckingProgress == null) {
        break missingId;
      }

      id = R.id.hibp_info;
      View hibpInfo = rootView.findViewById(id);
      // A break skips the remaining lookups. With hibp_info missing, the suggestions, the meter
      // and the warning are never searched, and the error names hibp_info.
      if (hibpInfo == null) {
        break missingId;
      }

      id = R.id.password_strength_suggestion1;
      TextView passwordStrengthSuggestion1 = rootView.findViewById(id);
      if (passwordStrengthSuggestion1 == null) {
        break missingId;
      }

      id = R.id.password_strength_suggestion2;
      TextView passwordStrengthSuggestion2 = rootView.findViewById(id);
      if (passwordStrengthSuggestion2 == null) {
        break missingId;
      }

      id = R.id.password_strength_view;
      PasswordStrengthMeter passwordStrengthView = rootView.findViewById(id);
      if (passwordStrengthView == null) {
        break missingId;
      }

      id = R.id.password_strength_warning;
      TextView passwordStrengthWarning = rootView.findViewById(id);
      if (passwordStrengthWarning == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root throws
      // ClassCastException here.
      return new PassphraseStrengthBinding((LinearLayout) rootView, checkPasswordHibpEvents,
          hibpCheckingProgress, hibpInfo, passwordStrengthSuggestion1, passwordStrengthSuggestion2,
          passwordStrengthView, passwordStrengthWarning);
    }
    // getResourceName gives the full package:type/entry form, so the message ends in id/hibp_info
    // for the case above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
