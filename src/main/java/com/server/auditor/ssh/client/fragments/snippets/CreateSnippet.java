/*
 * Edits one snippet and the hosts it runs on by default. The view fills from the given snippet,
 * and the default-hosts button opens a picker whose callback stores the picked ids. Save builds a
 * new model from the fields, posts or puts it, matches its host links against the picked ids and
 * starts a full sync. defaultHostIds stays null until the picker reports, and while it is null the
 * links are left alone.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The snippet editor: title, script and close-after-run of a new snippet (in the given package,
 * null for the root) or of an existing one. Saving writes it for the sync and goes back.
 */
public class CreateSnippet extends Fragment {

    /**
     * The snippet being edited, or null for a new one; set through newInstance.
     */
    private SnippetDBModel snippet;
    private Long packageId;
    private boolean defaultHostsOnly;
    /**
     * Host ids from the picker, null until it reports. An empty list unlinks every host.
     */
    private List<Long> defaultHostIds;

    public static CreateSnippet newInstance(SnippetDBModel snippet, Long packageId, boolean defaultHostsOnly) {
        CreateSnippet fragment = new CreateSnippet();
        fragment.snippet = snippet;
        fragment.packageId = packageId;
        fragment.defaultHostsOnly = defaultHostsOnly;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snippet_editor, container, false);
        EditText title = view.findViewById(R.id.editor_title);
        EditText script = view.findViewById(R.id.editor_script);
        CompoundButton closeAfterRun = view.findViewById(R.id.editor_close_after_run);
        // A new snippet starts with empty fields and the switch off.
        if (snippet != null) {
            title.setText(snippet.getTitle());
            script.setText(snippet.getScript());
            closeAfterRun.setChecked(snippet.isCloseAfterRun());
        }
        view.findViewById(R.id.editor_default_hosts).setOnClickListener(v -> openDefaultHosts());
        view.findViewById(R.id.editor_save).setOnClickListener(v -> save(title.getText().toString(),
                script.getText().toString(), closeAfterRun.isChecked()));
        return view;
    }

    private List<SnippetHostDBModel> defaultHosts(long snippetId) {
        // Builds a filter such as "snippet_id=7 and status!=2", so only this snippet's links whose
        // status is not 2 count.
        return AppServices.getInstance().getSnippetHostDBAdapter().getItemList(
                String.format("%s=%s and %s!=%s", "snippet_id", snippetId, "status", 2));
    }

    private void openDefaultHosts() {
        SetDefaultHostsFragment picker = new SetDefaultHostsFragment();
        picker.setDefaultHostsOnly(true);
        // A new snippet has no links yet, so the picker gets nothing to preselect.
        picker.setHostModels(snippet == null ? null : defaultHosts(snippet.getIdInDatabase()));
        picker.setPickerCallback(hostIds -> defaultHostIds = hostIds);
        // Replacing the editor and adding it to the back stack lets the picker's pop, or Back,
        // return here.
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, picker)
                .addToBackStack(null).commit();
    }

    /** Links the snippet to the picked default hosts, unlinking the ones no longer picked. */
    private void saveDefaultHosts(long snippetId) {
        if (defaultHostIds == null) {
            return;
        }
        List<Long> linked = new ArrayList<>();
        // Example: the snippet is linked to hosts 1 and 2, and hosts 2 and 3 are picked. The link
        // to 1 is deleted and 2 is noted as kept.
        for (SnippetHostDBModel link : defaultHosts(snippetId)) {
            if (defaultHostIds.contains(link.getHostId())) {
                linked.add(link.getHostId());
            } else {
                AppServices.getInstance().getSnippetHostApiAdapter().deleteItem(link);
            }
        }
        // Continuing the example, a link to 3 is posted. Picked ids that are already linked are
        // skipped, so no duplicate link is made.
        for (Long hostId : defaultHostIds) {
            if (!linked.contains(hostId)) {
                AppServices.getInstance().getSnippetHostApiAdapter().postItem(new SnippetHostDBModel(snippetId, hostId));
            }
        }
    }

    private void save(String title, String script, boolean closeAfterRun) {
        // A blank title stops the save with an error on the field, and nothing is written.
        if (title.trim().isEmpty()) {
            ((EditText) requireView().findViewById(R.id.editor_title)).setError(getString(R.string.required_field));
            return;
        }
        // A new model is built from the fields on every save. Its package id is the one the editor
        // was opened with.
        SnippetDBModel model = new SnippetDBModel(title, script, closeAfterRun);
        model.setPackageId(packageId);
        AppServices services = AppServices.getInstance();
        if (snippet == null) {
            // postItem's result is used as the new snippet's id, which its host links need.
            saveDefaultHosts(services.getSnippetApiAdapter().postItem(model));
        } else {
            // The local id is carried over for putItem, and the shared flag is kept from the
            // snippet as it was loaded.
            model.setIdInDatabase(snippet.getIdInDatabase());
            model.setShared(snippet.isShared());
            services.getSnippetApiAdapter().putItem(model);
            saveDefaultHosts(snippet.getIdInDatabase());
        }
        // The sync starts only after the snippet and its links are written.
        services.getSyncServiceHelper().startFullSync();
        getParentFragmentManager().popBackStack();
    }

    /**
     * Gets the hosts picked as the snippet's default hosts.
     */
    public interface OnHostsPickedListener {
        void onHostsPicked(List<Long> hostIds);
    }
}
