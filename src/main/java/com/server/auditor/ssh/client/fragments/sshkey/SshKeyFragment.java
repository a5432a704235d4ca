/*
 * Shows one stored SSH key, found by the local id that setKeyInfo puts into its arguments. Each
 * resume looks the key up again by that id and fills the plain screen's title and text with its
 * label and public key. The edit action looks the key up once more and opens the key editor with
 * the stored model, so changes made there show on return.
 */
package com.server.auditor.ssh.client.fragments.sshkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;

/**
 * One key of the keychain: its label and its stored public key, read again each time the screen
 * shows, and an edit action that opens the key's form (where its export actions are).
 */
public class SshKeyFragment extends Fragment {
    /**
     * The label is saved beside the id so the title still has text when the key is gone.
     */
    private static final String ARG_KEY_ID = "key_id";
    private static final String ARG_KEY_LABEL = "key_label";

    public SshKeyFragment() {
        super(R.layout.main_plain_screen);
    }

    /**
     * Must run before the fragment's state is saved, since setArguments is refused after that;
     * onResume reads these values through requireArguments.
     */
    public void setKeyInfo(SshKeyInfo keyInfo) {
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_ID, keyInfo.getId());
        args.putString(ARG_KEY_LABEL, keyInfo.getLabel());
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu, and with it the edit action, is not created.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        SshKeyDBModel key = storedKey();
        // A key deleted meanwhile shows its label only.
        ((TextView) requireView().findViewById(R.id.plain_screen_title)).setText(key != null ? key.getLabel()
                : requireArguments().getString(ARG_KEY_LABEL));
        ((TextView) requireView().findViewById(R.id.plain_screen_text)).setText(key != null ? key.getPublicKey() : null);
    }

    private SshKeyDBModel storedKey() {
        // Returns null when no key has this local id, and both callers treat that as a deleted
        // key.
        return AppServices.getInstance().getSshKeyDBAdapter().getItemByLocalId(requireArguments().getInt(ARG_KEY_ID));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.ssh_key_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        SshKeyDBModel key = storedKey();
        // When the key is gone, the tap falls through to the default handling.
        if (item.getItemId() == R.id.edit_key && key != null) {
            startActivity(new Intent(requireContext(), SshKeyManagerChangeActivity.class)
                    .setAction("edit")
                    .putExtra("ssh_key_extra", key)
                    .putExtra("idOfKeyOfDataBase", (int) key.getIdInDatabase()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
