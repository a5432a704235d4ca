/*
 * Covers the Keychain and Known hosts sections of the drawer activity, with rows seeded straight
 * into the writable database. Helpers read list rows as their adapter strings and tap or
 * long-press a row by that text. openStarted runs a screen that the main screen started: it pauses
 * the main screen, builds the started activity from its intent, hands it to the test, then resumes
 * and idles. waitFor polls for work that finishes off the main looper. The tests generate, paste,
 * edit, export, delete and import keys, handle identities and multi-keys, and open, connect and
 * delete known hosts.
 */
package com.server.auditor.ssh.client.main

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.crystalnix.termius.libtermius.Keygen
import com.crystalnix.termius.libtermius.wrappers.options.KeygenOptions
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.fragments.editors.remote.EditRemoteHostFragment
import com.server.auditor.ssh.client.fragments.keychain.IdentityEditFragment
import com.server.auditor.ssh.client.fragments.keychain.KeychainFragment
import com.server.auditor.ssh.client.fragments.knownhosts.KnownHostFragment
import com.server.auditor.ssh.client.fragments.sshkey.SshKeyFragment
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/**
 * The Keychain and Known hosts sections, opened from the drawer, and the key screens they lead to.
 */
@RunWith(RobolectricTestRunner::class)
class KeychainSectionTest : LauncherTest() {

    private val services get() = AppServices.getInstance()
    private val db get() = services.dbOpenHelper.writableDatabase

    /**
     * Polls for up to 60000 ms, idling the main looper and sleeping 20 ms between checks. On
     * timeout it returns quietly, so the assertion that follows is what fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    /**
     * Without a password the pair is unencrypted. With one, encoding 2 and the password are set,
     * which gives the edit test a key that needs a passphrase.
     */
    private fun newKey(password: String? = null) = Keygen.generateSshKey(KeygenOptions().apply {
        keyType = 3; curve = "nistp256"; isIncludePublicKey = true
        if (password != null) { encoding = 2; this.password = password }
    })

    /**
     * Inserts a key row directly, with a fixed public key, type ECDSA and creation time, and
     * returns its row id. The default private key is only a header line.
     */
    private fun storeKey(label: String, privateKey: String = "-----BEGIN KEY-----", shared: Boolean = false) =
        db.insert("ssh_key", null, ContentValues().apply {
            put("label", label); put("private_key", privateKey); put("public_key", "ssh-ed25519 AAAA")
            put("key_type", "ECDSA"); put("created_at", "2024-05-02 10:00:00"); put("is_shared", if (shared) 1 else 0)
        })

    /**
     * Reads one column of a key row by id. The row must exist, since the cursor is read right
     * after moveToFirst.
     */
    private fun column(id: Long, name: String): String? =
        db.query("ssh_key", arrayOf(name), "_id=?", arrayOf(id.toString()), null, null, null).use {
            it.moveToFirst(); it.getString(0)
        }

    private fun keys() = services.sshKeyDBAdapter.itemListWhichNotDeleted

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)
    private fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * Skips the welcome screen before launching, then opens the Keychain section. It returns the
     * controller so that tests can pause and resume the activity.
     */
    private fun openKeychain(intent: Intent = Intent(Intent.ACTION_MAIN)) = run { skipWelcome(); launch(intent) }.also {
        it.get().select(R.id.keychains_nav_item)
    }

    private val SshNavigationDrawerActivity.list get() = content!!.requireView().findViewById<ListView>(R.id.keychain_list)
    /**
     * Rows are the adapter items' toString values, such as Key: work or Identity: deploy, and
     * tests find rows by that exact text.
     */
    private val SshNavigationDrawerActivity.rows get() = list.let { l -> (0 until l.adapter.count).map { l.adapter.getItem(it).toString() } }

    private fun SshNavigationDrawerActivity.tap(row: String) {
        // The row must be present, because tap looks up its position by exact text.
        val position = rows.indexOf(row)
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    private fun SshNavigationDrawerActivity.delete(row: String) {
        // getChildAt takes the row's adapter position as a child index, so the row must be among
        // the laid-out children.
        list.getChildAt(rows.indexOf(row)).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The first item of the row's popup is the one taken as delete.
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        idle()
    }

    /** Runs the screen the main screen started while the main screen waits behind it, then comes back. */
    private fun <T : Activity> ActivityController<SshNavigationDrawerActivity>.openStarted(type: Class<T>, use: (T) -> Unit) {
        val intent = get().started()
        assertEquals(type.name, intent.component!!.className)
        // The main screen stays paused while the other screen runs and is resumed afterwards, so
        // its resume work has run before the test reads the list.
        pause()
        use(Robolectric.buildActivity(type, intent).setup().get())
        resume()
        idle()
    }

    private fun SshNavigationDrawerActivity.openKeyForm(row: String, use: (SshKeyManagerChangeActivity) -> Unit) {
        tap(row)
        shadowOf(this).clickMenuItem(R.id.edit_key)
        // The main screen starts the edit form, so openStarted reads it from the last launched
        // controller. The form must arrive with action edit.
        launched.last().openStarted(SshKeyManagerChangeActivity::class.java) {
            assertEquals("edit", it.intent.action)
            use(it)
        }
    }

    /**
     * Picks an item from the latest popup window. Its content is either the ListView itself or a
     * group whose first child is the list.
     */
    private fun pickPopupItem(position: Int) {
        idle()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
            it as? ListView ?: (it as android.view.ViewGroup).getChildAt(0) as ListView
        }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        idle()
    }

    @Test
    fun generatesTwoKeysOneWithAPassphraseAndListsBoth() {
        val controller = openKeychain()
        val activity = controller.get()
        assertTrue(activity.content is KeychainFragment)

        activity.findViewById<View>(R.id.keychain_generate_key).performClick()
        controller.openStarted(SshKeyGenActivity::class.java) { gen ->
            shadowOf(gen).clickMenuItem(R.id.generate)
            // Generating with an empty title only shows the required-field error.
            assertEquals("Required field", gen.view<TextInputLayout>(R.id.title_gen_key_layout).error)
            gen.type(R.id.title_gen_key, "work")
            gen.type(R.id.generate_passphrase, "secret")
            gen.type(R.id.ed_keygen_rounds_text, "8")
            shadowOf(gen).clickMenuItem(R.id.generate)
            waitFor { gen.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(gen).resultCode)
        }
        activity.findViewById<View>(R.id.keychain_generate_key).performClick()
        controller.openStarted(SshKeyGenActivity::class.java) { gen ->
            gen.type(R.id.title_gen_key, "work")
            gen.view<View>(R.id.ssh_key_type_layout).performClick()
            // Item 2 of the key type popup gives size 521, and the public key below starts with
            // ecdsa-sha2-nistp521.
            pickPopupItem(2)
            assertEquals("521", gen.view<TextView>(R.id.ssh_key_size_value).text.toString())
            // Generating here shows a confirmation dialog first, and its positive button lets
            // generation go on.
            shadowOf(gen).clickMenuItem(R.id.generate)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { gen.isFinishing }
        }

        assertEquals(listOf("Key: work", "Key: work"), activity.rows)
        // keys() lists the two keys in creation order, so the first one is the key with the
        // passphrase.
        val (withPassphrase, plain) = keys()
        // The first generation kept the default type, which is stored as ED25519.
        assertEquals("ED25519", column(withPassphrase.idInDatabase, "key_type"))
        assertTrue(Keygen.checkPrivateKeyEncrypted(withPassphrase.privateKey))
        // The passphrase encrypts the private key but is not stored with it.
        assertNull(withPassphrase.passphrase)
        assertTrue(plain.publicKey.startsWith("ecdsa-sha2-nistp521 "))
        assertFalse(Keygen.checkPrivateKeyEncrypted(plain.privateKey))
    }

    @Test
    fun addsAPastedKeyAndRefusesTextThatIsNoKey() {
        val pair = newKey()
        val controller = openKeychain()
        controller.get().findViewById<View>(R.id.keychain_paste_key).performClick()
        controller.openStarted(SshKeyManagerChangeActivity::class.java) { form ->
            assertEquals("new", form.intent.action)
            form.type(R.id.editForTitleOfPublicKey, "pasted")
            // Text that is not a key fails validation, and the form stays open with an error on
            // the field.
            form.type(R.id.editForPrivateKey, "hello -----")
            shadowOf(form).clickMenuItem(R.id.save_key)
            assertEquals("This is not a valid private key", form.view<EditText>(R.id.editForPrivateKey).error)
            assertFalse(form.isFinishing)

            form.type(R.id.editForPrivateKey, pair.privateKey)
            form.type(R.id.editForPublicKey, pair.publicKey)
            shadowOf(form).clickMenuItem(R.id.save_key)
            assertTrue(form.isFinishing)
        }

        assertEquals(listOf("Key: pasted"), controller.get().rows)
        // The stored private key is the trimmed paste.
        assertEquals(pair.privateKey.trim(), keys().single().privateKey)
        assertEquals(pair.publicKey, keys().single().publicKey)
    }

    @Test
    fun editsAKeysLabelKeepingItsTypeAndKeepsASharedOneLocked() {
        val id = storeKey("old", newKey(password = "pw").privateKey)
        val shared = storeKey("team key", shared = true)
        val activity = openKeychain().get()
        activity.openKeyForm("Key: old") { form ->
            assertEquals(View.VISIBLE, form.view<View>(R.id.passphrase_layout).visibility)
            // The stored key is encrypted, so the passphrase field shows, and the correct
            // passphrase is typed before saving.
            form.type(R.id.editForTitleOfPublicKey, "renamed")
            form.type(R.id.editForPassPhrase, "pw")
            shadowOf(form).clickMenuItem(R.id.save_key)
            assertTrue(form.isFinishing)
        }
        assertTrue(activity.content is SshKeyFragment)
        assertEquals("renamed", activity.findViewById<TextView>(R.id.plain_screen_title).text.toString())
        // Renaming keeps the stored type and creation time, and saves the typed passphrase.
        assertEquals("ECDSA", column(id, "key_type"))
        assertEquals("2024-05-02 10:00:00", column(id, "created_at"))
        assertEquals("pw", column(id, "passphrase"))

        activity.onBackPressed()
        idle()
        activity.openKeyForm("Key: team key") { form ->
            assertFalse(form.view<View>(R.id.editForTitleOfPublicKey).isEnabled)
            // A shared key opens with its title and private key disabled. Saving shows the
            // owner-only alert, keeps the form open and leaves the label as it was.
            assertFalse(form.view<View>(R.id.editForPrivateKey).isEnabled)
            shadowOf(form).clickMenuItem(R.id.save_key)
            assertFalse(form.isFinishing)
            assertEquals(form.getString(R.string.alert_edit_only_owner),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        }
        assertEquals("team key", column(shared, "label"))
    }

    @Test
    fun exportsAKeyToAFileByMailAndToAHost() {
        storeKey("exported")
        storeHost("web")
        openKeychain().get().openKeyForm("Key: exported") { form ->
            shadowOf(form).clickMenuItem(R.id.export_to_file)
            // Export to file asks a document picker for a file named after the label plus .pub.
            // The test answers with a temporary file.
            val picker = shadowOf(form).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
            assertEquals("exported.pub", picker.getStringExtra(Intent.EXTRA_TITLE))
            val target = File.createTempFile("exported", ".pub")
            shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
            waitFor { form.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
            assertEquals(form.getString(R.string.toast_export_sucsses),
                form.view<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
            // Only the public key is written to the file.
            assertEquals("ssh-ed25519 AAAA", target.readText())

            shadowOf(form).clickMenuItem(R.id.export_via_email)
            // The mail intent is wrapped in a chooser. Its EXTRA_INTENT is an ACTION_SEND that
            // carries the public key as text.
            val mail = shadowOf(form).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, mail.action)
            assertEquals("ssh-ed25519 AAAA", mail.getStringExtra(Intent.EXTRA_TEXT))

            shadowOf(form).clickMenuItem(R.id.export_to_host)
            // Choosing the first host copies a command, labelled with the host's alias, that
            // appends the public key to authorized_keys.
            val hosts = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            hosts.performItemClick(hosts.adapter.getView(0, null, hosts), 0, 0)
            idle()
            val clip = (form.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
            assertEquals("web", clip.description.label)
            assertTrue(clip.getItemAt(0).text.toString().contains("echo 'ssh-ed25519 AAAA' >> ~/.ssh/authorized_keys"))
        }
    }

    @Test
    fun deletesAKeyUsedByAHostAfterAskingAndAFreeOneAtOnce() {
        val used = storeKey("used")
        // Links the key to a host through identity and ssh_config rows, so deleting it asks first,
        // with a message that names the host web.
        val identity = db.insert("identity", null, ContentValues().apply { put("username", "deploy"); put("ssh_key_id", used) })
        val config = db.insert("ssh_config", null, ContentValues().apply { put("identity_id", identity) })
        db.insert("host", null, ContentValues().apply { put("alias", "web"); put("type", "ssh"); put("ssh_config_id", config) })
        storeKey("free")
        val activity = openKeychain().get()

        activity.delete("Key: used")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().contains("web"))
        // Until the dialog is confirmed, the list still holds both keys and the identity.
        assertEquals(3, activity.rows.size)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Key: free", "Identity: deploy"), activity.rows)
        // Confirming removes the key and clears the identity's key reference, while the identity
        // row stays.
        assertNull(services.identityDBAdapter.getItemByLocalId(identity).sshKeyId)

        // A key that no host uses is deleted without a dialog.
        activity.delete("Key: free")
        assertEquals(listOf("Identity: deploy"), activity.rows)
        assertTrue(keys().isEmpty())
    }

    @Test
    fun opensAnIdentityAndRenamesAMultiKeyFromTheList() {
        db.insert("identity", null, ContentValues().apply { put("username", "root") })
        // The multi-key's id is kept so that its status can be checked after the rename.
        val multiKey = db.insert("multi_key", null, ContentValues().apply { put("username", "admin") })
        val activity = openKeychain().get()

        activity.tap("Identity: root")
        assertTrue(activity.content is IdentityEditFragment)
        assertEquals("root", activity.findViewById<TextView>(R.id.plain_screen_text).text.toString())
        activity.onBackPressed()
        idle()

        activity.tap("Multi-key: admin")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("deploy")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Identity: root", "Multi-key: deploy"), activity.rows)
        // The rename sets the multi_key status column to 1.
        db.query("multi_key", arrayOf("status"), "_id=?", arrayOf(multiKey.toString()), null, null, null).use {
            it.moveToFirst()
            assertEquals(1, it.getInt(0))
        }
    }

    @Test
    fun anOpenedKeyFileIsImportedIntoTheKeychainAndABadOneIsRefused() {
        val pair = newKey()
        // The key file lives in a fixed folder under the temp directory. Its name, id_ecdsa,
        // becomes the key label.
        val dir = File(System.getProperty("java.io.tmpdir"), "keyfile-test").apply { mkdirs() }
        val file = File(dir, "id_ecdsa").apply { writeText(pair.privateKey) }
        skipWelcome()
        val controller = launch(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
        val activity = controller.get()
        // A VIEW intent for a file makes the main screen start the key form for a result, with
        // action import.
        val import = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SshKeyManagerChangeActivity::class.java.name, import.intent.component!!.className)
        assertEquals("import", import.intent.action)
        controller.pause()
        val form = Robolectric.buildActivity(SshKeyManagerChangeActivity::class.java, import.intent).setup().get()
        shadowOf(form).clickMenuItem(R.id.save_key)
        assertTrue(form.isFinishing)
        // Passes the form's result code back with no data, then resumes the main screen, which
        // then shows the Keychain holding the imported key.
        shadowOf(activity).receiveResult(import.intent, shadowOf(form).resultCode, null)
        controller.resume()
        idle()

        assertTrue(activity.content is KeychainFragment)
        assertEquals(listOf("Key: id_ecdsa"), activity.rows)
        assertEquals(pair.publicKey, keys().single().publicKey)

        val bad = File(dir, "notes.txt").apply { writeText("no key here") }
        // A file without a key ends in the import-failed toast.
        launch(Intent(Intent.ACTION_VIEW, Uri.fromFile(bad)))
        assertEquals(activity.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aKnownHostOpensConnectsAndIsDeleted() {
        db.insert("known_host", null, ContentValues().apply { put("host", "web.example"); put("public_key", "ssh-ed25519 AAAA") })
        skipWelcome()
        val activity = launch().get()
        activity.select(R.id.known_hosts_nav_item)
        // These lookups are functions, so each call reads the current list after navigating away
        // and back.
        fun list() = activity.content!!.requireView().findViewById<ListView>(R.id.known_hosts_list)
        fun row() = list().getChildAt(0)

        row().performClick()
        idle()
        assertTrue(activity.content is KnownHostFragment)
        assertEquals("ssh-ed25519 AAAA", activity.findViewById<TextView>(R.id.plain_screen_text).text.toString())
        activity.onBackPressed()
        idle()

        // Connect opens the host editor filled in with the known host's address.
        row().findViewById<View>(R.id.known_host_connect).performClick()
        idle()
        assertTrue(activity.content is EditRemoteHostFragment)
        assertEquals("web.example", activity.findViewById<TextView>(R.id.editor_address).text.toString())
        activity.onBackPressed()
        idle()

        row().findViewById<View>(R.id.known_host_delete).performClick()
        idle()
        assertEquals(0, list().adapter.count)
        // Delete removes the row from the database as well as from the list.
        assertEquals(0L, android.database.DatabaseUtils.queryNumEntries(db, "known_host"))
    }
}
