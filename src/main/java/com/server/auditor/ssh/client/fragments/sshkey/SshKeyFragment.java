package com.server.auditor.ssh.client.fragments.sshkey;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;

/**
 * One key of the keychain: its label and its stored public key.
 */
public class SshKeyFragment extends Fragment {
    private static final String ARG_KEY_ID = "key_id";
    private static final String ARG_KEY_LABEL = "key_label";

    public SshKeyFragment() {
        super(R.layout.main_plain_screen);
    }

    public void setKeyInfo(SshKeyInfo keyInfo) {
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_ID, keyInfo.getId());
        args.putString(ARG_KEY_LABEL, keyInfo.getLabel());
        setArguments(args);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        SshKeyDBModel key = AppServices.getInstance().getSshKeyDBAdapter().getItemByLocalId(args.getInt(ARG_KEY_ID));
        ((TextView) view.findViewById(R.id.plain_screen_title)).setText(args.getString(ARG_KEY_LABEL));
        // A key deleted meanwhile shows its label only.
        ((TextView) view.findViewById(R.id.plain_screen_text)).setText(key != null ? key.getPublicKey() : null);
    }
}
