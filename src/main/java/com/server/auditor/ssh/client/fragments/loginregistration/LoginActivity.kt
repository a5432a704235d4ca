/*
 * Inflates the sign-in navigation graph, picks its start screen from the intent action, and for
 * the single-sign-on flow picks that flow's first step from an int extra. It then installs the
 * graph with the intent extras as arguments. The application's login-screen flag stays true from
 * onCreate until onDestroy.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Hosts the sign-in screens (graph auth_graph). The intent's action picks the first screen, the
 * intent's extras are its arguments, and the screens set the activity's result.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        val navController = (supportFragmentManager.findFragmentById(R.id.auth_nav_host) as NavHostFragment).navController
        val graph = navController.navInflater.inflate(R.xml.auth_graph)
        // An unknown or missing action falls back to login; for example, "registrationFlowAction"
        // opens registration.
        graph.startDestination = startDestinations[intent.action] ?: R.id.login
        // The single-sign-on flow starts at its sign-in (1) or at the sign-up's passphrase step (0).
        (graph.findNode(R.id.single_sign_on_flow) as NavGraph).setStartDestination(
            if (intent.getIntExtra("navigationStartDestination", 1) == 0) R.id.passphraseExplanation else R.id.singleSignOnSignIn
        )
        // The graph is set only after both start destinations are chosen, because setting it
        // navigates to the start screen.
        navController.setGraph(graph, intent.extras)
        // The flag is cleared in onDestroy before super, pairing with this set.
        TermiusApplication.setLoginScreenShown(true)
    }

    override fun onDestroy() {
        TermiusApplication.setLoginScreenShown(false)
        super.onDestroy()
    }

    companion object {
        /** The intent actions callers use and the screen each one opens. */
        private val startDestinations = mapOf(
            "loginFlowAction" to R.id.login,
            "registrationFlowAction" to R.id.registration,
            "masterPasswordFlow" to R.id.masterPassword,
            "singleSignOnFlowAction" to R.id.single_sign_on_flow
        )
    }
}
