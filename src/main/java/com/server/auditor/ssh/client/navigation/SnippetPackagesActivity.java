/*
 * Reuses the snippet editor layout with only its title field shown. The id from the extras picks
 * an existing package to prefill, and save either posts a new package or puts the edited one back
 * under the same database id.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.packages.EditPackageArgsBuilder;

/**
 * The package editor ("actionEditPackage"): the label of the package whose id the extras carry
 * (EditPackageArgsBuilder), or of a new package when there are none. Saving writes it for the
 * sync and finishes with RESULT_OK.
 */
public class SnippetPackagesActivity extends AppCompatActivity {

    private SnippetPackageDBModel snippetPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snippet_editor);
        long packageId = EditPackageArgsBuilder.EditPackageArgs.fromBundle(getIntent().getExtras()).packageId;
        // -1 is the id EditPackageArgs gives when the extras carry none. An id that finds no
        // package also leaves this null, so saving then posts a new package.
        snippetPackage = packageId == -1 ? null
                : AppServices.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(packageId);
        EditText label = findViewById(R.id.editor_title);
        label.setHint(R.string.package_label_hint);
        // Hides the editor's snippet-only fields, since a package here has only a label.
        findViewById(R.id.editor_script).setVisibility(View.GONE);
        findViewById(R.id.editor_close_after_run).setVisibility(View.GONE);
        findViewById(R.id.editor_default_hosts).setVisibility(View.GONE);
        if (snippetPackage != null) {
            label.setText(snippetPackage.getLabel());
        }
        findViewById(R.id.editor_save).setOnClickListener(v -> save(label));
    }

    private void save(EditText label) {
        // A label of only spaces counts as empty: the field shows the error and nothing is
        // written. The label that is saved is the untrimmed text.
        if (label.getText().toString().trim().isEmpty()) {
            label.setError(getString(R.string.required_field));
            return;
        }
        SnippetPackageDBModel model = new SnippetPackageDBModel(label.getText().toString());
        if (snippetPackage == null) {
            AppServices.getInstance().getSnippetPackageApiAdapter().postItem(model);
        } else {
            // The model is built fresh, so the database id and shared flag are copied over from
            // the loaded package; without them, the model passed to putItem would carry neither.
            model.setIdInDatabase(snippetPackage.getIdInDatabase());
            model.setShared(snippetPackage.isShared());
            AppServices.getInstance().getSnippetPackageApiAdapter().putItem(model);
        }
        setResult(RESULT_OK);
        finish();
    }
}
