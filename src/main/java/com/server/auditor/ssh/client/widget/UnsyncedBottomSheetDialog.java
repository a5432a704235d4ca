/*
 * Shows a bottom sheet with the given title and an OK button that dismisses it. On any dismissal,
 * it resets the icon of the menu item that opened it to full opacity.
 */
package com.server.auditor.ssh.client.widget;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.R;

/**
 * Tells that the item has changes not synced yet. The unsynced-data menu item that opened it is
 * dimmed by its caller while the sheet shows, and gets its full opacity back when it closes.
 */
public class UnsyncedBottomSheetDialog extends BottomSheetDialogFragment {

    private final String title;
    private final MenuItem menuItem;

    public UnsyncedBottomSheetDialog(String title, MenuItem menuItem) {
        this.title = title;
        this.menuItem = menuItem;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unsynced_bottom_sheet, container, false);
        ((TextView) view.findViewById(R.id.unsynced_sheet_title)).setText(title);
        // OK only dismisses the sheet. The icon reset happens in onDismiss, which also runs when
        // the sheet is cancelled by Back or a tap outside.
        view.findViewById(R.id.unsynced_sheet_ok).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Either the menu item or its icon may be null, and then there is nothing to restore. 255
        // is full opacity in the 0-255 range of Drawable.setAlpha.
        Drawable icon = menuItem != null ? menuItem.getIcon() : null;
        if (icon != null) icon.setAlpha(255);
    }
}
