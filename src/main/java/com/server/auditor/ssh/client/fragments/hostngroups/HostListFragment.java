/*
 * Shows one level of the group tree at a time, with currentGroupId as the level (null for the
 * root). reload reads groups and hosts from the database adapters and keeps those whose parent is
 * the open group and that match the search query. It sorts them and refills the items list that
 * HostListAdapter shows. Row taps come in through GroupItemActionListener and run through
 * onItemClicked and onItemLongClicked. The adapter keeps the selection, and ActionModeController
 * keeps the action bar. Subclasses can change the menu, the host source and whether selection is
 * always on.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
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
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.deeplink.ConnectionData;
import com.server.auditor.ssh.client.fragments.history.ActionModeController;
import com.server.auditor.ssh.client.iaas.aws.fragments.S3BucketsFragment;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.QuickImportDesktopPromoActivity;
import com.server.auditor.ssh.client.sort.HostContainerComparator;
import com.server.auditor.ssh.client.sort.HostContainerTitleComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The Hosts section: the groups and hosts of the open group (the root when none is open), sorted
 * by title or by newest interaction. A group opens on tap, a host tap goes to the HostItemHandler,
 * Back goes up one group. A long press starts selection; the action mode offers what the user's
 * team role allows for a single group or host (GroupMenuVisibilityHelper); Edit (one group) and
 * Delete hand the selected groups to the GroupsActionsListener. The menu opens the AWS import.
 */
public class HostListFragment extends Fragment implements ActionMode.Callback,
        GroupItemActionListener, TitleProvider {

    /**
     * What a host picker shows the list for.
     */
    public enum Mode {
        PortForwarding,
        PortKnocking
    }

    /**
     * Stored in preferences under SORT_TYPE_KEY. reload tests only for SORT_BY_DATE, so any other
     * stored value sorts by title.
     */
    public static final int SORT_BY_TITLE = 0;
    public static final int SORT_BY_DATE = 1;
    private static final String SORT_TYPE_KEY = "host_list_sort_type";

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    protected final List<ListItem> items = new ArrayList<>();
    protected HostListAdapter adapter;
    protected final ActionModeController actionModeHelper = new ActionModeController();
    protected MenuItem searchItem;
    protected SearchController searchController;
    protected RecyclerView recyclerView;

    private final ToolbarHelper toolbarHelper = new ToolbarHelper();
    /**
     * Null means the root. It is compared with Objects.equals against each host's group id and
     * each group's parent id.
     */
    private Long currentGroupId;
    private HostItemHandler hostItemHandler;
    private GroupsActionsListener groupsListener;

    public HostListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is not called and the search, sort and
        // import items never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HostListAdapter(items, this);
        // Subclasses whose isSelectionModeEnabled returns true show check boxes from the start.
        adapter.setSelectionEnabled(isSelectionModeEnabled());
        recyclerView.setAdapter(adapter);
        // Every edit in the search field rebuilds the list. reload reads the query from here, so
        // this controller must exist before the first reload in onResume.
        searchController = new SearchController(view.findViewById(R.id.search_field), this::reload);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up groups and hosts changed on other screens.
        reload();
        updateToolbar();
    }

    @Override
    public int getTitleResId() {
        return R.string.hosts_title;
    }

    public int getMenuResId() {
        return R.menu.host_list_menu;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(getMenuResId(), menu);
        searchItem = menu.findItem(R.id.search);
        MenuItem importItem = menu.findItem(R.id.import_from_aws);
        if (importItem != null) {
            // The AWS import item is hidden whenever selection mode is always on.
            importItem.setVisible(!isSelectionModeEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            // Hiding the field clears its text, which fires the text watcher and reloads the list
            // without a filter.
            searchController.setSearchVisible(!searchController.isSearchVisible());
            return true;
        } else if (id == R.id.sort_by_title || id == R.id.sort_by_date) {
            // The choice is saved first and the list is then reloaded with it.
            setSortType(id == R.id.sort_by_title ? SORT_BY_TITLE : SORT_BY_DATE);
            return true;
        } else if (id == R.id.quick_import) {
            startActivity(new Intent(requireContext(), QuickImportDesktopPromoActivity.class));
            return true;
        } else if (id == R.id.import_from_aws) {
            // Replaces this fragment in its own container. The back-stack entry lets Back return
            // to the host list.
            getParentFragmentManager().beginTransaction().replace(getId(), new S3BucketsFragment())
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public int getSortType() {
        // When nothing has been saved, the list sorts by title.
        return AppSettings.getInstance().getPreferences().getInt(SORT_TYPE_KEY, SORT_BY_TITLE);
    }

    public void setSortType(int sortType) {
        // apply writes in the background, but SharedPreferences updates its in-memory values at
        // once, so the reload that follows already sees the new type.
        AppSettings.getInstance().getPreferences().edit().putInt(SORT_TYPE_KEY, sortType).apply();
        reload();
    }

    /**
     * Opens a group; null opens the root.
     */
    public void openGroup(Long groupId) {
        currentGroupId = groupId;
        // The selection is ended first because its positions refer to the old level's list.
        actionModeHelper.finishActionMode();
        reload();
        updateToolbar();
    }

    public void setHostItemHandler(HostItemHandler hostItemHandler) {
        this.hostItemHandler = hostItemHandler;
    }

    public void setGroupsListener(GroupsActionsListener groupsListener) {
        this.groupsListener = groupsListener;
    }

    /**
     * Connects to the host of an ssh:// or telnet:// link, as a quick connect (nothing is stored).
     */
    public void applyConnectionData(ConnectionData connectionData) {
        // If no HostItemHandler has been set, this call fails.
        hostItemHandler.connect(connectionData.toHost());
    }

    /**
     * Returns true when there is nothing left to go back from here (no selection, no search, the
     * root group), so the caller handles Back.
     */
    public boolean handleBackPressed() {
        // Back undoes one layer at a time: first the selection, then the search, then one group
        // level.
        if (actionModeHelper.isActionModeStarted()) {
            actionModeHelper.finishActionMode();
            return false;
        }
        if (searchController != null && searchController.isSearchVisible()) {
            searchController.setSearchVisible(false);
            return false;
        }
        if (currentGroupId != null) {
            GroupDBModel group = getGroup(currentGroupId);
            // For a group B inside A, Back opens A. If the open group can no longer be found, Back
            // opens the root.
            openGroup(group != null ? group.getParentGroupId() : null);
            return false;
        }
        return true;
    }

    public void updateToolbar() {
        // getString and getActivity need an attached fragment, so the call does nothing before
        // attach or after detach.
        if (!isAdded()) {
            return;
        }
        GroupDBModel group = currentGroupId != null ? getGroup(currentGroupId) : null;
        toolbarHelper.setTitle(getActivity(), group != null ? group.getTitle() : getString(getTitleResId()));
    }

    public ToolbarHelper getToolbarHelper() {
        return toolbarHelper;
    }

    /**
     * Subclasses that pick hosts return true, which keeps check boxes shown and skips the action
     * menu.
     */
    protected boolean isSelectionModeEnabled() {
        return false;
    }

    /**
     * The hosts of the open group. The list is a fresh one that callers may change.
     */
    protected List<Host> getHostList() {
        List<Host> hosts = new ArrayList<>();
        for (Host host : AppServices.getInstance().getHostsDBAdapter().getItemsForBaseAdapter()) {
            GroupDBModel group = host.getGroup();
            // A host with no group has a null key, so it appears only at the root.
            if (Objects.equals(group == null ? null : group.getIdInDatabase(), currentGroupId)) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    private List<GroupDBModel> getGroupList() {
        List<GroupDBModel> groups = new ArrayList<>();
        for (GroupDBModel group : AppServices.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
            // Deleted groups are left out by the adapter query. Only direct children of the open
            // group are kept, not deeper descendants.
            if (Objects.equals(group.getParentGroupId(), currentGroupId)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private GroupDBModel getGroup(long groupId) {
        return AppServices.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
    }

    /**
     * Rebuilds the entries: a Groups header and the groups, then a Hosts header and the hosts,
     * each part sorted by the chosen sort and filtered by the search query.
     */
    public void reload() {
        // Before onCreateView the adapter does not exist yet, and after detach getString would
        // fail, so reload returns early in both cases.
        if (adapter == null || !isAdded()) {
            return;
        }
        // The query and the titles are both lowercased with Locale.ROOT, so matching ignores case
        // the same way on every device language.
        String query = searchController.getQuery().toLowerCase(Locale.ROOT);
        List<GroupItem> groups = new ArrayList<>();
        for (GroupDBModel group : getGroupList()) {
            // Groups match on their title only, while hosts match on their alias or their address.
            if (matches(query, group.getTitle(), null)) {
                groups.add(new GroupItem(group));
            }
        }
        List<HostItem> hosts = new ArrayList<>();
        for (Host host : getHostList()) {
            if (matches(query, host.getAlias(), host.getHost())) {
                hosts.add(new HostItem(host));
            }
        }
        Comparator<ItemContainer> comparator = getSortType() == SORT_BY_DATE
                ? new HostContainerComparator() : new HostContainerTitleComparator();
        Collections.sort(groups, comparator);
        Collections.sort(hosts, comparator);

        // Each header is added only when its section has entries. For example, two groups and no
        // hosts give [Groups header, g1, g2].
        items.clear();
        if (!groups.isEmpty()) {
            items.add(new HeaderItem(getString(R.string.hosts_groups_header)));
            items.addAll(groups);
        }
        if (!hosts.isEmpty()) {
            items.add(new HeaderItem(getString(R.string.hosts_hosts_header)));
            items.addAll(hosts);
        }
        // Old selection positions would point at other entries in the new list, so the selection
        // is cleared.
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    private static boolean matches(String query, String title, String address) {
        // An empty query keeps everything, and null fields never match. For example, the query
        // "web" keeps a host with a null alias and the address "Web01".
        return query.isEmpty()
                || (title != null && title.toLowerCase(Locale.ROOT).contains(query))
                || (address != null && address.toLowerCase(Locale.ROOT).contains(query));
    }

    /**
     * A tap: in selection the entry's selection toggles; otherwise a group opens, and a host goes
     * to the HostItemHandler when one is set.
     */
    public void onItemClicked(int position, ItemSelectionCallback callback) {
        ListItem item = items.get(position);
        // While selecting, a tap only toggles the entry's selection, even on a group.
        if (actionModeHelper.isActionModeStarted()) {
            toggleSelection(position, callback);
        } else if (item.getType() == ItemType.Companion.getGroupType()) {
            openGroup(((GroupItem) item).getGroup().getIdInDatabase());
        } else if (item.getType() == ItemType.Companion.getHostType() && hostItemHandler != null) {
            Host host = ((HostItem) item).getHost();
            hostItemHandler.onHostClick(host.getId(), host);
        }
    }

    /**
     * A long press starts the selection with the pressed entry.
     */
    public boolean onItemLongClicked(int position, ItemSelectionCallback callback) {
        if (!actionModeHelper.isActionModeStarted()) {
            // Starting the mode calls back into onCreateActionMode, which turns the check boxes
            // on.
            actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
        }
        // A long press on an entry that is already selected deselects it, and the selection may
        // end if that leaves nothing selected.
        toggleSelection(position, callback);
        return true;
    }

    private void toggleSelection(int position, ItemSelectionCallback callback) {
        adapter.toggleSelection(position);
        callback.onItemChanged(adapter.getItemAt(position), adapter.getSelectedItems());
        // Deselecting the last entry ends the mode, which runs onDestroyActionMode. Otherwise
        // invalidate runs onPrepareActionMode again, so the title count and menu follow the
        // selection.
        if (adapter.getSelectedCount() == 0) {
            actionModeHelper.finishActionMode();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    private ItemSelectionCallback selectionCallback(GroupListItem row) {
        // The row shows whether its own entry is among the selected items after the toggle.
        return (item, selectedItems) -> row.updateSelection(selectedItems.contains(item), true);
    }

    @Override
    public void onItemSelected(int itemPosition, GroupListItem item) {
        onItemClicked(itemPosition, selectionCallback(item));
    }

    @Override
    public boolean onItemLongPressed(int itemPosition, GroupListItem item) {
        return onItemLongClicked(itemPosition, selectionCallback(item));
    }

    @Override
    public boolean onItemDragStarted(int itemPosition, Point point, GroupListItem item) {
        // Starting a drag is handled the same way as a long press.
        return onItemLongClicked(itemPosition, selectionCallback(item));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        adapter.setSelectionEnabled(true);
        // With selection mode always on, no menu is inflated. onPrepareActionMode then finds no
        // delete item and sets only the title.
        if (isSelectionModeEnabled()) {
            return true;
        }
        return actionModeHelper.onCreateActionMode(mode, menu, R.menu.host_group_action_menu);
    }

    /**
     * One selected group or host shows what the user's role allows for it; several show only the
     * actions that apply to many.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<ListItem> selected = adapter.getSelectedItems();
        mode.setTitle(getString(R.string.d_selected, selected.size()));
        if (menu.findItem(R.id.delete) == null) {
            return true;
        }
        // With several entries selected, item is null. Duplicate and Edit are then hidden and the
        // role check is skipped.
        ListItem item = selected.size() == 1 ? selected.get(0) : null;
        menu.findItem(R.id.move_to).setVisible(true);
        menu.findItem(R.id.delete).setVisible(true);
        menu.findItem(R.id.duplicate).setVisible(item instanceof HostItem);
        menu.findItem(R.id.edit_group).setVisible(item instanceof GroupItem);
        // Share and Unshare start hidden. For a single entry, GroupMenuVisibilityHelper then
        // adjusts the menu for the user's role.
        menu.findItem(R.id.share_group).setVisible(false);
        menu.findItem(R.id.unshare_group).setVisible(false);
        GroupMenuVisibilityHelper helper = new GroupMenuVisibilityHelper(AppSettings.getInstance(),
                AppSettings.getInstance().getInsensitiveKeyValueRepository());
        if (item instanceof GroupItem) {
            helper.updateGroupMenu(((GroupItem) item).getGroup(), menu);
        } else if (item instanceof HostItem) {
            helper.updateHostMenu(((HostItem) item).getHost(), menu);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.delete && groupsListener != null) {
            // Selected hosts are not collected here. The action mode stays open after this call
            // and is left to the listener's flow.
            List<GroupDBModel> groups = new ArrayList<>();
            for (ListItem selected : adapter.getSelectedItems()) {
                if (selected instanceof GroupItem) {
                    groups.add(((GroupItem) selected).getGroup());
                }
            }
            groupsListener.onDeleteGroups(groups, currentGroupId, false);
            return true;
        } else if (item.getItemId() == R.id.edit_group && groupsListener != null) {
            // Edit is visible only when exactly one group is selected, so the first selected entry
            // is a GroupItem. It is read before the mode ends, because ending the mode clears the
            // selection.
            GroupDBModel group = ((GroupItem) adapter.getSelectedItems().get(0)).getGroup();
            actionModeHelper.finishActionMode();
            groupsListener.onEditGroup(group);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeHelper.onDestroyActionMode();
        // Clearing the selection and resetting the check boxes returns the rows to normal, or
        // keeps the checks shown in always-on selection mode.
        adapter.clearSelection();
        adapter.setSelectionEnabled(isSelectionModeEnabled());
    }
}
