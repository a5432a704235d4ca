/*
 * Base of the comparison rows; the constructor keeps nothing from its argument, so any value
 * passed is dropped.
 */
package com.server.auditor.ssh.client.plans;

/**
 * A row of the plan comparison list: a PlanComparisonHeader or a PlanComparisonItem. The marker
 * parameter is unused; the rows pass null.
 */
public abstract class PlanListItem {

    protected PlanListItem(Object marker) {
    }
}
