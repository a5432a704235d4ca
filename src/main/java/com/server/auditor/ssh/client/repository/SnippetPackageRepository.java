package com.server.auditor.ssh.client.repository;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetPackageApiAdapter;

import java.util.List;

/**
 * Read-side access to snippet packages. None of these methods suspends: each returns its value
 * directly on the caller's thread.
 */
public final class SnippetPackageRepository {
    private final SnippetPackageApiAdapter packageApiAdapter;
    private final SnippetPackageDBAdapter packageDbAdapter;
    private final SnippetDBAdapter snippetDbAdapter;

    public SnippetPackageRepository(SnippetPackageDBAdapter packageDBAdapter, SnippetPackageApiAdapter packageApiAdapter, SnippetDBAdapter snippetDBAdapter) {
        z.n0.d.r_2.e(packageDBAdapter, "packageDBAdapter");
        z.n0.d.r_2.e(packageApiAdapter, "packageApiAdapter");
        z.n0.d.r_2.e(snippetDBAdapter, "snippetDBAdapter");
        packageDbAdapter = packageDBAdapter;
        this.packageApiAdapter = packageApiAdapter;
        snippetDbAdapter = snippetDBAdapter;
    }

    /**
     * Returns whatever the database adapter holds for this local id.
     */
    public final Object getPackageById(long packageId, z.k0.d<? super SnippetPackageDBModel> continuation) {
        return packageDbAdapter.getItemByLocalId(packageId);
    }

    public final Object getPackages(z.k0.d<? super List<SnippetPackageDBModel>> continuation) {
        List<SnippetPackageDBModel> itemListWhichNotDeleted = packageDbAdapter.getItemListWhichNotDeleted();
        z.n0.d.r_2.d(itemListWhichNotDeleted, "packageDBAdapter.itemListWhichNotDeleted");
        return itemListWhichNotDeleted;
    }

    /**
     * Loads every snippet model of the package just to count them. A package with no snippets
     * gives 0.
     */
    public final Object getSnippetCount(long packageId, z.k0.d<? super Integer> continuation) {
        return z.k0.j.a.b.b(snippetDbAdapter.getSnippetModelsByPackageId(packageId).size());
    }
}
