package com.server.auditor.ssh.client.sort;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostAliasComparator implements Comparator<Host> {

    @Override
    public int compare(Host l, Host r) {
        String titleOf1 = l.getAlias();
        String titleOf2 = r.getAlias();
        // A null or empty alias falls back to the host field, so unnamed hosts sort by it,
        // ignoring case.
        if (TextUtils.isEmpty(titleOf1))
            titleOf1 = l.getHost();
        if (TextUtils.isEmpty(titleOf2))
            titleOf2 = r.getHost();

        return titleOf1.compareToIgnoreCase(titleOf2);
    }

}
