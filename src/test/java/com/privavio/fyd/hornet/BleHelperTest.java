/*
 * Drives BleHelper through its public calls and fields while Robolectric's Bluetooth shadows act
 * as the adapter and the remote GATT server. Every callback the helper makes is recorded in plain
 * lists, so each test checks order and content there. A shared connect step builds the device's
 * service, its characteristics and a descriptor, then reports the link so the helper runs through
 * discovery and turning on notifications.
 */
package com.privavio.fyd.hornet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privavio.fyd.hornet.ble.BleHelper;
import com.privavio.fyd.hornet.ble.BluetoothDescriptorUUID;
import com.privavio.fyd.hornet.ble.BluetoothLEService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * BleHelper as a caller uses it; Robolectric's Bluetooth shadows play the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {
    static final String ADDRESS = "00:11:22:33:AA:BB";
    final List<String> events = new ArrayList<>();
    final List<BluetoothDevice> found = new ArrayList<>();
    final List<byte[]> received = new ArrayList<>();
    Application app;
    BleHelper helper;
    BluetoothAdapter adapter;
    BluetoothGattCharacteristic write;
    BluetoothGattCharacteristic notify;

    /**
     * Callback events land in events as words, scan results in found and notified bytes in
     * received, so assertions can compare order as text such as "[init]".
     */
    final BleHelper.BleCallbacks callbacks = new BleHelper.BleCallbacks() {
        public void initBleSevice() {
            events.add("init");
        }

        public void GetDevices(BluetoothDevice device) {
            found.add(device);
        }

        public void Connected() {
            events.add("connected");
        }

        public void ConnectionFailed() {
            events.add("failed");
        }

        public void Disconnected() {
            events.add("disconnected");
        }

        public void DisconnectionFailed() {
            events.add("disconnection failed");
        }

        public void DidRecvData(byte[] data) {
            received.add(data);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Intent intent = new Intent(app, BluetoothLEService.class);
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class, intent).create().get();
        // Registers the real service's binder for bindService, so the helper's bind completes
        // inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class), service.onBind(intent));
        helper = new BleHelper();
        helper.InitializeBluetooth(app, callbacks);
        // Runs what is queued on the main thread, which the first test expects to include the
        // "init" report.
        idle(0);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void initializingBindsTheServiceAndReports() {
        assertEquals("[init]", events.toString());
        assertTrue(helper.mBluetoothLEService != null);
    }

    @Test
    public void aScanReportsNamedDevicesAndStopsAfterFiveSeconds() {
        helper.StartScan();
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        BluetoothDevice named = adapter.getRemoteDevice(ADDRESS);
        shadowOf(named).setName("drone");
        // Scan results are fed by hand; only the first device has a name set.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(named, -40, new byte[0]);
        scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:AA:CC"), -40, new byte[0]);
        // One report only: the unnamed device is expected to be skipped.
        assertEquals(1, found.size());
        assertSame(named, found.get(0));
        // Five seconds of the app's clock are expected to stop the scan and remove its callback.
        idle(5000);
        assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
    }

    /** Connects to the device and lets the stack report the link and its services. */
    BluetoothGatt connect() {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        helper.ConnectToDevice(device);
        // The GATT that ConnectToDevice opened, taken from the service's peripheral record so its
        // shadow can be scripted.
        BluetoothGatt gatt = helper.mBluetoothLEService.findPeripheralWithAddress(ADDRESS).getBluetoothGatt();
        BluetoothGattService service = new BluetoothGattService(helper.TRANSFER_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Write-without-response characteristic for SendData; the notify one carries the client
        // configuration descriptor that the helper is expected to fill with
        // ENABLE_NOTIFICATION_VALUE.
        write = new BluetoothGattCharacteristic(helper.TRANSFER_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(helper.TRANSFER_NOTITY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Reports the link as up; the first idle runs the callbacks due at once, the second also
        // runs steps the helper posts with a delay of up to 200 ms.
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(0);
        idle(200);
        return gatt;
    }

    @Test
    public void connectingReportsConnectedAndTurnsOnNotifications() {
        connect();
        // Index 1, because setUp already recorded "init" at index 0.
        assertEquals("connected", events.get(1));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                notify.getDescriptor(BluetoothDescriptorUUID.CLIENT_CHARACTERISTIC_CONFIG).getValue());
        assertTrue(helper.getPeripheral() != null);
    }

    @Test
    public void sendDataWritesTheWriteCharacteristicAndIsDroppedWithoutALink() {
        // No link yet: this write must neither throw nor reach the later GATT, whose latest bytes
        // are checked below.
        helper.SendData(new byte[]{9});
        BluetoothGatt gatt = connect();
        helper.SendData(new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, shadowOf(gatt).getLatestWrittenBytes());
        // The value is expected on the characteristic too, not only in the shadow's written
        // record.
        assertArrayEquals(new byte[]{1, 2, 3}, write.getValue());
    }

    @Test
    public void aNotificationReachesDidRecvData() {
        BluetoothGatt gatt = connect();
        notify.setValue(new byte[]{7, 8});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, new byte[]{7, 8});
        assertArrayEquals(new byte[]{7, 8}, received.get(0));
    }

    @Test
    public void disconnectingDropsThePeripheralAndLaterData() {
        BluetoothGatt gatt = connect();
        helper.DisconnectFromDevice();
        idle(0);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(!shadowOf(gatt).isConnected());
        assertNull(helper.getPeripheral());
        byte[] before = shadowOf(gatt).getLatestWrittenBytes();
        helper.SendData(new byte[]{4});
        // The same array object means nothing further was written after the disconnect.
        assertSame(before, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void aLinkEndingWithAnErrorStatusClosesItsGatt() {
        BluetoothGatt gatt = connect();
        // Status 22 is not success (0), with the link reported down; the helper is expected to
        // close the GATT and drop the peripheral.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 22, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatt).isClosed());
        assertNull(helper.getPeripheral());
    }

    @Test
    public void connectingAgainWhileConnectingClosesTheFirstGatt() {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        helper.ConnectToDevice(device);
        BluetoothGatt first = helper.mBluetoothLEService.findPeripheralWithAddress(ADDRESS).getBluetoothGatt();
        // A second connect before any state report; the first GATT must be closed and replaced.
        helper.ConnectToDevice(device);
        assertTrue(shadowOf(first).isClosed());
        assertTrue(first != helper.mBluetoothLEService.findPeripheralWithAddress(ADDRESS).getBluetoothGatt());
    }
}
