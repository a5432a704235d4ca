/*
 * Feeds a RecyclerView with plan comparison rows from one list, where each row is either a
 * PlanComparisonHeader or a PlanComparisonItem. RecyclerView asks getItemViewType for a row's
 * kind, onCreateViewHolder inflates the matching binding and holder for that kind, and
 * onBindViewHolder hands the row at that position to its holder. The list changes only through
 * updateItems, which redraws every row. A row of any other PlanListItem subclass makes
 * getItemViewType throw.
 */
package com.server.auditor.ssh.client.plans;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.databinding.PlanComparisonHeaderBinding;
import com.server.auditor.ssh.client.databinding.PlanComparisonItemBinding;
import com.server.auditor.ssh.client.fragments.viewholders.BaseViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.PlanComparisonHeaderViewHolder;
import com.server.auditor.ssh.client.fragments.viewholders.PlanComparisonItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class PlanComparisonAdapter extends RecyclerView.Adapter<BaseViewHolder<?>> {

    public static final Companion Companion = new Companion();

    /**
     * Rows in display order. An adapter position is an index into this list, so getItemCount,
     * getItemViewType and onBindViewHolder all read the same entries.
     */
    private final ArrayList<PlanListItem> items = new ArrayList<>();

    public PlanComparisonAdapter() {

    }

    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        PlanListItem item = items.get(position);
        // The holder was created from this row's view type, so the two kinds normally agree. Any
        // mismatch, or a row of another subclass, falls through to the exception below.
        if (holder instanceof PlanComparisonItemViewHolder && item instanceof PlanComparisonItem) {
            ((PlanComparisonItemViewHolder) holder).bind((PlanComparisonItem) item, false);
            return;
        }

        if (holder instanceof PlanComparisonHeaderViewHolder && item instanceof PlanComparisonHeader) {
            ((PlanComparisonHeaderViewHolder) holder).bind((PlanComparisonHeader) item, false);
            return;
        }

        throw new IllegalArgumentException("Incorrect usage of this adapter class.");
    }

    @Override
    public BaseViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The case numbers must match the values that getItemViewType returns. A number returned
        // there without a case here ends in the default throw.
        switch (viewType) {
            case 0: {
                PlanComparisonHeaderBinding binding = PlanComparisonHeaderBinding.inflate(layoutInflater, parent, false);
                return new PlanComparisonHeaderViewHolder(binding);
            }
            case 1: {
                PlanComparisonItemBinding binding = PlanComparisonItemBinding.inflate(layoutInflater, parent, false);
                return new PlanComparisonItemViewHolder(binding);
            }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Clearing first replaces the contents instead of appending to them. The elements are copied
     * into the adapter's own list, so later adds or removals on the passed list do not reach the
     * adapter. notifyDataSetChanged then makes RecyclerView rebind every visible row.
     */
    public final void updateItems(List<? extends PlanListItem> newFeatures) {
        items.clear();
        items.addAll(newFeatures);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0 is a section header row, 1 is a feature row
    @Override
    public int getItemViewType(int position) {
        PlanListItem item = items.get(position);
        int viewType = 0;
        if (item instanceof PlanComparisonHeader) viewType = 0;
        else if (item instanceof PlanComparisonItem) viewType = 1;
        else throw new NoWhenBranchMatchedException();
        return viewType;
    }

    public static final class Companion {

        private Companion() {

        }
    }
}
