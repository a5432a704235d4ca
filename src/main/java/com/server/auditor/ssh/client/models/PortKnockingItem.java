/*
 * Reuses SnippetItem so a port knocking can be listed among snippets. Its script is the port
 * script, closeAfterRun is always false, and packageId stays null.
 */
package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * A port knocking: a titled script of ports to knock, listed among the snippets.
 */
public class PortKnockingItem extends SnippetItem {

    public PortKnockingItem(PortKnockingDBModel model) {
        super(model.getIdInDatabase(), model.getTitle(), model.getScript(), false);
        setShared(model.isShared());
    }
}
