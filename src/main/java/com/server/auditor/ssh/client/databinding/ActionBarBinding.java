/*
 * Wraps an already inflated action bar view and pulls out its back button and title. bind looks up
 * each required child in turn and fails with a NullPointerException that names the first one it
 * cannot find.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the action_bar layout, which screens include as their top bar.
 */
public final class ActionBarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backButton;

  @NonNull
  public final TextView title;

  private ActionBarBinding(@NonNull ConstraintLayout rootView, @NonNull View backButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any missing view jump past the return to the error code, with id
    // still holding the ID that failed. If the back button is found but the title is not, id is
    // R.id.title and the message names the title.
    missingId: {
      id = R.id.back_button;
      View backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a root of any other type throws
      // ClassCastException.
      return new ActionBarBinding((ConstraintLayout) rootView, backButton, title);
    }
    // getResourceName turns the int ID into its package:type/entry name, so the message shows a
    // readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
