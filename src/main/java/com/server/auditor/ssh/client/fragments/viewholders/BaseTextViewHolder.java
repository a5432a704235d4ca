/*
 * Base for selectable rows with an icon, a title and a subtitle. The three views are looked up
 * once in the constructor and handed to subclasses through getters, and the selectable parent's
 * bindItem is routed to the subclass's bindContent.
 */
package com.server.auditor.ssh.client.fragments.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;

/**
 * A selectable row with an icon, a title and a subtitle.
 */
public abstract class BaseTextViewHolder<T> extends SelectableViewHolder<T> {

    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView iconView;

    /**
     * The listener goes to SelectableViewHolder. Every layout a subclass inflates needs all three
     * ids, or findViewById leaves that getter returning null.
     */
    public BaseTextViewHolder(View itemView, GroupItemActionListener listener) {
        super(itemView, listener);
        titleView = itemView.findViewById(R.id.title_text);
        subtitleView = itemView.findViewById(R.id.subtitle_text);
        iconView = itemView.findViewById(R.id.icon_image);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    @Override
    protected void bindItem(T item, boolean selected) {
        bindContent(item, selected);
    }

    protected abstract void bindContent(T item, boolean forceUnselected);
}
