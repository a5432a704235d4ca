/*
 * Shows a single identity's username on the shared plain-screen layout under the identity title.
 * setIdentity must run before the view is created, because onViewCreated reads the identity with
 * requireArguments, which throws when no arguments were set.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.PlainScreenKt;

/**
 * One identity of the keychain: its username.
 */
public class IdentityEditFragment extends Fragment implements TitleProvider {
    private static final String ARG_IDENTITY = "identity";

    public IdentityEditFragment() {
        super(R.layout.main_plain_screen);
    }

    public void setIdentity(long dbId, Identity identity) {
        Bundle args = new Bundle();
        // The identity is serialized into the arguments so it survives recreation of the fragment.
        // Each call replaces any earlier arguments.
        args.putSerializable(ARG_IDENTITY, identity);
        setArguments(args);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Identity identity = (Identity) requireArguments().getSerializable(ARG_IDENTITY);
        PlainScreenKt.bindPlainScreen(view, getTitleResId(), identity.getUsername());
    }

    @Override
    public int getTitleResId() {
        return R.string.identity_title;
    }
}
