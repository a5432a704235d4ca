/*
 * Wraps an already-inflated login_sso_buttons view, as LoginBinding does for its sso_buttons
 * include, and exposes its two buttons.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;

/** View binding for layout login_sso_buttons: sign in with Google, or create an account. */
public final class LoginSsoButtonsBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View buttonSso;

    @NonNull
    public final View buttonRegister;

    private LoginSsoButtonsBinding(@NonNull View rootView, @NonNull View buttonSso, @NonNull View buttonRegister) {
        this.rootView = rootView;
        this.buttonSso = buttonSso;
        this.buttonRegister = buttonRegister;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginSsoButtonsBinding bind(@NonNull View rootView) {
        // The root is stored as given, without a cast, so any View type works. The two lookups run
        // in argument order, the SSO button before the register button.
        return new LoginSsoButtonsBinding(rootView, Bindings.require(rootView, R.id.button_sso),
                Bindings.require(rootView, R.id.button_register));
    }
}
