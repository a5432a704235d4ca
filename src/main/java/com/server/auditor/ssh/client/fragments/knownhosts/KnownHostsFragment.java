package com.server.auditor.ssh.client.fragments.knownhosts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.TitleProvider;

/**
 * The known-hosts section.
 */
public class KnownHostsFragment extends Fragment implements TitleProvider {
    private KnownHostsItemHandler itemHandler;

    public KnownHostsFragment() {
        super(R.layout.main_plain_screen);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.plain_screen_title)).setText(getTitleResId());
    }

    @Override
    public int getTitleResId() {
        return R.string.known_hosts_title;
    }

    public void setItemHandler(KnownHostsItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    /**
     * No list is kept yet, so there is nothing to reload.
     */
    public void reload() {
    }
}
