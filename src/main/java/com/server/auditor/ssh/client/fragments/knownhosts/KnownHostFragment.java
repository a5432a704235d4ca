/*
 * Shows a single known host on the shared plain-screen layout, with the host as the title and the
 * accepted public key as the text. Create it through newInstance, which serializes the KnownHost
 * into the arguments. The no-argument constructor lets the framework recreate the fragment and
 * restore those arguments. Without them, requireArguments throws in onViewCreated.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.KnownHost;

/**
 * One known host: its name and the key accepted for it.
 */
public class KnownHostFragment extends Fragment {
    private static final String ARG_KNOWN_HOST = "known_host";

    public KnownHostFragment() {
        super(R.layout.main_plain_screen);
    }

    public static KnownHostFragment newInstance(KnownHost knownHost) {
        KnownHostFragment fragment = new KnownHostFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KNOWN_HOST, knownHost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        KnownHost knownHost = (KnownHost) requireArguments().getSerializable(ARG_KNOWN_HOST);
        ((TextView) view.findViewById(R.id.plain_screen_title)).setText(knownHost.getHost());
        ((TextView) view.findViewById(R.id.plain_screen_text)).setText(knownHost.getPublicKey());
    }
}
