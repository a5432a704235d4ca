/*
 * Shows the host list as the first page of the snippet picker, always in selection mode, and turns
 * the chosen hosts and groups into host ids for the selection callback. Selecting a row starts an
 * action mode, which asks the panel listener to show the run view; a ViewSwitcher holding the run
 * and restore buttons decides which of them is visible. Each run with targets stores them in a
 * static list, so a later instance can offer to restore them. On the first resume, hosts linked to
 * the snippet in the database are preselected. bindButtons, setCloseAfterRunSwitch and
 * setPanelListener must be called before onCreateView, and setSnippet before selection starts,
 * since those paths dereference them.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemSelectionCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemType;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetHostsFragment extends HostListFragment {

    // Host ids of the last run, used to restore the previous selection
    private static final List<Long> selectedHostIds = new ArrayList<>();

    /**
     * Read by onPrepareActionMode and selectHostsForSnippet, which both dereference it without a
     * null check.
     */
    private SnippetItem snippet;

    private PanelListener panelListener;
    private SnippetFragment.SelectionCallback selectionCallback;

    private Button runButton;
    private Button restoreButton;
    private ViewSwitcher buttonSwitcher;
    private SwitchCompat closeAfterRunSwitch;
    /**
     * Preselection from the database runs only on this instance's first resume.
     */
    private boolean firstResume = true;
    /**
     * Set by a run just before it finishes the action mode, and cleared at the end of
     * onDestroyActionMode.
     */
    private boolean actionModeFinishing = false;

    private void onRestoreClicked(View view) {
        // Each saved id toggles every host row with that id, so a row that is already selected
        // becomes unselected. The loop stops at the first id with no row: with saved ids 3, 7, 9
        // and no row for 7, only 3 is toggled.
        for (Long id : selectedHostIds) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if ((item.getType() == ItemType.Companion.getHostType()) && (((HostItem) item).getHost().getId() == id)) {
                    adapter.toggleSelection(i);
                    found = true;
                }
            }

            if (!found) {
                break;
            }
        }
        // Selection mode starts only if restoring actually selected something.
        if (adapter.getSelectedCount() > 0 && !actionModeHelper.isActionModeStarted()) {
            actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
        }
        // The clicked button's parent is the run/restore switcher, and showNext swaps restore for
        // run.
        ViewSwitcher viewSwitcher = (ViewSwitcher) view.getParent();
        viewSwitcher.showNext();
    }

    private void runOnSelectedHosts(View view) {
        // Without a bound switch, the run does not close sessions.
        boolean closeAfterRun = closeAfterRunSwitch != null && closeAfterRunSwitch.isChecked();
        ArrayList<Integer> targetHostIds = new ArrayList<>();
        // Host rows add their own id. Any other row is treated as a group and replaced by the
        // hosts the database lists for that group's id. A host picked directly and also inside a
        // picked group appears twice.
        for (int pos : adapter.getSelectedPositions()) {
            ListItem item = items.get(pos);
            if (item.getType() == ItemType.Companion.getHostType()) {
                targetHostIds.add((int) ((HostItem) item).getHost().getId());
            } else {
                GroupItem selectedGroup = (GroupItem) item;
                List<HostDBModel> hosts = AppServices.getInstance().getHostsDBAdapter().getItemsListByGroupId(selectedGroup.getGroup().getIdInDatabase());
                for (HostDBModel dbModel : hosts) {
                    targetHostIds.add((int) dbModel.getIdInDatabase());
                }
            }
        }
        // The saved list is replaced only when the run has at least one target, so an empty run
        // keeps the previous selection available for restore.
        if (targetHostIds.size() > 0) {
            selectedHostIds.clear();
            for (Integer id : targetHostIds) {
                selectedHostIds.add(Long.valueOf(id));
            }
        }

        // Set before finishing, so that onDestroyActionMode, triggered by the finish, neither
        // hides the panel nor switches to the restore button.
        actionModeFinishing = true;
        if (actionModeHelper.isActionModeStarted()) {
            actionModeHelper.getActionMode().finish();
        }
        // Called even when the target list is empty.
        selectionCallback.onHostsSelected(closeAfterRun, targetHostIds);
    }

    private void showPanel() {
        panelListener.show();
    }

    private void hidePanel() {
        panelListener.onDismiss();
    }

    private void onRunClicked(View view) {
        AppSettings appSettings = AppSettings.getInstance();
        // Before onboarding is passed, a run with exactly one selected row still goes ahead, and a
        // group counts as one row however many hosts it holds. Two or more rows open onboarding
        // with request code 120 instead, and nothing runs.
        if (appSettings.isOnboardingPassed()) {
            runOnSelectedHosts(view);
        } else if (adapter.getSelectedPositions().size() == 1) {
            runOnSelectedHosts(view);
        } else {
            OnboardingActivity.startForResult(requireActivity(), 120);
        }
    }

    /**
     * Static, so it can drop a host without an instance. The long argument is boxed to Long, so
     * remove matches by value instead of treating the argument as an index.
     */
    public static void forgetSelectedHost(long hostId) {
        if (selectedHostIds.contains(hostId)) {
            selectedHostIds.remove(hostId);
        }
    }

    private void selectHostsForSnippet() {
        // Fetches the snippet's host links whose status is not deleted, through a where clause
        // built as snippet_id equal to the snippet id and status not equal to the deleted status.
        List<SnippetHostDBModel> snippetHostsList = AppServices.getInstance().getSnippetHostDBAdapter()
                .getItemList(String.format("%s=%s and %s!=%s",
                "snippet_id", snippet.getId(),
                "status", SyncableModel.STATUS_DELETED));

        // Each link toggles the matching host rows, so two links to one host would toggle it back
        // off.
        for (SnippetHostDBModel dbModel : snippetHostsList) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if ((item.getType() == ItemType.Companion.getHostType()) && (((HostItem) item).getHost().getId() == dbModel.getHostId())) {
                    adapter.toggleSelection(i);
                }
            }
        }
        // Any link row, even one whose host is not listed, starts selection mode and brings the
        // run button forward.
        if (snippetHostsList.size() > 0) {
            if (!actionModeHelper.isActionModeStarted()) {
                actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
            }
            // getNextView returns the hidden one of the two children, so this shows the run button
            // only when it is hidden; calling it again changes nothing.
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    /**
     * Callers must have started the action mode already, since getActionMode is used here without
     * a check.
     */
    private void toggleItemSelection(int position, ItemSelectionCallback callback) {
        adapter.toggleSelection(position);
        switchToRunIfNeeded();
        callback.onItemChanged(adapter.getItemAt(position), adapter.getSelectedItems());
        // The last deselection ends the mode. Otherwise, invalidate reruns onPrepareActionMode to
        // refresh the title and the run button text.
        if (adapter.getSelectedCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    private void switchToRunIfNeeded() {
        if (adapter.getSelectedCount() > 0) {
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    @Override
    public void onItemClicked(int position, ItemSelectionCallback callback) {
        ListItem clickedItem = items.get(position);
        // Outside selection mode, a group row opens the group; inside it, the group is toggled as
        // a target. A host row always starts selection and then toggles.
        if (clickedItem.getType() == ItemType.Companion.getGroupType()) {
            if (!actionModeHelper.isActionModeStarted()) {
                openGroup(((GroupItem) clickedItem).getGroup().getIdInDatabase());
            } else {
                toggleItemSelection(position, callback);
            }
        } else {
            if (!actionModeHelper.isActionModeStarted()) {
                actionModeHelper.startActionMode((AppCompatActivity) requireActivity(), this);
            }
            toggleItemSelection(position, callback);
        }
    }

    // SSH hosts without mosh are kept; any other host only when its group has an SSH config
    @Override
    protected List<Host> getHostList() {
        // Filters the superclass list in place through the iterator, and hosts with no SSH
        // properties also fall through to the group check. Example: a mosh SSH host is kept only
        // if its group has an SSH config id, and the same host without a group is dropped.
        List<Host> hosts = super.getHostList();
        Iterator<Host> iterator = hosts.iterator();
        while (iterator.hasNext()) {
            Host host = iterator.next();
            boolean hostSupportsSnippets = host.getType().equals(ConnectionType.ssh) || host.getType().equals(ConnectionType.none);
            if (hostSupportsSnippets && host.getSshProperties() != null && !host.getSshProperties().isUseMosh()) {
                continue;
            }
            GroupDBModel group = host.getGroup();
            if (group == null) {
                iterator.remove();
            } else if (group.getSshConfigId() == null) {
                iterator.remove();
            }
        }
        return hosts;
    }

    public void clearSelectedHosts() {
        // Clearing the static list removes what restore would bring back; selection mode then
        // ends.
        selectedHostIds.clear();
        actionModeHelper.finishActionMode();
    }

    public void collapseSearch() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
        // Hides the search controller even when the search view was not expanded.
        searchController.setSearchVisible(false);
    }

    @Override
    public boolean onItemLongClicked(int position, ItemSelectionCallback callback) {
        // A long press acts exactly as a click, and returning true consumes it.
        onItemClicked(position, callback);
        return true;
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    protected boolean isSelectionModeEnabled() {
        return true;
    }

    @Override
    public boolean handleBackPressed() {
        super.handleBackPressed();
        // Returns false whatever the superclass returned.
        return false;
    }

    @Override
    public void updateToolbar() {
        super.updateToolbar();
        if (getToolbarHelper() != null) {
            getToolbarHelper().setEnabled(false);
        }
    }

    /**
     * Called again on each return to this page, which reattaches these click listeners to the
     * shared buttons.
     */
    public void bindButtons(Button runButton, Button restoreButton) {
        this.runButton = runButton;
        this.restoreButton = restoreButton;
        runButton.setOnClickListener(this::onRunClicked);
        restoreButton.setOnClickListener(this::onRestoreClicked);
    }

    public void setCloseAfterRunSwitch(SwitchCompat closeAfterRunSwitch) {
        this.closeAfterRunSwitch = closeAfterRunSwitch;
    }

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setSelectionCallback(SnippetFragment.SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The tab strip belongs to the activity. Its colors switch to the selection-mode
        // attributes while the mode lasts and are reset in onDestroyActionMode.
        TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(ColorUtils.getColorFromAttr(requireActivity(), R.attr.tabLayoutSelectedItemColor));
        tabLayout.setTabTextColors(
                ColorUtils.getColorFromAttr(requireActivity(), R.attr.tabLayoutInactiveTitleColor),
                ColorUtils.getColorFromAttr(requireActivity(), R.attr.tabLayoutSelectedItemColor)
        );
        // Showing the panel here puts the run button on screen whenever selection starts.
        panelListener.show();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int sidePadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottom = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int top = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(sidePadding, top, sidePadding, bottom);
        adapter.setSelectionEnabled(true);
        if (snippet != null) {
            // The switch starts from the snippet's own close-after-run setting.
            closeAfterRunSwitch.setChecked(snippet.isCloseAfterRun());
        }
        // Both buttons are expected to share this ViewSwitcher parent, and every getNextView
        // comparison relies on that.
        buttonSwitcher = ((ViewSwitcher) restoreButton.getParent());

        // With saved hosts, the panel is shown after the list's pending layout, and the restore
        // label carries the count and a plural suffix: 1 host gives an empty suffix, 3 hosts give
        // s. Otherwise the run button is brought forward.
        if (selectedHostIds.size() > 0) {
            recyclerView.post(this::showPanel);
            restoreButton.setText(
                    getString(R.string.restore_previous_selection_count_host, selectedHostIds.size(),
                            selectedHostIds.size() > 1 ? "s" : "")
            );
        } else {
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }

        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        collapseSearch();
        TabLayout tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(ColorUtils.getColorFromAttr(requireActivity(), R.attr.tab_layout_background));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.palette_green));
        tabLayout.setTabTextColors(
                ColorUtils.getColorFromAttr(requireActivity(), R.attr.tabLayoutInactiveTitleColor),
                getResources().getColor(R.color.palette_green)
        );
        // Outside a run, the panel is hidden after 200 ms when nothing is saved; otherwise the
        // restore button is shown instead. A run's flag covers only its own end of the mode.
        if (!actionModeFinishing) {
            View root = getView();
            // If the view is already gone while nothing is saved, neither branch runs.
            if (root != null && selectedHostIds.size() == 0) {
                root.postDelayed(this::hidePanel, 200);
            } else if (selectedHostIds.size() > 0) {
                if (buttonSwitcher.getNextView() == restoreButton) {
                    buttonSwitcher.showNext();
                }
            }
        }
        actionModeFinishing = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title shows the selected row count. One selected row uses the single-target run
        // text, while three rows use the plural text with count 3; the snippet must already be
        // set.
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        int selectedCount = selectedPositions.size();
        mode.setTitle(getString(R.string.d_selected, selectedPositions.size()));
        if (selectedCount == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target), snippet.getTitle(), selectedCount));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets), snippet.getTitle(), selectedCount));
        }
        ColorUtils.tintMenuIcons(menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            // Posted, so that preselection runs after the list's pending layout rather than inside
            // onResume.
            recyclerView.post(this::selectHostsForSnippet);
            firstResume = false;
        }
    }
}
