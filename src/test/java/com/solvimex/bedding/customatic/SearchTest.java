/*
 * Exercises the search screen, opened with the target slot in the position extra. Beds are put in
 * range before the screen starts, so its first scan lists them, and a name stored under a bed's
 * address in the changedname preferences replaces the advertised name in its row. Tapping a row
 * shows a dialog, connects that bed to the chosen slot, closes the dialog and the screen and
 * stores the address in the defaultble preferences; a refused connection toasts instead and keeps
 * the screen open. The last test lets the first scan end, then starts another through the refresh
 * listener.
 */
package com.solvimex.bedding.customatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvimex.bedding.customatic.Activity.SearchActivity;
import com.solvimex.bedding.customatic.Manager.BedModle;
import com.solvimex.bedding.customatic.standin.StandInBed;
import com.solvimex.bedding.customatic.Utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class SearchTest extends AppCase {
    private static final String FIRST = "00:00:00:00:00:0A";
    private static final String SECOND = "00:00:00:00:00:0B";

    private SearchActivity search(int slot) {
        return start(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("position", slot));
    }

    private static String row(ListView list, int row) {
        ListAdapter adapter = list.getAdapter();
        // Passing a null convertView makes the adapter build a fresh row, whose name text is then
        // read.
        return ((TextView) adapter.getView(row, null, list).findViewById(R.id.searchItemName)).getText().toString();
    }

    private static void tap(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void tappingASeenBedConnectsItToTheChosenSlotAndCloses() {
        new SharedPreferencesHelper(app, "changedname").put(SECOND, "Guest bed");
        new StandInBed("Bed A", FIRST).inRange();
        new StandInBed("Bed B", SECOND).inRange();
        SearchActivity screen = search(1);
        ListView list = (ListView) screen.findViewById(R.id.deviceList);
        assertEquals(2, list.getAdapter().getCount());
        // Scan order is not fixed, so Bed A's row is found first and the other row is 1 - bedA.
        int bedA = row(list, 0).equals("Bed A") ? 0 : 1;
        assertEquals("Guest bed", row(list, 1 - bedA));

        tap(list, bedA);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing 300 ms lets the connection work run before slot 1 is read.
        idleFor(300);
        BedModle bed = manager.getBed(1);
        assertEquals(FIRST, bed.getMac());
        assertEquals(BedModle.CONNECT_STATE_CONNECTED, bed.getConnectState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.isFinishing());
        // With the empty-string default, a missing entry would read as "" and fail the check.
        assertEquals(FIRST, new SharedPreferencesHelper(app, "defaultble").getSharedPreference("defaultsecondble", ""));
    }

    @Test
    public void aRefusedConnectionShowsConnectFailed() {
        // The device is built by hand so its GATT connection interceptor can answer every connect
        // attempt with a failed state change.
        android.bluetooth.BluetoothDevice device = ShadowBluetoothDevice.newInstance(FIRST);
        shadowOf(device).setName("Bed A");
        shadowOf(device).setGattConnectionInterceptor(gatt -> shadowOf(device).simulateGattConnectionChange(133, 0));
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new android.bluetooth.le.ScanResult(device, null, -50, 0L));
        SearchActivity screen = search(0);

        tap((ListView) screen.findViewById(R.id.deviceList), 0);
        idleFor(300);
        assertEquals("Connect failed", toast());
        assertNull(manager.getBed(0));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pullToRefreshScansAgainAndBackCloses() throws Exception {
        SearchActivity screen = search(0);
        ListView list = (ListView) screen.findViewById(R.id.deviceList);
        assertEquals(0, list.getAdapter().getCount());
        // Advancing 5000 ms lets the first scan run out, after which the refresh indicator must be
        // off.
        idleFor(5000);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swiperefresh);
        assertFalse(refresh.isRefreshing());

        // Bed A comes into range only after the first scan, so finding it in the list shows that
        // refresh scanned again.
        new StandInBed("Bed A", FIRST).inRange();
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it takes the place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idle();
        assertEquals("Bed A", row(list, 0));

        screen.findViewById(R.id.searchBackBtn).performClick();
        assertTrue(screen.isFinishing());
    }
}
