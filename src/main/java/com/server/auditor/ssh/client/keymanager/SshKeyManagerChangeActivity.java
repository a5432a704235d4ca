/*
 * Screen for creating, importing, viewing and editing one SSH key, driven by the intent action
 * ("new", "import", "edit" or ACTION_VIEW). onCreate binds the inputs and, for ACTION_VIEW, copies
 * and parses the opened file into the "ssh_key_extra" intent extra. loadIntentData then fills the
 * fields from that extra and builds the validators. Text watchers added after the menu is inflated
 * keep the save icon dimmed until the required fields and the key format pass. Saving runs through
 * onOptionsItemSelected, then saveKey with its duplicate-label check, then performSave, which
 * hands off to SshKeySaver. Exporting to a file stores the model until the document picker result
 * comes back.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.crystalnix.termius.libtermius.Keygen;
import com.google.android.material.snackbar.Snackbar;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.export.KeyFileExporter;
import com.server.auditor.ssh.client.utils.dialogs.OverwriteConfirmDialog;
import com.server.auditor.ssh.client.widget.validation.InputValidationManager;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class SshKeyManagerChangeActivity extends SshBaseFragmentActivity {

    /**
     * Fetched only when loadIntentData succeeds; it is used for duplicate-label checks and to look
     * up the stored key by keyLocalId.
     */
    private SshKeyDBAdapter sshKeyDbAdapter;

    /**
     * Intent action read once in onCreate; it picks the title, the menu, which fields load and
     * whether saveKey checks for duplicate labels.
     */
    private String action;

    private InputValidationManager labelValidator;
    /**
     * Left null for keys with a biometric alias, and the validation helpers treat a null here as
     * "skip private key checks".
     */
    private InputValidationManager privateKeyValidator;
    private android.widget.LinearLayout passphraseLayout;
    /**
     * Row id of the key being edited; it is set only for "edit" and stays 0 otherwise, which
     * performSave and getModelOrNew use as the lookup id.
     */
    private int keyLocalId;
    /**
     * Label the key had when editing began, so saveKey can tell whether a rename needs the
     * duplicate check.
     */
    private String originalLabel;

    private MaterialEditText labelInput;
    private EditText publicKeyInput;
    private MaterialEditText privateKeyInput;
    private EditText passphraseInput;

    private androidx.activity.result.ActivityResultLauncher<android.content.Intent> exportLauncher;
    private KeyFileExporter keyFileExporter;

    private android.view.View rootView;

    /**
     * Parses a key file and puts the result into the intent as "ssh_key_extra", where
     * loadIntentData, initValidators and canEditShared later read it. Any parse failure is
     * reported, a toast is shown and the activity finishes.
     */
    private void importKeyFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        SshKeyFileParser parser = new SshKeyFileParser();
        try {
            SshKeyDBModel model = parser.parse(path);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ssh_key_extra", model);
            getIntent().putExtras(bundle);
        } catch (Throwable e) {
            ErrorReporter.INSTANCE.report(e);

            Toast.makeText(this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void importKeyFromUri() {
        // Only "file" and "content" URIs are handled; for any other scheme nothing is imported.
        Uri uri = getIntent().getData();
        if (uri == null) {
            Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            return;
        }

        if (uri.getScheme().equals("file")) {
            importKeyFromFile(uri.getPath());
        } else if (uri.getScheme().equals("content")) {
            // A content URI has no readable path, so its display name is queried first and used to
            // name a local copy that the file parser can open.
            String displayName;
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();

                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // A missing display-name column or a null name ends the import silently, with no
                // toast.
                if (nameIndex < 0) {
                    cursor.close();
                    return;
                }

                displayName = cursor.getString(nameIndex);
                if (displayName == null) {
                    cursor.close();
                    return;
                }
            } catch (Exception e) {
                ErrorReporter.INSTANCE.report(e);
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            InputStream in = null;
            OutputStream out;
            File tempFile;
            try {
                in = getContentResolver().openInputStream(uri);
                // Only the last path segment is used so the copy stays inside the cache directory
                tempFile = new File(getCacheDir(), new File(displayName).getName());
                out = new FileOutputStream(tempFile);

                // The copy runs in 1 KB chunks. A copy error ends the activity as a parse failure
                // below does, so no partial copy is imported.
                try {
                    try {
                        byte[] buffer = new byte[1024];

                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }

                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // Parsing runs only after the copy is fully written and its stream closed.
                importKeyFromFile(tempFile.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            } finally {
                // The input stream is closed here in every case, including the early return after
                // a failed copy.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     * Feed data into view from given Intent.
     * Intent will contain information about what action request currently serve and from where it came from.
     */
    private boolean loadIntentData(Intent intent) {
        // For "new" the intent carries no key, so loading is skipped and only the validators are
        // built; for the other three actions a missing key extra returns false and the validators
        // are not built.
        if ("edit".equals(action) || "import".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            SshKeyDBModel key = intent.getParcelableExtra("ssh_key_extra");
            if (key == null) {
                return false;
            }

            String privateKey = key.getPrivateKey();
            // The passphrase row is shown only when the key text is encrypted; an empty key leaves
            // the layout at its default visibility.
            if (!TextUtils.isEmpty(privateKey)) {
                updatePassphraseVisibility(privateKey);
            }

            labelInput.setText(key.getLabel());
            publicKeyInput.setText(key.getPublicKey());
            privateKeyInput.setText(privateKey);
            passphraseInput.setText(key.getPassphrase());
            // Keys with a biometric alias keep their key material read-only and hide the
            // passphrase input; initValidators also skips the private key validator for them.
            if (key.getBiometricAlias() != null) {
                privateKeyInput.setEnabled(false);
                publicKeyInput.setEnabled(false);
                passphraseInput.setVisibility(View.GONE);
            }
            if ("edit".equals(action)) {
                keyLocalId = intent.getIntExtra("idOfKeyOfDataBase", 0);
                originalLabel = key.getLabel();
            }

            // A shared key whose user lacks permission to edit shared data opens with every field
            // disabled.
            if (!canEditShared()) {
                lockFields();
            }
        }
        initValidators();
        return true;
    }

    private void initDatabase() {
        sshKeyDbAdapter = AppServices.getInstance().getSshKeyDBAdapter();
    }

    private void attachTextWatchers(final MenuItem saveItem) {
        // Sets the initial alpha straight away, because the fields may already hold loaded text
        // before any change event fires.
        updateSaveIcon(saveItem);
        com.server.auditor.ssh.client.utils.SimpleTextWatcher textWatcher = new com.server.auditor.ssh.client.utils.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveIcon(saveItem);
            }
        };
        // Only label and private key changes refresh the icon, since those are the two required
        // fields.
        labelInput.addTextChangedListener(textWatcher);
        privateKeyInput.addTextChangedListener(textWatcher);
    }

    private void applySecureFlag() {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the screen
        // security setting is on.
        if (com.server.auditor.ssh.client.app.AppSettings.getInstance().isScreenSecurityEnabled()) {
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE,
                    android.view.WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void setupToolbar(final String toolbarTitle) {
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(toolbarTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        com.server.auditor.ssh.client.utils.ToolbarUtils.tintToolbar(
                toolbar,
                com.server.auditor.ssh.client.utils.ColorUtils.getColorFromAttr(
                        this, R.attr.toolbarElementColor));
    }

    private void initValidators() {
        labelValidator = new InputValidationManager(labelInput);
        // Reads the key from the intent again rather than from a field, so the biometric check
        // works the same whether the key came from the caller or from a file import.
        SshKeyDBModel key = getIntent().getParcelableExtra("ssh_key_extra");
        if (key == null || key.getBiometricAlias() == null) {
            privateKeyValidator = new InputValidationManager(privateKeyInput);
        }
    }

    /**
     * Non-shared keys and new keys are always editable; a shared key defers to the account
     * setting.
     */
    private boolean canEditShared() {
        SshKeyDBModel key = getIntent().getParcelableExtra("ssh_key_extra");
        if (key != null && key.isShared()) {
            return com.server.auditor.ssh.client.app.AppSettings.getInstance().canEditSharedData();
        }
        return true;
    }

    /**
     * Shows the required-field error on each invalid input, unlike areRequiredFieldsValid, which
     * checks without showing errors. With no private key validator only the label is checked, and
     * with no label validator (loading failed) the result is false.
     */
    private boolean validateRequiredFields() {
        ValidationRule<String> requiredValidator =
                input -> !TextUtils.isEmpty(input);

        if (labelValidator == null || privateKeyValidator == null) {
            if (labelValidator != null) {
                return labelValidator.validate(R.string.required_field, requiredValidator);
            }
            return false;
        }

        // Both validators run before the results are combined, so errors appear on both fields at
        // once rather than stopping at the label.
        boolean labelValid = labelValidator.validate(R.string.required_field, requiredValidator);
        boolean keyValid = privateKeyValidator.validate(R.string.required_field, requiredValidator);
        return labelValid && keyValid;
    }

    /**
     * Silent twin of validateRequiredFields, used for the save icon. For example, label "id" with
     * an empty private key returns false and the icon stays at half alpha.
     */
    private boolean areRequiredFieldsValid() {
        ValidationRule<String> requiredValidator =
                input -> !TextUtils.isEmpty(input);

        if (labelValidator == null || privateKeyValidator == null) {
            if (labelValidator != null) {
                return labelValidator.isValid(requiredValidator);
            }
            return false;
        }

        boolean labelValid = labelValidator.isValid(requiredValidator);
        boolean keyValid = privateKeyValidator.isValid(requiredValidator);
        return labelValid && keyValid;
    }

    /*
     * Complete saving action which was received, validated and checked on uniqueness (in case editing).
     */
    private void saveAfterOverwriteConfirm(final String label, final String publicKey, final String privateKey, final String passphrase, final android.content.DialogInterface dialog, final int which) {
        // Both the overwrite path and the no-conflict path reach performSave, so key format
        // validation always happens there.
        performSave(label, publicKey, privateKey, passphrase);
    }

    private void showExportFailed() {
        com.server.auditor.ssh.client.utils.SnackBarHelper.INSTANCE.createSnackbar(this, rootView,
                R.string.toast_export_failed, Snackbar.LENGTH_SHORT).show();
    }

    private void showExportSuccess() {
        com.server.auditor.ssh.client.utils.SnackBarHelper.INSTANCE.createSnackbar(this, rootView,
                R.string.toast_export_sucsses, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Model chosen when the export picker was launched, kept until onExportResult receives the
     * target URI.
     */
    private com.server.auditor.ssh.client.database.models.SshKeyDBModel pendingExportModel;

    private void onExportResult(final androidx.activity.result.ActivityResult result) {
        // A cancelled picker, a missing model or a missing URI ends the export with no message.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        final com.server.auditor.ssh.client.database.models.SshKeyDBModel model = pendingExportModel;
        if (model == null) return;

        android.content.Intent data = result.getData();
        if (data == null) return;

        android.net.Uri targetUri = data.getData();
        if (targetUri == null) return;

        keyFileExporter.exportKey(model, targetUri, new KeyFileExporter.ExportCallback() {
            @Override
            public void onSuccess() {
                showExportSuccess();
            }

            @Override
            public void onFailure() {
                showExportFailed();
            }
        });
    }

    private String getLabelText() {
        Editable text = labelInput.getText();
        // Label and key texts are trimmed; the passphrase below is not, so leading or trailing
        // spaces typed in a passphrase are kept.
        return text != null ? text.toString().trim() : "";
    }

    private String getPassphraseText() {
        Editable text = passphraseInput.getText();
        return text != null ? text.toString() : "";
    }

    private String getPrivateKeyText() {
        Editable text = privateKeyInput.getText();
        return text != null ? text.toString().trim() : "";
    }

    private String getPublicKeyText() {
        Editable text = publicKeyInput.getText();
        return text != null ? text.toString().trim() : "";
    }

    private void lockFields() {
        // Disabled inputs also get the disabled colour, so a locked key looks read-only as well as
        // being non-editable.
        int disabledColor = com.server.auditor.ssh.client.utils.ColorUtils.getDisabledTextColor(this);
        labelInput.setEnabled(false);
        labelInput.setTextColor(disabledColor);
        labelInput.setHintTextColor(disabledColor);

        publicKeyInput.setEnabled(false);
        publicKeyInput.setTextColor(disabledColor);
        publicKeyInput.setHintTextColor(disabledColor);

        privateKeyInput.setEnabled(false);
        privateKeyInput.setTextColor(disabledColor);
        privateKeyInput.setHintTextColor(disabledColor);

        passphraseInput.setEnabled(false);
        passphraseInput.setTextColor(disabledColor);
        passphraseInput.setHintTextColor(disabledColor);
    }

    private void showOwnerOnlyDialog() {
        new android.app.AlertDialog.Builder(this)
            .setMessage(R.string.alert_edit_only_owner)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    private void updateSaveIcon(final MenuItem saveItem) {
        Drawable icon = saveItem.getIcon();
        Timber.d("--- icon info: %s menuItem: %s", icon, saveItem);
        if (icon != null) {
            // Full alpha needs both required-field and key-format checks to pass; enabling the
            // item is not touched, only its look.
            if (areRequiredFieldsValid() && isPrivateKeyFormatValid()) {
                icon.setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
            } else {
                icon.setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            }
        }
    }

    private void updatePassphraseVisibility(String privateKey) {
        // Keygen.checkPrivateKeyEncrypted decides whether a passphrase is needed; plain or empty
        // keys hide the row.
        if (TextUtils.isEmpty(privateKey) || !Keygen.checkPrivateKeyEncrypted(privateKey)) {
            passphraseLayout.setVisibility(View.GONE);
        } else {
            if (passphraseLayout.getVisibility() != View.VISIBLE) {
                passphraseLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveKey(final String label, final String publicKey, final String privateKey, final String passphrase) {
        // The duplicate-label check runs for new keys and imports, and for edits only when the
        // label changed. For example, editing "prod" and keeping "prod" saves directly, while
        // renaming it to "dev" when "dev" exists asks for confirmation first.
        if (action.equals("new") || action.equals("import") || action.equals(Intent.ACTION_VIEW)
                || (action.equals("edit") && !originalLabel.equals(label))) {
            if (sshKeyDbAdapter.isSshKeyExists(label)) {
                OverwriteConfirmDialog.show(this, (dialog, which) -> {
                    saveAfterOverwriteConfirm(label, publicKey, privateKey, passphrase, dialog, which);
                });
            } else {
                performSave(label, publicKey, privateKey, passphrase);
            }
        } else {
            performSave(label, publicKey, privateKey, passphrase);
        }
    }

    /**
     * Accepts PuTTY keys or any text starting with five dashes, and shows an error on the field
     * otherwise; a null validator (biometric key) always passes.
     */
    private boolean validatePrivateKey() {
        if (privateKeyValidator == null) {
            return true;
        }
        ValidationRule<String> keyValidator = input -> {
            return Keygen.checkPrivateKeyIsPuttyKey(input) || input.startsWith("-----");
        };
        return privateKeyValidator.validate(R.string.error_invalid_key, keyValidator);
    }

    /**
     * Same rule as validatePrivateKey but without showing an error, for use while the user types.
     */
    private boolean isPrivateKeyFormatValid() {
        if (privateKeyValidator == null) {
            return true;
        }
        ValidationRule<String> keyValidator = input -> {
            return Keygen.checkPrivateKeyIsPuttyKey(input) || input.startsWith("-----");
        };
        return privateKeyValidator.isValid(keyValidator);
    }

    private void performSave(final String label, final String publicKey, final String privateKey, final String passphrase) {
        // Format is checked only here, after any overwrite confirmation, so a malformed key stops
        // the save even after the user accepts an overwrite.
        if (!validatePrivateKey()) {
            return;
        }
        // The shared flag comes from the stored row for keyLocalId; with no such row (keyLocalId
        // is 0 outside edit) the key is saved as not shared.
        boolean isShared = sshKeyDbAdapter.getItemByLocalId(keyLocalId) != null && sshKeyDbAdapter.getItemByLocalId(keyLocalId).isShared();
        new SshKeySaver().save(this, action, keyLocalId, label, publicKey, privateKey, passphrase, isShared);
    }

    /**
     * Export actions use the stored row when one exists, so unsaved edits are not exported;
     * otherwise a model is built from the current field contents.
     */
    private SshKeyDBModel getModelOrNew() {
        SshKeyDBModel existingKey = sshKeyDbAdapter.getItemByLocalId(keyLocalId);
        if (existingKey != null) {
            return existingKey;
        }
        return new SshKeyDBModel(
                getLabelText(),
                passphraseInput.getText().toString(),
                getPrivateKeyText(),
                publicKeyInput.getText().toString()
        );
    }

    /**
     * The theme is applied before super.onCreate so that views inflated afterwards use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.server.auditor.ssh.client.utils.ColorUtils.applyTheme(this, com.server.auditor.ssh.client.app.AppSettings.getInstance().getThemeIndex());
        super.onCreate(savedInstanceState);

        applySecureFlag();

        setContentLayout(R.layout.ssh_add_public_key_dialog);

        String toolbarTitle = getString(R.string.add_new_key_title);
        // Read before the inputs are bound and the file is imported, since both the title and the
        // import branch depend on it.
        action = getIntent().getAction();
        rootView = findViewById(R.id.ssh_add_public_key_root);

        labelInput = findViewById(R.id.editForTitleOfPublicKey);
        publicKeyInput = findViewById(R.id.editForPublicKey);
        privateKeyInput = findViewById(R.id.editForPrivateKey);
        passphraseInput = findViewById(R.id.editForPassPhrase);
        // Keeps the passphrase field from populating accessibility events
        passphraseInput.setAccessibilityDelegate(new android.view.View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(android.view.View host, android.view.accessibility.AccessibilityEvent event) {
            }
        });
        passphraseLayout = (android.widget.LinearLayout) findViewById(R.id.passphrase_layout);

        if ("edit".equals(action) || "import".equals(action)) {
            toolbarTitle = getResources().getString(R.string.edit_key_title);
        } else if ("new".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            toolbarTitle = getResources().getString(R.string.add_new_key_title);
            if (Intent.ACTION_VIEW.equals(action)) {
                // The import must finish before loadIntentData below, because it writes the parsed
                // key into the intent extra that loadIntentData reads.
                importKeyFromUri();
            }
        }
        setupToolbar(toolbarTitle);

        if (loadIntentData(getIntent())) {
            initDatabase();
        }

        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the activity is started.
        exportLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onExportResult);

        keyFileExporter = new KeyFileExporter(kotlinx.coroutines.Dispatchers.getIO(), TermiusApplication.getTermiusAppContext().getContentResolver(), ErrorReporter.INSTANCE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (com.server.auditor.ssh.client.app.AppSettings.getInstance().hasUnsyncedData()) {
            getMenuInflater().inflate(R.menu.unsynced_menu, menu);
        }

        // Create and import flows get the create menu; edit gets the menu with the export actions.
        if ("new".equals(action) || "import".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            getMenuInflater().inflate(R.menu.create_key_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.change_key_manager, menu);
        }
        // The save action is taken to be the last menu item, which is why the optional unsynced
        // menu is inflated first.
        MenuItem saveItem = menu.getItem(menu.size() - 1);
        attachTextWatchers(saveItem);
        com.server.auditor.ssh.client.utils.ColorUtils.tintMenuIcons(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The unsynced-data item is handled before validation, so it works even while required
        // fields are empty.
        if (item.getItemId() == R.id.unsynced_data) {
            String title = String.format(getString(R.string.unsynced_title), "key");
            new com.server.auditor.ssh.client.widget.UnsyncedBottomSheetDialog(title, item)
                .show(getSupportFragmentManager(), "UnsyncedBottomSheetDialogTag");
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            return true;
        }

        // Every other item, including export, needs the required fields filled; otherwise errors
        // are shown and the event goes to the default handling.
        if (!validateRequiredFields()) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.export_to_file:
            {
                // The model is stored in a field because the picker result arrives later, in
                // onExportResult; the suggested file name is the label plus ".pub".
                pendingExportModel = getModelOrNew();
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                intent.setTypeAndNormalize("*/*");
                intent.putExtra(android.content.Intent.EXTRA_TITLE, pendingExportModel.getLabel() + ".pub");
                exportLauncher.launch(intent);
                return true;
            }
            case R.id.export_via_email:
            {
                com.server.auditor.ssh.client.keymanager.export.KeyExportActions.exportViaEmail(this, getModelOrNew());
                return true;
            }
            case R.id.export_to_host:
            {
                com.server.auditor.ssh.client.keymanager.export.KeyExportActions.exportToHost(this, getModelOrNew(), keyLocalId);
                return true;
            }
            case R.id.save_key:
            {
                // Users without rights to a shared key get a dialog instead of a save, and false
                // is returned.
                if (canEditShared()) {
                    saveKey(getLabelText(), getPublicKeyText(), getPrivateKeyText(), getPassphraseText());
                    return true;
                } else {
                    showOwnerOnlyDialog();
                    return false;
                }
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
