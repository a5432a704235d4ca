/*
 * Reuses the snippet editor layout for a port knocking, hiding the close-after-run switch and
 * giving the script its own hint. Save checks the title and builds a new model from the two
 * fields. It then posts the model, or for an existing port knocking puts it under the same local
 * id with the same shared flag. Finally it starts a full sync and pops back.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * The port knocking editor: title and script (the ports to knock) of a new port knocking (null)
 * or of an existing one. Saving writes it for the sync and goes back.
 */
public class PortKnockingFragment extends Fragment {

    /**
     * Null when creating; set only through newInstance.
     */
    private PortKnockingDBModel portKnocking;

    public static PortKnockingFragment newInstance(PortKnockingDBModel portKnocking) {
        PortKnockingFragment fragment = new PortKnockingFragment();
        fragment.portKnocking = portKnocking;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snippet_editor, container, false);
        EditText title = view.findViewById(R.id.editor_title);
        EditText script = view.findViewById(R.id.editor_script);
        // The layout's close-after-run switch has no use here, so it is hidden.
        view.findViewById(R.id.editor_close_after_run).setVisibility(View.GONE);
        script.setHint(R.string.port_knocking_script_hint);
        if (portKnocking != null) {
            title.setText(portKnocking.getTitle());
            script.setText(portKnocking.getScript());
        }
        // The title field itself is passed, so save can put the error on it.
        view.findViewById(R.id.editor_save).setOnClickListener(v -> save(title, script.getText().toString()));
        return view;
    }

    private void save(EditText title, String script) {
        // A title of only spaces counts as blank; the script may be empty.
        if (title.getText().toString().trim().isEmpty()) {
            title.setError(getString(R.string.required_field));
            return;
        }
        PortKnockingDBModel model = new PortKnockingDBModel(title.getText().toString(), script);
        AppServices services = AppServices.getInstance();
        if (portKnocking == null) {
            services.getPortKnockingApiAdapter().postItem(model);
        } else {
            // putItem gets the loaded record's local id and shared flag along with the new fields.
            model.setIdInDatabase(portKnocking.getIdInDatabase());
            model.setShared(portKnocking.isShared());
            services.getPortKnockingApiAdapter().putItem(model);
        }
        services.getSyncServiceHelper().startFullSync();
        // Returns to the screen that opened the editor, after the sync has started.
        getParentFragmentManager().popBackStack();
    }
}
