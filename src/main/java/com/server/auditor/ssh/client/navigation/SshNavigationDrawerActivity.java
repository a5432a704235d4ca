package com.server.auditor.ssh.client.navigation;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Placeholder for the first-commit main activity, which issue [K] brings in from src/pending; it
 * holds only the event SnippetsFragment posts (copied from the first commit).
 */
public class SshNavigationDrawerActivity extends AppCompatActivity {

    /**
     * Posted on the event bus and shown as a single replaceable toast.
     */
    public static class HotkeysToastEvent {
        private final String message;

        public HotkeysToastEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
