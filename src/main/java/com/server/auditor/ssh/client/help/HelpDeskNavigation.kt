/*
 * Lets the help desk ask its host to open pages. The host registers its Callbacks through
 * createMainView on an activity-scoped model, and the help desk fragment calls them.
 */
package com.server.auditor.ssh.client.help

import androidx.lifecycle.ViewModel

/**
 * The help desk's pages are shown by the screen that hosts it.
 */
interface HelpDeskNavigation {

    interface Callbacks {
        fun showProductBoardPage(link: String)
        fun showLicensesPage()
    }

    fun createMainView(callbacks: Callbacks)
}

/** Kept by the hosting activity; the help desk section opens its pages through it. */
class HelpDeskNavigationModel : ViewModel(), HelpDeskNavigation {

    /**
     * Null until createMainView runs, which is the only place that sets it.
     */
    var callbacks: HelpDeskNavigation.Callbacks? = null
        private set

    override fun createMainView(callbacks: HelpDeskNavigation.Callbacks) {
        this.callbacks = callbacks
    }
}
