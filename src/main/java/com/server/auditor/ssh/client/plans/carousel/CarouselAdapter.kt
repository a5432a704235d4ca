/*
 * Shows one welcome carousel slide per entry of the list given to the constructor. Each entry is
 * an index into the titles table, so the list decides both the order and the count of slides, and
 * the same title may appear more than once.
 */
package com.server.auditor.ssh.client.plans.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/**
 * The welcome carousel's pages: each slide number picks a title; every slide plays the same
 * placeholder animation.
 */
class CarouselAdapter(private val slides: List<Int>) :
    RecyclerView.Adapter<CarouselAdapter.SlideViewHolder>() {

    class SlideViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SlideViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.welcome_carousel_slide, parent, false)
    )

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        /**
         * The slide value, not the position, picks the title: with slides [2, 0], position 0 shows
         * welcome_slide_2. Only the values 0 to 4 have titles, and any other value throws.
         */
        holder.itemView.findViewById<TextView>(R.id.slide_title).setText(titles[slides[position]])
    }

    override fun getItemCount() = slides.size

    private companion object {
        val titles = intArrayOf(
            R.string.welcome_slide_0, R.string.welcome_slide_1, R.string.welcome_slide_2,
            R.string.welcome_slide_3, R.string.welcome_slide_4
        )
    }
}
