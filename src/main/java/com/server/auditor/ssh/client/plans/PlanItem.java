package com.server.auditor.ssh.client.plans;

/**
 * A row of a plans list. The downgrade row binds no data from it.
 */
public class PlanItem {
}
