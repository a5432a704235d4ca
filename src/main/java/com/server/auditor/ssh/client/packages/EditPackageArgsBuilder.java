/*
 * The builder and the args round-trip the package id through a bundle under PACKAGE_ID, and -1
 * marks no package throughout.
 */
package com.server.auditor.ssh.client.packages;

import android.os.Bundle;

/**
 * Arguments of the package editor: the local id of the package to edit (none for a new one).
 */
public class EditPackageArgsBuilder {

    public static final String PACKAGE_ID = "packageId";

    private long packageId = -1;

    public EditPackageArgsBuilder setPackageId(long packageId) {
        this.packageId = packageId;
        return this;
    }

    public EditPackageArgs build() {
        return new EditPackageArgs(packageId);
    }

    public static class EditPackageArgs {

        public final long packageId;

        EditPackageArgs(long packageId) {
            this.packageId = packageId;
        }

        public static EditPackageArgs fromBundle(Bundle bundle) {
            // A null bundle and a missing key both give -1, so an editor opened without extras
            // edits a new package.
            return new EditPackageArgs(bundle == null ? -1 : bundle.getLong(PACKAGE_ID, -1));
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            // -1 is written too, so the reading side sees the same value either way.
            bundle.putLong(PACKAGE_ID, packageId);
            return bundle;
        }
    }
}
