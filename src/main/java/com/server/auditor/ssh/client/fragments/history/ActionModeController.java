/*
 * Keeps the one running selection mode, so a list screen can ask whether it is active, refresh it
 * and end it.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * Holds the selection action mode of a list screen. The screen's ActionMode.Callback calls
 * onDestroyActionMode when the mode ends.
 */
public class ActionModeController {

    private ActionMode actionMode;

    public boolean isActionModeStarted() {
        // Started means a mode is held; the field is cleared only through onDestroyActionMode.
        return actionMode != null;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void startActionMode(AppCompatActivity activity, ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu, int menuResId) {
        mode.getMenuInflater().inflate(menuResId, menu);
        // Returning true lets the mode start with the inflated menu.
        return true;
    }

    public void finishActionMode() {
        if (actionMode != null) {
            // finish() ends the mode, and the screen's callback then clears the field through
            // onDestroyActionMode.
            actionMode.finish();
        }
    }

    public void onDestroyActionMode() {
        actionMode = null;
    }
}
