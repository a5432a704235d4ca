/*
 * Shows the connection history as a flat list of day headers and host entries, built page by page.
 * The repository fills the shared page list off the main thread and then calls back, and
 * appendPage adds headers and entries and moves the paging bound. The loading flag allows only one
 * load at a time. The loading row, shown only after a full page, gates further loads. Selection
 * runs through the action mode, and the results of delete and clear trim the list.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.utils.DateConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The History section: the used hosts, newest first, under a header per day. More entries load
 * when the list is scrolled to its end. A tap on an entry goes to the item handler. A long press
 * starts selection; the selected entries can be deleted, and the whole history cleared from the menu.
 */
public class HistoryFragment extends Fragment implements TitleProvider, GroupItemActionListener,
        ActionMode.Callback {

    /**
     * Headers and hosts in display order; a header entry has a null host, and the adapter shows
     * this same list.
     */
    private final List<HistoryAdapter.HistoryEntry> entries = new ArrayList<>();
    /**
     * Filled by the repository and read by appendPage in the callback, after the fill has
     * finished.
     */
    private final List<UsedHost> page = new ArrayList<>();
    private final ActionModeController actionModeController = new ActionModeController();
    private HistoryAdapter adapter;
    private HistoryRepository repository;
    private HistoryItemHandler itemHandler;
    private View emptyView;
    /**
     * The last header added; it is kept across pages so that a day split over two pages still gets
     * one header.
     */
    private String lastHeader;
    /**
     * True while a page load runs; loadMore checks it so that further scrolling does not start a
     * second load.
     */
    private boolean loading;

    public HistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        repository = new HistoryRepository(AppServices.getInstance().getDbOpenHelper());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter(entries, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Fires whenever the last row is visible; loadMore decides whether a load is due.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
        // Long.MAX_VALUE puts every id below the bound, so the first page holds the newest
        // entries.
        loading = true;
        repository.loadPage(Long.MAX_VALUE, page, new BooleanHistoryRequestAction(this));
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    public void setItemHandler(HistoryItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    /**
     * Loads the next page while the loading row shows and no load runs.
     */
    public void loadMore() {
        if (adapter.isLoadingVisible() && !loading) {
            loading = true;
            // Ids run newest first, so the last id shown bounds the next page: with a page ending
            // at id 81, the next one starts at 80.
            repository.loadPage(adapter.getLastId(), page, new BooleanHistoryUpdateAction(this));
        }
    }

    public void onHistoryRequestResult(Boolean success) {
        loading = false;
        if (success) {
            // The first page replaces the list; on failure, the list and header are left as they
            // were.
            entries.clear();
            lastHeader = null;
            appendPage();
        }
    }

    public void onHistoryUpdateResult(Boolean success) {
        loading = false;
        if (success) {
            appendPage();
        }
    }

    public void onDeleteItemsResult(long[] ids, Boolean success) {
        if (success) {
            // Removes each entry whose host id is among the deleted ones; headers have no host and
            // are handled below.
            for (Iterator<HistoryAdapter.HistoryEntry> it = entries.iterator(); it.hasNext(); ) {
                HistoryAdapter.HistoryEntry entry = it.next();
                for (long id : ids) {
                    if (entry.host != null && entry.host.getId() == id) {
                        it.remove();
                        break;
                    }
                }
            }
            // A header whose day has no entries left goes too.
            for (int i = entries.size() - 1; i >= 0; i--) {
                // The walk goes backward so removals do not shift indices not yet visited. A
                // header is dropped when the entry after it is not a host or there is none: [H1,
                // a, H2] after deleting b loses H2 and keeps H1.
                boolean nextIsHost = i + 1 < entries.size() && entries.get(i + 1).host != null;
                if (entries.get(i).host == null && !nextIsHost) {
                    entries.remove(i);
                }
            }
        }
        // The mode ends even on failure, and updateList clears the selection.
        actionModeController.finishActionMode();
        updateList();
    }

    public void onClearHistoryResult(Boolean success) {
        if (success) {
            entries.clear();
            lastHeader = null;
            // Hiding the loading row stops further loads once the history is cleared.
            adapter.setLoadingVisible(false);
        }
        updateList();
    }

    private void appendPage() {
        for (UsedHost host : page) {
            // The header is the entry's day in the device's long date format, so entries on the
            // same day share one header.
            String header = DateFormat.getLongDateFormat(requireContext())
                    .format(DateConverter.toDate(host.getCreatedAt()));
            if (!header.equals(lastHeader)) {
                entries.add(new HistoryAdapter.HistoryEntry(header));
                lastHeader = header;
            }
            entries.add(new HistoryAdapter.HistoryEntry(host));
        }
        if (!page.isEmpty()) {
            // The oldest id of the page becomes the bound for the next load.
            adapter.setLastId(page.get(page.size() - 1).getId());
        }
        // A full page of 20 suggests more entries, while fewer ends paging. When the total is a
        // multiple of 20, one more empty load hides the row.
        adapter.setLoadingVisible(page.size() == HistoryRepository.PAGE_SIZE);
        updateList();
    }

    private void updateList() {
        // Every change resets the selection, since positions may no longer match the entries.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.clear_history) {
            // The list empties only when the repository reports success.
            repository.clear(new BooleanClearHistoryAction(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleSelection(int position, GroupListItem item) {
        // Headers cannot be selected.
        if (entries.get(position).host == null) {
            return;
        }
        // The first selection starts the mode, and from then on taps toggle selection instead of
        // opening the entry.
        if (!actionModeController.isActionModeStarted()) {
            actionModeController.startActionMode((AppCompatActivity) requireActivity(), this);
        }
        adapter.toggleSelection(position);
        item.updateSelection(adapter.isSelected(position), true);
        // Deselecting the last entry ends the mode. Otherwise invalidate reruns
        // onPrepareActionMode, which refreshes the count in the title.
        if (adapter.getSelectedCount() == 0) {
            actionModeController.finishActionMode();
        } else {
            actionModeController.getActionMode().invalidate();
        }
    }

    @Override
    public void onItemSelected(int itemPosition, GroupListItem item) {
        if (actionModeController.isActionModeStarted()) {
            toggleSelection(itemPosition, item);
        } else {
            // With no mode running, a tap goes to the item handler, which setItemHandler must have
            // set beforehand.
            itemHandler.onItemClick(entries.get(itemPosition).host);
        }
    }

    @Override
    public boolean onItemLongPressed(int itemPosition, GroupListItem item) {
        toggleSelection(itemPosition, item);
        return true;
    }

    @Override
    public boolean onItemDragStarted(int itemPosition, Point point, GroupListItem item) {
        // Dragging selects an entry the same way a long press does.
        toggleSelection(itemPosition, item);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return actionModeController.onCreateActionMode(mode, menu, R.menu.history_action_menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(getString(R.string.d_selected, adapter.getSelectedCount()));
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            List<Integer> positions = adapter.getSelectedPositions();
            long[] ids = new long[positions.size()];
            for (int i = 0; i < ids.length; i++) {
                // Only host entries can be selected, so each selected position maps to a host id.
                ids[i] = entries.get(positions.get(i)).host.getId();
            }
            // The ids go with the callback so that the result can remove exactly those entries.
            repository.delete(ids, new LongArrayBooleanAction(this, ids));
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends: it clears the controller and redraws the list without
        // selection.
        actionModeController.onDestroyActionMode();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }
}
