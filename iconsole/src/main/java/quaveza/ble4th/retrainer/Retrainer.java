package quaveza.ble4th.retrainer;

import java.util.Locale;

import no.nordicsemi.android.ble.data.Data;

/**
 * What the eGravity machine reports on service 0x1000, as BenchBleManager reads it. Scaled values
 * come as BenchBleManager's own commands send them: tenths, unsigned 16-bit, low byte first
 * (12.5 kg is 125, sent as 7D 00).
 */
public final class Retrainer {

    private Retrainer() {
    }

    /**
     * Everything BenchBleManager hands on; a listener overrides what it needs.
     */
    public interface Callbacks {
        default void onGetFeatures(SupportFeature feature) {
        }

        default void onGetLimits(Limits limits) {
        }

        default void onMeasurement(MeasurementData data) {
        }

        default void onGetTrainingStatus(int trainingStatus) {
        }

        default void onError(int motorId, int errorCode) {
        }

        default void onActionStatusChanged(int motorId, ActionStatus actionStatus) {
        }

        default void onMotorMotionNotified(int motorId, int motion, int range) {
        }
    }

    private static double tenths(Data data, int offset) {
        Integer value = data.getIntValue(Data.FORMAT_UINT16_LE, offset);
        return value == null ? 0 : value / 10.0;
    }

    /**
     * Feature characteristic 0x1001: byte 0 is the number of motors, motor numbers start at 0.
     */
    public static class SupportFeature {
        private final int numberOfMoters;

        public SupportFeature(Data data) {
            Integer motors = data.getIntValue(Data.FORMAT_UINT8, 0);
            numberOfMoters = motors == null ? 0 : motors;
        }

        public int getNumberOfMoters() {
            return numberOfMoters;
        }

        public boolean isSingleMotor() {
            return numberOfMoters < 2;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "SupportFeature motors: %d", numberOfMoters);
        }
    }

    /**
     * Weight limit characteristic 0x1002: minimum then maximum weight in kg, in tenths as a target
     * weight is sent.
     */
    public static class Limits {
        private final double minWeight;
        private final double maxWeight;

        public Limits(Data data) {
            minWeight = tenths(data, 0);
            maxWeight = tenths(data, 2);
        }

        public double getMinWeight() {
            return minWeight;
        }

        public double getMaxWeight() {
            return maxWeight;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "Limits min: %.1f, max: %.1f", minWeight, maxWeight);
        }
    }

    /**
     * Measurement characteristic 0x1003, 9 bytes: motor number, repetition count (uint16), then in
     * tenths the motor power (W), the repetition rate (pull speed, m/s) and the distance pulled in
     * the set so far (m).
     */
    public static class MeasurementData {
        private final int motorNumber;
        private final int repetitionCount;
        private final double motorPower;
        private final double repetitionRate;
        private final double processDistance;

        private MeasurementData(Data data) {
            motorNumber = data.getIntValue(Data.FORMAT_UINT8, 0);
            repetitionCount = data.getIntValue(Data.FORMAT_UINT16_LE, 1);
            motorPower = tenths(data, 3);
            repetitionRate = tenths(data, 5);
            processDistance = tenths(data, 7);
        }

        /**
         * Returns null for a packet too short to hold every field.
         */
        public static MeasurementData handleData(Data data) {
            return data.size() < 9 ? null : new MeasurementData(data);
        }

        public int getMotorNumber() {
            return motorNumber;
        }

        public int getRepetitionCount() {
            return repetitionCount;
        }

        public double getMotorPower() {
            return motorPower;
        }

        public double getRepetitionRate() {
            return repetitionRate;
        }

        public double getProcessDistance() {
            return processDistance;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "Motor %d reps: %d, power: %.1f, rate: %.1f, distance: %.1f",
                    motorNumber, repetitionCount, motorPower, repetitionRate, processDistance);
        }
    }

    /**
     * Action status characteristic 0x1007: what a motor is doing, byte 1 of [motor, action].
     */
    public enum ActionStatus {
        IDLE(0), PULLING(1), RELEASING(2);

        private final int code;

        ActionStatus(int code) {
            this.code = code;
        }

        /**
         * Returns null for a code this app does not know.
         */
        public static ActionStatus fromActionCode(int code) {
            for (ActionStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return null;
        }
    }
}
