package com.quaveza.iconsole4th.activity.retrainer

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * One eGravity workout as it is kept and uploaded: the machine and phone, the times, and the
 * workout itself with its samples and finished sets.
 */
class EGravityWorkoutData {
    var clientID = 0
    var meterID = 0
    var protocol = ""
    var osVersion = ""
    var mobileDeviceModel = ""
    var os = ""
    var workoutSource = ""
    var workoutVersion = 0
    var startTime = 0L
    var endTime = 0L
    var workoutData = WorkoutData()

    fun markStarted() {
        startTime = System.currentTimeMillis()
    }

    fun markEnded() {
        endTime = System.currentTimeMillis()
        workoutData.durationInSeconds = ((endTime - startTime) / 1000).toInt()
    }

    /** Averages over the samples taken while a set was running (not while it was starting). */
    fun calcAvgs() {
        val s = workoutData.sampling
        val running = s.samples.filter { !it.starting }
        val hrs = s.samples.map { it.hr }.filter { it > 0 }
        workoutData.avgHeartRate = if (hrs.isEmpty()) 0 else hrs.average().toInt()
        s.avgPower1 = if (running.isEmpty()) 0.0 else running.map { it.power1 }.average()
        s.avgPower2 = if (running.isEmpty()) 0.0 else running.map { it.power2 }.average()
    }

    fun addSamplingData(hr: Int, leftPower: Double, rightPower: Double, setNo: Int, starting: Boolean) {
        val s = workoutData.sampling
        s.samples.add(Sample(System.currentTimeMillis() - startTime, hr, leftPower, rightPower, setNo, starting))
        if (hr > s.maxHeartRate) s.maxHeartRate = hr
    }

    fun toJson(): String = Gson().toJson(this)

    class WorkoutData {
        var workoutType = ""
        var heartrateSource = 0
        var caloriesSource = 0
        var calories = 0
        var bai = 0
        var userComment = ""
        var selfRating = 0
        var durationInSeconds: Int? = null
        var avgHeartRate = 0
        var sampling = Sampling()

        /** Metres pulled per second of the workout, left grip. */
        fun getVelocityLeft(): Double = perSecond(sampling.strengthDistanceInMeter1)

        fun getVelocityRight(): Double = perSecond(sampling.strengthDistanceInMeter2)

        /** Reps per minute of the workout, left grip. */
        fun getAvgPullSpeedLeft(): Double = perSecond(sampling.totalRepsLeft.toDouble()) * 60

        fun getAvgPullSpeedRight(): Double = perSecond(sampling.totalRepsRight.toDouble()) * 60

        private fun perSecond(value: Double): Double {
            val seconds = durationInSeconds ?: 0
            return if (seconds > 0) value / seconds else 0.0
        }
    }

    class Sampling {
        var samplingInfo = SamplingInfo()
        var exercise: String? = null
        var isSingleWeight = false
        var egravityProfile: EgravityProfile? = null
        var egravityEccentricFactor = 1.0
        var strengthDistanceInMeter1 = 0.0
        var strengthDistanceInMeter2 = 0.0
        var totalRepsLeft = 0
        var totalRepsRight = 0
        var totalVolume = 0.0
        var maxHeartRate = 0
        var avgPower1 = 0.0
        var avgPower2 = 0.0
        var finishedSets: MutableList<FinishedSet>? = ArrayList()
        var samples: MutableList<Sample> = ArrayList()

        /** A set done: its reps and weights count into the totals and the volume. */
        fun addFinishedSet(repsLeft: Int, weight1: Double, repsRight: Int, weight2: Double) {
            val sets = finishedSets ?: ArrayList<FinishedSet>().also { finishedSets = it }
            sets.add(FinishedSet(repsLeft, weight1, repsRight, weight2))
            totalRepsLeft += repsLeft
            totalRepsRight += repsRight
            totalVolume += repsLeft * weight1 + repsRight * weight2
        }

        /** The rest taken after the last finished set. */
        fun appendRestToFinishedSet(seconds: Int) {
            finishedSets?.lastOrNull()?.restSeconds = seconds
        }
    }

    class SamplingInfo {
        var bleHrName = ""
    }

    class FinishedSet(
        var reps1: Int = 0,
        var weight1: Double = 0.0,
        var reps2: Int = 0,
        var weight2: Double = 0.0,
        var restSeconds: Int = 0
    )

    /** One measurement: ms since the start, heart rate, each motor's power, the set (from 1). */
    class Sample(
        var time: Long = 0,
        var hr: Int = 0,
        var power1: Double = 0.0,
        var power2: Double = 0.0,
        var setNo: Int = 0,
        var starting: Boolean = false
    )

    companion object {
        fun fromJson(json: String): EGravityWorkoutData? = try {
            Gson().fromJson(json, EGravityWorkoutData::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }
}
