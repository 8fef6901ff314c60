/*
 * Wraps scanning, connecting, notification and writing for a BLE device over a bound
 * BluetoothLEService, and reports events to one BleCallbacks listener. InitializeBluetooth starts
 * and binds the service; once it is bound, onServiceConnected stores it, attaches the shared
 * mPeripheralCallback to peripherals that are already connected, and calls initBleSevice. The
 * scan, connect and disconnect methods use mBluetoothLEService without a null check, so they must
 * run only after initBleSevice has fired. After services are discovered, notifications are turned
 * on for the notify UUID, and each notification is passed on as DidRecvData; SendData writes to
 * the first connected peripheral.
 */
package com.privavio.fyd.hornet.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

/**
 * Ble工具类
 */
public class BleHelper {
    String TAG = "BleHelper";
    /**
     * Can be null on hardware without BLE; InitializeBluetooth then only shows a toast and still
     * binds the service.
     */
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager mBluetoothManager;

    /**
     * Null until onServiceConnected runs, so every method that uses it needs the bind to have
     * completed.
     */
    public BluetoothLEService mBluetoothLEService;

    // 蓝牙搜索、连接、写读取数据等方法事件回调；
    public BleCallbacks bleCallbacks;

    // 默认的服务与特征UUID；
    public String TRANSFER_SERVICE_UUID_STR = "0000AE00-0000-1000-8000-00805f9b34fb";
    /**
     * The UUID fields below are built from these strings once, at construction; setUUID replaces
     * only the UUID objects, so these strings keep their defaults.
     */
    public String TRANSFER_CHARACTERISTIC_UUID_STR = "0000AE01-0000-1000-8000-00805f9b34fb";
    public String TRANSFER_NOTITY_STR = "0000AE02-0000-1000-8000-00805f9b34fb";

    public UUID TRANSFER_SERVICE_UUID = UUID.fromString(TRANSFER_SERVICE_UUID_STR);
    public UUID TRANSFER_CHARACTERISTIC_UUID = UUID.fromString(TRANSFER_CHARACTERISTIC_UUID_STR);
    public UUID TRANSFER_NOTITY_UUID = UUID.fromString(TRANSFER_NOTITY_STR);

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread needs a Looper, and the delayed scan stop and notify setup run on it.
     */
    public Handler handler = new Handler();

    /**
     * 初始化设置蓝牙管理类
     *
     * @param context
     * @param bleCallbacks 蓝牙搜索、连接、写读取数据等方法事件回调；
     */
    public void InitializeBluetooth(Context context, BleCallbacks bleCallbacks) {
        this.bleCallbacks = bleCallbacks;

        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        /**
         *  make sure your Buletooth more than v4.0
         */
        if (mBluetoothAdapter == null) {
            // Execution continues after the toast even though the adapter is missing.
            Toast.makeText(context, "make suer you Buletooth more than v4.0!", Toast.LENGTH_LONG).show();
        }

        //绑定service
        Intent intent = new Intent(context, BluetoothLEService.class);
        // The service is both started and bound, so it keeps running after an unbind until it is
        // stopped; if bindService returns false, onServiceConnected never runs and
        // mBluetoothLEService stays null.
        context.startService(intent);
        boolean bindServiceResult = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "run: bindService " + bindServiceResult);
    }

    /**
     * onServiceDisconnected is empty, so mBluetoothLEService keeps the old reference after the
     * service goes away.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "进入connection函数");

            // The cast works only because the service runs in this process and onBind returns its
            // LocalBinder.
            mBluetoothLEService = ((BluetoothLEService.LocalBinder) service).getService();

            // Peripherals the service already holds as connected, for example when the service
            // outlived an earlier helper, are re-wired so that their events reach this helper.
            List<Peripheral> mPeripherals = mBluetoothLEService.getConnectedPeripherals();
            for (Peripheral peripheral : mPeripherals) {
                peripheral.setCallback(mPeripheralCallback);
            }

            if (bleCallbacks != null) {// bindeservice服务执行回调；
                bleCallbacks.initBleSevice();
            }
        }
    };

    /**
     * One callback instance is shared by every peripheral this helper connects; it turns
     * Peripheral events into BleCallbacks calls.
     */
    private PeripheralCallback mPeripheralCallback = new PeripheralCallback() {
        private String TAG = PeripheralCallback.class.getSimpleName();


        @Override
        public void onConnected(Peripheral peripheral) {
            super.onConnected(peripheral);
            if (bleCallbacks != null) {// 连接回调反馈；
                bleCallbacks.Connected();
            }
        }

        @Override
        public void onDisconnected(Peripheral peripheral) {
            super.onDisconnected(peripheral);
            Log.e(TAG, "onDisconnected");
            if (bleCallbacks != null) {// 连接回调反馈；
                bleCallbacks.Disconnected();
            }
            // Clearing the callback stops further events for this peripheral from reaching the
            // helper until ConnectToDevice sets it again.
            peripheral.setCallback(null);
        }

        @Override
        public void onConnecting(Peripheral peripheral) {
            super.onConnecting(peripheral);
        }

        @Override
        public void onServicesDiscovered(final Peripheral peripheral, int status) {
            super.onServicesDiscovered(peripheral, status);

            // The notify setup runs 200 ms later on the helper's handler thread; Connected is
            // reported a second time after it, so a listener sees Connected once when the link
            // comes up and once when notifications are on.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    /**
                     * the value of "true" is open  notify;
                     * the value of "false" is close notify;
                     */
                    peripheral.setNotify(TRANSFER_SERVICE_UUID, TRANSFER_NOTITY_UUID, true);
                    if (bleCallbacks != null) {// 连接回调反馈；
                        bleCallbacks.Connected();
                    }
                }
            };
            handler.postDelayed(runnable, 200);
        }

        @Override
        public void onCharacteristicChanged(Peripheral peripheral, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(peripheral, characteristic);
            long curTimeMills = System.currentTimeMillis();
            Log.d(TAG, "onCharacteristicChanged current time: " + curTimeMills);

            if (bleCallbacks != null) {
                // 收到数据回调
                byte[] value = characteristic.getValue();
                bleCallbacks.DidRecvData(value);
            }
        }

        @Override
        public void onCharacteristicRead(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(peripheral, characteristic, status);
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Advertisements from devices with no name are dropped, as is every result while no
            // listener is set.
            if (device.getName() != null && bleCallbacks != null) {
                bleCallbacks.GetDevices(device);
            }
        }
    };

    /**
     * 开启搜索设备功能，5秒后自动停止
     */
    public void StartScan() {
        // Stopping first keeps the same callback from being registered twice when StartScan is
        // called during a running scan.
        mBluetoothLEService.stopScan(mLeScanCallback);
        mBluetoothLEService.startScan(mLeScanCallback);
        // The stop pending from an earlier call is dropped, so each scan runs its full 5 s.
        handler.removeCallbacks(mStopScanRunnable);
        handler.postDelayed(mStopScanRunnable, 5000);
    }

    private Runnable mStopScanRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothLEService.stopScan(mLeScanCallback);
        }
    };

    /**
     * The pending 5 s stop runnable is not removed here, so it still runs later and calls stopScan
     * again.
     */
    public void StopScan() {
        mBluetoothLEService.stopScan(mLeScanCallback);
    }

    /**
     * 连接蓝牙设备
     *
     * @param device
     */
    public void ConnectToDevice(BluetoothDevice device) {
        // A connect starts only if the address is unknown or its peripheral is not
        // STATE_CONNECTED; an already connected device gets no new connection and no callback.
        Peripheral peripheral = mBluetoothLEService.findPeripheralWithAddress(device.getAddress());
        if (peripheral == null || peripheral.getState() != Peripheral.STATE_CONNECTED) {
            mBluetoothLEService.connect(device.getAddress()).setCallback(mPeripheralCallback);
        }
    }

    /**
     * 断开与外围设备的连接
     */
    public void DisconnectFromDevice() {
        // Acts only on the first connected peripheral that getPeripheral returns.
        final Peripheral peripheral = getPeripheral();
        if (peripheral == null) {
            return;
        }

        final BluetoothGatt mBluetoothGatt = peripheral.getBluetoothGatt();

        // The GATT is closed first; setting STATE_DISCONNECTED drops the peripheral from
        // getConnectedPeripherals at once.
        mBluetoothGatt.close();
        peripheral.setState(Peripheral.STATE_DISCONNECTED);
        peripheral.disconnect();

    }

    /**
     * Returns the first peripheral in STATE_CONNECTED. Returns null when the service is not bound
     * yet or when nothing is connected.
     */
    public Peripheral getPeripheral() {
        if (mBluetoothLEService == null) return null;
        List<Peripheral> connectedPeripherals = mBluetoothLEService.getConnectedPeripherals();
        // getConnectedPeripherals builds a new list on each call, so the result is empty rather
        // than null when nothing is connected.
        if (null != connectedPeripherals) {
            if (connectedPeripherals.size() > 0) {
                return connectedPeripherals.get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

//            发送数据
    public void SendData(byte[] data) {
        Peripheral peripheral = getPeripheral();
        if (peripheral != null) {
            // With no connected peripheral the data is dropped and only logged.
            peripheral.write(TRANSFER_SERVICE_UUID, TRANSFER_CHARACTERISTIC_UUID, data, false);
        } else {
            Log.d(TAG, "sendData: peripheral = null");
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string; the fields are set
     * one by one, so if writeUUID is bad, the service UUID has already been replaced while the
     * other two keep their old values.
     */
    public void setUUID(String serUUID, String writeUUID, String notifyUUID) {
        TRANSFER_SERVICE_UUID= UUID.fromString(serUUID);
        TRANSFER_CHARACTERISTIC_UUID= UUID.fromString(writeUUID);
        TRANSFER_NOTITY_UUID= UUID.fromString(notifyUUID);
    }



//========================================   蓝牙事件回调  =============================================

    public interface BleCallbacks {
        /**
         * 初始化蓝牙服务
         */
        void initBleSevice();

        /**
         * 搜索到的设备
         * @param device
         */
        void GetDevices(BluetoothDevice device);

        /**
         * 连接成功
         */
        void Connected();

        /**
         * 连接失败
         */
        void ConnectionFailed();

        /**
         * 断开连接
         */
        void Disconnected();

        /**
         * 断开与外围设备失败;
         */
        void DisconnectionFailed();

        /**
         * 接收数据
         *
         * @param bArrayRecevice
         */
        void DidRecvData(byte[] bArrayRecevice);
    }

}
