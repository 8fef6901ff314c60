/*
 * Wraps one Android BluetoothGatt connection and tracks its state, address and discovery, close
 * and OTA flags, which outside code keeps current through the setters. read, write and setNotify
 * act only when mState is STATE_CONNECTED. Each looks up the service and then the characteristic
 * by UUID, and returns false if either is missing. A true result means the request was passed to
 * BluetoothGatt. Its outcome arrives later through Android's asynchronous GATT callbacks, not
 * through the return value. connect hands the stored address to BluetoothLEService, so setAddress
 * must be called first.
 */
package com.privavio.fyd.hornet.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

/**
 * A BLE peripheral device.
 */
public class Peripheral {

    public static final String TAG = Peripheral.class.getSimpleName();

    /**
     * Values held in mState. Only STATE_CONNECTED lets read, write and setNotify proceed; close
     * and disconnect reset the state to STATE_DISCONNECTED.
     */
    public static final int   STATE_CONNECTED    = 0, // 已连接
                                STATE_CONNECTING = 1, // 连接中
                                STATE_DISCONNECTED = 2; // 未连接

    /**
     * 连接状态
     */
    private int mState = STATE_DISCONNECTED;

    /**
     * 蓝牙地址
     */
    private String mAddress;

    /**
     * 设备的上的GATT服务器提供的一组服务、特征值、描述符等GATT服务器的属性
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * BLE连接管理服务
     */
    private BluetoothLEService mBluetoothLEService;

    /**
     * 服务是否已经发现
     */
    private boolean mServiceDiscovered;

    /**
     * true: 设备被关闭
     */
    private boolean mClose;

    /**
     * Only stored and returned through its accessors; no method in this class reads it to decide
     * anything.
     */
    private boolean mHasOTAUpdate;

    /**
     * 外部传过来的回调函数
     */
    private PeripheralCallback mCallback = new PeripheralCallback() {
    };

    /**
     * Package-private, so instances come only from code in this package; the address is not set
     * here and stays null until setAddress.
     */
    Peripheral(BluetoothGatt bluetoothGatt, BluetoothLEService bluetoothLEService) {
        mBluetoothGatt = bluetoothGatt;
        mBluetoothLEService = bluetoothLEService;
    }

    /**
     * Returns false when not connected or when the service or characteristic is absent. The value
     * is set on the characteristic object itself, so a second write to the same characteristic
     * before this one is sent would replace it.
     */
    public boolean write(UUID serviceUuid, UUID characterUuid, byte[] data,
                         boolean writeType) {
        if (mState == STATE_CONNECTED) {
            // 从GATT中提取服务
            BluetoothGattService gattService = mBluetoothGatt.getService(serviceUuid);

            if (gattService == null) {
                Log.e(TAG, "没有找到服务 uuid: " + serviceUuid.toString());
                return false;
            }
            // 从服务中提取特征值
            BluetoothGattCharacteristic characteristic = gattService
                    .getCharacteristic(characterUuid);

            if (characteristic == null) {
                Log.e(TAG, "没有找到特征值 uuid: " + characterUuid.toString());
                return false;
            }
            characteristic.setValue(data);
            // writeType true asks for a write the peripheral acknowledges; false sends without
            // waiting for a response.
            if (writeType) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }

            // 写入特征值
            mBluetoothGatt.writeCharacteristic(characteristic);
        } else {
            Log.e(TAG, "设备没有连接");
            return false;
        }
        return true;
    }

    /**
     * Same checks as write. On true, the value read comes back later through the GATT read
     * callback, not from this method.
     */
    public boolean read(UUID serviceUuid, UUID characterUuid) {
        if (mState == STATE_CONNECTED) {
            // 从GATT中提取服务
            BluetoothGattService gattService = mBluetoothGatt.getService(serviceUuid);
            if (gattService == null) {
                Log.e(TAG, "没有找到服务 uuid: " + serviceUuid.toString());
                return false;
            }
            // 从服务中提取特征值
            BluetoothGattCharacteristic characteristic = gattService
                    .getCharacteristic(characterUuid);

            if (characteristic == null) {
                Log.e(TAG, "没有找到特征值 uuid: " + characterUuid.toString());
                return false;
            }

            mBluetoothGatt.readCharacteristic(characteristic);
        } else {
            Log.e(TAG, "设备没有连接");
            return false;
        }
        return true;
    }

    /**
     * Both steps are needed: setCharacteristicNotification only turns on local delivery, and the
     * client configuration descriptor write tells the peripheral to start or stop sending. Without
     * the descriptor write, the remote side never sends updates.
     */
    public boolean setNotify(UUID serviceUuid, UUID characterUuid, boolean enable) {
        if (mState == STATE_CONNECTED) {
            // 从GATT中提取服务
            BluetoothGattService gattService = mBluetoothGatt.getService(serviceUuid);
            if (gattService == null) {
                Log.e(TAG, "没有找到服务 uuid: " + serviceUuid.toString());
                return false;
            }
            // 从服务中提取特征值
            BluetoothGattCharacteristic characteristic = gattService
                    .getCharacteristic(characterUuid);
            if (characteristic == null) {
                Log.e(TAG, "没有找到特征值 uuid: " + characterUuid.toString());
                return false;
            }
            // 启用此特征值的通知
            mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
            // 写入此特征值的客户端配置描述符
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG);

            // If the descriptor is absent, the method returns false, but local notification has
            // already been changed by the call above.
            if (descriptor != null) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                        BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            } else {
                Log.e(TAG, "descriptor is null");
                return false;
            }
        } else {
            Log.e(TAG, "设备没有连接");
            return false;
        }
        return true;
    }

    /**
     * Unlike disconnect, this also sets mClose, but only when a GATT object exists. Neither method
     * calls BluetoothGatt.close(), so the GATT client object is kept.
     */
    public void close() {
        mState = STATE_DISCONNECTED;
        if (mBluetoothGatt != null) {
            Log.d(TAG, "disconnect");
            mBluetoothGatt.disconnect();
            mClose = true;
        }
    }

    /**
     * Disconnects an established connection, or cancels a connection attempt
     * currently in progress. Closes connection. does not close GATT client
     */
    public void disconnect() {
        // The state is reset even when mBluetoothGatt is null, so later read and write calls are
        // refused at once.
        mState = STATE_DISCONNECTED;
        if (mBluetoothGatt != null) {
            Log.d(TAG, "disconnect");
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 连接设备
     */
    public void connect() {
        // Uses mAddress, which is null unless setAddress was called.
        mBluetoothLEService.connect(mAddress);
    }

    /**
     * @return 设备的上的GATT服务器提供的一组服务、特征值、描述符等GATT服务器的属性，即
     * mBluetoothGatt
     */
    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.mBluetoothGatt = bluetoothGatt;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public PeripheralCallback getCallback() {
        // mCallback starts as an empty PeripheralCallback whose methods do nothing, so this is
        // non-null unless setCallback(null) was called.
        return mCallback;
    }

    // 注意： 同一时间，只能同一个回调
    public void setCallback(PeripheralCallback mCallback) {
        this.mCallback = mCallback;
    }


    public String getName() {
        // Returns null when there is no GATT object; otherwise it returns the name that the
        // BluetoothDevice reports.
        if (mBluetoothGatt != null) {
            return mBluetoothGatt.getDevice().getName();
        } else {
            return null;
        }
    }

    public boolean isServiceDiscovered() {
        return mServiceDiscovered;
    }

    public void setServiceDiscovered(boolean mServiceDiscovered) {
        this.mServiceDiscovered = mServiceDiscovered;
    }

    public boolean isClose() {
        return mClose;
    }

    public void setClose(boolean close) {
        this.mClose = close;
    }

    /**
     * 设备是否有此服务和特征值
     */
    public boolean hasCharacteristic(UUID serviceUuid, UUID characterUuid) {
        // Unlike read and write, this does not check the connection state, but mBluetoothGatt must
        // be non-null. Services are present only after discovery, so calling it before discovery
        // reports false.
        BluetoothGattService gattService = mBluetoothGatt.getService(serviceUuid);
        if (gattService == null) {
            Log.e(TAG, "没有找到服务 uuid: " + serviceUuid.toString());
            return false;
        }
        BluetoothGattCharacteristic characteristic = gattService
                .getCharacteristic(characterUuid);
        if (characteristic == null) {
            Log.e(TAG, "没有找到特征值 uuid: " + characterUuid.toString());
            return false;
        }
        return true;
    }


    /**
     * 设备是否有此服务
     *
     * @return true:有 , false:没有
     */
    public boolean hasService(UUID serviceUuid) {
        // Same precondition as hasCharacteristic: mBluetoothGatt must be non-null, and the result
        // is meaningful only after service discovery.
        return mBluetoothGatt.getService(serviceUuid) != null;
    }

    public boolean isHasOTAUpdate() {
        return mHasOTAUpdate;
    }

    public void setHasOTAUpdate(boolean mHasOTAUpdate) {
        this.mHasOTAUpdate = mHasOTAUpdate;
    }

}
