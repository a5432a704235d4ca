/*
 * Makes a snippet package and its snippets agree on being shared, and queues each change for
 * upload through the API adapters. syncContainer loads the package's snippets from the database
 * and decides whether anything in the package is shared. If so, it marks the package shared and,
 * when asked, every snippet too. It always reports back through the callback.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

import java.util.List;

/**
 * Keeps a container and its contents shared alike: a package that holds a shared snippet becomes
 * shared, and with the option set, so do all its snippets. The changes are written for the sync.
 */
public class ContainerSyncHelper {

    /**
     * Always true in the code shown; callers get no other answer.
     */
    public boolean getSyncOptions() {
        return true;
    }

    public void syncContainer(SnippetPackageDBModel snippetPackage, ContainerSyncCallback callback,
                              boolean shareContents) {
        AppServices services = AppServices.getInstance();
        List<SnippetDBModel> snippets = services.getSnippetDBAdapter()
                .getSnippetModelsByPackageId(snippetPackage.getIdInDatabase());
        // The result is an OR of the package flag and every snippet flag. For example, a package
        // that isn't shared, holding one shared snippet and two that aren't, gives true. An empty
        // package keeps its own flag.
        boolean shared = snippetPackage.isShared();
        for (SnippetDBModel snippet : snippets) {
            shared |= snippet.isShared();
        }
        // The package is written only when its flag actually changes, so a package that is already
        // shared causes no upload.
        if (shared && !snippetPackage.isShared()) {
            snippetPackage.setShared(true);
            services.getSnippetPackageApiAdapter().putItem(snippetPackage);
        }
        // With shareContents false, only the package is changed. Snippets that are already shared
        // are skipped, so only the changed ones are put.
        if (shared && shareContents) {
            for (SnippetDBModel snippet : snippets) {
                if (!snippet.isShared()) {
                    snippet.setShared(true);
                    services.getSnippetApiAdapter().putItem(snippet);
                }
            }
        }
        // Runs whether or not anything changed, so callers can rely on one callback per call.
        callback.onContainerSynced();
    }
}
