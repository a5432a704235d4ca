/*
 * Wraps a platform AlertDialog.Builder and fills in the title and message for two cases: a sign-in
 * blocked for a time, and a delete that affects hosts. Each method returns the same builder, so
 * the caller chains the buttons and show onto it.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.TimeFormatKt;

import java.util.List;

/**
 * Fills a platform AlertDialog.Builder with the app's common messages; the caller adds the buttons.
 */
public class AlertDialogBuilder {

    private final AlertDialog.Builder builder;

    public AlertDialogBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    /**
     * Too many sign-in attempts: wait the given seconds (mm:ss), or later when unknown (null).
     */
    public AlertDialog.Builder setBlockedMessage(Integer remainingSeconds) {
        Context context = builder.getContext();
        // A known wait goes through formatAsMmSs, so 75 seconds becomes 01:15 in the message. Null
        // picks the message that gives no time.
        String message = remainingSeconds == null
                ? context.getString(R.string.shared_blocked_message)
                : context.getString(R.string.shared_blocked_message_mm_ss,
                TimeFormatKt.formatAsMmSs(remainingSeconds));
        return builder.setTitle(R.string.shared_blocked_title).setMessage(message);
    }

    /**
     * Deleting the item named label also affects these hosts: the dialog lists them.
     */
    public AlertDialog.Builder prepareDeleteDialog(String label, List<Connection> connections) {
        StringBuilder hosts = new StringBuilder();
        for (Connection connection : connections) {
            // A newline goes before every name but the first, so the names form one list. An empty
            // list leaves the text empty.
            if (hosts.length() > 0) hosts.append('\n');
            String alias = connection.getAlias();
            // An unaliased Host shows its host name, and every other connection shows its alias.
            // For example, aliases web and empty, the second on a Host with host srv1, give web
            // and srv1 on two lines.
            hosts.append(TextUtils.isEmpty(alias) && connection instanceof Host ? ((Host) connection).getHost() : alias);
        }
        Context context = builder.getContext();
        return builder.setTitle(context.getString(R.string.shared_delete_title, label))
                .setMessage(context.getString(R.string.shared_delete_used_by_hosts, hosts.toString()));
    }
}
