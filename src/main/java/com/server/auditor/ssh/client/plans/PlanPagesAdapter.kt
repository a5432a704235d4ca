/*
 * Shows the plan overview pages in a RecyclerView. updatePages swaps in the whole list,
 * getItemViewType picks one of two layouts from each page's class, and onBindViewHolder fills
 * prices, discount and label only on Pro pages. The buy button is wired once per created view and
 * reports to the lambda given to the constructor.
 */
package com.server.auditor.ssh.client.plans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R

/**
 * The pages of the plan overview: the upsell header page and the Pro page with its prices. The
 * Pro page's buy button chooses the yearly plan at its monthly (annually) price.
 */
class PlanPagesAdapter(private val onAnnuallyPlanSelected: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val pages = ArrayList<PlanPageItem>()

    /**
     * The new pages are copied into the adapter's own list, so later changes to the caller's list
     * don't show until the next call. Every row is then rebound, since notifyDataSetChanged gives
     * no finer change.
     */
    fun updatePages(newPages: List<PlanPageItem>) {
        pages.clear()
        pages.addAll(newPages)
        notifyDataSetChanged()
    }

    override fun getItemCount() = pages.size

    /**
     * Anything that is not a PlanHeaderItem gets the Pro layout; binding then skips it unless it
     * is a ProPlanOverviewPageModel.
     */
    override fun getItemViewType(position: Int) = if (pages[position] is PlanHeaderItem) HEADER else PRO

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == HEADER) R.layout.plan_header_page else R.layout.plan_pro_page
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // The click does not depend on position, so it is set once when the view is created, not
        // on each bind.
        if (viewType == PRO) {
            view.findViewById<View>(R.id.page_buy_button).setOnClickListener { onAnnuallyPlanSelected() }
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the view;
        // binding looks its children up by id each time.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header pages have nothing to bind and return here.
        val page = pages[position] as? ProPlanOverviewPageModel ?: return
        val view = holder.itemView
        val context = view.context
        view.findViewById<TextView>(R.id.page_annually_price).text =
            context.getString(R.string.plan_price_annually, page.currencySymbol, page.annuallyPrice)
        view.findViewById<TextView>(R.id.page_prices).text = context.getString(
            R.string.plan_page_prices, page.currencySymbol, page.monthlyPrice, page.currencySymbol, page.yearlyPrice
        )
        view.findViewById<TextView>(R.id.page_discount).apply {
            text = context.getString(R.string.plan_discount, page.discountPercent)
            // A discount of 0 or less hides the line.
            visibility = if (page.discountPercent > 0) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(R.id.page_recommended_label).visibility =
            if (page.showRecommendedLabel) View.VISIBLE else View.GONE
    }

    private companion object {
        const val HEADER = 0
        const val PRO = 1
    }
}
