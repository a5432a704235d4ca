/*
 * Prepares every screen derived from it. The stored theme is applied before the activity is
 * created, the default preferences are fetched, and each key event goes to processKeyEvent before
 * the normal dispatch.
 */
package com.server.auditor.ssh.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.utils.ColorUtils;

/**
 * Base of the app's activities: the chosen theme, the app's preferences and a hook for key events.
 */
public class SshBaseFragmentActivity extends AppCompatActivity {

    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in force when the window and its views are
        // built. A theme chosen later takes effect only on the next onCreate.
        ColorUtils.applyTheme(this, AppSettings.getInstance().getThemeIndex());
        super.onCreate(savedInstanceState);
        // The default preferences file is named after the package plus "_preferences" and is
        // private, which is the file AppSettings opens, so both see the same values.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void setContentLayout(@LayoutRes int layoutResId) {
        setContentView(layoutResId);
    }

    /**
     * Gets every key event first; true consumes it.
     */
    protected boolean processKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuit: when processKeyEvent returns true the framework dispatch is skipped
        // entirely, so the views never see that event.
        return processKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Drops what the base holds; called from a subclass's onDestroy.
     */
    protected void releaseBaseResources() {
        sharedPreferences = null;
    }
}
