package com.server.auditor.ssh.client.fragments.snippets;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Runs a snippet on the hosts or sessions it is given (extras snippet_processing_*). Issue 12
 * [F2] writes the run; until then it only exists to be started.
 */
public class SnippetProcessingActivity extends AppCompatActivity {
}
