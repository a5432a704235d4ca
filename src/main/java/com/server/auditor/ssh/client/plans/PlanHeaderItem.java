/*
 * Marks the upsell page; PlanPagesAdapter picks its layout by checking for this exact type.
 */
package com.server.auditor.ssh.client.plans;

/**
 * The upsell page shown before the Pro page to users without a subscription. It carries no data.
 */
public final class PlanHeaderItem extends PlanPageItem {

    public PlanHeaderItem() {
        super(null);
    }
}
