/*
 * Shows a popup menu anchored to a view. Each call builds a new PopupMenu with the stored context,
 * inflates the given menu resource, attaches the click listener and shows it.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.MenuRes;
import androidx.appcompat.widget.PopupMenu;

public class PopupMenuHelper {

    private final Context context;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    public void showPopupMenu(@MenuRes int menuRes, View anchor, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(menuRes);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }
}
