/*
 * Shows one sharing screen inside a frame built in code, picking the fragment from the intent's
 * action. Any other action closes the activity at once. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores the one already in the frame.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.sharing.SharePackagesFragment
import com.server.auditor.ssh.client.fragments.sharing.ShareSnippetsFragment

/**
 * Hosts a feature screen chosen by the intent action: "snippetSharingFeature" or
 * "packageSharingFeature" (the ids come in the extras).
 */
class FragmentNavigationContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.content_frame })
        if (savedInstanceState == null) {
            val fragment = when (intent.action) {
                "snippetSharingFeature" -> ShareSnippetsFragment()
                "packageSharingFeature" -> SharePackagesFragment()
                else -> return finish()
            }
            // replace rather than add, so the frame holds exactly this one fragment.
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        }
    }
}
