/*
 * Checks the key form that another app opens with a VIEW intent. A test content provider answers
 * display-name queries with the URI's last path segment, and the shadow resolver serves the bytes
 * registered for that URI. A readable private key fills the title, private key and public key
 * fields and saves into the key store. Text that is not a key closes the form at once and shows a
 * failure toast.
 */
package com.server.auditor.ssh.client.keymanager

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import com.crystalnix.termius.libtermius.Keygen
import com.crystalnix.termius.libtermius.wrappers.options.KeygenOptions
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The key form as another app opens it: a key file shared through the form's own VIEW intent filter.
 * (The keychain's jobs are driven from the main screen in main/KeychainSectionTest.)
 */
@RunWith(RobolectricTestRunner::class)
class SshKeysTest {

    private fun keys() = AppServices.getInstance().sshKeyDBAdapter.itemListWhichNotDeleted

    /**
     * Builds the form for the given action and takes it through setup. extras lets the caller set
     * data on the intent before creation, because the form reads the intent while it is set up.
     */
    private fun form(action: String, extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(
            SshKeyManagerChangeActivity::class.java, Intent(action).apply(extras)).setup().get()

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
        // Generates an unencrypted pair with its public half included. No password option is set,
        // which is why the passphrase layout is expected to be GONE below.
        val pair = Keygen.generateSshKey(KeygenOptions().apply { keyType = 3; curve = "nistp256"; isIncludePublicKey = true })
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val uri = Uri.parse("content://files.test/id_work.key")
        resolver.registerInputStream(uri, ByteArrayInputStream(pair.privateKey.toByteArray()))
        val activity = form(Intent.ACTION_VIEW) { data = uri }

        assertEquals("id_work", activity.findViewById<EditText>(R.id.editForTitleOfPublicKey).text.toString())
        // The form trims the file content, so the comparison is against the trimmed private key.
        assertEquals(pair.privateKey.trim(), activity.findViewById<EditText>(R.id.editForPrivateKey).text.toString())
        assertEquals(pair.publicKey, activity.findViewById<EditText>(R.id.editForPublicKey).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.passphrase_layout).visibility)
        shadowOf(activity).clickMenuItem(R.id.save_key)
        assertTrue(activity.isFinishing)
        assertEquals(pair.publicKey, keys().single { it.label == "id_work" }.publicKey)

        val notAKey = Uri.parse("content://files.test/notes.txt")
        resolver.registerInputStream(notAKey, ByteArrayInputStream("just notes".toByteArray()))
        val failed = form(Intent.ACTION_VIEW) { data = notAKey }
        // A file that holds no key finishes the form during setup, instead of leaving an empty
        // form open.
        assertTrue(failed.isFinishing)
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast())
    }
}
