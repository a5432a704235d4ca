/*
 * Inflates the debug panel layout and keeps its checkboxes and buttons as public fields for the
 * caller to wire up. All lookups happen once in the constructor, searching the tree under the
 * inflated ScrollView. The only way in is inflate, which creates a detached view tree.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * Holds the views of the debug_panel layout.
 */
public final class DebugPanelBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull
    public final CheckBox wasSharedCheckbox;
    @NonNull
    public final CheckBox wasLoggedEnterpriseSsoCheckbox;
    @NonNull
    public final Button removeWasSharedFlagButton;
    @NonNull
    public final Button unshareEverythingButton;
    @NonNull
    public final Button rememberLastReviewDateButton;
    @NonNull
    public final Button resetLastReviewDateButton;
    @NonNull
    public final Button clearDebugStateButton;
    @NonNull
    public final Button resetAddToSnippetsPresentedButton;

    /**
     * Each field is found by ID anywhere under the root. Nothing here checks the results, so a
     * field holds whatever findViewById returns for its ID.
     */
    private DebugPanelBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        wasSharedCheckbox = rootView.findViewById(R.id.was_shared_checkbox);
        wasLoggedEnterpriseSsoCheckbox = rootView.findViewById(R.id.was_logged_enterprise_sso_checkbox);
        removeWasSharedFlagButton = rootView.findViewById(R.id.remove_was_shared_flag_button);
        unshareEverythingButton = rootView.findViewById(R.id.unshare_everything_button);
        rememberLastReviewDateButton = rootView.findViewById(R.id.remember_last_review_date_button);
        resetLastReviewDateButton = rootView.findViewById(R.id.reset_last_review_date_button);
        clearDebugStateButton = rootView.findViewById(R.id.clear_debug_state_button);
        resetAddToSnippetsPresentedButton = rootView.findViewById(R.id.reset_add_to_snippets_presented_button);
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DebugPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attach set to false, the view is not added anywhere, and the
        // root's layout_ attributes have no parent to apply to. The root must be a ScrollView for
        // the cast to succeed.
        return new DebugPanelBinding((ScrollView) inflater.inflate(R.layout.debug_panel, null, false));
    }
}
