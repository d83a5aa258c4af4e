/*
 * Pairs each Rover mode number with a display name and looks a number up by scanning every
 * constant.
 */
package com.IxbeNex.Messages;

/**
 * ArduPilot Rover flight modes, as sent in HEARTBEAT.custom_mode and SET_MODE.custom_mode.
 */
public enum ApmModes {
    ROVER_MANUAL(0, "Manual"),
    ROVER_LEARNING(2, "Learning"),
    ROVER_STEERING(3, "Steering"),
    ROVER_HOLD(4, "Hold"),
    ROVER_AUTO(10, "Auto"),
    ROVER_RTL(11, "RTL"),
    ROVER_GUIDED(15, "Guided"),
    ROVER_INITIALIZING(16, "Initializing"),
    UNKNOWN(-1, "Unknown");

    private final int number;
    private final String name;

    ApmModes(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** The mode with this number, or UNKNOWN. */
    public static ApmModes getMode(int number) {
        // getMode(10) returns ROVER_AUTO; getMode(1) matches no constant and falls through to
        // UNKNOWN, as does getMode(-1) through UNKNOWN's own number.
        for (ApmModes mode : values()) {
            if (mode.number == number) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
