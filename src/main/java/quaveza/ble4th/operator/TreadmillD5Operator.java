/*
 * Operations for driving a D5 treadmill: setting speed, setting an incline level directly, or
 * stepping it up or down.
 */
package quaveza.ble4th.operator;

public interface TreadmillD5Operator extends BaseOperator {
    void setSpeed(double speed);

    /**
     * @param level incline level.
     */
    void setIncline(int level);
    void increaseIncline();
    void decreaseIncline();
}
