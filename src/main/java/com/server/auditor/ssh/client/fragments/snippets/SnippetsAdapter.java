/*
 * Backs the snippets list with one mutable list of Item rows, where each row's type decides its
 * holder. getType numbers the kinds, and onCreateViewHolder maps them to header, package or
 * snippet holders; port knockings share the snippet holder. onBindViewHolder hands each holder its
 * Item plus the selection state kept by the base adapter. onItemMove swaps entries in the caller's
 * own list. Every holder gets the same drag listener, so a drop can land on any row.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;
import com.server.auditor.ssh.client.fragments.viewholders.BaseViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.SelectableViewHolder;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sftp.adapters.BaseItemAdapter;

import java.util.Collections;
import java.util.List;

/**
 * The rows of the snippets list: headers, packages, snippets and port knockings. Every row takes
 * drag events; snippet rows can be moved among each other.
 */
public class SnippetsAdapter extends BaseItemAdapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    /**
     * Held by reference: swaps made by onItemMove show in the list the caller passed in.
     */
    private final List<Item> items;
    private final GroupItemActionListener listener;
    private final View.OnDragListener dragListener;
    /**
     * Zero until set, meaning no animated selection; isSelectionAnimated only compares it with
     * zero.
     */
    private long selectionDelay;

    public SnippetsAdapter(List<Item> items, GroupItemActionListener listener, View.OnDragListener dragListener) {
        this.items = items;
        this.listener = listener;
        this.dragListener = dragListener;
    }

    public void setSelectionDelay(long selectionDelay) {
        this.selectionDelay = selectionDelay;
    }

    public boolean isSelectionAnimated() {
        return selectionDelay > 0;
    }

    /**
     * Colours a package row as a drop target; clearDropHighlight undoes it.
     */
    public void setDropHighlight(PackageHolder holder) {
        holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.snippets_drop_highlight));
    }

    public void clearDropHighlight(PackageHolder holder) {
        // Colour 0 is fully transparent, which removes the highlight colour from the row.
        holder.itemView.setBackgroundColor(0);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type -1 is a header row and uses its own layout.
        if (viewType == -1) {
            return new HeaderHolder(inflater.inflate(R.layout.header, parent, false), dragListener);
        }
        View view = inflater.inflate(R.layout.host_item, parent, false);
        // Packages (2) get PackageHolder; snippets (0) and port knockings (1) both get
        // SnippetHolder on the same row layout.
        return viewType == 2 ? new PackageHolder(view, listener, dragListener)
                : new SnippetHolder(view, listener, dragListener);
    }

    /**
     * The unchecked cast holds because every holder created above extends BaseViewHolder of Item.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder<Item>) holder).bind(items.get(position), isSelected(position));
    }

    /**
     * Only a snippet row moves, and only over another snippet row.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Headers, packages and port knockings refuse the move, so a snippet cannot be dragged
        // past them; false tells the caller nothing moved.
        if (items.get(fromPosition).getType() != 0 || items.get(toPosition).getType() != 0) {
            return false;
        }
        // Exchanges the two entries, so moving 3 to 4 swaps rows 3 and 4; notifyItemMoved then
        // animates the row between the two positions.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * One row: a header text, or exactly one of a package, a snippet or a port knocking.
     */
    public static class Item {
        public String header;
        public PackageItem packageItem;
        public SnippetItem snippet;
        public PortKnockingItem portKnocking;

        public Item(String header) {
            this.header = header;
        }

        public Item(PackageItem packageItem) {
            this.packageItem = packageItem;
        }

        public Item(SnippetItem snippet) {
            this.snippet = snippet;
        }

        public Item(PortKnockingItem portKnocking) {
            this.portKnocking = portKnocking;
        }

        /**
         * -1 header, 0 snippet, 1 port knocking, 2 package.
         */
        public int getType() {
            // The checks run in this order, so the first non-null field wins: an Item holding only
            // a header gives -1, and one holding a port knocking gives 1.
            return snippet != null ? 0 : portKnocking != null ? 1 : packageItem != null ? 2 : -1;
        }
    }

    /**
     * The three lists are stored as given, not copied.
     */
    public static class Groups {
        public final List<Item> snippets;
        public final List<Item> portKnockings;
        public final List<Item> packages;

        public Groups(List<Item> snippets, List<Item> portKnockings, List<Item> packages) {
            this.snippets = snippets;
            this.portKnockings = portKnockings;
            this.packages = packages;
        }
    }

    static class HeaderHolder extends BaseViewHolder<Item> {
        HeaderHolder(View itemView, View.OnDragListener dragListener) {
            super(itemView);
            // Headers take drag events too, so a drop over a header reaches the same listener.
            itemView.setOnDragListener(dragListener);
        }

        @Override
        public void bind(Item item, boolean selected) {
            ((TextView) itemView.findViewById(R.id.header_text)).setText(item.header);
        }
    }

    /**
     * Shared by package and snippet rows: both fill the title and subtitle of the host_item layout
     * and take drag events.
     */
    abstract static class RowHolder extends SelectableViewHolder<Item> {
        RowHolder(View itemView, GroupItemActionListener listener, View.OnDragListener dragListener) {
            super(itemView, listener);
            itemView.setOnDragListener(dragListener);
        }

        protected void setTexts(String title, String subtitle) {
            ((TextView) itemView.findViewById(R.id.title_text)).setText(title);
            ((TextView) itemView.findViewById(R.id.subtitle_text)).setText(subtitle);
        }
    }

    public static class PackageHolder extends RowHolder {
        PackageHolder(View itemView, GroupItemActionListener listener, View.OnDragListener dragListener) {
            super(itemView, listener, dragListener);
        }

        @Override
        protected void bindItem(Item item, boolean selected) {
            // The subtitle is the package's snippet count, formatted through the
            // snippets_in_package string.
            setTexts(item.packageItem.getLabel(), itemView.getResources().getString(
                    R.string.snippets_in_package, item.packageItem.getSnippetsCount()));
        }
    }

    public static class SnippetHolder extends RowHolder {
        SnippetHolder(View itemView, GroupItemActionListener listener, View.OnDragListener dragListener) {
            super(itemView, listener, dragListener);
        }

        @Override
        protected void bindItem(Item item, boolean selected) {
            // A port knocking is held as a SnippetItem here, so one holder shows either kind, with
            // the title above and the script below.
            SnippetItem snippet = item.snippet != null ? item.snippet : item.portKnocking;
            setTexts(snippet.getTitle(), snippet.getScript());
        }
    }
}
