package com.server.auditor.ssh.client.view

import org.junit.Assert.assertEquals
import org.junit.Test

class MainMenuViewStateTest {

    private class RecordingView : MainMenuView {
        val calls = mutableListOf<String>()
        override fun openGooglePlayForUpdating() { calls += "openGooglePlayForUpdating" }
        override fun openTermiusAndroidWebSite() { calls += "openWebSite" }
        override fun initView() { calls += "initView" }
        override fun onClickLogout() { calls += "onClickLogout" }
    }

    @Test
    fun oneExecutionReachesTheNextViewOnceAndAddToEndSingleIsReplayedToEach() {
        val state = MainMenuViewState()
        state.openGooglePlayForUpdating()
        state.initView()

        val first = RecordingView()
        state.attachView(first)
        assertEquals(listOf("openGooglePlayForUpdating", "initView"), first.calls)

        state.detachView(first)
        val second = RecordingView()
        state.attachView(second)
        assertEquals(listOf("initView"), second.calls)
    }
}
