/*
 * Android Service that owns the Bluetooth adapter and a list of Peripheral objects, one per device
 * address, and opens GATT connections for them. One shared BluetoothGattCallback receives every
 * GATT event, finds the Peripheral by the device address, updates its state, and forwards the
 * event to that Peripheral's callback. init runs lazily on the first onBind or onStartCommand, and
 * scanning and connecting do nothing until it succeeds. In-process clients reach the instance
 * through LocalBinder, and onDestroy closes every peripheral.
 */
package com.privavio.fyd.hornet.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ble的生命周期管理
 * 外设状态：0 已连接，1 连接中，2 已断开
 */
public class BluetoothLEService extends Service {

    private final static String TAG = BluetoothLEService.class.getSimpleName();

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    /**
     * Set by init on success; while false, each bind or start command tries init again.
     */
    private boolean mInited = false;
    private List<BluetoothGatt> mConnectedGattList = new ArrayList<>();
    /**
     * Created on the thread that builds the service, so posted work runs there and not on the
     * thread that delivers the GATT callback.
     */
    private Handler mHandler = new Handler();
    /**
     * A copy-on-write list lets the lookups iterate while connect adds entries from another
     * thread. Entries are added only in connect and never removed, so an address keeps its
     * Peripheral for the life of the service.
     */
    private List<Peripheral> mPeripheralList = new CopyOnWriteArrayList<>();
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt finalGatt, final int status, final int newState) {
            super.onConnectionStateChange(finalGatt, status, newState);

            Log.d(TAG, "onConnectionStateChange status: " + status + " newState: " + newState);

            // The lookup is by address, so the Peripheral is found even after connect has swapped
            // in a new GATT for that address.
            final Peripheral peripheral = findPeripheralWithAddress(finalGatt.getDevice().getAddress());

            // GATT_FAILURE, like any status not handled below, ends the link: the peripheral is
            // marked disconnected and the GATT is closed.
            if (status == BluetoothGatt.GATT_FAILURE) {
                Log.e(TAG, "连接失败");
                peripheral.setState(Peripheral.STATE_DISCONNECTED);
                finalGatt.close();
            } else if (status == BluetoothGatt.GATT_SUCCESS || status == 8 || status == 19) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    peripheral.setState(Peripheral.STATE_CONNECTED);

                    if (peripheral.getCallback() != null) {
                        // onConnected is posted rather than called, so it runs on the handler
                        // thread; because discoverServices is posted to the same handler
                        // afterwards, onConnected always runs first.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                peripheral.getCallback().onConnected(peripheral);
                            }
                        });
                    }

                    try {
                        // The GATT callback thread is blocked for 500 ms before service discovery
                        // is queued.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finalGatt.discoverServices();
                        }
                    });

                } else {
                    // Unlike onConnected, onDisconnected is called directly on the callback thread
                    // before the GATT is closed; BleHelper's handler clears the peripheral's
                    // callback there.
                    peripheral.setState(Peripheral.STATE_DISCONNECTED);

                    if (peripheral.getCallback() != null) {
                        Log.d(TAG, "onDisconnected perpheral");
                        peripheral.getCallback().onDisconnected(peripheral);
                    }
                    finalGatt.close();
                }
            } else if (status == 133) {
                // State is left unchanged. The GATT is closed and a new connect is started each
                // time 133 arrives.
                Log.d(TAG, "status = 133, unknown state, try to reconnect");

                finalGatt.close();
                peripheral.connect();
            } else {
                peripheral.setState(Peripheral.STATE_DISCONNECTED);
                finalGatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Peripheral peripheral = findPeripheralWithAddress(gatt.getDevice().getAddress());
            if (peripheral != null && peripheral.getCallback() != null) {
                // The discovered flag is set only when a callback is attached; with no callback
                // the peripheral stays marked as not discovered.
                peripheral.setServiceDiscovered(true);
                peripheral.getCallback().onServicesDiscovered(peripheral, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Peripheral peripheral = findPeripheralWithAddress(gatt.getDevice().getAddress());
            if (peripheral != null && peripheral.getCallback() != null) {
                peripheral.getCallback().onCharacteristicRead(peripheral, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            Peripheral peripheral = findPeripheralWithAddress(gatt.getDevice().getAddress());
            if (peripheral != null && peripheral.getCallback() != null) {
                peripheral.getCallback().onCharacteristicWrite(peripheral, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            Peripheral peripheral = findPeripheralWithAddress(gatt.getDevice().getAddress());
            if (peripheral != null && peripheral.getCallback() != null) {
                peripheral.getCallback().onCharacteristicChanged(peripheral, characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            final Peripheral peripheral = findPeripheralWithAddress(gatt.getDevice().getAddress());
            if (peripheral != null && peripheral.getCallback() != null) {
                peripheral.getCallback().onReadRemoteRssi(peripheral, rssi, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Peripheral peripheral = findPeripheralWithAddress(gatt.getDevice().getAddress());
            if (peripheral != null && peripheral.getCallback() != null) {
                peripheral.getCallback().onDescriptorWrite(peripheral, descriptor, status);
            }
        }
    };

    /**
     * Returns the service object itself, so clients call its methods directly; this works only for
     * binds from the same process.
     */
    public class LocalBinder extends Binder{
        public BluetoothLEService getService(){
            return BluetoothLEService.this;
        }
    }

    public LocalBinder mLocalBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, and init runs here only if an earlier start or
        // bind has not already succeeded.
        if (!mInited) {
            mInited = init();
        }
        return mLocalBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mInited) {
            mInited = init();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes all peripherals, whatever their state.
        closeAllPeripheral();
    }

    /**
     * The manager is cached after the first success, but the adapter is fetched again on every
     * call; a missing adapter leaves mInited false.
     */
    private boolean init() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManger");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter");
            return false;
        }

        Log.d(TAG, "init: sev");
        return true;
    }

    /**
     * Returns false without scanning until init has succeeded; otherwise it returns the adapter's
     * own result.
     */
    public boolean startScan(BluetoothAdapter.LeScanCallback callback) {
        if (mInited) {
            return mBluetoothAdapter.startLeScan(callback);
        }
        return false;
    }

    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        if (mInited) {
            mBluetoothAdapter.stopLeScan(callback);
        }
    }

    /**
     * Checks mConnectedGattList, not Peripheral state, so it can disagree with
     * getConnectedPeripherals.
     */
    public boolean isConnectedToAddress(String address) {
        return findGattWithAddress(address) != null;
    }

    public BluetoothGatt findGattWithAddress(String address) {
        for (BluetoothGatt gatt : mConnectedGattList) {
            if (gatt.getDevice().getAddress().equals(address)) {
                return gatt;
            }
        }
        return null;
    }

    /**
     * A null GATT is ignored; otherwise the GATT is removed from the list, then disconnected, then
     * closed, in that order.
     */
    public void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            mConnectedGattList.remove(gatt);
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Returns null without connecting while init has not succeeded. Connecting twice to the same
     * address reuses one Peripheral: the second call closes the old link, opens a new GATT and
     * stores it on the same object, so the list still holds a single entry.
     */
    public Peripheral connect(String address) {
        if (mInited) {
            Peripheral curPeripheral = findPeripheralWithAddress(address);
            if (curPeripheral != null) {
                // A connected or connecting peripheral is closed, and its GATT with it, before a
                // new GATT is opened for the same address.
                if (curPeripheral.getState() != Peripheral.STATE_DISCONNECTED) {
                    curPeripheral.close();
                    curPeripheral.getBluetoothGatt().close();
                }
            }

            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // autoConnect false asks for a direct connection attempt, and every GATT event goes to
            // the shared mBluetoothGattCallback.
            BluetoothGatt gatt = device.connectGatt(this, false, mBluetoothGattCallback);

            if (curPeripheral == null) {
                curPeripheral = new Peripheral(gatt, this);
                curPeripheral.setAddress(address);
                curPeripheral.setState(Peripheral.STATE_CONNECTING);
                curPeripheral.setServiceDiscovered(false);
                curPeripheral.setClose(false);
                mPeripheralList.add(curPeripheral);
            } else {
                // The existing object is reused, so a callback a client already set on it stays
                // attached to the new connection.
                curPeripheral.setState(Peripheral.STATE_CONNECTING);

                curPeripheral.setBluetoothGatt(gatt);
                curPeripheral.setAddress(address);
                curPeripheral.setServiceDiscovered(false);
                curPeripheral.setClose(false);
            }
            return curPeripheral;
        }

        return null;
    }

    public void disconnectAllPeripheral() {
        for (Peripheral peripheral : mPeripheralList) {
            // Only peripherals in STATE_CONNECTED are disconnected; connecting ones are left
            // alone.
            if (peripheral.getState() == Peripheral.STATE_CONNECTED) {
                peripheral.disconnect();
            }
        }
    }

    public void closeAllPeripheral() {
        for (Peripheral p : mPeripheralList) {
            p.close();
        }
    }

    /**
     * Linear search that returns the first matching address and logs each address it checks; for
     * example, finding the second of two entries logs both. Returns null when nothing matches.
     */
    public Peripheral findPeripheralWithAddress(String address) {
        for (Peripheral peripheral : mPeripheralList) {
            Log.d(TAG, "findPeripheralWithAddress "+peripheral.getAddress());
            if (peripheral.getAddress().equals(address)) {
                return peripheral;
            }
        }

        return null;
    }

    public Peripheral findPeripheralWithGatt(BluetoothGatt gatt) {
        for (Peripheral peripheral : mPeripheralList) {
            // Compares by reference, so it matches only the GATT stored on the Peripheral now, not
            // one replaced by a later connect.
            if (peripheral.getBluetoothGatt() == gatt) {
                return peripheral;
            }
        }

        return null;
    }

    public List<Peripheral> getConnectedPeripherals() {
        // Returns a fresh snapshot of the connected peripherals. Later state changes do not
        // update a list that was already returned.
        List<Peripheral> connectedPeripherals = new ArrayList<>();
        // Connecting and disconnected peripherals are left out.
        for (Peripheral peripheral : mPeripheralList) {
            if (peripheral.getState() == Peripheral.STATE_CONNECTED) {
                connectedPeripherals.add(peripheral);
            }
        }

        return connectedPeripherals;
    }
}
