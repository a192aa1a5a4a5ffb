/*
 * Builds the command handlers for a D5 treadmill, mapping each generic provider request onto a
 * treadmill-specific command object. Every method creates new handler instances on each call, and
 * the class holds no fields, so calls need no particular order and share no state. The
 * acknowledgement handler comes from ack() and is kept separate from the list returned by
 * handlers().
 */
package quaveza.ble4th.provider;

import quaveza.ble4th.handler.AckCmd;
import quaveza.ble4th.handler.CommandHandler;
import quaveza.ble4th.handler.treadmill_d5.TMD5GetLimitsCmd;
import quaveza.ble4th.handler.treadmill_d5.TMD5GetWorkoutStatus;
import quaveza.ble4th.handler.treadmill_d5.TMD5MachineErrorNotify;
import quaveza.ble4th.handler.treadmill_d5.TMD5SetInclineLevelCmd;
import quaveza.ble4th.handler.treadmill_d5.TMD5SetSpeedCmd;
import quaveza.ble4th.handler.treadmill_d5.TMD5SetWorkoutControlStateCmd;
import quaveza.ble4th.handler.treadmill_d5.TMD5SetWorkoutMode;
import quaveza.ble4th.handler.treadmill_d5.TMD5SetWorkoutParam;

import java.util.ArrayList;
import java.util.List;

public class TreadmillD5CmdProvider extends CmdProvider{

    @Override
    public CommandHandler ack() {
        return new AckCmd();
    }

    @Override
    public List<CommandHandler> handlers() {
        // Each call returns a new, caller-owned list of eight fresh handlers, one per treadmill
        // command type; AckCmd is not among them.
        List<CommandHandler> handlers = new ArrayList<>();
        handlers.add(new TMD5GetLimitsCmd());
        handlers.add(new TMD5GetWorkoutStatus());
        handlers.add(new TMD5MachineErrorNotify());
        handlers.add(new TMD5SetWorkoutControlStateCmd());
        handlers.add(new TMD5SetWorkoutMode());
        handlers.add(new TMD5SetWorkoutParam());
        handlers.add(new TMD5SetInclineLevelCmd());
        handlers.add(new TMD5SetSpeedCmd());
        return handlers;
    }

    @Override
    public CommandHandler getMaxResistanceLevel() {
        // The maximum level is read through the same limits query that handlers() registers, but
        // as a separate new instance.
        return new TMD5GetLimitsCmd();
    }

    // On the treadmill the resistance level is the incline level.
    @Override
    public CommandHandler setResistanceLevel(int newLevel) {
        return new TMD5SetInclineLevelCmd(newLevel);
    }

    public CommandHandler setSpeed(double speed) {
        // The speed is passed through unchanged as a double, with no range check here.
        return new TMD5SetSpeedCmd(speed);
    }

    @Override
    public CommandHandler setWorkoutControlState(int ctrlStatus) {
        return new TMD5SetWorkoutControlStateCmd(ctrlStatus);
    }

    @Override
    public CommandHandler getWokroutStatus() {
        return new TMD5GetWorkoutStatus();
    }

    @Override
    public CommandHandler setWorkoutMode(int mode) {
        return new TMD5SetWorkoutMode(mode);
    }

    // The distance is not passed on to the command.
    @Override
    public CommandHandler setWorkoutParam(int program, double speed, int minutes, int inclineLevel, double distance) {
        // Program, speed, minutes and incline level are forwarded in the same order they are
        // received.
        return new TMD5SetWorkoutParam(program, speed, minutes, inclineLevel);
    }
}
