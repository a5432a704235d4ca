/*
 * Inflates the login layout and holds direct references to its fields and buttons, so screen code
 * reaches them without its own lookups. inflate creates the view tree and optionally adds it to a
 * parent. The private constructor then resolves every view by id through Bindings.require. The
 * toolbar and the SSO button block are wrapped in their own nested bindings, and getRoot returns
 * the inflated root for the caller to show.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;

/** View binding for layout login. */
public final class LoginBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ActionBarBinding toolbarLayout;

    @NonNull
    public final MaterialEditText editTextLogin;

    @NonNull
    public final TextInputLayout passwordInputLayout;

    @NonNull
    public final MaterialEditText editTextPassword;

    @NonNull
    public final View buttonForgotPassword;

    @NonNull
    public final MaterialButton buttonContinue;

    @NonNull
    public final View ssoButtonsSection;

    @NonNull
    public final LoginSsoButtonsBinding ssoButtons;

    @NonNull
    public final View buttonEnterpriseSso;

    private LoginBinding(@NonNull View root) {
        rootView = root;
        // The toolbar include is found first and then handed to ActionBarBinding.bind, which
        // resolves that layout's own children, as LoginSsoButtonsBinding.bind does for sso_buttons
        // below.
        toolbarLayout = ActionBarBinding.bind(Bindings.require(root, R.id.toolbar_layout));
        editTextLogin = Bindings.require(root, R.id.editTextLogin);
        passwordInputLayout = Bindings.require(root, R.id.password_input_layout);
        editTextPassword = Bindings.require(root, R.id.editTextPassword);
        buttonForgotPassword = Bindings.require(root, R.id.button_forgot_password);
        buttonContinue = Bindings.require(root, R.id.button_continue);
        ssoButtonsSection = Bindings.require(root, R.id.sso_buttons_section);
        ssoButtons = LoginSsoButtonsBinding.bind(Bindings.require(root, R.id.sso_buttons));
        buttonEnterpriseSso = Bindings.require(root, R.id.button_enterprise_sso);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                       boolean attachToParent) {
        // Inflating with attach false still lets the parent supply layout params to the root.
        // Attaching is done separately below, so passing true needs a non-null parent.
        View root = inflater.inflate(R.layout.login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LoginBinding(root);
    }
}
