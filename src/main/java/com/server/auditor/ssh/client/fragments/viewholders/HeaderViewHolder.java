/*
 * Shows a section header in the group list. Bind copies the item's header text into the header
 * text view, and the row also receives drag events through the listener passed in at construction.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HeaderItem;

public final class HeaderViewHolder extends BaseViewHolder<HeaderItem> {

    public HeaderViewHolder(View itemView, final View.OnDragListener dragListener) {
        super(itemView);
        itemView.setOnDragListener(dragListener);
    }

    @Override
    public void bind(@NonNull HeaderItem itemModel, @SuppressWarnings("unused") boolean selected) {
        TextView headerTextView = ((TextView) itemView.findViewById(R.id.header_text));
        headerTextView.setText(itemModel.getHeaderText());
    }
}
