package com.server.auditor.ssh.client.plans

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import com.facebook.drawee.backends.pipeline.Fresco
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.databinding.CreateTeamTrialChooseGroupBinding
import com.server.auditor.ssh.client.databinding.DowngradeBinding
import com.server.auditor.ssh.client.databinding.OopsTeamTrialExpiredDialogBinding
import com.server.auditor.ssh.client.fragments.viewholders.DowngradeViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlanRowsTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inflater = LayoutInflater.from(context)

    @Test
    fun theDowngradeRowCallsBackWhenPressed() {
        var presses = 0
        val holder = DowngradeViewHolder(DowngradeBinding.inflate(inflater, null, false)) { presses++ }

        holder.itemView.findViewById<android.view.View>(R.id.downgrade_button).performClick()

        assertEquals(1, presses)
    }

    @Test
    fun theTeamTrialDialogsBindTheirViews() {
        Fresco.initialize(context, null, null, false)

        val expired = OopsTeamTrialExpiredDialogBinding.inflate(inflater)
        assertSame(expired.root, expired.container)
        assertEquals("Try again", expired.retryButton.text.toString())

        val chooseGroup = CreateTeamTrialChooseGroupBinding.inflate(inflater, null, false)
        assertSame(chooseGroup.root.findViewById<android.view.View>(R.id.group_name_edit_field), chooseGroup.groupNameEditField)
        assertSame(chooseGroup.root.findViewById<android.view.View>(R.id.action_bar), chooseGroup.actionBar.root)
    }
}
