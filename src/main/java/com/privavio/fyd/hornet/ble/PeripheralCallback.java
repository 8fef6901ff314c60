package com.privavio.fyd.hornet.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A blueTooth device callback.
 */
public abstract class PeripheralCallback {

    /**
     * Connection state changed to connected callback
     * @param peripheral
     */
    public void onConnected(Peripheral peripheral) {
    }

    /**
     * Connection state changed to connecting callback
     *
     * @param peripheral
     */
    public void onConnecting(Peripheral peripheral) {
    }

    /**
     * Connection state changed to disconnected callback
     *
     * @param peripheral
     */
    public void onDisconnected(Peripheral peripheral) {
    }

    /**
     * Service discovered callback
     *
     * @param peripheral
     * @param status
     */
    public void onServicesDiscovered(Peripheral peripheral, int status) {
    }

    /**
     * Read RSSI callback
     *
     * @param peripheral
     * @param rssi
     * @param status
     */
    public void onReadRemoteRssi(Peripheral peripheral, int rssi, int status) {
    }

    /**
     * Characteristic read callback
     *
     * @param peripheral
     * @param characteristic
     * @param status     若读取成功则返回GATT_SUCCESS
     */
    public void onCharacteristicRead(Peripheral peripheral,
                                     BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Characteristic write state callback
     *
     * @param peripheral
     * @param characteristic
     * @param status     若写入成功则返回GATT_SUCCESS
     */
    public void onCharacteristicWrite(Peripheral peripheral,
                                      BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Characteristic change callback
     *
     * @param peripheral
     * @param characteristic
     */
    public void onCharacteristicChanged(Peripheral peripheral,
                                        BluetoothGattCharacteristic characteristic) {
    }

    /**
     * Descriptor write state callback
     *
     * @param peripheral
     * @param descriptor
     * @param status     若写入成功则返回GATT_SUCCESS
     */
    public void onDescriptorWrite(Peripheral peripheral,
                                  BluetoothGattDescriptor descriptor, int status) {
    }

}
