/*
 * Two static actions on a key model. exportViaEmail opens a mail chooser with the label as subject
 * and the public key as body. exportToHost lists the remote hosts by alias in a dialog; picking
 * one copies a shell command that appends the public key to authorized_keys to the clipboard, then
 * shows a toast. Nothing is stored and no connection is opened.
 */
package com.server.auditor.ssh.client.keymanager.export;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.HostType;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a key's public key by e-mail, or to a host picked from the remote hosts.
 */
public final class KeyExportActions {
    private KeyExportActions() {
    }

    public static void exportViaEmail(Activity activity, SshKeyDBModel model) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getLabel());
        intent.putExtra(Intent.EXTRA_TEXT, model.getPublicKey());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.export_via_email)));
    }

    /**
     * Stands in for running the install in a terminal session of the picked host (the SSH engine
     * is not part of this build): the command that appends the public key to the host's
     * authorized_keys is put on the clipboard, named after the host.
     */
    public static void exportToHost(Activity activity, SshKeyDBModel model, int keyLocalId) {
        // Only remote hosts are offered. getHostType maps every type except local to remote,
        // including none, so serial hosts pass this filter too.
        List<Host> hosts = new ArrayList<>();
        for (Host host : AppServices.getInstance().getHostsDBAdapter().getItemsForBaseAdapter()) {
            if (host.getHostType() == HostType.remote) {
                hosts.add(host);
            }
        }
        // names and hosts share the same indices, so the dialog's which argument picks the
        // matching host.
        String[] names = new String[hosts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = hosts.get(i).getAlias();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.export_to_host)
                .setItems(names, (dialog, which) -> {
                    // mkdir -p lets the command run whether or not ~/.ssh already exists. The key
                    // goes between single quotes, and >> appends it instead of overwriting the
                    // file.
                    String command = "mkdir -p ~/.ssh && echo '" + model.getPublicKey()
                            + "' >> ~/.ssh/authorized_keys";
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The host alias is used only as the clip's label; the clip text is the
                    // command.
                    clipboard.setPrimaryClip(ClipData.newPlainText(hosts.get(which).getAlias(), command));
                    Toast.makeText(activity, R.string.export_to_host_copied, Toast.LENGTH_LONG).show();
                })
                .show();
    }
}
