/*
 * A stand-in bed for runs under Robolectric (the start and the tests), built on Robolectric's
 * Bluetooth shadows: a named device at an address that a scan sees, that accepts a connection,
 * offers the device information service with its five strings and the command service with its
 * write characteristic, and tells the commands written to it.
 */
package com.solvimex.bedding.customatic.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInBed {
    public static final String MANUFACTURER = "Stand-in Beds";
    public static final String MODEL = "SB-2";
    public static final String HARDWARE = "HW 1.0";
    public static final String FIRMWARE = "FW 2.1";
    public static final String SOFTWARE = "SW 3.2";

    private static final String BASE = "-0000-1000-8000-00805f9b34fb";
    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<byte[]> packets = new ArrayList<>();

    public StandInBed(String name, String address) {
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);

        BluetoothGattService info = new BluetoothGattService(uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        String[][] strings = {{"2a29", MANUFACTURER}, {"2a24", MODEL}, {"2a27", HARDWARE}, {"2a26", FIRMWARE}, {"2a28", SOFTWARE}};
        for (String[] s : strings) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(s[0]),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(s[1].getBytes(StandardCharsets.UTF_8));
            info.addCharacteristic(c);
        }
        BluetoothGattService command = new BluetoothGattService(uuid("ffe5"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        command.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe9"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        services.add(info);
        services.add(command);

        // Each connection gets the services, the bed keeps each packet written to it, and it answers
        // once the caller's connect call has returned, as a real bed does.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).setGattCallback(new Recorder(shadowOf(gatt).getGattCallback()));
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
            }
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
        });
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + BASE);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Brings the bed into range: seen by a scan running now and by each one started later. */
    public StandInBed inRange() {
        ScanResult result = new ScanResult(device, null, -50, 0L);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        scanner.addScanResult(result);
        return this;
    }

    /** The command bits of each packet written to the bed, oldest first. */
    public List<Long> commands() {
        List<Long> commands = new ArrayList<>();
        for (byte[] packet : packets) {
            commands.add(decode(packet));
        }
        return commands;
    }

    /** The command bits of the last packet written to the bed, or null when none was. */
    public Long lastCommand() {
        return packets.isEmpty() ? null : decode(packets.get(packets.size() - 1));
    }

    /** A packet with a wrong header, length or checksum throws. */
    private static long decode(byte[] packet) {
        if (packet.length != 8 || packet[0] != (byte) 0xE5 || packet[1] != (byte) 0xFE || packet[2] != 0x16) {
            throw new IllegalStateException("not a command packet");
        }
        byte sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += packet[i];
        }
        if (packet[7] != (byte) ~sum) {
            throw new IllegalStateException("bad checksum");
        }
        return (packet[3] & 0xffL) | (packet[4] & 0xffL) << 8 | (packet[5] & 0xffL) << 16 | (packet[6] & 0xffL) << 24;
    }

    /** Hands each event on to the app's callback, keeping a copy of each packet written. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            packets.add(characteristic.getValue().clone());
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }
}
