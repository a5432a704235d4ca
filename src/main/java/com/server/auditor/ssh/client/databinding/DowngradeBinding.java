/*
 * Inflates or wraps the downgrade layout and exposes its single downgrade button. inflate creates
 * the view, attaches it only when asked, then hands it to bind. bind checks that the button exists
 * before building the binding.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the downgrade layout.
 */
public final class DowngradeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton downgradeButton;

  private DowngradeBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton downgradeButton) {
    this.rootView = rootView;
    this.downgradeButton = downgradeButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DowngradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent for its layout parameters but not attached here, so
    // adding it is left to the following step.
    View root = inflater.inflate(R.layout.downgrade, parent, false);
    // This is the only place parent is used directly. A caller that passes true must supply a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DowngradeBinding bind(@NonNull View rootView) {
    // If the button is missing, the error names its resource, such as package:id/downgrade_button,
    // instead of the raw number.
    int id = R.id.downgrade_button;
    MaterialButton downgradeButton = rootView.findViewById(id);
    if (downgradeButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast needs the root to be a FrameLayout, and otherwise throws ClassCastException.
    return new DowngradeBinding((FrameLayout) rootView, downgradeButton);
  }
}
