/*
 * Generates a new SSH key from a type, a size, a passphrase and, for ED25519 with a passphrase, a
 * rounds count. These choices live in the nested ViewModel so they survive configuration changes.
 * LiveData observers redraw the type, size and rounds fields whenever those values change, and
 * apart from the ViewModel's defaults only the popup menus and the rounds watcher write them.
 * Choosing Generate checks the title, looks for an existing key with that title, and then launches
 * a coroutine that runs the generator off the main thread while a progress dialog is shown. On
 * success the screen returns OK, finishes and sends a refresh broadcast; on failure it shows a
 * toast.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.crystalnix.terminal.transport.ssh.keys.SshKeyType
import com.crystalnix.terminal.utils.reporting.ErrorReporter
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.pincode.PinCodeHelper
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.utils.ColorUtils
import com.server.auditor.ssh.client.utils.PopupMenuHelper
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.ToolbarUtils
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents
import com.server.auditor.ssh.client.utils.dialogs.DuplicateKeyDialog
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * The activity owns both the coroutine scope and the worker dispatcher, so a launched generation
 * lives no longer than the activity's onDestroy.
 */
class SshKeyGenActivity : SshBaseFragmentActivity() {

    /**
     * SupervisorJob keeps a failure in one child coroutine from cancelling the scope, so a later
     * generation can still be launched.
     */
    private val coroutineJob = SupervisorJob()
    /**
     * Because the scope uses the Main dispatcher, each launched coroutine touches views and
     * dialogs on the UI thread; only the withContext block in generate leaves it.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + coroutineJob)
    // Key generation runs on its own single-thread dispatcher
    private val executorDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Handle of the most recent generation. It stays null until the first run, and isKeyGenerating
     * reads its isActive flag to block a second run.
     */
    private var keyGenJob: Job? = null
    private lateinit var sshKeyGenViewModel: SshKeyGenViewModel
    private lateinit var popupMenuHelper: PopupMenuHelper
    /**
     * Created in onCreate and reused for every run. onStart and onStop show and dismiss it around
     * visibility, and generate uses its showing state to decide whether to finish.
     */
    private lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays while
        // the passphrase is on screen.
        if (AppSettings.getInstance().isScreenSecurityEnabled()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentLayout(R.layout.ssh_key_gen_layout)

        // Obtained from the activity's ViewModelProvider, so after a rotation the same instance
        // returns with its chosen type, size and rounds.
        sshKeyGenViewModel = ViewModelProvider(this).get(SshKeyGenViewModel::class.java)

        setupToolbar()
        setupListeners()
        setupKeyTypeButton()
        progressDialog = ProgressDialog(this)
        // The save-passphrase box starts unchecked on every creation; the passphrase watcher later
        // enables it only while the passphrase field is non-empty.
        findViewById<CheckBox>(R.id.check_box_save_passphrase).isChecked = false

        // Registered after the views are set up, because LiveData delivers the current value once
        // the activity is started and onKeyTypeChanged reads those views.
        sshKeyGenViewModel.keyType.observe(this) { keyType ->
            onKeyTypeChanged(keyType)
        }

        sshKeyGenViewModel.keySize.observe(this) { keySize ->
            onKeySizeChanged(keySize)
        }
    }

    /**
     * When there is unsynced data, the unsynced menu is inflated first, so an item of the generate
     * menu always ends up last.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (AppSettings.getInstance().hasUnsyncedData()) {
            menuInflater.inflate(R.menu.unsynced_menu, menu)
        }

        menuInflater.inflate(R.menu.generate_key_menu, menu)
        // The last item comes from the generate menu; its icon alpha tracks whether the title is
        // filled in.
        val item = menu!!.getItem(menu.size() - 1)
        setupTitleWatcher(item)

        ColorUtils.tintMenuIcons(menu)
        return true
    }

    /**
     * Generate runs only with a non-empty title. If a key with the same title already exists, the
     * duplicate dialog's confirm button leads to the same startKeyGeneration path as the
     * no-duplicate case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.generate -> {
                if (validateTitle()) {
                    val manager = AppServices.getInstance().sshKeyDBAdapter!!
                    if (manager.isSshKeyExists(findViewById<MaterialEditText>(R.id.title_gen_key).text.toString())) {
                        DuplicateKeyDialog.show(this, createGenerateAnywayListener())
                    } else {
                        startKeyGeneration()
                    }
                }
                return true
            }
            // Shows the unsynced bottom sheet with "key" filled into the title format, then dims
            // the icon to the 50 alpha value.
            R.id.unsynced_data -> {
                val strMessage = getString(R.string.unsynced_title)
                UnsyncedBottomSheetDialog(String.format(strMessage, "key"), item)
                        .show(supportFragmentManager, "UnsyncedBottomSheetDialogTag")
                item.setIcon(R.drawable.ic_unsynced_attention)
                item.icon.alpha = resources.getInteger(R.integer.save_item_alpha_50)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Pairs with onStop: the dialog is dismissed when the screen stops and is shown again here if
     * the generation job is still active.
     */
    override fun onStart() {
        super.onStart()

        if (isKeyGenerating()) {
            progressDialog.show()
        }
    }

    /**
     * Only the dialog is dismissed; the generation job keeps running in the scope, which is
     * cancelled only in onDestroy.
     */
    override fun onStop() {
        super.onStop()

        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    override fun onDestroy() {
        // The job and its worker thread end with the screen, so neither keeps the activity.
        coroutineJob.cancel()
        executorDispatcher.close()
        super.onDestroy()
    }

    /**
     * Receives the result of the PIN screen that onPassLockClick launches with request code 100.
     * Only RESULT_OK reveals the passphrase; any other result leaves the lock button unchecked, as
     * onPassLockClick set it before launching.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            findViewById<ToggleButton>(R.id.pass_lock_button).isChecked = true

            // Theme index 0 uses the blue unlock drawable and every other index the green one;
            // onPassLockClick picks drawables the same way.
            if (AppSettings.getInstance().getThemeIndex() == 0) {
                findViewById<ToggleButton>(R.id.pass_lock_button)
                        .setBackgroundResource(R.drawable.btn_pass_unlock_blue)
            } else {
                findViewById<ToggleButton>(R.id.pass_lock_button)
                        .setBackgroundResource(R.drawable.btn_pass_unlock_green)
            }

            // A null transformation method shows the passphrase as plain text.
            findViewById<MaterialEditText>(R.id.generate_passphrase).transformationMethod = null
        }
    }

    /**
     * Holds the generator settings across configuration changes. The defaults are ED25519, 256
     * bits and 100 rounds, the same size the key type menu sets for ED25519.
     */
    class SshKeyGenViewModel : ViewModel() {
        var keyType: MutableLiveData<SshKeyType> = MutableLiveData()
        var keySize: MutableLiveData<Int> = MutableLiveData()
        var rounds: MutableLiveData<Int> = MutableLiveData()
        /**
         * A plain field rather than LiveData; generateKey fills it from the passphrase field just
         * before each run.
         */
        var passphrase: String? = null

        init {
            keyType.value = SshKeyType.ED25519
            keySize.value = 256
            rounds.value = 100
        }
    }

    /**
     * Sets the initial alpha once, then updates it on every title edit through the captured menu
     * item.
     */
    private fun setupTitleWatcher(item: MenuItem?) {
        updateSaveIconAlpha(item)

        val title = findViewById<MaterialEditText>(R.id.title_gen_key)
        title.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveIconAlpha(item)
            }
        })
    }

    /**
     * An empty title gives the 50 alpha value and any text the 100 value, so the generate icon
     * looks dimmed until a title exists; validateTitle still enforces the rule on click.
     */
    private fun updateSaveIconAlpha(item: MenuItem?) {
        val title = findViewById<MaterialEditText>(R.id.title_gen_key)
        val iconAlpha = if (TextUtils.isEmpty(title.text)) {
            resources.getInteger(R.integer.save_item_alpha_50)
        } else {
            resources.getInteger(R.integer.save_item_alpha_100)
        }

        item!!.icon.alpha = iconAlpha
    }

    /**
     * The helper created here is shared by every popup, so this must run before any key type or
     * size popup can open.
     */
    private fun setupKeyTypeButton() {
        popupMenuHelper = PopupMenuHelper(this@SshKeyGenActivity)
        findViewById<RelativeLayout>(R.id.ssh_key_type_layout).setOnClickListener { onKeyTypeClick(it) }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.key_generator)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        ToolbarUtils.tintToolbar(toolbar, ColorUtils.getColorFromAttr(this, R.attr.toolbarElementColor))
    }

    /**
     * The rounds watcher and the rounds observer registered here update each other, and both sides
     * skip equal values so they do not loop.
     */
    private fun setupListeners() {
        findViewById<MaterialEditText>(R.id.generate_passphrase)
                .addTextChangedListener(object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        // For example, with type ED25519, typing "a" enables the save checkbox and
                        // shows the rounds field; with RSA only the checkbox is enabled. Clearing
                        // the text disables the checkbox and hides rounds.
                        val hasPassphrase = !TextUtils.isEmpty(s)
                        val enableEdKeyDecryptRounds = hasPassphrase
                                && sshKeyGenViewModel.keyType.value == SshKeyType.ED25519
                        val edKeyDecryptRoundsVisibility = if (enableEdKeyDecryptRounds) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                        findViewById<CheckBox>(R.id.check_box_save_passphrase).isEnabled = hasPassphrase
                        findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout).visibility = edKeyDecryptRoundsVisibility

                    }
                })

        val pinCodeHelper = PinCodeHelper()
        // The PIN state is read once here and captured by the click listener, so a change made
        // while this screen is open is not seen until the screen is recreated.
        val isPinCodeEnabled = pinCodeHelper.isPinCodeEnabled(AppSettings.getInstance().keyValueStorage)
        findViewById<ToggleButton>(R.id.pass_lock_button)
                .setOnClickListener { onPassLockClick(isPinCodeEnabled, it) }

        findViewById<MaterialEditText>(R.id.ed_keygen_rounds_text).addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        s?.let {
                            // Empty or non-digit text is ignored and leaves the last rounds value.
                            // toIntOrNull also yields null beyond Int range, so "99999999999"
                            // keeps the previous number.
                            if (TextUtils.isDigitsOnly(s) && s.isNotEmpty()) {
                                val intValue = s.toString().toIntOrNull()
                                intValue?.let {
                                    val currentRounds = sshKeyGenViewModel.rounds.value
                                    // Writing only on a change stops the observer below from
                                    // calling setText with the same text it just received.
                                    if (currentRounds == null || currentRounds != intValue) {
                                        sshKeyGenViewModel.rounds.value = intValue
                                    }
                                }
                            }
                        }
                    }
                })

        // Fills the rounds field from the ViewModel, including the default 100 on first start and
        // the kept value after rotation.
        sshKeyGenViewModel.rounds.observe(this) { rounds ->
            updateRoundsText(rounds)
        }
    }

    private fun onRsaKeySizeClick(view: View) {
        showRsaKeySizePopup()
    }

    private fun showRsaKeySizePopup() {
        popupMenuHelper.showPopupMenu(
                R.menu.rsa_key_size_popup_menu,
                findViewById<TextView>(R.id.ssh_key_size_label)
        ) { item -> onRsaKeySizeSelected(item) }
    }

    private fun onDsaKeySizeClick(view: View) {
        showDsaKeySizePopup()
    }

    private fun onEcdsaKeySizeClick(view: View) {
        showEcdsaKeySizePopup()
    }

    /**
     * Maps menu ids to bit sizes; an unlisted id leaves keySize unchanged, and returning true
     * marks the click as handled. The DSA and ECDSA handlers follow the same pattern, with ECDSA
     * offering 256, 384 and 521.
     */
    private fun onRsaKeySizeSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.rsa_key_size_1024 -> sshKeyGenViewModel.keySize.value = 1024
            R.id.rsa_key_size_2048 -> sshKeyGenViewModel.keySize.value = 2048
            R.id.rsa_key_size_4096 -> sshKeyGenViewModel.keySize.value = 4096
        }
        return true
    }

    private fun showDsaKeySizePopup() {
        popupMenuHelper.showPopupMenu(
                R.menu.dsa_key_size_popup_menu,
                findViewById<TextView>(R.id.ssh_key_size_label)
        ) { item -> onDsaKeySizeSelected(item) }
    }

    private fun showEcdsaKeySizePopup() {
        popupMenuHelper.showPopupMenu(
                R.menu.ecdsa_key_size_popup_menu,
                findViewById<TextView>(R.id.ssh_key_size_label)
        ) { item -> onEcdsaKeySizeSelected(item) }
    }

    private fun onDsaKeySizeSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.dsa_key_size_1024 -> sshKeyGenViewModel.keySize.value = 1024
            R.id.dsa_key_size_2048 -> sshKeyGenViewModel.keySize.value = 2048
            R.id.dsa_key_size_4096 -> sshKeyGenViewModel.keySize.value = 4096
        }
        return true
    }

    private fun onEcdsaKeySizeSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.ecdsa_key_size_256 -> sshKeyGenViewModel.keySize.value = 256
            R.id.ecdsa_key_size_384 -> sshKeyGenViewModel.keySize.value = 384
            R.id.ecdsa_key_size_521 -> sshKeyGenViewModel.keySize.value = 521
        }
        return true
    }

    private fun onKeyTypeChanged(keyType: SshKeyType) {
        updateKeyTypeUi(keyType)
    }

    private fun onKeySizeChanged(keySize: Int?) {
        findViewById<TextView>(R.id.ssh_key_size_value).text = keySize.toString()
    }

    /**
     * Starts from a common state, with the size row visible and rounds hidden; each key type then
     * adjusts it and chooses which size popup the size row opens.
     */
    private fun updateKeyTypeUi(keyType: SshKeyType) {
        val sshKeySizeLayout = findViewById<RelativeLayout>(R.id.ssh_key_size_layout)
        sshKeySizeLayout.visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout).visibility = View.GONE
        findViewById<TextView>(R.id.ssh_key_type_value).text = keyType.toString()

        when (keyType) {
            SshKeyType.RSA -> findViewById<RelativeLayout>(R.id.ssh_key_size_layout).setOnClickListener { onRsaKeySizeClick(it) }

            SshKeyType.DSA -> findViewById<RelativeLayout>(R.id.ssh_key_size_layout).setOnClickListener { onDsaKeySizeClick(it) }

            // ED25519 has no size choice, so the row loses its click listener and is hidden.
            // Rounds shows only when a passphrase exists, matching the passphrase watcher.
            SshKeyType.ED25519 -> {
                findViewById<RelativeLayout>(R.id.ssh_key_size_layout).setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.ssh_key_size_layout).visibility = View.GONE

                val decryptRoundsVisibility = if (TextUtils.isEmpty(
                                findViewById<MaterialEditText>(R.id.generate_passphrase).text)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout).visibility =
                        decryptRoundsVisibility
            }

            SshKeyType.ECDSA -> findViewById<RelativeLayout>(R.id.ssh_key_size_layout)
                    .setOnClickListener { onEcdsaKeySizeClick(it) }

            else -> ErrorReporter.report(IllegalArgumentException("Key type has unexpected value"))
        }

        // Shows the size currently in the ViewModel. When the type menu sets a new type, this
        // still shows the old size until the keySize write that follows triggers onKeySizeChanged.
        findViewById<TextView>(R.id.ssh_key_size_value).text = sshKeyGenViewModel.keySize.value.toString()
    }

    private fun updateRoundsText(rounds: Int?) {
        val roundsText = rounds.toString()
        val editText = findViewById<MaterialEditText>(R.id.ed_keygen_rounds_text)

        // Comparing first avoids resetting the cursor and triggering the rounds watcher when the
        // text already matches.
        if (editText.text.toString() != roundsText) {
            editText.setText(roundsText)
        }
    }

    private fun showKeyTypePopup() {
        popupMenuHelper.showPopupMenu(
                R.menu.key_type_popup_menu,
                findViewById<TextView>(R.id.ssh_key_type_label)
        ) { item -> onKeyTypeMenuItemSelected(item) }
    }

    private fun onKeyTypeClick(view: View) {
        showKeyTypePopup()
    }

    /**
     * Each type also resets keySize to its default: 4096 for RSA and DSA, 521 for ECDSA and 256
     * for ED25519. The type is written before the size, so onKeyTypeChanged runs first and
     * onKeySizeChanged then shows the new size.
     */
    private fun onKeyTypeMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.rsa_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.RSA
                sshKeyGenViewModel.keySize.value = 4096
            }
            R.id.dsa_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.DSA
                sshKeyGenViewModel.keySize.value = 4096
            }
            R.id.ecdsa_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.ECDSA
                sshKeyGenViewModel.keySize.value = 521
            }
            R.id.ed25519_key_type -> {
                sshKeyGenViewModel.keyType.value = SshKeyType.ED25519
                sshKeyGenViewModel.keySize.value = 256
            }
        }

        return true
    }

    /**
     * Checked means the user asks to reveal the passphrase. Unchecked masks it again with
     * PasswordTransformationMethod; theme index 0 selects the blue drawables and other indexes the
     * green ones.
     */
    private fun onPassLockClick(isPinCodeEnabled: Boolean, buttonView: View) {
        val passphraseLockButton = buttonView as ToggleButton

        if (passphraseLockButton.isChecked) {
            if (isPinCodeEnabled) {
                val intent = Intent(this, PinScreenActivity::class.java)
                intent.action = "pin_screen_action_confirm_4"
                // The toggle is reset before the PIN screen opens, so it becomes checked only
                // through onActivityResult after a confirmed PIN.
                passphraseLockButton.isChecked = false
                startActivityForResult(intent, 100)
            } else {
                if (AppSettings.getInstance().getThemeIndex() == 0) {
                    findViewById<ToggleButton>(R.id.pass_lock_button)
                            .setBackgroundResource(R.drawable.btn_pass_unlock_blue)
                } else {
                    findViewById<ToggleButton>(R.id.pass_lock_button)
                            .setBackgroundResource(R.drawable.btn_pass_unlock_green)
                }

                findViewById<MaterialEditText>(R.id.generate_passphrase).transformationMethod = null
            }
        } else {
            if (AppSettings.getInstance().getThemeIndex() == 0) {
                findViewById<ToggleButton>(R.id.pass_lock_button)
                        .setBackgroundResource(R.drawable.btn_pass_lock_blue)
            } else {
                findViewById<ToggleButton>(R.id.pass_lock_button)
                        .setBackgroundResource(R.drawable.btn_pass_lock_green)
            }

            findViewById<MaterialEditText>(R.id.generate_passphrase).transformationMethod = PasswordTransformationMethod()
        }
    }

    /**
     * Blocks a second run while keyGenJob is active; both the menu action and the duplicate-dialog
     * confirm come through here.
     */
    private fun startKeyGeneration() {
        if (isKeyGenerating()) {
            Toast.makeText(this, getString(R.string.toast_alreay_generate), Toast.LENGTH_LONG).show()
        } else {
            generateKey()
        }
    }

    /**
     * Sets or clears the error on the title layout, so the message disappears once a valid title
     * is submitted.
     */
    private fun validateTitle(): Boolean {
        val title = findViewById<MaterialEditText>(R.id.title_gen_key)

        return if (title.text.isNullOrEmpty()) {
            findViewById<TextInputLayout>(R.id.title_gen_key_layout)
                    .error = getString(R.string.required_field)
            false
        } else {
            findViewById<TextInputLayout>(R.id.title_gen_key_layout).error = null
            true
        }
    }

    /**
     * The dialog and button arguments are not used; confirming only continues into generation.
     */
    private fun onGenerateAnywayConfirmed(dialogInterface: DialogInterface, which: Int) {
        startKeyGeneration()
    }

    private fun createGenerateAnywayListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialogInterface, which -> onGenerateAnywayConfirmed(dialogInterface, which) }
    }

    /**
     * Reads every setting at the moment of the click. The elvis fallbacks apply only when a
     * LiveData has no value, which the ViewModel's init prevents.
     */
    private fun generateKey() {
        sshKeyGenViewModel.passphrase = findViewById<MaterialEditText>(R.id.generate_passphrase).text.toString()

        val label = findViewById<MaterialEditText>(R.id.title_gen_key).text.toString()
        val persistPassphrase =
                findViewById<CheckBox>(R.id.check_box_save_passphrase).isChecked
        val passphrase = sshKeyGenViewModel.passphrase
        val keySize = sshKeyGenViewModel.keySize.value ?: 4096
        val keyType = sshKeyGenViewModel.keyType.value ?: SshKeyType.RSA
        val rounds = sshKeyGenViewModel.rounds.value ?: 100
        keyGenJob = generate(
                label = label,
                passphrase = passphrase,
                keySize = keySize,
                keyType = keyType,
                rounds = rounds,
                persistPassphrase = persistPassphrase)
    }

    /**
     * Returns the launched job, which the caller stores in keyGenJob.
     */
    private fun generate(
            label: String,
            passphrase: String?,
            keySize: Int,
            keyType: SshKeyType,
            rounds: Int,
            persistPassphrase: Boolean
    ): Job {
        return coroutineScope.launch {
            // The dialog is shown on the main thread before the switch, so isProgressShowing is
            // still true when the result returns unless onStop has dismissed it meanwhile.
            showProgressDialog()
            // Generation and saving run on the single worker thread, and the coroutine resumes on
            // the main thread with the boolean result.
            val result = withContext(executorDispatcher) {
                SshKeyGenerator(label, passphrase, keySize, keyType, rounds, persistPassphrase)
                        .generateAndSave()
            }
            // Statistics, the result code, finishing and the broadcast happen only while the
            // progress dialog is still showing; if onStop dismissed it, the screen stays open.
            if (result) {
                if (isProgressShowing()) {
                    trackKeyStatistics()
                    progressDialog.cancel()
                    setResult(Activity.RESULT_OK)
                    finish()
                    // Sent through LocalBroadcastManager, so only receivers registered inside this
                    // app get the refresh action.
                    val intent = Intent("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS")
                    LocalBroadcastManager.getInstance(this@SshKeyGenActivity).sendBroadcast(intent)
                }
            } else {
                if (isProgressShowing()) {
                    progressDialog.cancel()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }

                // The failure toast is shown whether or not the dialog was still showing.
                Toast.makeText(
                        this@SshKeyGenActivity,
                        R.string.key_generation_has_been_failed,
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Returns false when nothing has been launched yet and after the job completes or is
     * cancelled.
     */
    private fun isKeyGenerating(): Boolean {
        return keyGenJob?.isActive ?: false
    }

    private fun isProgressShowing(): Boolean {
        return progressDialog.isShowing
    }

    /**
     * Made non-cancelable, so back presses and outside touches cannot close it; only generate and
     * onStop dismiss it.
     */
    private fun showProgressDialog() {
        progressDialog.setTitle(resources.getString(R.string.title_progressdialog_key_gen))
        progressDialog.setMessage(resources.getString(R.string.progressdialog_key_gen))
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
    }

    /**
     * Counts every non-deleted key: a key with a biometric alias counts as locked and any other
     * key as unlocked. For example, three keys with one alias report 1 locked and 2 unlocked,
     * along with the visible identity count.
     */
    private fun trackKeyStatistics() {
        val identitiesCount = AppServices.getInstance().identityDBAdapter
                .visibleItemsCountWhichNotDeleted
        val sshKeys = AppServices.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted
        var totalLockedKeys = 0
        var totalUnlockedKeys = 0
        for (sshKey in sshKeys) {
            if (sshKey.biometricAlias != null) {
                totalLockedKeys++
            } else {
                totalUnlockedKeys++
            }
        }
        AppPreferences.getInstance().trackKeyCreated(totalLockedKeys, identitiesCount,
                totalUnlockedKeys, AvoAnalyticsEvents.KeyStorage.LOCAL, AvoAnalyticsEvents.KeyOrigin.GENERATED,
                AvoAnalyticsEvents.KeyKind.SSH_KEY)
    }
}
