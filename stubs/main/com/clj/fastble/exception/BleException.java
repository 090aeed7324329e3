/*
 * Stand-in for FastBle's BleException, which no reachable registry serves: why a Bluetooth
 * operation failed. Written from the app's calls.
 */
package com.clj.fastble.exception;

public class BleException {
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
