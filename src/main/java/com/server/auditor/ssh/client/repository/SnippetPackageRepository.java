/*
 * Reads snippet packages and per-package snippet counts from the local database adapters. The API
 * adapter is stored alongside them. Each method takes a continuation but returns its value
 * immediately without suspending.
 */
package com.server.auditor.ssh.client.repository;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetPackageApiAdapter;

import java.util.List;

public final class SnippetPackageRepository {
    private final SnippetPackageApiAdapter packageApiAdapter;
    private final SnippetPackageDBAdapter packageDbAdapter;
    private final SnippetDBAdapter snippetDbAdapter;

    public SnippetPackageRepository(SnippetPackageDBAdapter packageDBAdapter, SnippetPackageApiAdapter packageApiAdapter, SnippetDBAdapter snippetDBAdapter) {
        // A null adapter fails here, at construction, rather than on first use.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packageDBAdapter, "packageDBAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packageApiAdapter, "packageApiAdapter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(snippetDBAdapter, "snippetDBAdapter");
        packageDbAdapter = packageDBAdapter;
        this.packageApiAdapter = packageApiAdapter;
        snippetDbAdapter = snippetDBAdapter;
    }

    /**
     * Returns the adapter's lookup by local id as is, with no extra handling for a missing id.
     */
    public final Object getPackageById(long packageId, kotlin.coroutines.Continuation<? super SnippetPackageDBModel> continuation) {
        return packageDbAdapter.getItemByLocalId(packageId);
    }

    public final Object getPackages(kotlin.coroutines.Continuation<? super List<SnippetPackageDBModel>> continuation) {
        // Only packages not marked as deleted are returned.
        List<SnippetPackageDBModel> itemListWhichNotDeleted = packageDbAdapter.getItemListWhichNotDeleted();
        // A null list from the adapter throws here, so callers always get a non-null list.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(itemListWhichNotDeleted, "packageDBAdapter.itemListWhichNotDeleted");
        return itemListWhichNotDeleted;
    }

    public final Object getSnippetCount(long packageId, kotlin.coroutines.Continuation<? super Integer> continuation) {
        // Counts by loading every snippet model for the package and taking the list size. For
        // example, a package with 3 snippets gives a boxed 3.
        return kotlin.coroutines.jvm.internal.Boxing.boxInt(snippetDbAdapter.getSnippetModelsByPackageId(packageId).size());
    }
}
