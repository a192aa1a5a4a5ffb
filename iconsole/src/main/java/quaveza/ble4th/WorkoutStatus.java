/*
 * A single shared, mutable record of an exercise machine's state: its identity bytes, level and
 * speed limits, live workout metrics, user profile and a heart-rate belt reading. Setters take the
 * raw values the device reports. The duration, distance and calorie setters detect when a counter
 * wraps and add the lost span to a kept offset, which the getters add back. Some meter-type checks
 * (isIBiking, isRollerWheel, isLateral) also rewrite the meter id and bump the client id, so
 * getClientID depends on whether they ran first. Stopping or resetting through setWorkoutState
 * clears the live metrics.
 */
package quaveza.ble4th;

public class WorkoutStatus {
	private static WorkoutStatus __shared_instance__;

	/**
	 * Lazily creates the one instance; synchronized so that concurrent first calls still share a
	 * single object.
	 */
	public static synchronized WorkoutStatus getInstance() {
		if (__shared_instance__ == null) {
			__shared_instance__ = new WorkoutStatus();
		}
		return __shared_instance__;
	}

	/**
	 * Holder classes of int codes; the int fields below store these codes rather than enum values.
	 */
	public class Units {
		public static final int Metric = 0;
		public static final int English = 1;
	};

	public class Sexs {
		public static final int Male = 0;
		public static final int Female = 1;
	};

	public class ControlState {
		public static final int Stop = 0;
		public static final int Start = 1;
		public static final int Pause = 2;
		/**
		 * Reset is 3, one past Pause; setWorkoutState turns it into Stop.
		 */
		public static final int Reset = Pause + 1;
	};

	public class KeyLock {
		public static final int None = 0;
		public static final int UnLock = 1;
		public static final int Locked = 2;
	};

	public class ShutdownState {
		public static final int None = 0;
		public static final int AtRest = 1;
		public static final int NotAtRest = 2;
	};

	public class Directions {
		public static final int None = 0;
		public static final int Inward = 1;
		public static final int Outward = 2;
	};

	public class WarmUpState {
		public static final int None = 0;
		public static final int CountDown = 1;
		public static final int General = 2;
		/**
		 * WarmUp is an alias of General, so both are 2.
		 */
		public static final int WarmUp = General;
	};

	/**
	 * A drop in the reported duration larger than this is taken as a timer wrap: from 5998 to 2 is
	 * a drop of 5996, which is above 5995.
	 */
	private static final int TIMER_MAX = 5995;

	private byte mClientID = 0;
	/**
	 * Starts equal to mClientID and diverges only when one of the id-rewriting type checks
	 * matches.
	 */
	private byte mModClientID = mClientID;
	/**
	 * 0xFF matches none of the meter-type predicates below, isConsole included, until setMeterID
	 * is called.
	 */
	private byte mMeterID = (byte) 0xFF;

	private int mUnit = Units.Metric;
	private int mLevelMode = 0;
	private int mMaxLevel = 16;
	private int mMinLevel = 1;
	private double mMaxSpeed = 20.0;
	private double mMinSpeed = 0.0;
	private int mWorkoutMode = 1;
	private int mWorkoutState = 0;
	private int mLevel = 1;

	// workout status
	private int mDuration = 0;
	private double mDistance = 0;
	private double mCalories = 0;
	private double mSpeed = 0.0;
	private int mRPM = 0;
	private int mPulse = 0;
	private double mWatt = 0;
	private int mTime500 = 0;
	private int mStroke = 0;

	private int mStrokeInWard = 0;
	private int mDirecton = Directions.Inward;

	private double mSpeedRatio = 4;
	private int mWattTable = 0;
	private double mWheelDiameter = 78;

	private int mIsManual = 0;

	private int mAge = 20;
	private int mSex = Sexs.Male;
	private int mHeight = 100;
	private int mWeight = 40;

	/**
	 * Clears the live metrics and the kept wrap offsets, and sets level back to 1 and the manual
	 * flag to 0. It leaves limits, unit, profile, ids, speed ratio and wheel diameter alone.
	 */
	public void resetWorkout() {
		mWorkoutState = ControlState.Stop;
		mLevel = 1;
		mDuration = 0;
		mDistance = 0.0;
		mCalories = 0.0;
		mSpeed = 0.0;
		mRPM = 0;
		mPulse = 0;
		mWatt = 0;
		mTime500 = 0;
		mStroke = 0;
		mStrokeInWard = 0;

		mKeptDurtaion = 0;
		mKeptDistance = 0.0;
		mKeptCalories = 0.0;

		mDirecton = Directions.Inward;
		mWattTable = 0;

		mIsManual = 0;
	}
	
	/**
	 * Also restores the two values resetWorkout keeps, using the same defaults as the field
	 * initializers.
	 */
	public void totalReset() {
		resetWorkout();
		mSpeedRatio = 4;
		mWheelDiameter = 78.0;
	}

	public byte getClientID() {
		// Once a type check has bumped the client id, the bumped value is returned; masking and
		// casting back to byte leaves the value unchanged.
		if (mModClientID != mClientID)
			return (byte) (mModClientID & 0xFF);
		return (byte) (mClientID & 0xFF);
	}

	public void setClientID(byte clientID) {
		// Setting the id also discards any earlier bump until a matching type check runs again.
		this.mModClientID = this.mClientID = clientID;
	}

	public byte getMeterID() {
		return mMeterID;
	}
	
	int getIntMeterID() {
		// Unsigned view of the meter byte, 0 to 255; for example 0xFF gives 255 instead of -1.
		return mMeterID & 0xFF;
	}

	public void setMeterID(byte meterID) {
		this.mMeterID = meterID;
	}

	public int getUnit() {
		return mUnit;
	}

	public void setUnit(int unit) {
		this.mUnit = unit;
	}

	public int getLevelMode() {
		return mLevelMode;
	}

	public void setLevelMode(int levelMode) {
		this.mLevelMode = levelMode;
	}

	public int getMaxLevel() {
		return mMaxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.mMaxLevel = maxLevel;
		// A max level of 0 or 1 marks the machine manual, and any other value clears the flag,
		// overwriting whatever setIsManual stored before.
		if (maxLevel == 0 || maxLevel == 1) {
			setIsManual(1);
		} else {
			setIsManual(0);
		}
	}

	public int getMinLevel() {
		return mMinLevel;
	}

	public void setMinLevel(int minLevel) {
		this.mMinLevel = minLevel;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		this.mLevel = level;
	}

	public double getMaxSpeed() {
		return mMaxSpeed;
	}

	public void setMaxSpeed(double maxSpeed) {
		this.mMaxSpeed = maxSpeed;
	}

	public double getMinSpeed() {
		return mMinSpeed;
	}

	public void setMinSpeed(double minSpeed) {
		this.mMinSpeed = minSpeed;
	}

	public int getWorkoutMode() {
		return mWorkoutMode;
	}

	public void setWorkoutMode(int workoutMode) {
		this.mWorkoutMode = workoutMode;
	}

	private int mKeptDurtaion = 0;

	public int getDuration() {
		// While stopped the kept part is dropped, so this getter can change state and returns only
		// the current device value.
		if (mWorkoutState == ControlState.Stop)
			mKeptDurtaion = 0;
		return mDuration + mKeptDurtaion;
	}

	public void setDuration(int duration) {
		// the device timer wrapped around; keep the elapsed part
		if (mDuration - duration > TIMER_MAX) {
			// Adds the full span before the wrap: from 5999 to 3, kept grows by 6000 and
			// getDuration returns 6003.
			mKeptDurtaion += mDuration + 1;
		}
		this.mDuration = duration;
	}

	private double mKeptDistance = 0;

	public double getDistance() {
		if (mWorkoutState == ControlState.Stop)
			mKeptDistance = 0;
		return mDistance + mKeptDistance;
	}

	public void setDistance(double distance) {
		// the device distance wrapped around at 100
		if (distance < this.mDistance - 0.1) {
			mKeptDistance += 100;
		}
		this.mDistance = distance;
	}

	private double mKeptCalories = 0;

	public double getCalories() {
		if (mWorkoutState == ControlState.Stop)
			mKeptCalories = 0;
		return mCalories + mKeptCalories;
	}

	public void setCalories(double calories) {
		// the device calories wrapped around at 1000
		if (calories < this.mCalories - 1.0) {
			mKeptCalories += 1000;
		}
		this.mCalories = calories;
	}

	public double getSpeed() {
		return mSpeed;
	}

	public void setSpeed(double speed) {
		this.mSpeed = speed;
	}

	public int getRPM() {
		return mRPM;
	}

	public void setRPM(int rPM) {
		this.mRPM = rPM;
	}

	public int getPulse() {
		return mPulse;
	}

	public void setPulse(int pulse) {
		this.mPulse = pulse;
	}

	public double getWatt() {
		return mWatt;
	}

	public void setWatt(double watt) {
		this.mWatt = watt;
	}

	public int getTime500() {
		return mTime500;
	}

	public void setTime500(int time500) {
		this.mTime500 = time500;
	}

	public int getStroke() {
		return mStroke;
	}

	public void setStroke(int stroke) {
		this.mStroke = stroke;
	}

	/**
	 * The caller supplies both the previous and current stroke counts; the running total is
	 * cleared only by resetWorkout.
	 */
	public void colllectInwardCount(int previousStroke, int stroke, int direction) {
		if (direction == Directions.Inward) {
			// Only inward strokes count, and they are added as the difference of the two counts,
			// so a lower current count subtracts.
			this.mStrokeInWard += stroke - previousStroke;
		}
	}

	public int getStrokeInWard() {
		return mStrokeInWard;
	}

	public int getDirecton() {
		return mDirecton;
	}

	public void setDirecton(int direction) {
		this.mDirecton = direction;
	}

	public double getSpeedRatio() {
		return mSpeedRatio;
	}

	public void setSpeedRatio(double speedRatio) {
		this.mSpeedRatio = speedRatio;
	}

	public int getWattTable() {
		return mWattTable;
	}

	public void setWattTable(int wattTable) {
		this.mWattTable = wattTable;
	}

	public boolean isManual() {
		// True when the flag is 1, when the machine is a rower with max level 1 or an
		// external-level-adjust rower, or when it is a manual bike with watt.
		return this.mIsManual == 1 || isManualRower() || isManualBikeWithWatt();
	}

	public int getIsManual() {
		return mIsManual;
	}

	public void setIsManual(int isManual) {
		this.mIsManual = isManual;
	}

	public int getWorkoutState() {
		return mWorkoutState;
	}

	public void setWorkoutState(int workoutState) {
		// Start and Pause keep the metrics; Stop, or Reset mapped to Stop, runs resetWorkout,
		// which sets the state to Stop again.
		this.mWorkoutState = workoutState;
		if (this.mWorkoutState == ControlState.Reset) {
			this.mWorkoutState = ControlState.Stop;
		}
		if (this.mWorkoutState == ControlState.Stop) {
			resetWorkout();
		}
	}

	public int getAge() {
		return mAge;
	}

	public void setAge(int age) {
		this.mAge = age;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		this.mSex = sex;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public int getWeight() {
		return mWeight;
	}

	public void setWeight(int weight) {
		this.mWeight = weight;
	}

	private double mTargetDistance = 0;

	public double getTargetDistance() {
		return mTargetDistance;
	}

	public void setTargetDistance(double targetDistance) {
		this.mTargetDistance = targetDistance;
	}

	private boolean mIBikingHasPulse = false;

	public boolean isIBikingHasPulse() {
		return mIBikingHasPulse;
	}

	public void setIBikingHasPulse(boolean iBikingHasPulse) {
		this.mIBikingHasPulse = iBikingHasPulse;
	}

	private int bleHrBeltValue = 0;
	private long bleHrBeltTimestamp = 0;
	/**
	 * -1 until a battery level is set.
	 */
	private int bleBatteryLevel = -1;

	public int getBleHrBeltValue() {
		// a belt value older than 3 seconds is stale
		long currMillis = System.currentTimeMillis();
		// Also returns 0 if the clock went backwards. Before any set the timestamp is 0, so the
		// value reads as stale.
		if (currMillis < bleHrBeltTimestamp || (currMillis - bleHrBeltTimestamp) > 3000)
			return 0;
		return bleHrBeltValue;
	}

	public void setBleHrBeltValue(int bleHrBeltValue) {
		this.bleHrBeltValue = bleHrBeltValue;
		this.bleHrBeltTimestamp = System.currentTimeMillis();
	}

	public int getBleBatteryLevel() {
		return bleBatteryLevel;
	}

	public void setBleBatteryLevel(int bleBatteryLevel) {
		this.bleBatteryLevel = bleBatteryLevel;
	}

	public double getWheelDiameter() {
		return mWheelDiameter;
	}

	public void setWheelDiameter(double wheelDiameter) {
		this.mWheelDiameter = wheelDiameter;
	}

	private boolean mDistanceEnabled = false;

	public boolean isDistanceEnabled() {
		return mDistanceEnabled;
	}

	public void setDistanceEnabled(boolean enabled) {
		this.mDistanceEnabled = enabled;
	}

	public boolean isConsole() {
		return isConsole(this.mMeterID);
	}

	public boolean isTreadmill() {
		return isTreadmill(this.mMeterID);
	}

	public boolean isTreadmill(byte meterId) {
		// Adjustable treadmill ids count as treadmills too.
		return meterId == (byte) 0xD2 || isAdjustableTreadmill(meterId);
	}

	public boolean isAdjustableTreadmill() {
		return isAdjustableTreadmill(this.mMeterID);
	}

	public boolean isIBiking() {
		// Either id matches; on a match the meter id is normalized to the first, so later calls
		// still match.
		boolean matched = (this.mMeterID == (byte) 0xC8 || this.mMeterID == (byte) 0xC7);
		// normalize the meter id and use the next client id
		if (matched) {
			// Wraps at one byte: client id 0xFF gives 0x00. Because it starts from mClientID,
			// repeated calls don't keep incrementing.
			mModClientID = (byte) ((mClientID + 1) & 0xFF);
			this.mMeterID = (byte) 0xC8;
		}
		return matched;
	}

	public boolean isRower() {
		return isRower(this.mMeterID);
	}

	public boolean isRower(byte meterId) {
		return meterId == (byte) 0xE6 || isExternalLevelAdjustRower(meterId);
	}

	public boolean isExternalLevelAdjustRower() {
		return isExternalLevelAdjustRower(this.mMeterID);
	}

	public boolean isManualRower() {
		// The external-level-adjust rower counts as manual whatever the max level.
		return (isRower() && mMaxLevel == 1) || isExternalLevelAdjustRower();
	}

	public boolean isRollerWheel(byte meter) {
		return meter == (byte) 0xB4 || meter == (byte) 0xB3;
	}

	public boolean isRollerWheel() {
		// Same pattern as isIBiking: on a match the meter id is normalized and the client id
		// bumped by one.
		boolean matched = isRollerWheel(this.mMeterID);
		if (matched) {
			mModClientID = (byte) ((mClientID + 1) & 0xFF);
			this.mMeterID = (byte) 0xB4;
		}
		return matched;
	}

	public boolean isLateral() {
		// Same pattern again, normalizing to 0x80.
		boolean matched = isLateral(this.mMeterID);
		if (matched) {
			mModClientID = (byte) ((mClientID + 1) & 0xFF);
			this.mMeterID = (byte) 0x80;
		}
		return matched;
	}

	public boolean isCurveTreadmill() {
		return isCurveTreadmill(this.mMeterID);
	}

	public boolean isSki() {
		return isSki(this.mMeterID);
	}

	public boolean isManualBikeWithWatt() {
		return isManualBikeWithWatt(this.mMeterID);
	}

	public int availableLevelByPercent(int percentage) {
		int range = getMaxLevel() - getMinLevel();
		// The fraction is truncated, then clamped: with min 1 and max 16, 50% gives 15*0.5+1 =
		// 8.5, which becomes 8. A percentage above 100 clamps to max.
		float level = range * (percentage / 100.0f) + getMinLevel();
		return availableLevel((int) level);
	}

	public double availableSpeedByPercent(int percentage) {
		double range = getMaxSpeed() - getMinSpeed();
		// Not clamped: with min 0 and max 20, 150% gives 30.0; pass the result through
		// availableSpeed to keep it within limits.
		double speed = range * (percentage / 100.0f) + getMinSpeed();
		return speed;
	}

	public int availableLevel(int level) {
		int useLevel;
		// The max check runs first, so a level above max returns max even if min is set higher
		// than max.
		if (level > mMaxLevel) {
			useLevel = mMaxLevel;
		} else if (level < mMinLevel) {
			useLevel = mMinLevel;
		} else {
			useLevel = level;
		}
		return useLevel;
	}

	public double availableSpeed(double speed) {
		double useSpeed;
		// Same order as availableLevel: the max bound is checked before the min bound.
		if (speed > getMaxSpeed()) {
			useSpeed = getMaxSpeed();
		} else if (speed < getMinSpeed()) {
			useSpeed = getMinSpeed();
		} else {
			useSpeed = speed;
		}
		return useSpeed;
	}

	public boolean isAdjustableTreadmill(byte meterId) {
		return meterId == (byte) 0xD5;
	}

	public boolean isConsole(byte meterId) {
		return meterId == (byte) 0x00;
	}

	public boolean isCurveTreadmill(byte meterId) {
		return meterId == (byte) 0x70 || meterId == (byte) 0x71 || meterId == (byte) 0x72;
	}

	public boolean isExternalLevelAdjustRower(byte meterId) {
		return meterId == (byte) 0xE7;
	}

	public boolean isLateral(byte meterId) {
		return meterId == (byte) 0x80 || meterId == (byte) 0x7F;
	}

	public boolean isManualBikeWithWatt(byte meterId) {
		return meterId == (byte) 0x30;
	}

	public boolean isSki(byte meterId) {
		return meterId == (byte) 0x50;
	}

	public boolean isStepCounter() {
		// Reads the field directly and, unlike the id-rewriting checks, changes no state.
		return this.mMeterID == (byte) 0x90 || this.mMeterID == (byte) 0x8F;
	}
}
