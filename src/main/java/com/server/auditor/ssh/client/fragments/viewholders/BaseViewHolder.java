/*
 * Root of the list view holders: each row type binds its typed model and a selection flag through
 * bind, and keeps the row view it was built with.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * item may be null for rows without a model (a loading row, say).
     */
    public abstract void bind(T item, boolean selected);
}
