/*
 * Runs one port-knocking script against a list of hosts at once and shows each host's progress in
 * a grid, a summary line and a switcher between cancel and done buttons. The states in hostStates
 * are shared with the adapter by reference: loadHosts fills them, each host's PortKnockingCallback
 * updates them, and each change is followed by notifyDataSetChanged. Finished, failed and
 * cancelled jobs post updateExecutionState, which counts finished and failed hosts and, once all
 * have finished, shows the done button and retitles the action bar. onCreateView must build the
 * adapter before onViewCreated starts the jobs.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.fragments.RecyclerViewAttachHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.GridSpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.snippets.PortKnockingHostsAdapter.KnockingHostState;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.portknocking.PortKnockingCallback;
import com.server.auditor.ssh.client.portknocking.PortKnockingState;
import com.server.auditor.ssh.client.repository.HostsRepository;
import com.server.auditor.ssh.client.utils.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortKnockingExecutionFragment extends Fragment implements TitleProvider, GroupItemActionListener {
    private TextView summaryText;
    private ViewSwitcher buttonsSwitcher;
    /**
     * The same list object is handed to PortKnockingHostsAdapter, so it must be changed in place
     * with clear and add and never reassigned, or the adapter would keep showing the old list.
     */
    private List<KnockingHostState> hostStates = new ArrayList<>();
    private PortKnockingHostsAdapter hostsAdapter;
    private PortKnockingItem portKnockingItem;
    private List<Long> hostIds;
    private View doneButton;
    private RecyclerView recyclerView;
    /**
     * Attached to the recycler view in onCreateView and detached in onDestroyView.
     */
    private RecyclerViewAttachHelper layoutManagerHelper = new RecyclerViewAttachHelper();
    private boolean isRunning = false;

    /**
     * Stops every host that is still running. Each one is marked finished and not connected, so it
     * counts as an error in the summary, and its coroutine job is cancelled if one was reported.
     * Hosts that had already finished keep their result.
     */
    private void cancelAllExecution(View v) {
        for (KnockingHostState hostState: hostStates) {
            if (hostState.isRunning()) {
                hostState.setRunning(false);
                hostState.setConnected(false);
                if (hostState.getJob() != null) hostState.getJob().cancel(null);
            }
        }
        hostsAdapter.notifyDataSetChanged();
        // The recount is posted rather than run at once, so it happens after this click handler
        // returns.
        updateExecutionStateLater();
    }

    /**
     * Queues updateExecutionState on the recycler view's message queue, so it runs on the UI
     * thread after the current click or callback has returned.
     */
    private void updateExecutionStateLater() {
        recyclerView.post(this::updateExecutionState);
    }

    /**
     * Pops the top entry of the activity's fragment back stack, which leaves this screen.
     */
    private void onDoneClicked(@SuppressWarnings("unused") View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupActionPanel(LayoutInflater inflater, ViewGroup panelContainer) {
        // With attachToRoot true, inflate returns panelContainer itself, so the lookups below
        // search the whole container.
        View actionPanel = inflater.inflate(R.layout.snippet_processing_action_panel, panelContainer, true);
        summaryText = actionPanel.findViewById(R.id.snippet_summary_status);
        buttonsSwitcher = actionPanel.findViewById(R.id.buttons_switcher);

        Button cancelExecutionButton = actionPanel.findViewById(R.id.cancel_snippet_execution);
        // The shared panel layout is reused, and only the cancel label is changed for port
        // knocking.
        cancelExecutionButton.setText(R.string.port_knocking_cancel_all);
        cancelExecutionButton.setOnClickListener(this::cancelAllExecution);

        doneButton = actionPanel.findViewById(R.id.done_snippet_execution);
        doneButton.setOnClickListener(this::onDoneClicked);
    }

    private void setupRecyclerView(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);

        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(horizontalSpace, verticalSpace));
        // The adapter gets hostStates itself and this fragment as its click listener, and
        // onItemSelected handles the taps.
        hostsAdapter = new PortKnockingHostsAdapter(hostStates, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(hostsAdapter);
    }

    /**
     * Counts a host as completed once it is no longer running, and as an error when it finished
     * without connecting. For example, with three hosts where one succeeded, one failed and one is
     * still knocking, completedCount is 2 and errorCount is 1, shown as "2 of 3 completed, 1
     * error". The buttons stay on cancel until the last host finishes.
     */
    private void updateExecutionState(){
        int completedCount = 0;
        int errorCount = 0;

        for (KnockingHostState hostState: hostStates) {
            if (!hostState.isRunning()) {
                completedCount += 1;
                if (!hostState.isConnected()) {
                    errorCount += 1;
                }
            }
        }

        setSummaryText(hostStates.size(), completedCount, errorCount);

        // Equal counts mean that no host is still running.
        if (hostStates.size() == completedCount) {
            // ViewSwitcher.showNext toggles between its two children. Checking the shown view first
            // keeps repeated calls from flipping back to the cancel button.
            if (!buttonsSwitcher.getCurrentView().equals(doneButton)) {
                buttonsSwitcher.showNext();
            }
            updateActionBarTitle();
        }
    }

    /**
     * hostIds and portKnockingItem are read in onCreateView and onViewCreated, so the fragment
     * must be built through this method. They are kept in the arguments too, and onCreate takes
     * them back from there when the framework recreates the fragment.
     */
    public static PortKnockingExecutionFragment newInstance(List<Long> hostIds, PortKnockingItem portKnockingItem) {
        PortKnockingExecutionFragment executionFragment = new PortKnockingExecutionFragment();
        executionFragment.hostIds = hostIds;
        executionFragment.portKnockingItem = portKnockingItem;
        Bundle arguments = new Bundle();
        // Bundle.putSerializable needs a Serializable, and List is not one by type, so an
        // ArrayList copy of the ids is stored.
        arguments.putSerializable("host_ids", new ArrayList<>(hostIds));
        arguments.putSerializable("port_knocking_item", portKnockingItem);
        executionFragment.setArguments(arguments);
        return executionFragment;
    }

    private void updateActionBarTitle() {
        // The cast assumes the host activity is an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format(Locale.ENGLISH, "'%s' completed", portKnockingItem.getTitle()));
        }
    }

    /**
     * Builds "completed of total completed" and adds the error count only when it is positive,
     * with a plural s above one. For example, (5, 4, 0) gives "4 of 5 completed" and (5, 5, 2)
     * gives "5 of 5 completed, 2 errors". The text is fixed English, not a string resource.
     */
    private void setSummaryText(int totalCount, int completedCount, int errorCount) {
        StringBuilder message = new StringBuilder();
        message.append(completedCount);
        message.append(" of ");
        message.append(totalCount);
        message.append(" completed");
        if (errorCount > 0) {
            message.append(", ");
            message.append(errorCount);
            message.append(" error");
            if (errorCount > 1) {
                message.append("s");
            }
        }
        summaryText.setText(message.toString());
    }

    @Override
    public void onItemSelected(int position, GroupListItem item) {
        KnockingHostState state = hostStates.get(position);

        if (!state.isRunning()) {
            if (state.isConnected()) {
                TerminalConnectionManager.startTerminalSession(getActivity(), state.host);
            }
        } else {
            state.setRunning(false);
            state.setConnected(false);
            if (state.getJob() != null) state.getJob().cancel(null);

            hostsAdapter.notifyDataSetChanged();
            updateExecutionStateLater();
        }
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read back from the arguments on every creation, so a fragment the
        // framework rebuilds without newInstance still has them. The cast is unchecked, and
        // newInstance stores an ArrayList of Long.
        hostIds = (List<Long>) requireArguments().getSerializable("host_ids");
        portKnockingItem = (PortKnockingItem) requireArguments().getSerializable("port_knocking_item");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no options-menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grid_view_layout, container, false);
        // The two-argument inflate attaches to content_frame and returns that frame, so
        // contentView is the frame and the bottom panel is found inside it.
        View contentView = inflater.inflate(R.layout.swipable_recycler_fragment_with_action_panel,
                (FrameLayout) root.findViewById(R.id.content_frame));

        // The adapter must exist before onViewCreated runs loadHosts, which calls
        // notifyDataSetChanged on it.
        setupRecyclerView(root);
        setupFloatingMenu();
        setupActionPanel(inflater, (ViewGroup) contentView.findViewById(R.id.terminals_container_bottom_panel));

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(String.format(Locale.ENGLISH, "Running '%s'", portKnockingItem.getTitle()));
        }

        layoutManagerHelper.attach(getActivity(), recyclerView);
        return root;
    }

    @Override
    public void onDestroyView() {
        layoutManagerHelper.detach();
        // Cancels the jobs still running when the view goes away, and leaves the host flags
        // unchanged.
        for (KnockingHostState hostState: hostStates) {
            if (hostState.isRunning() && hostState.getJob() != null) {
                hostState.getJob().cancel(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hosts load first so the loop below has states to start, and one job is started per
        // state.
        loadHosts();

        for (KnockingHostState hostState : hostStates) {
            Host target = hostState.host;
            // Each host's connection is recorded under the "PortKnocking" label before its knock
            // sequence starts.
            AppPreferences.getInstance().trackConnection(target, "PortKnocking");
            TerminalConnectionManager.portKnocking(target,
                    portKnockingItem.getScript(),
                    new PortKnockingCallback.Adapter() {
                        @Override
                        public void onError(Throwable error) {
                            super.onError(error);
                            hostState.setRunning(false);
                            hostState.setConnected(false);
                            hostsAdapter.notifyDataSetChanged();
                            updateExecutionStateLater();
                        }

                        @Override
                        public void onProgress(PortKnockingState progress, int knocked, int max) {
                            super.onProgress(progress, knocked, max);
                            hostState.setRunning(true);
                            hostState.setKnockedCount(knocked);
                            hostState.setTotalCount(max);
                            hostsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            hostState.setRunning(false);
                            hostState.setConnected(true);
                            hostsAdapter.notifyDataSetChanged();
                            updateExecutionStateLater();
                        }

                        @Override
                        public void onJobCreated(kotlinx.coroutines.Job job) {
                            super.onJobCreated(job);
                            hostState.setRunning(true);
                            hostState.setJob(job);
                            hostsAdapter.notifyDataSetChanged();
                        }
                    });
        }

        // Starts the summary at "0 of N completed", where N is the number of hosts found.
        setSummaryText(hostStates.size(), 0, 0);
    }

    /**
     * Looks up the activity's floating menu and floating button, each of which may be absent,
     * empties the menu and hides both.
     */
    protected void setupFloatingMenu() {
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu)
                getActivity().findViewById(R.id.floating_action_menu);

        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }
        FloatingActionButton floatingActionButton = (FloatingActionButton)
                getActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
            floatingActionButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds hostStates from hostIds through the hosts repository. Ids with no stored host are
     * skipped, so the list may hold fewer states than there are ids. Clearing first keeps a second
     * call from adding duplicates.
     */
    public void loadHosts() {
        HostsRepository hostsRepository = AppServices.getInstance().getHostsRepository();
        hostStates.clear();
        for(Long hostId: hostIds) {
            Host host = hostsRepository.getHostById(hostId);
            if (host != null) {
                hostStates.add(new KnockingHostState(host));
            }
        }
        hostsAdapter.notifyDataSetChanged();
    }

    /**
     * Dragging and long presses are not handled on this screen, and both return false.
     */
    @Override
    public boolean onItemDragStarted(int x, Point point, GroupListItem item) {return false;}
    @Override
    public boolean onItemLongPressed(int itemPosition, GroupListItem item) {return false;}
}
