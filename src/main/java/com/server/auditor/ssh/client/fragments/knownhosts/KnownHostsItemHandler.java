/*
 * Reads every row of the known-host table, sorted by host, into a list and serves it as list rows.
 * Each bound row sends a tap, connect or delete for its host to the Listener. A delete removes the
 * database rows but does not touch the in-memory list. The listener's onReload must lead back to
 * reload for the row to disappear.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * The known-hosts list's adapter: a row per stored known host. It hands the rows' actions to the
 * screen that shows it: a tap opens the host, connect asks for a connection to it, delete removes
 * it and asks for a reload.
 */
public class KnownHostsItemHandler extends BaseAdapter {

    public interface Listener {
        void onReload();

        void onKnownHostClick(KnownHost knownHost);

        void onConnect(Connection connection);
    }

    private final Listener listener;
    /**
     * This list is filled only by reload and holds hosts in ascending host order.
     */
    private final List<KnownHost> knownHosts = new ArrayList<>();

    public KnownHostsItemHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Re-reads the known hosts the app stores.
     */
    public void reload() {
        knownHosts.clear();
        // Column indexes 0 and 1 follow the projection order of host and public_key.
        // Try-with-resources closes the cursor even when reading throws.
        try (Cursor cursor = database().getReadableDatabase().query(DbOpenHelper.KNOWN_HOST,
                new String[]{"host", "public_key"}, null, null, null, null, "host")) {
            while (cursor.moveToNext()) {
                knownHosts.add(new KnownHost(cursor.getString(0), cursor.getString(1)));
            }
        }
        // This tells the ListView that the count and rows changed, so it asks for them again.
        notifyDataSetChanged();
    }

    private void delete(KnownHost knownHost) {
        // Deletes every row with this host name, not just the row tapped.
        database().getWritableDatabase().delete(DbOpenHelper.KNOWN_HOST, "host=?", new String[]{knownHost.getHost()});
        listener.onReload();
    }

    private static DbOpenHelper database() {
        return AppServices.getInstance().getDbOpenHelper();
    }

    @Override
    public int getCount() {
        return knownHosts.size();
    }

    @Override
    public KnownHost getItem(int position) {
        return knownHosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when there is none.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.known_host_item, parent, false);
        KnownHost knownHost = getItem(position);
        ((TextView) row.findViewById(R.id.title_text)).setText(knownHost.getHost());
        ((TextView) row.findViewById(R.id.subtitle_text)).setText(knownHost.getPublicKey());
        // Listeners are set again on every bind, so a recycled row always acts on the host it
        // currently shows.
        row.setOnClickListener(v -> listener.onKnownHostClick(knownHost));
        // Builds a Host from the host name alone: the name is passed twice, the connection type is
        // ssh and the id is 0, with null and false for the remaining values.
        row.findViewById(R.id.known_host_connect).setOnClickListener(v -> listener.onConnect(new Host(0,
                knownHost.getHost(), knownHost.getHost(), ConnectionType.ssh, null, null, false, null, null)));
        row.findViewById(R.id.known_host_delete).setOnClickListener(v -> delete(knownHost));
        return row;
    }
}
