/*
 * Gives RecyclerView adapters a shared selection of adapter positions, which subclasses can read
 * when binding rows; toggling, querying and clearing only change the list.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that keeps which positions are selected. Changing the selection does not
 * notify: the caller updates the rows.
 */
public abstract class BaseItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<Integer> selectedPositions = new ArrayList<>();

    public void toggleSelection(int position) {
        // The position is boxed so that List.remove(Object) runs rather than remove(int index); a
        // false result means it was not selected, so it is added instead.
        if (!selectedPositions.remove(Integer.valueOf(position))) {
            selectedPositions.add(position);
        }
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<Integer> getSelectedPositions() {
        // Returns the live list in toggle order, not a copy, so changes the caller makes alter the
        // selection itself.
        return selectedPositions;
    }

    public void clearSelection() {
        selectedPositions.clear();
    }
}
