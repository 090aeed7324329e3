/*
 * Manages Bluetooth LE links to up to two beds through the FastBle library and sends them movement
 * and preset commands. A caller runs init with the Application, then scans (startScan, or
 * reconnect to auto-connect to saved MAC addresses) and connects a BleDevice into slot 0
 * (selectBed) or slot 1 (secondBed). The GATT callbacks then either mark the slot connected, read
 * its device-information strings and broadcast BLE_CONNECT, or clear the slot and broadcast
 * BLE_DISCONNECT. Commands are 32-bit flag masks framed by packet and checksummed by write, which
 * sends the same frame to every non-null bed slot. Preset commands loop on the main looper,
 * resending the shared cmd field until stopContinuousSend. Work mode and bed addresses persist
 * through SharedPreferencesHelper, so init must run before any method that uses mContext.
 */
package com.solvimex.bedding.customatic.Manager;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.solvimex.bedding.customatic.Utils.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BedBleManager {

    /**
     * Service and characteristic that write targets for every command frame sent to a bed.
     */
    private static String UUIDSendDataService = "0000ffe5-0000-1000-8000-00805f9b34fb";
    private static String UUIDSendDataCharateristic = "0000ffe9-0000-1000-8000-00805f9b34fb";
    private static String UUIDNotifyDataService = "";
    private static String UUIDNotifyDataCharateristic = "";

    public static String uuidServiceCustomSettings = "";
    public static String uuidCharacteristicCustomSettingsNotify = "";
    public static String uuidCharacteristicCustomSettingsData = "";

    /**
     * info
     */
    public static String uuidServiceDeviceInfo = "0000180a-0000-1000-8000-00805f9b34fb";
    private static String uuidManufacturerChar = "00002a29-0000-1000-8000-00805f9b34fb";
    private static String uuidModelChar = "00002a24-0000-1000-8000-00805f9b34fb";
    private static String uuidHardwareChar = "00002a27-0000-1000-8000-00805f9b34fb";
    private static String uuidFirmwareChar = "00002a26-0000-1000-8000-00805f9b34fb";
    private static String uuidSoftwareChar = "00002a28-0000-1000-8000-00805f9b34fb";


    /**
     * Intent actions broadcast through mContext: BLE_CONNECT after each successful GATT
     * connection, BLE_DISCONNECT only when the dropped device matches one of the two bed slots.
     */
    public static String BLE_DISCONNECT = "com.solvimex.bedding.customatic.bledisconnect";
    public static String BLE_CONNECT = "com.solvimex.bedding.customatic.bleconnect";

    /**
     * Command bits are single flags that can be OR-ed into one mask. For example, ZG | FLAT gives
     * 0x08001000. packet sends the low 32 bits of the mask.
     */
    public static int STOP = 0x00000000;
    public static int BACK_UP = 0x00000001;
    public static int BACK_DOWN = 0x00000002;
    public static int FOOT_UP = 0x00000004;
    public static int FOOT_DOWN = 0x00000008;
    public static int LUMBAR_UP = 0x00000010;
    public static int LUMBAR_DOWN = 0x00000020;

    public static int ZG = 0x00001000;
    /**
     * This int literal is negative. Assigned to the long cmd field it sign-extends to
     * 0xFFFFFFFF80000000, but packet only takes the low four bytes, so the frame still carries 00
     * 00 00 80.
     */
    public static int PROGRAM = 0x80000000;
    public static int ANTI = 0x00008000;
    public static int INCLINE = 0x00004000;
    public static int FLAT = 0x08000000;
    public static int JEROMESFLAT = 0x10000000;
    public static int UBB = 0x00020000;
	/**
	 * 单人
	 */
    public static int WORK_MODE_SINGLE = 1;
	/**
	 * 双人
	 */
    public static int WORK_MODE_DOUBLE = 2;

    /**
     * Scanner state used by startScan and stopScan to avoid starting or cancelling a scan twice.
     * onScanFinished resets it to idle when the scan times out.
     */
    private static int BLE_STATE_IDLE = 0x01;
    private static int BLE_STATE_SCANNING = 0x02;

    /**
     * Eager singleton: the BleManager instance and the main-thread Handler are created when the
     * class loads, but the manager stays unusable until init supplies a Context.
     */
    private static final BedBleManager ourInstance = new BedBleManager();
    private Context mContext;
    private BleManager mBleManager = BleManager.getInstance();
    private boolean isInit = false;
    /**
     * Current command mask. sendRunnable and the delayed write in stopMotor read this field when
     * they run, not when they are posted.
     */
    private long cmd = STOP;
    private int bleState = BLE_STATE_IDLE;
    /**
     * Set by reconnect and cleared by onScanFinished. While it is true, onScanning auto-connects
     * saved addresses instead of filling discoveryDevices.
     */
    private boolean needReconnect = false;
    /**
     * Saved MAC addresses loaded by reconnect. onScanning compares each scan result's address
     * against them.
     */
    private String lastDeviceAddr = "";
    private String lastSecondAddr = "";
    /**
     * 被选择的床
     */
    public BedModle selectBed;
    /**
     * 第二个床
     */
    public BedModle secondBed;
    private BleDevice selectedDevice;
    private BleDevice secondDevice;

    private boolean isRegister = false;
    private onScanListener mOnScanListener;
    private onConnectListener mOnConnectListener;
    private onDataListener mOnDataListener;
    /**
     * Filled by onScanning during a normal, non-reconnect scan, and cleared at the start of each
     * new scan. getDiscoveryDevices returns this live list, not a copy.
     */
    private List<BleDevice> discoveryDevices = new ArrayList<>();
    private int willConnectPosition = -1;

    private int workMode;

    public static BedBleManager getInstance() {
        return ourInstance;
    }

    private BedBleManager() {
    }

    /**
     * 初始化数据
     *
     * @param application
     */
    public void init(Application application) {
        // The first call wires FastBle to the Application, sets a 5000 ms scan timeout and loads
        // the saved work mode. Later calls skip all of this, so the first Application passed in is
        // kept.
        if (!isInit) {
            isInit = true;
            mContext = application;
            mBleManager.init(application);
            BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setScanTimeOut(5000)
                    .build();
            mBleManager.initScanRule(scanRuleConfig);
            mBleManager.enableLog(true);
            SharedPreferencesHelper helper = new SharedPreferencesHelper(mContext, "workmode");
	        // Falls back to WORK_MODE_SINGLE when nothing has been saved yet. The saved value is
	        // written by setWorkMode.
	        workMode = (int) helper.getSharedPreference("workmode", WORK_MODE_SINGLE);
        }
        if (!isRegister) {
            isRegister = true;
        }
    }

	/**
	 * 设置工作模式
	 * @param mode
	 */
	public void setWorkMode (int mode) {
		// Writes to preferences only when the mode actually changes, so setting the same mode
		// twice causes no write.
		if (mode != workMode) {
            workMode = mode;
            SharedPreferencesHelper helper = new SharedPreferencesHelper(mContext, "workmode");
            helper.put("workmode", mode);
		}
	}

	/**
	 * 获取工作模式
	 * @return
	 */
	public int getWorkMode() {
		return workMode;
	}

	/**
     * 获取床
     *
     * @param position
     * @return
     */
    public BedModle getBed(int position) {
        BedModle modle = null;
        // Position 0 maps to selectBed and 1 to secondBed. Any other position, or an empty slot,
        // returns null.
        switch (position) {
            case 0:
                modle = selectBed;
                break;
            case 1:
                modle = secondBed;
                break;
        }
        return modle;
    }


    /**
     * 设置扫描回调
     */
    public void setOnScanListener(onScanListener l) {
        mOnScanListener = l;
    }

    /**
     * 设置连接回调
     */
    public void setOnConnectListener(onConnectListener l) {
        mOnConnectListener = l;
    }

    /**
     * 设置数据回調
     *
     * @param l
     */
    public void setOnDataListener(onDataListener l) {
        mOnDataListener = l;
    }

    /**
     * 扫描到的所有设备
     *
     * @return
     */
    public List<BleDevice> getDiscoveryDevices() {
        return discoveryDevices;
    }

    /**
     * 蓝牙是否打开
     *
     * @return
     */
    public boolean isBluetoothEnable() {
        return mBleManager.isBlueEnable();
    }

    /**
     * 是否支持蓝牙
     *
     * @return
     */
    public boolean isSupportBle() {
        return mBleManager.isSupportBle();
    }

    /**
     * 蓝牙是否已连接
     *
     * @return
     */
    public boolean isConnected() {
        // True if at least one slot is marked connected. A slot holds a BedModle from the moment
        // connect is called, but it counts as connected only after onConnectSuccess sets its
        // state.
        return (selectBed != null && selectBed.getConnectState() == BedModle.CONNECT_STATE_CONNECTED)
                || (secondBed != null && secondBed.getConnectState() == BedModle.CONNECT_STATE_CONNECTED);
    }

    /**
     * 获取命令
     *
     * @return
     */
    public long getCmd() {
        return cmd;
    }

    /**
     * 设置命令
     *
     * @param cd
     */
    public void setCmd(long cd) {
        cmd = cd;
    }

    /**
     * 开始扫描设备
     */
    public void startScan() {
        // Repeated calls during a scan are ignored. Otherwise the discovered list is emptied
        // before the new scan begins, so results never mix across scans.
        if (bleState != BLE_STATE_SCANNING) {
            discoveryDevices.clear();
            mBleManager.scan(scanCallback);
            bleState = BLE_STATE_SCANNING;
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Sets the state to idle before cancelling the scan, so a later startScan is allowed at
        // once.
        if (bleState == BLE_STATE_SCANNING) {
            bleState = BLE_STATE_IDLE;
            mBleManager.cancelScan();
        }
    }

    /**
     * 删除配对
     *
     * @param device
     */
    private void removeBond(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond");
            if (m != null) {
                m.invoke(device);
            }
        } catch (Exception e) {
            Log.w("23232", "An exception occurred while creating bond", e);
        }
    }

    /**
     * 开始连接
     *
     * @param device
     */
    public void connect(BleDevice device, int bed) {
        // Values from 0 to 2 pass this check. Bed 2 matches no case below, so it creates no slot
        // and saves no address, yet still starts a GATT connection.
        if (bed > 2 || bed < 0) {
            return;
        }
        switch (bed) {
            case 0:
                selectBed = new BedModle(device);
                // Remembers the MAC address so reconnect can find this bed again. Slot 0 is stored
                // under key defaultble and slot 1 under defaultsecondble, in the same preferences
                // file.
                SharedPreferencesHelper helper = new SharedPreferencesHelper(mContext, "defaultble");
                helper.put("defaultble", device.getMac());
                break;
            case 1:
                secondBed = new BedModle(device);
                SharedPreferencesHelper deaultSecond = new SharedPreferencesHelper(mContext, "defaultble");
                deaultSecond.put("defaultsecondble", device.getMac());

                break;
        }
        Log.e("bedmanager", bed + "");
        // All connections share bleGattCallback, which tells beds apart by comparing the
        // callback's device with each slot's device.
        mBleManager.connect(device, bleGattCallback);
    }

    /**
     * 读取蓝牙信息
     *
     * @param bedModle
     */
    public void readInfo(final BedModle bedModle) {
        if (bedModle == null) {
            return;
        }
        // Reads five device-information characteristics one after another. The first read starts
        // now and the rest are posted at 120, 240, 360 and 480 ms, so only one read is issued at a
        // time. Each success decodes the bytes as UTF-8 and stores the text both in the shared
        // manager field and in the given bed. A failure is only logged, leaving both values
        // unchanged.
        final BleDevice dev = bedModle.getDevice();
        //manufacturer
        mBleManager.read(dev, uuidServiceDeviceInfo, uuidManufacturerChar, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                Log.d("233", HexUtil.encodeHexStr(data) + "");
                String name = null;
                try {
                    name = new String(data, "UTF-8");
                } catch (Exception e) {
                }
                // The manager-level strings are shared by both beds, so they hold whichever bed's
                // read finished last. If decoding threw an exception, null is stored.
                manufacturerString = name;
                bedModle.setManufacturerString(manufacturerString);
            }

            @Override
            public void onReadFailure(BleException exception) {
                Log.d("233", exception.toString() + "");
            }
        });
        //hardware
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hardware revision read, issued 120 ms after the manufacturer read.
                mBleManager.read(dev, uuidServiceDeviceInfo, uuidHardwareChar, new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        Log.d("233", HexUtil.encodeHexStr(data) + "");
                        String logic = null;
                        try {
                            logic = new String(data, "UTF-8");
                        } catch (Exception e) {
                        }
                        hardwareString = logic;
                        bedModle.setHardwareString(hardwareString);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        Log.d("233", exception.toString() + "");
                    }
                });
            }
        }, 100 + 20);
        //sofaware
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Software revision read, at 240 ms.
                mBleManager.read(dev, uuidServiceDeviceInfo, uuidSoftwareChar, new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        Log.d("233", HexUtil.encodeHexStr(data) + "");
                        String sof = null;
                        try {
                            sof = new String(data, "UTF-8");
                        } catch (Exception e) {
                        }
                        sofawareString = sof;
                        bedModle.setSofawareString(sofawareString);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        Log.d("233", exception.toString() + "");
                    }
                });
            }
        }, (100 + 20) * 2);
        //firmware
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Firmware revision read, at 360 ms.
                mBleManager.read(dev, uuidServiceDeviceInfo, uuidFirmwareChar, new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        Log.d("233", HexUtil.encodeHexStr(data) + "");
                        String fri = null;
                        try {
                            fri = new String(data, "UTF-8");
                        } catch (Exception e) {
                        }
                        firmwareString = fri;
                        bedModle.setFirmwareString(firmwareString);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        Log.d("233", exception.toString() + "");
                    }
                });
            }
        }, (100 + 20) * 3);

        //model
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Model number read, at 480 ms, the last of the five.
                mBleManager.read(dev, uuidServiceDeviceInfo, uuidModelChar, new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        Log.d("233", HexUtil.encodeHexStr(data) + "");
                        String modele = null;
                        try {
                            modele = new String(data, "UTF-8");
                        } catch (Exception e) {
                        }
                        modelString = modele;
                        bedModle.setModelString(modelString);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        Log.d("233", exception.toString() + "");
                    }
                });
            }
        }, (100 + 20) * 4);
    }

    public void destroy() {
        if (isRegister) {
            isRegister = false;
        }
    }

    /**
     * 重新连接
     */
    public void reconnect() {
        // Loads the saved slot-0 address and turns on auto-connect for the next scan if one
        // exists. The matching happens later, in scanCallback.onScanning.
        SharedPreferencesHelper helper = new SharedPreferencesHelper(mContext, "defaultble");
        lastDeviceAddr = (String) helper.getSharedPreference("defaultble", "");
        if (!TextUtils.isEmpty(lastDeviceAddr)) {
            needReconnect = true;
        }
        // The second address is reloaded only in double mode. In single mode lastSecondAddr keeps
        // whatever value it already held.
        if (workMode ==WORK_MODE_DOUBLE) {
            lastSecondAddr = (String) helper.getSharedPreference("defaultsecondble", "");
            if (!TextUtils.isEmpty(lastSecondAddr)) {
                needReconnect = true;
            }
        }
        // If a scan is already running this call does nothing, but needReconnect stays set, so the
        // running scan starts auto-connecting.
        startScan();
    }

    /**
     * 断开蓝牙
     * 0 or 1
     */
    public void disConnect(final int bed) {
        // Only asks FastBle to disconnect. The slot is cleared later, in onDisConnected. A bed
        // value other than 0 or 1 disconnects nothing.
        switch (bed) {
            case 0:
                if (selectBed == null) {
                    return;
                }
                mBleManager.disconnect(selectBed.getDevice());
                break;
            case 1:
                if (secondBed == null) {
                    return;
                }
                mBleManager.disconnect(secondBed.getDevice());
                break;
        }
        Log.e("233", "");
    }

    /**
     * 断开所有的连接
     */
    public void disconnectAll() {
        if (selectBed != null) {
            mBleManager.disconnect(selectBed.getDevice());
        }
        if (secondBed != null) {
            mBleManager.disconnect(secondBed.getDevice());
        }
    }

    private BleNotifyCallback notifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
        }

        @Override
        public void onNotifyFailure(BleException exception) {
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            Log.d("233", HexUtil.encodeHexStr(data) + "");
        }
    };
    public String manufacturerString;
    public String modelString;
    public String firmwareString;
    public String sofawareString;
    public String hardwareString;

    private BleReadCallback bleReadCallback = new BleReadCallback() {
        @Override
        public void onReadSuccess(byte[] data) {
            manufacturerString = data.toString();

            List<BluetoothGattService> services = mBleManager.getBluetoothGattServices(selectedDevice);
            for (BluetoothGattService ser:
                 services) {
                if (ser.getUuid().toString().equals(uuidServiceDeviceInfo)) {
                    modelString = ser.getCharacteristic(UUID.fromString(uuidModelChar)) !=null? ser.getCharacteristic(UUID.fromString(uuidModelChar)).getValue().toString():null;
                    hardwareString = ser.getCharacteristic(UUID.fromString(uuidHardwareChar)).getValue().toString();
                    firmwareString = ser.getCharacteristic(UUID.fromString(uuidFirmwareChar)).getValue().toString();
                    sofawareString = ser.getCharacteristic(UUID.fromString(uuidSoftwareChar)).getValue().toString();
                }
            }

            Log.d("233", HexUtil.encodeHexStr(data) + "");
        }

        @Override
        public void onReadFailure(BleException exception) {
            Log.d("233", exception.toString() + "");
        }
    };

    private BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {
        }


        @Override
        public void onScanning(BleDevice result) {
            // In reconnect mode a scan result may match either saved address and connect into that
            // slot. Results are not added to discoveryDevices and the scan listener is not told
            // about them.
            if (needReconnect) {
                if (result.getDevice().getAddress().equals(lastDeviceAddr)) {
                    //开始连接
                    connect(result, 0);
                }

                if (result.getDevice().getAddress().equals(lastSecondAddr)) {
                    connect(result, 1);
                }
            } else {
                // Results with a null name are dropped. The rest that pass the prefix check are
                // collected and reported to the scan listener one by one.
                if (result.getName() != null
                        && (result.getName().startsWith("OKIN") || result.getName().startsWith(""))) {
                    discoveryDevices.add(result);
                    if (mOnScanListener != null) {
                        mOnScanListener.onDiscovery(result);
                    }
                }
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            // Runs when the 5000 ms timeout set in init ends the scan. It resets the state so
            // startScan works again and ends reconnect mode, so a later scan lists devices instead
            // of auto-connecting.
            bleState = BLE_STATE_IDLE;
            needReconnect = false;
            if (mOnScanListener != null) {
                mOnScanListener.onStopScan();
            }
        }
    };

    private BleGattCallback bleGattCallback = new BleGattCallback() {

        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            Log.e("232", exception.toString());
            // Frees the slot whose device failed. A device in neither slot, such as one connected
            // with bed 2, only triggers the listener.
            if (selectBed != null && bleDevice.equals(selectBed.getDevice())) {
                selectBed = null;
            } else if (secondBed != null && bleDevice.equals(secondBed.getDevice())) {
                secondBed = null;
            }

            if (mOnConnectListener != null) {
                mOnConnectListener.onConnectFail();
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
	        // The display name is a user-changed name stored under the device's MAC in the
	        // changedname preferences, falling back to the advertised name when none is saved.
	        SharedPreferencesHelper helper = new SharedPreferencesHelper(mContext, "changedname");
	        String name = (String) helper.getSharedPreference(bleDevice.getMac(), null);
	        if (name == null) {
                name = bleDevice.getName();
            }
            if (selectBed != null && bleDevice.equals(selectBed.getDevice())) {
                selectBed.setConnectState(BedModle.CONNECT_STATE_CONNECTED);
                selectBed.setName(name);
                readInfo(selectBed);
            } else if (secondBed != null && bleDevice.equals(secondBed.getDevice())) {
                secondBed.setConnectState(BedModle.CONNECT_STATE_CONNECTED);
                secondBed.setName(name);
                readInfo(secondBed);
            }
            // The broadcast and listener call below happen even when the device matched neither
            // slot.
            willConnectPosition = -1;
            Intent intent = new Intent();
            intent.setAction(BLE_CONNECT);
            mContext.sendBroadcast(intent);
            if (mOnConnectListener != null) {
                mOnConnectListener.onConnectSuccess(bleDevice);
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            // Clears the matching slot. Slot 0 is checked first, so if both slots held the same
            // device only selectBed would be cleared.
            if (selectBed != null && device.equals(selectBed.getDevice())) {
                selectBed = null;
            } else if (secondBed != null && device.equals(secondBed.getDevice())) {
                secondBed = null;
            } else {
                // A device from neither slot returns here, so no BLE_DISCONNECT broadcast or
                // listener call is made for it.
                return;
            }
            Intent intent = new Intent();
            intent.setAction(BLE_DISCONNECT);
            mContext.sendBroadcast(intent);
            if (mOnConnectListener != null) {
                mOnConnectListener.onDisconnect(device);
            }
        }
    };


    private BleWriteCallback bleWriteCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
            Log.e("232", "");
        }

        @Override
        public void onWriteFailure(BleException exception) {
            Log.e("232", exception.toString());
        }
    };


    /**
     * Bound to the main looper, so every posted read and command write runs on the UI thread. That
     * thread also reads and writes cmd.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sends the current cmd and reposts itself, making a resend loop every 120 ms that runs until
     * stopContinuousSend removes it.
     */
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            write(packet(cmd));
            mMainHandler.postDelayed(this, 120);
        }
    };

    /**
     * 放平
     */
    public void flat() {
        // One-shot write: this local cmd shadows the field, so a running resend loop keeps sending
        // its own command.
        long cmd = FLAT;
        write(packet(cmd));
    }

    public void jeromesFlat() {
        long cmd = JEROMESFLAT;
        // Writes the same frame three times in a row, with no delay between writes.
        for (int i = 0; i < 3; i++) {
            write(packet(cmd));
        }
    }

	/**
	 * 脚灯
	 */
	public void light () {
		long cmd = UBB;
		write(packet(cmd));
	}

    public void incline() {
        // Each preset first stops any running loop and resets cmd, so only one sendRunnable chain
        // is pending. It then sets the new mask and starts the loop after 100 ms.
        stopContinuousSend();
        cmd = INCLINE;
        mMainHandler.postDelayed(sendRunnable, 100);
    }

    public void anti() {
        stopContinuousSend();
        cmd = ANTI;
        mMainHandler.postDelayed(sendRunnable, 100);
    }

    /**
     * 零重力
     */
    public void zg() {
        stopContinuousSend();
        cmd = ZG;
        mMainHandler.postDelayed(sendRunnable, 100);
    }

    /**
     * 程序
     */
    public void program() {
        stopContinuousSend();
        cmd = PROGRAM;
        mMainHandler.postDelayed(sendRunnable, 100);
    }

    /**
     * 水平+零重力
     */
    public void resetMemory() {
        stopContinuousSend();
        // Sends both flags in one mask: 0x00001000 | 0x08000000 = 0x08001000.
        cmd = ZG | FLAT;
        mMainHandler.postDelayed(sendRunnable, 100);
    }

    /**
     * 停止连续发送指令
     */
    public void stopContinuousSend() {
        // Resetting cmd here matters because stopMotor and any later sendCmd read this field.
        cmd = STOP;
        mMainHandler.removeCallbacks(sendRunnable);
    }

    public void stopMotor() {
        // Schedules one STOP frame 100 ms from now. It does not remove sendRunnable, so a running
        // loop keeps going, now sending STOP. The delayed write reads cmd when it runs, so a
        // command set within those 100 ms is sent instead.
        cmd = STOP;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                write(packet(cmd));
            }
        }, 100);
    }

    /**
     * 发送指令
     */
    public void sendCmd() {
        // Starts the resend loop with whatever mask setCmd last stored. stopContinuousSend ends
        // it.
        mMainHandler.postDelayed(sendRunnable, 0);
    }

    private void write(byte[] data) {
        // Builds the final frame: the packet bytes followed by one checksum byte. For cmd =
        // BACK_UP the packet E5 FE 16 01 00 00 00 becomes E5 FE 16 01 00 00 00 05.
        byte[] cmd = new byte[data.length + 1];
        for (int i = 0; i < data.length; i++) {
            cmd[i] = data[i];
        }
        cmd[data.length] = getSum(data, data.length);
        Log.e("233", HexUtil.encodeHexStr(data) + "");
        // The same frame goes to every non-null slot, so in double mode both beds move together. A
        // slot is non-null from connect onward, even before the connection succeeds.
        if (selectBed != null) {
            mBleManager.write(selectBed.getDevice(), UUIDSendDataService, UUIDSendDataCharateristic, cmd, bleWriteCallback);
        }
        if (secondBed != null) {
            mBleManager.write(secondBed.getDevice(), UUIDSendDataService, UUIDSendDataCharateristic, cmd, bleWriteCallback);
        }
    }

    /**
     * 命令包: E5 FE 16, then the command bits low byte first; write adds the checksum.
     */
    private byte[] packet(long cmd) {
        // The shifts keep bits 0–31 of the mask, taking the low byte first. Higher bits of the
        // long are ignored.
        return new byte[]{(byte) 0xE5, (byte) 0xFE, 0x16,
                (byte) cmd, (byte) (cmd >> 8), (byte) (cmd >> 16), (byte) (cmd >> 24)};
    }

    /**
     * 求和后取反。
     *
     * @param cmd
     * @return
     */
    private byte getSum(byte[] cmd, int len) {
        // Adds the bytes with byte overflow wrapping, then inverts the bits. For E5 FE 16 01 00 00
        // 00 the sum is 229+254+22+1 = 506 = 0x1FA, which wraps to 0xFA, and ~0xFA gives 0x05.
        byte sum = 0;
        for (int i = 0; i < len; i++) {
            sum += cmd[i];
        }
        return (byte) ~sum;
    }


    /**
     * Callbacks for scans in list mode: onDiscovery for each collected device, and onStopScan when
     * the scan times out.
     */
    public interface onScanListener {

        /**
         * 扫描到设备
         */
        public void onDiscovery(BleDevice device);

        /**
         * 停止扫描
         */
        public void onStopScan();
    }

    /**
     * Connection events from bleGattCallback. onConnectFail carries no device, so the listener
     * can't tell which bed failed.
     */
    public interface onConnectListener {

        void onConnectFail();

        void onConnectSuccess(BleDevice bleDevice);

        void onDisconnect(BleDevice bleDevice);


    }

    public interface onDataListener {

        void onNoity(BleDevice bleDevice, byte[] data);

        void onWriteSuccess(BleDevice bleDevice);
    }
}
