package com.server.auditor.ssh.client.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/**
 * View binding for layout action_bar (a screen's own title bar with a back button), bound where
 * a screen includes it.
 */
public final class ActionBarBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View backButton;

    @NonNull
    public final TextView title;

    private ActionBarBinding(@NonNull View rootView, @NonNull View backButton, @NonNull TextView title) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.title = title;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActionBarBinding bind(@NonNull View rootView) {
        return new ActionBarBinding(rootView, Bindings.require(rootView, R.id.back_button),
                Bindings.require(rootView, R.id.title));
    }
}
