/*
 * Adds a sort item to a list's menu and shows a single-choice dialog listing every SortType. The
 * stored choice is read back by name to mark the current row.
 */
package com.server.auditor.ssh.client.utils.sorting;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

/**
 * The sort menu item of a list and the choice it opens. The chosen SortType's name is kept in the
 * settings under the list's key, then the list is told to reload.
 */
public class SortMenuHelper {

    public static final SortType DEFAULT_SORT_TYPE = SortType.ByName;

    private final String preferenceKey;
    private final Runnable onSortChanged;

    public SortMenuHelper(FragmentActivity activity, String preferenceKey, Runnable onSortChanged) {
        this.preferenceKey = preferenceKey;
        this.onSortChanged = onSortChanged;
    }

    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sort_menu, menu);
    }

    public void showSortTypePopup(FragmentActivity activity) {
        // Titles are built in values() order, so a row's position in the dialog equals its
        // SortType's ordinal.
        SortType[] types = SortType.values();
        String[] titles = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            titles[i] = activity.getString(types[i].titleResId);
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(titles, getSortType().ordinal(), (dialog, which) -> {
                    AppSettings.getInstance().getPreferences().edit()
                            .putString(preferenceKey, types[which].name()).apply();
                    // The name is saved before the dialog closes and the list reloads, so
                    // onSortChanged already reads the new choice.
                    dialog.dismiss();
                    onSortChanged.run();
                })
                .show();
    }

    private SortType getSortType() {
        // Reads the name stored under the list's key, falling back to ByName's name when none is
        // saved.
        return SortType.valueOf(AppSettings.getInstance().getPreferences()
                .getString(preferenceKey, DEFAULT_SORT_TYPE.name()));
    }
}
