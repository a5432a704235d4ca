/*
 * Plain data for the plan comparison; equality, hashCode and copy come from the data classes.
 */
package com.server.auditor.ssh.client.models

/**
 * A section of the plan comparison: its name and the features compared in it.
 */
data class PlanFeatureGroup(
    val name: String,
    val features: List<PlanFeature>
)

/**
 * One row of the comparison: whether each of the two compared plans has the feature.
 */
data class PlanFeature(
    val name: String,
    val availableInFirstPlan: Boolean,
    val availableInSecondPlan: Boolean
)
