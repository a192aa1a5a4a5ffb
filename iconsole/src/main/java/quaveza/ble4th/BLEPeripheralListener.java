/*
 * Callback contract through which a peripheral reports connection state, workout and machine
 * status, and replies to commands. Every method has an empty default body, so an implementer
 * overrides only the events it cares about, and any call it does not override does nothing.
 */
package quaveza.ble4th;

public interface BLEPeripheralListener {
    /**
     * Peripheral initialized.
     */
    default void peripheralInitialized(){ };

    /**
     * Peripheral disconnected.
     */
    default void peripheralDisconnected() { };

    /**
     * Resistance level changed.
     */
    default void resistanceLevelChanged(int level) { };

    default void controlStateChanged(int state) { };

    default void workoutStateChanged(int state, int time, int distance, int calories, int heart) { };

    /**
     * The two skiWorkoutStateChanged overloads differ by parameter list, five versus six
     * arguments, so an implementer receives only the one its caller actually invokes.
     */
    default void skiWorkoutStateChanged(int state, double speed, int time, int distance, int calories) { };

    default void skiWorkoutStateChanged(int state, int time, int strokeCount, double strokeRate, int distance, int calories) { };

    default void onSetResistanceLevelResponse(int level) { };

    default void onGetResistanceLevelResponse(int level) { };

    default void onAckResponse() { };

    default void onGetTreadmillWarmUpState(int currLanguage, int warmUpProgram) { };

    default void onGetMaxResistanceLevelResponse(int max) { };

    /**
     * Values arrive in positional order as ints and doubles, so an override must follow this exact
     * parameter order.
     */
    default void onGetWorkoutStatusResponse(int time, double speed, int rpm, double distance, double pace, int calories, double incline, int heart, int power){};

    default void onGetWorkoutControlStatusResponse(int state){};

    default void onSetControlStateResponse(int state){};

    default void onGetStepCountNotify(int nSteps){};

    default void onSetProgramResponsed(){};

    default void onGetRowerWorkoutStatusResponse(int time, int level, int strokeCount, double strokeRate, double pace, int distance, double calories, int rpm, int heart, int power){};

    default void onGetRollerWheelWorkoutStatusResponse(int time, int level, int strokeCount, double speed, int distance, int calories, int heart, int power, int rpm){};

    default void onGetDiameterResponse(double requestedValue, boolean bIsSystemOfUnitsMetrics){};

    default void onErrorOccur(int errorCode){};

    default void onWaitForStart(){};
}
