/*
 * Runs one snippet on every target named in the launching intent and shows a line per run. Each
 * listed host id gets a freshly started terminal session. A listed session id is used only if the
 * session manager still holds it. Both paths go through run, which sends the script and appends
 * the session host's header to a shared log that fills the text view at the end.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

/**
 * Runs a snippet on the hosts (a new terminal session each) or the open sessions it is given, and
 * lists where it ran. With "close after run" (snippet_processing_add_extension) the sessions
 * opened for hosts are closed once the snippet has run.
 */
public class SnippetProcessingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snippet_processing_activity);
        SnippetItem snippet = (SnippetItem) getIntent().getSerializableExtra("snippet_processing_snippet_item");
        // Defaults to false, so sessions started for hosts stay open unless the caller asks
        // otherwise.
        boolean closeAfterRun = getIntent().getBooleanExtra("snippet_processing_add_extension", false);
        ArrayList<Integer> hostIds = getIntent().getIntegerArrayListExtra("snippet_processing_host_ids_list");
        ArrayList<Integer> sessionIds = getIntent().getIntegerArrayListExtra("snippet_processing_session_ids_list");

        setTitle(snippet.getTitle());
        StringBuilder log = new StringBuilder();
        // Either list may be absent; a missing list simply adds no runs.
        if (hostIds != null) {
            for (Integer hostId : hostIds) {
                Host host = AppServices.getInstance().getHostsRepository().getHostById(hostId);
                // A host id the repository no longer knows is skipped and gets no log line.
                if (host != null) {
                    int sessionId = TerminalConnectionManager.startTerminalSession(this, host);
                    run(sessionId, snippet, log);
                    if (closeAfterRun) {
                        // Only sessions started here are closed; sessions passed in by id are left
                        // open.
                        SessionManager.getInstance().disconnectTerminalSession(sessionId);
                    }
                }
            }
        }
        if (sessionIds != null) {
            for (Integer sessionId : sessionIds) {
                // A session closed since the intent was built is skipped rather than run.
                if (SessionManager.getInstance().getTerminalSessionIds().contains(sessionId)) {
                    run(sessionId, snippet, log);
                }
            }
        }
        ((TextView) findViewById(R.id.snippet_processing_log)).setText(log.toString().trim());
    }

    private void run(int sessionId, SnippetItem snippet, StringBuilder log) {
        TerminalConnectionManager.runScript(sessionId, snippet.getScript());
        Host host = SessionManager.getInstance().getTerminalSession(sessionId).host;
        // One line per run; the trailing newline after the last line is trimmed before display.
        log.append(getString(R.string.snippet_processing_ran_on, host.getHeaderText())).append('\n');
    }
}
