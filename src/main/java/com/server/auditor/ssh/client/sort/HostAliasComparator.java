/*
 * Orders hosts alphabetically by display title, ignoring case. The title is the alias when it is
 * non-empty, otherwise the host field, so a host with an empty alias and host "db1" sorts as
 * "db1".
 */
package com.server.auditor.ssh.client.sort;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostAliasComparator implements Comparator<Host> {

    @Override
    public int compare(Host l, Host r) {
        String leftTitle = l.getAlias();
        String rightTitle = r.getAlias();
        if (TextUtils.isEmpty(leftTitle))
            leftTitle = l.getHost();
        if (TextUtils.isEmpty(rightTitle))
            rightTitle = r.getHost();

        return leftTitle.compareToIgnoreCase(rightTitle);
    }

}
