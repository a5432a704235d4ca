/*
 * Spaces list or grid cells apart by giving each cell half of each gap on all four sides.
 * Neighbouring halves add up to the full gap between cells. The same offsets apply to every cell,
 * whatever its position or the layout used.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even horizontal and vertical gaps around the cells of a list or grid.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;

    public GridSpacingItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The halves use integer division. For example, horizontal 16 and vertical 8 give 8 px
        // left and right and 4 px top and bottom. Cells then sit 16 px apart side by side and 8 px
        // apart vertically, with half a gap at the list's outer edges.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
