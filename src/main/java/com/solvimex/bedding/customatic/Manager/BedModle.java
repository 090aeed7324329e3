/*
 * Wraps one BLE device from the FastBle library, together with name, manufacturer, model,
 * hardware, firmware and software strings and a connection state. Other code fills these in
 * through the setters and reads them back through the getters. Nothing is validated or derived:
 * each getter returns whatever its setter last stored, or null if it was never set. The one
 * exception is getMac, which reads the address from the wrapped device.
 */
package com.solvimex.bedding.customatic.Manager;

import com.clj.fastble.data.BleDevice;

public class BedModle {
    protected BleDevice device;
    protected String name;
    protected String manufacturerString;
    protected String firmwareString;
    protected String hardwareString;
    protected String modelString;
    protected String sofawareString;
    /**
     * Meant to hold one of the three CONNECT_STATE values below, but setConnectState stores any
     * int as given.
     */
    protected int connectState;
    protected String mac;
    public static int CONNECT_STATE_DISCONNECTED = 1;
    public static int CONNECT_STATE_CONNECTING = 2;
    public static int CONNECT_STATE_CONNECTED = 3;

    /**
     * A new model always starts disconnected, so callers must move it to connecting or connected
     * themselves.
     */
    public BedModle(BleDevice device) {
        this.device = device;
        this.connectState = CONNECT_STATE_DISCONNECTED;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnectState(int state) {
        connectState = state;
    }

    public void setManufacturerString(String manufacturerString) {
        this.manufacturerString = manufacturerString;
    }
    public void setModelString(String modelString) {
        this.modelString = modelString;
    }

    public void setHardwareString(String hardwareString) {
        this.hardwareString = hardwareString;
    }

    public void setFirmwareString(String firmwareString) {
        this.firmwareString = firmwareString;
    }

    public void setSofawareString(String sofawareString) {
        this.sofawareString = sofawareString;
    }
    public String getName() {
        return name;
    }

    public String getManufacturerString() {
        return manufacturerString;
    }

    public String getFirmwareString() {
        return firmwareString;
    }

    public String getHardwareString() {
        return hardwareString;
    }

    public String getModelString() {
        return modelString;
    }

    public String getSofawareString() {
        return sofawareString;
    }

    /**
     * Reads the address from the wrapped device on every call, so a model built with a null device
     * throws a NullPointerException here.
     */
    public String getMac() {
        return device.getMac();
    }
    public BleDevice getDevice() {
        return device;
    }

    public int getConnectState() {
        return connectState;
    }
}
