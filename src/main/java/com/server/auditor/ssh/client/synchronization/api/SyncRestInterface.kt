/*
 * Declares Retrofit suspend calls for surveys, team members and in-app messages, plus the Gson
 * models that their JSON bodies map to through @SerializedName. Returning Response lets callers
 * read the HTTP status rather than get an exception for error codes; network failures still throw
 * from the suspend call.
 */
package com.server.auditor.ssh.client.synchronization.api

import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The account's calls to the backend (they need the account's key).
 */
interface SyncRestInterface {
    @POST("api/v1/surveys/")
    suspend fun postSurveyResult(@Body payload: PostSurveyPayload): Response<Void>

    @GET("api/v1/team/members/")
    suspend fun getTeamMembers(): Response<TeamMembersResponse>

    @GET("api/v1/team/members/{id}/")
    suspend fun getTeamMember(@Path("id") memberId: Long): Response<TeamMemberResponse>

    @POST("api/v1/team/members/{id}/confirm-access/")
    suspend fun confirmTeamMemberAccess(@Path("id") memberId: Long): Response<Void>

    @GET("api/v1/in-app-messages/")
    suspend fun getInAppMessages(): Response<InAppMessagesResponse>

    @POST("api/v1/in-app-messages/{id}/snooze/")
    suspend fun snoozeInAppMessage(@Path("id") messageId: Long): Response<Void>
}

/**
 * avatar is the only nullable field, and avatarId is a plain number.
 */
data class TeamMemberResponse(
    @SerializedName("email") val email: String,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("avatar_id") val avatarId: Long
)

/**
 * Lists arrive wrapped under an "objects" key, and in-app messages below use the same shape.
 */
data class TeamMembersResponse(@SerializedName("objects") val objects: List<TeamMemberItem>)

data class TeamMemberItem(
    @SerializedName("id") val id: Long,
    @SerializedName("email") val email: String,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("online") val online: Boolean
)

data class InAppMessagesResponse(@SerializedName("objects") val objects: List<InAppMessageItem>)

data class InAppMessageItem(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String,
    @SerializedName("team_member_id") val teamMemberId: Long
)
