package com.server.auditor.ssh.client.fragments.keychain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.sshkeydelete.SshKeyDeleter;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;

/**
 * The keychain section: keys and identities.
 */
public class KeychainFragment extends Fragment implements TitleProvider {

    /**
     * Asks the keychain to reload its keys.
     */
    public static class RefreshKeysEvent {
    }

    public interface SshKeyClickListener {
        void onSshKeyClick(SshKeyInfo keyInfo);
    }

    private IdentityItemHandler identityItemHandler;
    private SshKeyClickListener sshKeyClickListener;
    private SshKeyDeleter sshKeyDeleter;

    public KeychainFragment() {
        super(R.layout.main_plain_screen);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.plain_screen_title)).setText(getTitleResId());
    }

    @Override
    public int getTitleResId() {
        return R.string.keychain_title;
    }

    public void setIdentityItemHandler(IdentityItemHandler identityItemHandler) {
        this.identityItemHandler = identityItemHandler;
    }

    public void setSshKeyClickListener(SshKeyClickListener sshKeyClickListener) {
        this.sshKeyClickListener = sshKeyClickListener;
    }

    public void setSshKeyDeleter(SshKeyDeleter sshKeyDeleter) {
        this.sshKeyDeleter = sshKeyDeleter;
    }
}
