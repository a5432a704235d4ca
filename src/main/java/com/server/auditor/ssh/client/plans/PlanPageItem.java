/*
 * Base of the overview pages; the constructor keeps nothing, so PlanPagesAdapter tells pages apart
 * only by their subclass.
 */
package com.server.auditor.ssh.client.plans;

/**
 * A page of the plan overview: the PlanHeaderItem or a ProPlanOverviewPageModel. The marker
 * parameter is unused; the pages pass null.
 */
public abstract class PlanPageItem {

    protected PlanPageItem(Object marker) {
    }
}
