/*
 * Holds standard Bluetooth UUIDs: the Client Characteristic Configuration descriptor, plus the
 * Battery Service and its Battery Level characteristic.
 */
package com.privavio.fyd.hornet.ble;

import java.util.UUID;

public class BluetoothDescriptorUUID {
    //Descriptor UUID
    public static UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //Battery UUID
    public static UUID BATTERY_LEVEL_SERVICE =
            UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static UUID BATTERY_LEVEL_CHARACTERISTIC =
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

}
