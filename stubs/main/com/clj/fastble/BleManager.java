/*
 * Stand-in for FastBle's BleManager, which no reachable registry serves: the members the app
 * calls, written from those calls and done through Android's own Bluetooth API (BluetoothAdapter,
 * BluetoothLeScanner, BluetoothGatt). Every callback comes on the main thread and carries the
 * BleDevice that the caller passed in.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "BleManager";
    private static final BleManager INSTANCE = new BleManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private boolean mLog;

    private BleScanCallback mScanCallback;
    private ScanCallback mLeScanCallback;
    private final List<BleDevice> mScanned = new ArrayList<>();
    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    /** One link per device address, from connect until it is closed. */
    private final Map<String, Link> mLinks = new HashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mContext = application;
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    public void enableLog(boolean enable) {
        mLog = enable;
    }

    /**
     * In this stub, any existing adapter counts as BLE support; FastBle's own isSupportBle checks
     * the FEATURE_BLUETOOTH_LE system feature.
     */
    public boolean isSupportBle() {
        return mAdapter != null;
    }

    public boolean isBlueEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * Reports each device once through onScanning, and ends with onScanFinished after the scan
     * rule's timeout or on cancelScan. A scan that can't start reports onScanStarted(false) only.
     */
    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null || mScanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        mScanCallback = callback;
        mScanned.clear();
        callback.onScanStarted(true);
        mLeScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final ScanCallback from = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFound(from, result);
                    }
                });
            }
        };
        scanner.startScan(mLeScanCallback);
        // Of the scan rule, only the timeout is used here; names, MAC addresses and service UUIDs
        // set in the rule filter nothing, whereas FastBle's scan applies them.
        mHandler.postDelayed(mScanTimeout, mScanRule.getScanTimeOut());
    }

    private void onFound(ScanCallback from, ScanResult result) {
        if (from != mLeScanCallback) {
            return;
        }
        String address = result.getDevice().getAddress();
        for (BleDevice seen : mScanned) {
            if (seen.getMac().equals(address)) {
                return;
            }
        }
        BleDevice device = new BleDevice(result.getDevice());
        mScanned.add(device);
        log("found " + address);
        mScanCallback.onScanning(device);
    }

    public void cancelScan() {
        if (mScanCallback == null) {
            return;
        }
        mHandler.removeCallbacks(mScanTimeout);
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mLeScanCallback);
        }
        BleScanCallback callback = mScanCallback;
        mScanCallback = null;
        mLeScanCallback = null;
        callback.onScanFinished(new ArrayList<>(mScanned));
    }

    /**
     * Connects, discovers the services, then reports onConnectSuccess; a link that drops before
     * that reports onConnectFail, one that drops after it onDisConnected.
     */
    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        callback.onStartConnect();
        final Link link = new Link();
        mLinks.put(bleDevice.getMac(), link);
        link.gatt = bleDevice.getDevice().connectGatt(mContext, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    link.gatt = gatt;
                    if (!gatt.discoverServices()) {
                        gatt.disconnect();
                    }
                    return;
                }
                if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                    return;
                }
                gatt.close();
                if (mLinks.get(bleDevice.getMac()) == link) {
                    mLinks.remove(bleDevice.getMac());
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (link.connected) {
                            callback.onDisConnected(link.activeDisconnect, bleDevice, gatt, status);
                        } else {
                            callback.onConnectFail(bleDevice, new BleException(status, "connect failed"));
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    return;
                }
                link.connected = true;
                log("connected " + bleDevice.getMac());
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnectSuccess(bleDevice, gatt, status);
                    }
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                final BleReadCallback read = link.reads.remove(characteristic.getUuid());
                final byte[] value = characteristic.getValue();
                final boolean ok = status == BluetoothGatt.GATT_SUCCESS;
                if (read != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                read.onReadSuccess(value);
                            } else {
                                read.onReadFailure(new BleException(BluetoothGatt.GATT_FAILURE, "read failed"));
                            }
                        }
                    });
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                final BleWriteCallback write = link.writes.remove(characteristic.getUuid());
                final byte[] value = characteristic.getValue();
                final boolean ok = status == BluetoothGatt.GATT_SUCCESS;
                if (write != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                // The stub sends the data in one write and always reports packet 1
                                // of 1; FastBle by default splits data longer than 20 bytes into
                                // packets and reports each packet's number and the total.
                                write.onWriteSuccess(1, 1, value);
                            } else {
                                write.onWriteFailure(new BleException(BluetoothGatt.GATT_FAILURE, "write failed"));
                            }
                        }
                    });
                }
            }
        });
        if (link.gatt == null) {
            mLinks.remove(bleDevice.getMac());
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectFail(bleDevice, new BleException(BluetoothGatt.GATT_FAILURE, "no gatt"));
                }
            });
        }
        return link.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Link link = mLinks.get(bleDevice.getMac());
        if (link != null && link.gatt != null) {
            link.activeDisconnect = true;
            link.gatt.disconnect();
        }
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        Link link = mLinks.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(link, uuidService, uuidRead);
        if (characteristic != null) {
            link.reads.put(characteristic.getUuid(), callback);
            if (link.gatt.readCharacteristic(characteristic)) {
                return;
            }
            link.reads.remove(characteristic.getUuid());
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onReadFailure(new BleException(BluetoothGatt.GATT_FAILURE, "characteristic not readable"));
            }
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        Link link = mLinks.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = find(link, uuidService, uuidWrite);
        if (characteristic != null) {
            link.writes.put(characteristic.getUuid(), callback);
            characteristic.setValue(data);
            if (link.gatt.writeCharacteristic(characteristic)) {
                return;
            }
            link.writes.remove(characteristic.getUuid());
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailure(new BleException(BluetoothGatt.GATT_FAILURE, "characteristic not writable"));
            }
        });
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice bleDevice) {
        Link link = mLinks.get(bleDevice.getMac());
        if (link == null || !link.connected) {
            return new ArrayList<>();
        }
        return link.gatt.getServices();
    }

    private BluetoothGattCharacteristic find(Link link, String uuidService, String uuidCharacteristic) {
        if (link == null || !link.connected) {
            return null;
        }
        BluetoothGattService service = link.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private void log(String message) {
        if (mLog) {
            Log.d(TAG, message);
        }
    }

    private static class Link {
        BluetoothGatt gatt;
        boolean connected;
        boolean activeDisconnect;
        final Map<UUID, BleReadCallback> reads = new HashMap<>();
        final Map<UUID, BleWriteCallback> writes = new HashMap<>();
    }
}
