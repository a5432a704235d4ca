/*
 * Base for section header rows: finds the header_text view once, when the holder is built, so
 * subclasses set the header through getHeaderTextView in bind instead of looking it up for every
 * row.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * A section header row (layout header).
 */
public abstract class BaseHeaderViewHolder<T> extends BaseViewHolder<T> {

    private final TextView headerTextView;

    public BaseHeaderViewHolder(View itemView) {
        super(itemView);
        headerTextView = itemView.findViewById(R.id.header_text);
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }
}
