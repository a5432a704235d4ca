/*
 * Builds its rows itself, inside a LinearLayout, from the session manager's current sessions. The
 * kind of row depends on setItemHandler: with a handler each session is a tappable text row, and
 * without one it is a check box whose state lands in selectedSessionIds. The setters must run
 * before the fragment is shown. Resume registers with the event bus and redraws, and pause
 * unregisters. Checking boxes drives the bottom panel and the run button, whose label and click
 * handler are rebuilt on each change.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.events.connections.ConnectionsUpdatedEvent;
import com.server.auditor.ssh.client.fragments.containers.ContainerCallbacks;
import com.server.auditor.ssh.client.fragments.snippets.PanelListener;
import com.server.auditor.ssh.client.fragments.snippets.SnippetFragment;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

/**
 * The open terminal sessions, listed again on each resume and each connections refresh. As the
 * drawer's section it offers quick and serial connect, and a tapped session (or its info and
 * editor, on a long press) goes to the item handler. On the snippet runner's Terminals page the
 * sessions are picked and the run button hands their ids to the selection callback.
 */
public class TerminalsFragment extends Fragment implements TitleProvider {

    /**
     * Kept across redraws, so checked boxes stay checked when the list is rebuilt.
     */
    private final ArrayList<Integer> selectedSessionIds = new ArrayList<>();
    private PanelListener panelListener;
    private Button runButton;
    private SnippetFragment.SelectionCallback selectionCallback;
    private SnippetItem snippet;
    private LinearLayout sessionsList;
    private TerminalItemHandler itemHandler;
    private ContainerCallbacks containerCallbacks;

    /**
     * Setting a handler switches the rows from check boxes to tappable text rows.
     */
    public void setItemHandler(TerminalItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    /**
     * When set, onCreateView shows the quick and serial connect entries; otherwise they keep the
     * layout's visibility.
     */
    public void setContainerCallbacks(ContainerCallbacks containerCallbacks) {
        this.containerCallbacks = containerCallbacks;
    }

    public void setBottomPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
    }

    public void setSelectionCallback(SnippetFragment.SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }

    /**
     * The ids are cleared first; each checked box unchecked below still fires onSessionChecked,
     * which then finds the list empty and dismisses the panel.
     */
    public void resetSelection() {
        selectedSessionIds.clear();
        // Before onCreateView there are no rows, so only the ids are cleared.
        if (sessionsList != null) {
            for (int i = 0; i < sessionsList.getChildCount(); i++) {
                ((CheckBox) sessionsList.getChildAt(i)).setChecked(false);
            }
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.terminals_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terminals_fragment, container, false);
        sessionsList = view.findViewById(R.id.terminals_list);
        if (containerCallbacks != null) {
            View quickConnect = view.findViewById(R.id.terminals_quick_connect);
            quickConnect.setVisibility(View.VISIBLE);
            quickConnect.setOnClickListener(containerCallbacks::onQuickConnectClick);
            View serialConnect = view.findViewById(R.id.terminals_serial_connect);
            serialConnect.setVisibility(View.VISIBLE);
            serialConnect.setOnClickListener(v -> containerCallbacks.onSerialConnectClick());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a refresh sent in the background is missed and the
        // next resume rebuilds the list instead.
        EventBusProvider.getInstance().register(this);
        showSessions();
    }

    @Override
    public void onPause() {
        EventBusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * The engine's refresh broadcast, received while this list is shown.
     */
    @Subscribe
    public void onConnectionsUpdated(ConnectionsUpdatedEvent event) {
        showSessions();
    }

    private void showSessions() {
        // The list is rebuilt from scratch each time, dropping the old rows and their listeners.
        sessionsList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        SessionManager sessionManager = SessionManager.getInstance();
        for (Integer id : sessionManager.getTerminalSessionIds()) {
            String title = sessionManager.getTerminalSession(id).host.getHeaderText();
            if (itemHandler != null) {
                TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, sessionsList, false);
                row.setText(title);
                // The lambda captures this row's id, so each row opens its own session.
                row.setOnClickListener(v -> itemHandler.onSessionClick(id));
                row.setOnLongClickListener(v -> showSessionMenu(v, id));
                sessionsList.addView(row);
            } else {
                CheckBox row = new CheckBox(getContext());
                row.setText(title);
                // The check is restored from the saved ids before the listener is set, so
                // rebuilding fires no change event.
                row.setChecked(selectedSessionIds.contains(id));
                row.setOnCheckedChangeListener((button, checked) -> onSessionChecked(id, checked));
                sessionsList.addView(row);
            }
        }
        // The empty notice shows exactly when no session produced a row.
        requireView().findViewById(R.id.terminals_empty).setVisibility(
                sessionsList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A long press offers the session's host info and editor.
     */
    private boolean showSessionMenu(View row, int sessionId) {
        PopupMenu menu = new PopupMenu(requireContext(), row);
        menu.inflate(R.menu.terminal_session_menu);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.session_info) {
                itemHandler.onShowSessionInfo(sessionId);
            } else {
                itemHandler.onEditSession(sessionId);
            }
            return true;
        });
        menu.show();
        return true;
    }

    private void onSessionChecked(Integer id, boolean checked) {
        // id is an Integer, so this removes that value and not the element at that index; removing
        // before adding keeps the list free of duplicates.
        selectedSessionIds.remove(id);
        if (checked) {
            selectedSessionIds.add(id);
        }
        // Without a panel and a run button, only the selection is tracked.
        if (panelListener == null || runButton == null) {
            return;
        }
        if (selectedSessionIds.isEmpty()) {
            panelListener.onDismiss();
            return;
        }
        panelListener.show();
        // The run button's parent must be a ViewSwitcher; showNext brings the button in when the
        // other child is showing.
        ViewSwitcher switcher = (ViewSwitcher) runButton.getParent();
        if (switcher.getCurrentView() != runButton) {
            switcher.showNext();
        }
        int count = selectedSessionIds.size();
        // One session picks the singular text; three sessions pick the plural one, formatted with
        // the snippet's title and 3.
        runButton.setText(String.format(getString(count == 1 ? R.string.run_snippet_on_target
                : R.string.run_snippet_on_targets), snippet.getTitle(), count));
        // Passes a copy, so later checks do not change the list the callback received.
        runButton.setOnClickListener(v -> selectionCallback.onSessionsSelected(new ArrayList<>(selectedSessionIds)));
    }
}
