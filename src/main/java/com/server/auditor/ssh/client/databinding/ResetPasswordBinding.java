/*
 * Inflates the reset_password layout on its own and holds its email field, for code that builds
 * the dialog around the returned root.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;

/** View binding for layout reset_password: the email field of the reset-password dialog. */
public final class ResetPasswordBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final MaterialEditText editTextEmail;

    private ResetPasswordBinding(@NonNull View rootView, @NonNull MaterialEditText editTextEmail) {
        this.rootView = rootView;
        this.editTextEmail = editTextEmail;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's own layout attributes are not turned into layout
        // params; whatever hosts the view sets them.
        View root = inflater.inflate(R.layout.reset_password, null, false);
        return new ResetPasswordBinding(root, Bindings.require(root, R.id.editTextEmail));
    }
}
