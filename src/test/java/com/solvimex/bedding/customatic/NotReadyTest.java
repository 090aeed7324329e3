/*
 * Covers presses when no bed can take them: Bluetooth off, or beds remembered from an earlier run
 * but not yet connected. bothBedsSavedThenRestart connects two beds, sets the work mode,
 * disconnects both and resets the singletons through restart, so only what the app stored
 * survives. A press then toasts a disconnect, and the manager connects remembered beds as they
 * come into range: only slot 0 in single mode, both slots in double mode.
 */
package com.solvimex.bedding.customatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.solvimex.bedding.customatic.Activity.FunctionActivity;
import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.Manager.BedModle;
import com.solvimex.bedding.customatic.standin.StandInBed;

import org.junit.Test;

public class NotReadyTest extends AppCase {
    private static final String FIRST = "00:00:00:00:00:0A";
    private static final String SECOND = "00:00:00:00:00:0B";

    /** Both beds were connected once, then the app was closed and started again. */
    private void bothBedsSavedThenRestart(int workMode) throws Exception {
        connected("Bed A", FIRST, 0);
        connected("Bed B", SECOND, 1);
        manager.setWorkMode(workMode);
        manager.disconnectAll();
        idle();
        restart();
    }

    private static boolean connectedIn(int slot) {
        BedModle bed = BedBleManager.getInstance().getBed(slot);
        // An empty slot counts as not connected.
        return bed != null && bed.getConnectState() == BedModle.CONNECT_STATE_CONNECTED;
    }

    @Test
    public void bluetoothOffToastsInsteadOfSending() {
        FunctionActivity screen = function(1);
        bluetooth(false);
        screen.findViewById(R.id.motorLightBtn).performClick();
        assertEquals("BLE not support or power off", toast());
        touch(screen.findViewById(R.id.backUpBtn), MotionEvent.ACTION_DOWN);
        assertEquals("BLE not support or power off", toast());
        // The manager's command stays STOP, so the held motor button registered nothing while
        // Bluetooth was off.
        assertEquals(BedBleManager.STOP, manager.getCmd());
    }

    @Test
    public void pressWithNoBedReconnectsTheSavedBedWhenSeen() throws Exception {
        bothBedsSavedThenRestart(BedBleManager.WORK_MODE_SINGLE);
        FunctionActivity screen = function(1);
        assertFalse(manager.isConnected());

        touch(screen.findViewById(R.id.backUpBtn), MotionEvent.ACTION_DOWN);
        assertEquals("Device disconnect", toast());
        // Bed B belonged to slot 1; in single mode its coming into range connects nothing.
        new StandInBed("Bed B", SECOND).inRange();
        idle();
        assertFalse(manager.isConnected());
        new StandInBed("Bed A", FIRST).inRange();
        idle();
        assertTrue(connectedIn(0));
        // Slot 1 stays empty even though Bed B was seen earlier.
        assertNull(manager.getBed(1));
    }

    @Test
    public void doubleWorkModeReconnectsTheSecondBedToo() throws Exception {
        bothBedsSavedThenRestart(BedBleManager.WORK_MODE_DOUBLE);
        FunctionActivity screen = function(1);
        // restart reset the manager's fields, so the double mode seen here comes from what was
        // stored before it.
        assertEquals(BedBleManager.WORK_MODE_DOUBLE, manager.getWorkMode());

        screen.findViewById(R.id.motorFlatBtn).performClick();
        assertEquals("Device disconnect", toast());
        new StandInBed("Bed A", FIRST).inRange();
        new StandInBed("Bed B", SECOND).inRange();
        idle();
        assertTrue(connectedIn(0));
        assertTrue(connectedIn(1));
    }
}
