/*
 * Hosts a PortKnockingHostPickerFragment for the chosen port-knocking item, with a run-button
 * panel at the bottom of the screen. The panel view is inflated in onViewCreated and its button is
 * passed to the picker. The picker holds this fragment as its PanelListener, through which show()
 * attaches and reveals the panel and onDismiss() empties and hides the container.
 * setPortKnockingItem must be called before the view is created, since onViewCreated hands the
 * item on.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.models.PortKnockingItem;

public class PortKnockingPickerFragment extends Fragment implements PanelListener, TitleProvider {
    private PortKnockingItem portKnockingItem;
    private ViewGroup actionContainer;
    private ViewGroup executorView;

    public void setPortKnockingItem(PortKnockingItem portKnockingItem) {
        this.portKnockingItem = portKnockingItem;
    }

    @Override
    public void show() {
        // Adds executorView only while no bottom_snippet_container view is in the container, so
        // repeated show() calls do not attach it twice.
        if (actionContainer.findViewById(R.id.bottom_snippet_container) == null) {
            actionContainer.setVisibility(View.VISIBLE);
            actionContainer.addView(executorView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.port_knocking_picker, container, false);
    }

    @Override
    public void onDismiss() {
        // After removeAllViews the container has no children, so it is always hidden here.
        // show() makes it visible again.
        actionContainer.removeAllViews();
        if (actionContainer.getChildCount() > 0) {
            actionContainer.removeView(executorView);
        }

        if (actionContainer.getChildCount() == 0) {
            actionContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionContainer = view.findViewById(R.id.port_knocking_action_container);
        // Inflated against actionContainer to get its layout params but not attached.
        // show() attaches it later.
        executorView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.button_port_knocking_executor_layout,
                actionContainer, false);

        // A view made again (back from the execution screen) keeps the picker added before; it
        // gets the new run button.
        PortKnockingHostPickerFragment hostPicker = (PortKnockingHostPickerFragment)
                getChildFragmentManager().findFragmentById(R.id.port_knocking_host_picker_container);
        if (hostPicker == null) {
            hostPicker = new PortKnockingHostPickerFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.port_knocking_host_picker_container, hostPicker)
                    .commit();
        }
        // The listener, item and run button are set on every view creation, so a reused picker
        // gets the current executorView's button.
        hostPicker.setPanelListener(this);
        hostPicker.setPortKnockingItem(portKnockingItem);
        hostPicker.setRunButton((Button) executorView.findViewById(R.id.run_port_knocking));
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_destination;
    }
}
