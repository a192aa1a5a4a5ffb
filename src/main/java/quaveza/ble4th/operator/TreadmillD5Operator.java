package quaveza.ble4th.operator;

/**
 * Speed takes a decimal value, while incline takes whole levels.
 */
public interface TreadmillD5Operator extends BaseOperator {
    void setSpeed(double speed);

    /**
     * @param speed incline level.
     */
    void setIncline(int speed);
    void increaseIncline();
    void decreaseIncline();
}
