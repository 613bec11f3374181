/*
 * Checks that BluetoothCom.ClearBluetoothList unpairs every bonded device, using Robolectric's
 * Bluetooth shadows.
 */
package com.BrataZa.BTDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BluetoothComTest {

    /** The platform hands back its bonded devices as a read-only set: clearing still unpairs them and returns. */
    @Test
    public void clearingThePairedListUnpairsEachBondedDevice() {
        // Robolectric's Bluetooth shadows check this runtime permission, so it is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        // Marks the device as bonded through the shadow so that unpairing has a bond to remove.
        shadowOf(paired).setCreatedBond(true);
        // The bonded set the adapter reports holds just this one device.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(paired)));

        BluetoothCom.ClearBluetoothList();
        // Unpairing takes the bond state back to BOND_NONE.
        assertEquals(BluetoothDevice.BOND_NONE, paired.getBondState());
    }
}
