package com.quaveza.iconsole4th.activity.retrainer

import android.content.Context
import com.google.gson.JsonElement
import com.quaveza.iconsole4th.App
import com.quaveza.iconsole4th.CloudControl
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.db.UserProfile
import com.quaveza.iconsole4th.interfaces.BSCallback
import java.util.Locale
import kotlin.math.floor

/**
 * eGravity settings kept on the phone (machine ratio, eccentric factor, which motor is the left
 * grip), the profiles and exercise names kept in the cloud, and the weight format.
 */
object EGravityDefs {
    private const val KEY_MACHINE_RATIO = "EGRAVITY_MACHINE_RATIO"
    private const val KEY_ECCENTRIC_FACTOR = "EGRAVITY_ECCENTRIC_FACTOR"
    private const val KEY_LEFT_GRIP_MOTOR = "EGRAVITY_LEFT_GRIP_MOTOR"

    interface EGravityProflieCallback {
        fun onGetProflies(proflies: List<EgravityProfile>)
    }

    interface EGravityExerciseListCallback {
        fun onGetExerciseList(exerciseList: List<ExerciseItem>?)
    }

    private var cachedProflies: List<EgravityProfile>? = null

    private fun prefs() = App.getAppContext()
        .getSharedPreferences(App.getAppContext().getString(R.string.app_name), Context.MODE_PRIVATE)

    // Kept as text, so that the Double read back is exactly the one saved (1.3 stays 1.3).
    fun loadMachineRatio(): Double = prefs().getString(KEY_MACHINE_RATIO, null)?.toDouble() ?: 1.0

    fun saveMachineRatio(ratio: Double) {
        prefs().edit().putString(KEY_MACHINE_RATIO, ratio.toString()).apply()
    }

    fun loadEccentricFactor(): Double = prefs().getString(KEY_ECCENTRIC_FACTOR, null)?.toDouble() ?: 1.0

    fun saveEccentricFactor(factor: Double) {
        prefs().edit().putString(KEY_ECCENTRIC_FACTOR, factor.toString()).apply()
    }

    /** The motor of the left grip (0 or 1). */
    val leftGripMotorNumber: Int
        get() = prefs().getInt(KEY_LEFT_GRIP_MOTOR, 0)

    /** The other motor. */
    val righGripMotorNumber: Int
        get() = if (leftGripMotorNumber == 0) 1 else 0

    fun setLeftGripMotorNumber(motor: Int) {
        prefs().edit().putInt(KEY_LEFT_GRIP_MOTOR, motor).apply()
    }

    /** Whole weights without decimals ("7"), others with one ("7.5", in every locale: read back with toDouble). */
    fun getWeightString(weight: Double): String =
        if (weight == floor(weight)) "%d".format(weight.toInt()) else "%.1f".format(Locale.US, weight)

    /**
     * The user's profiles from the cloud; without refresh the ones fetched last, if any. When the
     * cloud can't answer, the ones fetched last (or none).
     */
    fun getProfiles(callback: EGravityProflieCallback, refresh: Boolean) {
        val cached = cachedProflies
        if (!refresh && cached != null) {
            callback.onGetProflies(cached)
            return
        }
        CloudControl.getEgravityProfiles(UserProfile.getUserProfile().bsToekn, object : BSCallback() {
            override fun onSuccess(jsonElement: JsonElement?) {
                val list = jsonElement?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.mapNotNull { EgravityProfile.fromJson(it.toString()) } ?: listOf()
                cachedProflies = list
                callback.onGetProflies(list)
            }

            override fun onError(error: String?) {
                callback.onGetProflies(cachedProflies ?: listOf())
            }
        })
    }

    /** The exercise names from the cloud, null when it can't answer. */
    fun getExerciesList(callback: EGravityExerciseListCallback) {
        CloudControl.getExerciseList(UserProfile.getUserProfile().bsToekn, object : BSCallback() {
            override fun onSuccess(jsonElement: JsonElement?) {
                callback.onGetExerciseList(jsonElement?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.mapNotNull { e -> e.takeIf { it.isJsonObject }?.asJsonObject?.get("exercise")?.asString }
                    ?.map { ExerciseItem(it) })
            }

            override fun onError(error: String?) {
                callback.onGetExerciseList(null)
            }
        })
    }

    fun deleteProflie(id: Int) {
        CloudControl.deleteEgravityProfile(UserProfile.getUserProfile().bsToekn, id, null)
    }

    fun saveExerciseName(exercise: String) {
        CloudControl.saveExerciseName(UserProfile.getUserProfile().bsToekn, exercise, null)
    }
}
