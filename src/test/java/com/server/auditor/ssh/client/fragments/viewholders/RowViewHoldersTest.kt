package com.server.auditor.ssh.client.fragments.viewholders

import android.graphics.Point
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem
import com.server.auditor.ssh.client.fragments.hostngroups.HeaderItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RowViewHoldersTest {

    private val taps = mutableListOf<Int>()
    private val listener = object : GroupItemActionListener {
        override fun onItemLongPressed(itemPosition: Int, item: GroupListItem?) = false
        override fun onItemSelected(itemPosition: Int, item: GroupListItem?) {
            taps.add(itemPosition)
        }
        override fun onItemDragStarted(itemPosition: Int, point: Point?, item: GroupListItem?) = false
    }

    @Test
    fun headerShowsItsTextAndClickableAndDraggableRowsReportTheirPosition() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun getItemViewType(position: Int) = position
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return when (viewType) {
                    0 -> HeaderViewHolder(inflater.inflate(R.layout.header, parent, false), null)
                    1 -> ClickableItemViewHolder(inflater.inflate(R.layout.host_item, parent, false), listener)
                    else -> DraggableItemViewHolder(inflater.inflate(R.layout.host_item, parent, false), listener, null)
                }
            }
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is HeaderViewHolder) holder.bind(HeaderItem("Servers"), false)
            }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(recycler) })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Servers", recycler.getChildAt(0).findViewById<TextView>(R.id.header_text).text)
        recycler.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.clickable_layout).performClick()
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.clickable_layout).performClick()
        assertEquals(listOf(2, 1), taps)
    }
}
