package com.quaveza.iconsole4th.activity.retrainer

import com.beust.klaxon.Klaxon
import com.quaveza.iconsole4th.util.UnitUtil
import java.io.StringReader
import kotlin.math.roundToInt

/** The JSON reader and writer of the eGravity models. */
val sharedKlaxonInstance = Klaxon()

/** One set: target reps (0: open-ended) and the weight of each motor. */
class TrainingSet(var reps: Int = 0, var weight1: Double = 0.0, var weight2: Double = 0.0)

/** An exercise name kept in the cloud. */
class ExerciseItem(var exercise: String = "")

/**
 * A training profile: its sets, for one or two weights. The weights are in the profile's unit
 * (UserProfile.UNIT_METRIC: kg, UNIT_IMPERIAL: whole lb).
 */
class EgravityProfile(
    var id: Int = -1,
    var description: String? = "",
    var exercise: String? = "",
    var isSingleWeight: Boolean = false,
    var trainingSets: MutableList<TrainingSet> = ArrayList(),
    var userId: Int = 0,
    var unit: Int = 0
) {
    fun addSet(reps: Int, weight1: Double, weight2: Double) {
        trainingSets.add(TrainingSet(reps, weight1, weight2))
    }

    /** A copy of the set goes right after it. */
    fun copySet(index: Int) {
        val s = trainingSets[index]
        trainingSets.add(index + 1, TrainingSet(s.reps, s.weight1, s.weight2))
    }

    fun deleteSet(index: Int) {
        trainingSets.removeAt(index)
    }

    /** Left and right weights change places in every set. */
    fun switchWeight() {
        trainingSets.forEach {
            val w = it.weight1
            it.weight1 = it.weight2
            it.weight2 = w
        }
    }

    /** kg to whole lb, when the profile is metric. */
    fun makeImperial(): EgravityProfile {
        if (unit == UNIT_METRIC) {
            trainingSets.forEach {
                it.weight1 = UnitUtil.kg2lbs(it.weight1).roundToInt().toDouble()
                it.weight2 = UnitUtil.kg2lbs(it.weight2).roundToInt().toDouble()
            }
            unit = UNIT_IMPERIAL
        }
        return this
    }

    /** lb to kg (to 0.1 kg, the machine's step), when the profile is imperial. */
    fun makeMetric(): EgravityProfile {
        if (unit == UNIT_IMPERIAL) {
            trainingSets.forEach {
                it.weight1 = (UnitUtil.lbs2kg(it.weight1) * 10).roundToInt() / 10.0
                it.weight2 = (UnitUtil.lbs2kg(it.weight2) * 10).roundToInt() / 10.0
            }
            unit = UNIT_METRIC
        }
        return this
    }

    fun deepClone(): EgravityProfile = fromJson(toJson())!!

    fun toJson(): String = sharedKlaxonInstance.toJsonString(this)

    /** The profile as the cloud stores it: the cloud gives it its id. */
    fun toJsonForCloud(): String {
        val json = sharedKlaxonInstance.parseJsonObject(StringReader(toJson()))
        json.remove("id")
        return json.toJsonString()
    }

    companion object {
        const val UNIT_METRIC = 0
        const val UNIT_IMPERIAL = 1

        fun fromJson(json: String): EgravityProfile? = try {
            sharedKlaxonInstance.parse<EgravityProfile>(json)
        } catch (e: RuntimeException) {
            null
        }
    }
}
