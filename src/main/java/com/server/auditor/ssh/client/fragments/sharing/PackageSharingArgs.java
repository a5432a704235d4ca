/*
 * Carries the package ids to the sharing screen inside a Bundle. Build it with Builder and put
 * toBundle into the starting Intent's extras; fromBundle then reads the ids back under the same
 * key.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import android.os.Bundle;

/**
 * Arguments of the package sharing screen: the local ids of the packages to share.
 */
public class PackageSharingArgs {

    private static final String PACKAGE_IDS = "packageIds";

    public final long[] packageIds;

    private PackageSharingArgs(long[] packageIds) {
        // The array is kept as given, without a copy.
        this.packageIds = packageIds;
    }

    public static PackageSharingArgs fromBundle(Bundle bundle) {
        // If the key is absent, getLongArray gives null, and so does packageIds.
        return new PackageSharingArgs(bundle.getLongArray(PACKAGE_IDS));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLongArray(PACKAGE_IDS, packageIds);
        return bundle;
    }

    public static class Builder {

        private final long[] packageIds;

        public Builder(long[] packageIds) {
            this.packageIds = packageIds;
        }

        public PackageSharingArgs build() {
            return new PackageSharingArgs(packageIds);
        }
    }
}
