/*
 * Reads the plan comparison asset on the IO dispatcher and reports the outcome as a Result instead
 * of throwing. A missing asset gives NotFound, and a read failure or malformed JSON gives Error.
 * Parsing happens inside the same try block, so one bad entry fails the whole load.
 */
package com.server.auditor.ssh.client.repository

import android.content.res.AssetManager
import com.server.auditor.ssh.client.models.PlanFeature
import com.server.auditor.ssh.client.models.PlanFeatureGroup
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException

/**
 * Reads the plan feature comparison from a JSON asset: an array of groups, each with a name and
 * its features (name, inFirstPlan, inSecondPlan).
 */
class PlanFeaturesRepository(
    private val assets: AssetManager,
    private val fileName: String = "plan_features.json"
) {

    sealed class Result {
        data class Success(val groups: List<PlanFeatureGroup>) : Result()
        object NotFound : Result()
        object Error : Result()
    }

    suspend fun getPlanFeatures(): Result = withContext(Dispatchers.IO) {
        try {
            // use closes the reader even when reading fails; the whole file is read into memory
            // before any parsing.
            val text = assets.open(fileName).bufferedReader().use { it.readText() }
            Result.Success(parse(JSONArray(text)))
        } catch (e: FileNotFoundException) {
            Result.NotFound
        } catch (e: IOException) {
            Result.Error
        } catch (e: JSONException) {
            Result.Error
        }
    }

    /**
     * Groups and features keep the file's order. A missing key or a wrong type makes
     * getJSONObject, getString or getBoolean throw JSONException, which becomes Error rather than
     * a skipped entry.
     */
    private fun parse(groups: JSONArray): List<PlanFeatureGroup> = (0 until groups.length()).map { i ->
        val group = groups.getJSONObject(i)
        val features = group.getJSONArray("features")
        PlanFeatureGroup(group.getString("name"), (0 until features.length()).map { j ->
            val feature = features.getJSONObject(j)
            PlanFeature(
                feature.getString("name"),
                feature.getBoolean("inFirstPlan"),
                feature.getBoolean("inSecondPlan")
            )
        })
    }
}
