package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.commitNow
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.iaas.base.fragments.IaasImportBaseFragment
import com.server.auditor.ssh.client.models.HostBucketWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AwsImportTest {

    @Test
    fun credentialsAreKeptAndCleared() {
        AwsCredentialsViewModel().keepAwsS3Credentials("AKIA1", "secret1", "hosts-bucket", "eu-west-1")
        AwsCredentialsViewModel().keepAwsEc2Credentials("AKIA2", "secret2", "us-east-1")
        val kept = AwsCredentialsViewModel()
        assertEquals(listOf("AKIA2", "secret2", "us-east-1", "hosts-bucket"), listOf(kept.accessKeyLiveData.value,
                kept.secretKeyLiveData.value, kept.regionLiveData.value, kept.specificBucketLiveData.value))

        kept.clearAwsCredentials()
        assertEquals("", kept.accessKeyLiveData.value)
        val cleared = AwsCredentialsViewModel()
        assertEquals(listOf("", "", Regions.DEFAULT_REGION.getName(), ""), listOf(cleared.accessKeyLiveData.value,
                cleared.secretKeyLiveData.value, cleared.regionLiveData.value, cleared.specificBucketLiveData.value))
    }

    @Test
    fun s3BucketsAreListedOrTheOfflineErrorShown() {
        val events = mutableListOf<String>()
        val presenter = S3BucketsPresenterImpl()
        presenter.create(object : S3BucketsPresenter.View {
            override fun showEmptyState() { events.add("empty") }
            override fun showBuckets(buckets: List<HostBucketWrapper>) { events.add(buckets.joinToString { it.name }) }
            override fun showLoading() { events.add("loading") }
            override fun showOfflineError() { events.add("offline") }
        })
        fun load(vararg expected: String, request: () -> Unit) {
            events.clear()
            request()
            val end = System.currentTimeMillis() + 5000
            while (events.size < expected.size && System.currentTimeMillis() < end) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(expected.toList(), events)
        }
        AmazonS3Client.addAccount("AKIA3", "secret3")

        load("loading", "empty") { presenter.onResume("AKIA3", "secret3", "eu-west-1") }
        val client = AmazonS3Client(BasicAWSCredentials("AKIA3", "secret3"), Region.getRegion(Regions.EU_WEST_1))
        client.createBucket("prod-hosts")
        client.createBucket("lab-hosts")
        load("loading", "prod-hosts, lab-hosts") { presenter.onRefresh() }
        load("loading", "offline", "empty") { presenter.onResume("AKIA3", "wrong", "eu-west-1") }

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        load("loading", "offline", "empty") { presenter.onResume("AKIA3", "secret3", "eu-west-1") }
    }

    @Test
    fun importedHostsAreSavedAndCounted() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fun import(vararg addresses: String): String {
            val fragment = AwsHostsImportFragment()
            fragment.arguments = bundleOf(IaasImportBaseFragment.ARG_TITLES to addresses.map { "ec2 $it" }.toTypedArray(),
                    IaasImportBaseFragment.ARG_ADDRESSES to arrayOf(*addresses))
            activity.supportFragmentManager.commitNow { replace(android.R.id.content, fragment) }
            return fragment.requireView().findViewById<TextView>(R.id.iaas_import_result).text.toString()
        }
        assertEquals("One host was imported from AWS", import("10.0.0.1"))
        assertEquals("2 hosts were imported from AWS", import("10.0.0.2", "10.0.0.3"))
        assertEquals(listOf("10.0.0.1", "10.0.0.2", "10.0.0.3"),
                AppServices.getInstance().hostsDBAdapter.itemsForBaseAdapter.map { it.host })
    }
}
