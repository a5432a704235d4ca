/*
 * Drives the import-from-cloud flow end to end through the navigation drawer activity. openImport
 * opens the bucket form from the menu. listBuckets fills the access key, the secret and a fixed
 * region, taps list and waits for the loading view to go away. shown checks a view's visibility.
 * The single test imports buckets as hosts and returns to a form that still holds the last key and
 * region. A second account then adds to the stored hosts, and wrong credentials and a missing
 * network both end in the offline view with an empty list.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.amazonaws.services.s3.AmazonS3Client
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.main.LauncherTest
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.small.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AwsImportTest : LauncherTest() {

    private fun SshNavigationDrawerActivity.openImport() {
        shadowOf(this).clickMenuItem(R.id.import_from_aws)
        idle()
        // Fails at once if the menu item led anywhere but the bucket screen, so the later
        // findViewById calls never run against another fragment's views.
        assertTrue(content is S3BucketsFragment)
    }

    private fun SshNavigationDrawerActivity.listBuckets(accessKey: String, secretKey: String) {
        findViewById<EditText>(R.id.aws_access_key).setText(accessKey)
        findViewById<EditText>(R.id.aws_secret_key).setText(secretKey)
        findViewById<EditText>(R.id.aws_region).setText("eu-west-1")
        findViewById<View>(R.id.aws_list_buckets).performClick()
        // Listing finishes asynchronously. Waiting for the loading view to become GONE, rather
        // than for list rows, also covers the failure paths where no bucket ever arrives.
        waitUntil { findViewById<View>(R.id.aws_loading).visibility == View.GONE }
    }

    private fun SshNavigationDrawerActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun knownCredentialsImportTheirBucketsAndAreKeptUnknownOnesAndNoNetworkShowTheOfflineMessage() {
        AmazonS3Client.addAccount("AKIA3", "secret3", "prod-hosts", "lab-hosts")
        val activity = start()
        activity.openImport()
        activity.listBuckets("AKIA3", "secret3")
        val buckets = activity.findViewById<ListView>(R.id.aws_buckets_list)
        assertEquals(listOf("prod-hosts", "lab-hosts"), (0 until buckets.adapter.count).map { buckets.adapter.getItem(it) })
        activity.findViewById<View>(R.id.aws_import).performClick()
        idle()
        assertEquals("2 hosts were imported from AWS", activity.findViewById<TextView>(R.id.iaas_import_result).text.toString())
        // Each bucket becomes a host at bucket.s3.region.amazonaws.com, in bucket order. With
        // region eu-west-1, prod-hosts maps to prod-hosts.s3.eu-west-1.amazonaws.com.
        assertEquals(listOf("prod-hosts.s3.eu-west-1.amazonaws.com", "lab-hosts.s3.eu-west-1.amazonaws.com"),
            AppServices.getInstance().hostsDBAdapter.itemsForBaseAdapter.map { it.host })

        activity.onBackPressed()
        idle()
        assertNull(activity.findViewById(R.id.iaas_import_result))
        activity.openImport()
        assertEquals("AKIA3", activity.findViewById<EditText>(R.id.aws_access_key).text.toString())
        assertEquals("eu-west-1", activity.findViewById<EditText>(R.id.aws_region).text.toString())
        AmazonS3Client.addAccount("AKIA4", "secret4", "backup-hosts")
        activity.listBuckets("AKIA4", "secret4")
        activity.findViewById<View>(R.id.aws_import).performClick()
        idle()
        activity.onBackPressed()
        idle()
        assertNull(activity.findViewById(R.id.iaas_import_result))
        // Imports append. The second account's single bucket follows the first two aliases instead
        // of replacing them.
        assertEquals(listOf("prod-hosts", "lab-hosts", "backup-hosts"), AppServices.getInstance().hostsDBAdapter.itemsForBaseAdapter.map { it.alias })

        activity.openImport()
        activity.listBuckets("AKIA3", "wrong")
        // Rejected credentials reuse the offline message and the empty-list view, and the import
        // button is hidden, so nothing can be imported from an empty list.
        assertTrue(activity.shown(R.id.aws_offline) && activity.shown(R.id.aws_buckets_empty) && !activity.shown(R.id.aws_import))

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, even the valid credentials end in the same offline state.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.listBuckets("AKIA3", "secret3")
        assertTrue(activity.shown(R.id.aws_offline) && activity.shown(R.id.aws_buckets_empty))
    }
}
