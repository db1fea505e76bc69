package com.jalberix.bravaro.data.model;

/**
 * Which units the monitoring shows; mode is the value of the user's monitoring mode property.
 */
public enum MonitoringMode {
    NOT_SET(-1),
    ALL(0),
    MANUAL(1),
    WEB(2);

    private final int mode;

    MonitoringMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
