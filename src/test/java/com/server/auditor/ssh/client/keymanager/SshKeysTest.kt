package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.crystalnix.terminal.transport.ssh.keys.SshKeyType
import com.crystalnix.termius.libtermius.Keygen
import com.crystalnix.termius.libtermius.wrappers.options.KeygenOptions
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.fragments.identities.IdentityActions
import com.server.auditor.ssh.client.fragments.sshkeydelete.SshKeyDeleter
import com.server.auditor.ssh.client.repository.MultiKeyUsernameUpdater
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SshKeysTest {

    private val services get() = AppServices.getInstance()
    private val db get() = services.dbOpenHelper.writableDatabase

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    private fun newKey(type: Int = 3, password: String? = null) = Keygen.generateSshKey(KeygenOptions().apply {
        keyType = type; curve = "nistp256"; isIncludePublicKey = true
        if (password != null) { encoding = 2; this.password = password }
    })

    private fun storeKey(label: String, privateKey: String = "-----BEGIN KEY-----", shared: Boolean = false): Long {
        val model = SshKeyDBModel(label, null, privateKey, "ssh-ed25519 AAAA")
        model.isShared = shared
        return services.sshKeyApiAdapter.postItem(model)
    }

    private fun column(id: Long, name: String): String? =
        db.query("ssh_key", arrayOf(name), "_id=?", arrayOf(id.toString()), null, null, null).use {
            it.moveToFirst(); it.getString(0)
        }

    private fun keys() = services.sshKeyDBAdapter.itemListWhichNotDeleted

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)

    private fun form(action: String, extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(
            SshKeyManagerChangeActivity::class.java, Intent(action).apply(extras)).setup().get()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Picks an item of the popup menu the screen has just shown. */
    private fun pickPopupItem(position: Int) {
        idle()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let {
            it as? ListView ?: (it as android.view.ViewGroup).getChildAt(0) as ListView
        }
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        idle()
    }

    @Test
    fun generatesAKeyAfterTheTitleChecks() {
        val existing = storeKey("work")
        var refreshed = false
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { refreshed = true }
        }, IntentFilter("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS"))
        val controller = Robolectric.buildActivity(SshKeyGenActivity::class.java).setup()
        val activity = controller.get()

        shadowOf(activity).clickMenuItem(R.id.generate)
        assertEquals("Required field", activity.view<TextInputLayout>(R.id.title_gen_key_layout).error)
        assertEquals(1, keys().size)

        activity.view<EditText>(R.id.title_gen_key).setText("work")
        activity.view<EditText>(R.id.generate_passphrase).setText("secret")
        assertEquals(View.VISIBLE, activity.view<View>(R.id.ed_keygen_rounds_layout).visibility)
        activity.view<EditText>(R.id.ed_keygen_rounds_text).setText("8")
        shadowOf(activity).clickMenuItem(R.id.generate)
        assertEquals(1, keys().size)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(refreshed)
        val key = keys().single { it.idInDatabase != existing }
        assertEquals("work", key.label)
        assertNull(key.passphrase)
        assertEquals("ED25519", column(key.idInDatabase, "key_type"))
        assertTrue(key.privateKey.startsWith("-----BEGIN OPENSSH PRIVATE KEY-----"))
        assertTrue(key.publicKey.startsWith("ssh-ed25519 "))
        assertTrue(Keygen.checkPrivateKeyEncrypted(key.privateKey))
    }

    @Test
    fun changingTheTypeResetsTheSize() {
        val activity = Robolectric.buildActivity(SshKeyGenActivity::class.java).setup().get()
        val size = activity.view<TextView>(R.id.ssh_key_size_value)
        val sizeRow = activity.view<View>(R.id.ssh_key_size_layout)
        assertEquals(View.GONE, sizeRow.visibility)

        val expected = listOf("RSA" to "4096", "DSA" to "4096", "ECDSA" to "521")
        expected.forEachIndexed { position, (type, defaultSize) ->
            activity.view<View>(R.id.ssh_key_type_layout).performClick()
            pickPopupItem(position)
            assertEquals(type, activity.view<TextView>(R.id.ssh_key_type_value).text.toString())
            assertEquals(defaultSize, size.text.toString())
            assertEquals(View.VISIBLE, sizeRow.visibility)
        }
        sizeRow.performClick()
        pickPopupItem(1)
        assertEquals("384", size.text.toString())

        activity.view<View>(R.id.ssh_key_type_layout).performClick()
        pickPopupItem(3)
        assertEquals("256", size.text.toString())
        assertEquals(View.GONE, sizeRow.visibility)
    }

    @Test
    fun eachTypeNumberGivesItsKindOfKey() {
        val cases = listOf(
                Triple(SshKeyType.RSA, 1024, "ssh-rsa "),
                Triple(SshKeyType.DSA, 1024, "ssh-dss "),
                Triple(SshKeyType.ECDSA, 384, "ecdsa-sha2-nistp384 "))
        for ((type, size, prefix) in cases) {
            assertTrue(SshKeyGenerator(type.name, "pw", size, type, 100, true).generateAndSave())
            val key = keys().single { it.label == type.name }
            assertTrue(key.publicKey.startsWith(prefix))
            assertTrue(key.privateKey.startsWith("-----BEGIN"))
            assertTrue(Keygen.checkPrivateKeyEncrypted(key.privateKey))
            assertEquals("pw", key.passphrase)
            assertEquals(type.name, column(key.idInDatabase, "key_type"))
        }
        assertFalse(SshKeyGenerator("bad", "", 256, SshKeyType.NONE, 100, false).generateAndSave())
    }

    @Test
    fun addsAPastedKeyAndRefusesTextThatIsNoKey() {
        val pair = newKey()
        val activity = form("new")
        activity.view<EditText>(R.id.editForTitleOfPublicKey).setText("pasted")
        val privateKey = activity.view<EditText>(R.id.editForPrivateKey)
        privateKey.setText("hello")
        shadowOf(activity).clickMenuItem(R.id.save_key)
        assertEquals("This is not a valid private key", privateKey.error)
        assertFalse(activity.isFinishing)

        privateKey.setText(pair.privateKey)
        activity.view<EditText>(R.id.editForPublicKey).setText(pair.publicKey)
        shadowOf(activity).clickMenuItem(R.id.save_key)

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val key = keys().single()
        assertEquals("pasted", key.label)
        assertEquals(pair.privateKey.trim(), key.privateKey)
        assertEquals(pair.publicKey, key.publicKey)
    }

    @Test
    fun theKeyTextCheckTakesPemAndPuttyKeysOnly() {
        val texts = mapOf("PuTTY-User-Key-File-3: ssh-ed25519" to true, "-----BEGIN RSA PRIVATE KEY-----" to true,
                "ssh-rsa AAAA" to false, "hello -----" to false)
        for ((text, valid) in texts) {
            val activity = form("new")
            activity.view<EditText>(R.id.editForTitleOfPublicKey).setText(text)
            activity.view<EditText>(R.id.editForPrivateKey).setText(text)
            shadowOf(activity).clickMenuItem(R.id.save_key)
            assertEquals(text, valid, activity.isFinishing)
        }
        assertEquals(2, keys().size)
    }

    @Test
    fun editsAKeyAndKeepsASharedOneLocked() {
        val id = storeKey("old", newKey(password = "pw").privateKey)
        fun edit(keyId: Long) = form("edit") {
            putExtra("ssh_key_extra", services.sshKeyDBAdapter.getItemByLocalId(keyId))
            putExtra("idOfKeyOfDataBase", keyId.toInt())
        }
        val activity = edit(id)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.passphrase_layout).visibility)
        activity.view<EditText>(R.id.editForTitleOfPublicKey).setText("renamed")
        activity.view<EditText>(R.id.editForPassPhrase).setText("pw")
        shadowOf(activity).clickMenuItem(R.id.save_key)
        assertTrue(activity.isFinishing)
        assertEquals(listOf("renamed"), keys().map { it.label })
        assertEquals("pw", services.sshKeyDBAdapter.getItemByLocalId(id).passphrase)

        val sharedId = storeKey("team key", shared = true)
        val locked = edit(sharedId)
        assertEquals(View.GONE, locked.view<View>(R.id.passphrase_layout).visibility)
        assertFalse(locked.view<View>(R.id.editForTitleOfPublicKey).isEnabled)
        assertFalse(locked.view<View>(R.id.editForPrivateKey).isEnabled)
        shadowOf(locked).clickMenuItem(R.id.save_key)
        assertFalse(locked.isFinishing)
        assertEquals(locked.getString(R.string.alert_edit_only_owner),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        AppSettings.getInstance().preferences.edit().putBoolean("team_admin", true).commit()
        assertTrue(edit(sharedId).view<View>(R.id.editForTitleOfPublicKey).isEnabled)
    }

    class KeyFileProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun opensAKeyFileFromAnotherAppAndImportsIt() {
        Robolectric.setupContentProvider(KeyFileProvider::class.java, "files.test")
        val pair = newKey()
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val uri = Uri.parse("content://files.test/id_work.key")
        resolver.registerInputStream(uri, ByteArrayInputStream(pair.privateKey.toByteArray()))
        val activity = form(Intent.ACTION_VIEW) { data = uri }

        assertEquals("id_work", activity.view<EditText>(R.id.editForTitleOfPublicKey).text.toString())
        assertEquals(pair.privateKey.trim(), activity.view<EditText>(R.id.editForPrivateKey).text.toString())
        assertEquals(pair.publicKey, activity.view<EditText>(R.id.editForPublicKey).text.toString())
        assertEquals(View.GONE, activity.view<View>(R.id.passphrase_layout).visibility)
        shadowOf(activity).clickMenuItem(R.id.save_key)
        assertTrue(activity.isFinishing)
        assertEquals(pair.publicKey, keys().single { it.label == "id_work" }.publicKey)

        val notAKey = Uri.parse("content://files.test/notes.txt")
        resolver.registerInputStream(notAKey, ByteArrayInputStream("just notes".toByteArray()))
        val failed = form(Intent.ACTION_VIEW) { data = notAKey }
        assertTrue(failed.isFinishing)
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exportsAKeyToAFileByMailAndToAHost() {
        val id = storeKey("exported")
        db.insert("host", null, ContentValues().apply { put("alias", "web"); put("type", "ssh") })
        val activity = form("edit") {
            putExtra("ssh_key_extra", services.sshKeyDBAdapter.getItemByLocalId(id))
            putExtra("idOfKeyOfDataBase", id.toInt())
        }

        shadowOf(activity).clickMenuItem(R.id.export_to_file)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("exported.pub", picker.getStringExtra(Intent.EXTRA_TITLE))
        val target = File.createTempFile("exported", ".pub")
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        waitFor { target.length() > 0 }
        assertEquals("ssh-ed25519 AAAA", target.readText())

        shadowOf(activity).clickMenuItem(R.id.export_via_email)
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("ssh-ed25519 AAAA", mail.getStringExtra(Intent.EXTRA_TEXT))

        shadowOf(activity).clickMenuItem(R.id.export_to_host)
        val hosts = latestDialog().listView
        hosts.performItemClick(hosts.adapter.getView(0, null, hosts), 0, 0)
        idle()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("web", clip.description.label)
        assertTrue(clip.getItemAt(0).text.toString().contains("echo 'ssh-ed25519 AAAA' >> ~/.ssh/authorized_keys"))
    }

    @Test
    fun deletingAKeyUsedByHostsAsksFirstThenDetachesItEverywhere() {
        val used = storeKey("used")
        val identity = db.insert("identity", null, ContentValues().apply { put("ssh_key_id", used) })
        val config = db.insert("ssh_config", null, ContentValues().apply { put("identity_id", identity) })
        db.insert("host", null, ContentValues().apply { put("alias", "web"); put("type", "ssh"); put("ssh_config_id", config) })
        val free = storeKey("free")
        val reported = mutableListOf<Pair<AvoAnalyticsEvents.StorageType, AvoAnalyticsEvents.KeyType>>()
        val actions = IdentityActions { storage, type -> reported.add(storage to type) }
        var refreshes = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val deleter = SshKeyDeleter(android.app.AlertDialog.Builder(activity))
        deleter.callback = SshKeyDeleter.DeleteCallback { refreshes++ }

        deleter.deleteKeyWithConfirmation(SshKeyInfo(used.toInt(), "used"), false, actions)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().contains("web"))
        assertEquals(2, keys().size)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("free"), keys().map { it.label })
        assertNull(services.identityDBAdapter.getItemByLocalId(identity).sshKeyId)
        assertEquals(1, refreshes)

        AppSettings.getInstance().preferences.edit().putBoolean("settings_key_sync_identities", false).commit()
        deleter.deleteKeyWithConfirmation(SshKeyInfo(free.toInt(), "free"), false, actions)
        assertTrue(keys().isEmpty())
        assertEquals(1, refreshes)
        assertEquals(listOf(AvoAnalyticsEvents.StorageType.CLOUD to AvoAnalyticsEvents.KeyType.SSH_KEY,
                AvoAnalyticsEvents.StorageType.LOCAL to AvoAnalyticsEvents.KeyType.SSH_KEY), reported)
    }

    @Test
    fun changesAMultiKeyUsername() {
        val id = db.insert("multi_key", null, ContentValues().apply { put("username", "admin") })
        val dbAdapter = MultiKeyDBAdapter(services.dbOpenHelper)
        val updater = MultiKeyUsernameUpdater(dbAdapter, MultiKeyApiAdapter(dbAdapter))
        assertEquals(true, runBlocking { updater.updateUsername(id, "root") })
        assertEquals(false, runBlocking { updater.updateUsername(id + 1, "root") })
        db.query("multi_key", arrayOf("username", "status"), null, null, null, null, null).use {
            it.moveToFirst()
            assertEquals("root", it.getString(0))
            assertEquals(1, it.getInt(1))
        }
    }
}
