/*
 * Hosts a DefaultHostsPickerFragment in port-knocking list mode for choosing a snippet's default
 * hosts, with an action-button panel that show() adds to a bottom container. The setters for the
 * flag, snippet item, host models and picker callback must run before the view is created, because
 * onViewCreated hands all of them to the picker. In default-hosts-only mode the toolbar shows the
 * choose-target title and a back arrow, and otherwise it is hidden.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.utils.ColorUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;

import java.util.List;

public class SetDefaultHostsFragment extends Fragment implements
        PanelListener, TitleProvider {
    private boolean isDefaultHostsOnly = false;
    private SnippetItem snippetItem;
    private ViewGroup actionContainer;
    private ViewGroup buttonContainer;
    private CreateSnippet.OnHostsPickedListener pickerCallback;
    private List<SnippetHostDBModel> hostModels;

    private void setupToolbar(final View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // The layout may have no toolbar, and a missing one is skipped.
        if (toolbar != null) {
            if (isDefaultHostsOnly) {
                toolbar.setTitle(getString(R.string.choose_target));
                toolbar.setNavigationIcon(R.drawable.ic_action_back_white_theme);
                toolbar.setNavigationOnClickListener(this::onNavigateBack);
                // Tints the toolbar's elements with the theme's toolbarElementColor attribute.
                ToolbarUtils.tintToolbar(toolbar, ColorUtils.getColorFromAttr(getActivity(),
                        R.attr.toolbarElementColor));
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    private void onNavigateBack(@SuppressWarnings("unused") View v) {
        // Back goes through the activity's own back handling, as the system back key would.
        requireActivity().onBackPressed();
    }

    public void setDefaultHostsOnly(boolean defaultHostsOnly) {
        isDefaultHostsOnly = defaultHostsOnly;
    }

    @Override
    public void show() {
        // Adds buttonContainer only while no bottom_snippet_container view is found, so repeated
        // calls do not attach it twice. Visibility is not changed here.
        if (actionContainer.findViewById(R.id.bottom_snippet_container) == null) {
            actionContainer.addView(buttonContainer);
        }
    }

    public void setPickerCallback(CreateSnippet.OnHostsPickedListener pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    public void setHostModels(List<SnippetHostDBModel> hostModels) {
        this.hostModels = hostModels;
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.snippet_default_hosts_picker, container, false);
    }

    @Override
    public void onDismiss() {
        // removeAllViews leaves no children, so the removeView step is not reached, and the
        // container's visibility stays as it is.
        actionContainer.removeAllViews();
        if (actionContainer.getChildCount() > 0) {
            actionContainer.removeView(buttonContainer);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        actionContainer = view.findViewById(R.id.port_knocking_action_container);
        buttonContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.button_set_default_hosts_layout, actionContainer, false);

        // A view made again keeps the picker added before.
        DefaultHostsPickerFragment hostPicker = (DefaultHostsPickerFragment)
                getChildFragmentManager().findFragmentById(R.id.port_knocking_host_picker_container);
        if (hostPicker == null) {
            hostPicker = new DefaultHostsPickerFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.port_knocking_host_picker_container, hostPicker)
                    .commit();
        }
        // Every setting goes to the picker on each view creation, whether the picker was just
        // added or kept from before.
        hostPicker.setDefaultHostsOnly(isDefaultHostsOnly);
        hostPicker.setListMode(HostListFragment.Mode.PortKnocking);
        hostPicker.setSnippetHosts(hostModels);
        // setSnippetItem is called only when a snippet item was given.
        if (snippetItem != null) {
            hostPicker.setSnippetItem(snippetItem);
        }
        hostPicker.setPanelListener(this);
        hostPicker.setPickerCallback(pickerCallback);
        hostPicker.setActionButton((Button) buttonContainer.findViewById(R.id.run_port_knocking));
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }
}
