package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * A team survey's answer as the backend takes it; the comment is optional.
 */
data class PostSurveyPayload(
    @SerializedName("score") val score: Int,
    @SerializedName("contact") val contact: String,
    @SerializedName("comment") val comment: String?
)
