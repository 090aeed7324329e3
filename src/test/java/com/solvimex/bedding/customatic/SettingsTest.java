/*
 * Checks the settings list, whose rows follow which slots hold a connected bed, together with
 * renaming, the device information dialog, disconnecting from the list, the select screen's
 * disconnect on close and the SharedPreferencesHelper round trip. settings starts the screen and
 * keeps its list in the list field, which rows and tap read, so settings must run first in each
 * test. An empty slot shows a header and "Select a bed", a connected slot shows a header and three
 * action rows, and headers cannot be clicked. tap builds the row's view, clicks it with the
 * adapter's item id, then idles.
 */
package com.solvimex.bedding.customatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvimex.bedding.customatic.Activity.SearchActivity;
import com.solvimex.bedding.customatic.Activity.SelectActivity;
import com.solvimex.bedding.customatic.Activity.SettingActivity;
import com.solvimex.bedding.customatic.Manager.BedModle;
import com.solvimex.bedding.customatic.standin.StandInBed;
import com.solvimex.bedding.customatic.Utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppCase {
    private static final String FIRST = "00:00:00:00:00:0A";
    private ListView list;

    private SettingActivity settings() {
        SettingActivity screen = start(SettingActivity.class);
        list = (ListView) screen.findViewById(R.id.settingList);
        return screen;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each adapter item is a String, the row's text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private void tap(int row) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(row, null, list), row, adapter.getItemId(row));
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rowsFollowEachBedsConnectionAndHeadersAreNotClickable() {
        SettingActivity screen = settings();
        assertEquals(List.of("Bed1", "Select a bed", "Bed2", "Select a bed"), rows());
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(2));
        assertTrue(list.getAdapter().isEnabled(3));

        // Row 3 is the second slot's "Select a bed", so the search screen gets position 1.
        tap(3);
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("position", -1));

        // Connecting slot 0 grows the open list from four rows to six without reopening the
        // screen.
        connected("Bed A", FIRST, 0);
        assertEquals(List.of("Bed1", "Name", "Device information", "Disconnect", "Bed2", "Select a bed"), rows());
        assertFalse(list.getAdapter().isEnabled(4));
        // Slot 1's select row moved from index 3 to 5 because slot 0 now has three rows under its
        // header.
        tap(5);
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void renameKeeps15CharactersUnderTheBedsAddress() {
        connected("Bed A", FIRST, 0);
        settings();
        tap(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
        name.setText("Master bedroom left");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The 19-character input is cut to its first 15 characters, trailing space included.
        assertEquals("Master bedroom ", manager.getBed(0).getName());

        // Shown again after the bed reconnects.
        manager.disConnect(0);
        idle();
        connected("Bed A", FIRST, 0);
        assertEquals("Master bedroom ", manager.getBed(0).getName());
    }

    @Test
    public void informationRowAsksAgainUntilAllFiveStringsAreRead() {
        connected("Bed A", FIRST, 0);
        settings();
        tap(2);
        // The first tap only starts reading, so a toast appears and no dialog; 600 ms later the
        // strings are in and a second tap shows the dialog, one line per string joined by
        // newlines.
        assertEquals("Read Information...", toast());
        assertNull(ShadowDialog.getLatestDialog());

        idleFor(600);
        tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("Manufacturer Name:" + StandInBed.MANUFACTURER + "\nModel Number:" + StandInBed.MODEL
                + "\nHardware Revision:" + StandInBed.HARDWARE + "\nFirmware Revision:" + StandInBed.FIRMWARE
                + "\nSoftware Revision:" + StandInBed.SOFTWARE, shown);
    }

    @Test
    public void disconnectRowDropsTheBed() {
        connected("Bed A", FIRST, 0);
        settings();
        tap(3);
        assertEquals("Device disconnect", toast());
        assertNull(manager.getBed(0));
        // With both slots empty the list is back to two headers and two select rows.
        assertEquals(4, rows().size());

        connected("Bed A", FIRST, 0);
        // With the state forced to connecting, the disconnect row toasts instead of disconnecting.
        manager.getBed(0).setConnectState(BedModle.CONNECT_STATE_CONNECTING);
        tap(3);
        assertEquals("Device already disconnect", toast());
    }

    @Test
    public void closingTheSelectScreenDisconnectsEveryBed() {
        // The select screen is up before the beds connect; destroying it and idling must empty
        // both slots.
        ActivityController<SelectActivity> select = Robolectric.buildActivity(SelectActivity.class).setup();
        connected("Bed A", FIRST, 0);
        connected("Bed B", "00:00:00:00:00:0B", 1);
        select.pause().stop().destroy();
        idle();
        assertNull(manager.getBed(0));
        assertNull(manager.getBed(1));
    }

    @Test
    public void preferencesKeepIntsStringsAndANullDefault() {
        SharedPreferencesHelper helper = new SharedPreferencesHelper(app, "changedname");
        helper.put("count", 2);
        helper.put(FIRST, "Guest bed");
        SharedPreferencesHelper again = new SharedPreferencesHelper(app, "changedname");
        // An Integer default reads an int, so the stored 2 comes back rather than the default 1.
        assertEquals(2, again.getSharedPreference("count", 1));
        assertEquals("Guest bed", again.getSharedPreference(FIRST, null));
        // A null default reads a string and gives null for a missing key, while an empty-string
        // default gives back "".
        assertNull(again.getSharedPreference("00:00:00:00:00:0C", null));
        assertEquals("", again.getSharedPreference("00:00:00:00:00:0C", ""));
    }
}
