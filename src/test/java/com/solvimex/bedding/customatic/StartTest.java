/*
 * Checks how the launcher screen behaves on start under Robolectric when a precondition is
 * missing, with one test per precondition: a location or Bluetooth permission, Bluetooth being on,
 * and the GPS provider being on. For a permission, SelectActivity starts PermissionsActivity for a
 * result. The test answers the permission request itself and feeds the result code back to
 * SelectActivity by hand. Taps are sent through the same tap helper, and each event must go
 * unhandled while Bluetooth or location is off.
 */
package com.solvimex.bedding.customatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solvimex.bedding.customatic.Activity.PermissionsActivity;
import com.solvimex.bedding.customatic.Activity.SelectActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppCase {

    /** A tap on a blocked screen: down, move and up, none of them reaching a view. */
    private static void tap(SelectActivity select) {
        // All three events share the point (160, 100), so they form one gesture; a true from
        // dispatchTouchEvent for any of them fails the test.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            assertFalse(select.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160, 100, 0)));
        }
    }

    @Test
    public void launcherAsksForMissingPermissionsAndClosesOnDenial() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The test starts the activity that the manifest's launch intent names, so this check
        // keeps it tied to what a user's tap on the icon opens.
        assertEquals(SelectActivity.class.getName(), launch.getComponent().getClassName());
        // Denying coarse location makes SelectActivity find a permission missing, so it must ask
        // PermissionsActivity for a result.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);

        SelectActivity select = start(SelectActivity.class, launch);
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(PermissionsActivity.class.getName(), asked.intent.getComponent().getClassName());

        PermissionsActivity permissions = start(PermissionsActivity.class, asked.intent);
        String[] requested = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[requested.length];
        // A new int array is all zeros, which is PERMISSION_GRANTED, so only the third requested
        // permission is denied; fewer than three requested permissions would throw here.
        results[2] = PackageManager.PERMISSION_DENIED;
        permissions.onRequestPermissionsResult(0, requested, results);
        assertEquals(1, shadowOf(permissions).getResultCode());
        assertTrue(permissions.isFinishing());

        // The result is not delivered by itself under Robolectric; receiveResult matches it to the
        // request the screen started.
        shadowOf(select).receiveResult(asked.intent, 1, null);
        assertTrue(select.isFinishing());
    }

    @Test
    public void grantedPermissionsLetTheScreenGoOn() {
        // Denying Bluetooth serves only to make SelectActivity ask for permissions, as the coarse
        // location case does above.
        shadowOf(app).denyPermissions(android.Manifest.permission.BLUETOOTH);
        SelectActivity select = start(SelectActivity.class);
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();

        PermissionsActivity permissions = start(PermissionsActivity.class, asked.intent);
        String[] requested = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        // An all-zero array grants every requested permission.
        permissions.onRequestPermissionsResult(0, requested, new int[requested.length]);
        assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(permissions).getResultCode());

        shadowOf(select).receiveResult(asked.intent, PermissionsActivity.PERMISSIONS_GRANTED, null);
        assertFalse(select.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndSwallowsTouches() {
        bluetooth(false);
        SelectActivity select = start(SelectActivity.class);
        // The enable request is started during start, before any touch.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(select).getNextStartedActivity().getAction());

        tap(select);
        // getNextStartedActivity removes what it returns, so the null below shows that the tap
        // started exactly one more request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(select).getNextStartedActivity().getAction());
        // One tap asks once.
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void locationOffShowsTipsAndExitCloses() {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SelectActivity select = start(SelectActivity.class);

        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tips", ((TextView) tips.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Setting", tips.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The dialog count is taken before the tap, since the tap is expected to show the tips
        // dialog again, adding exactly one.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(select);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // The negative button, not Setting, is what must end the screen.
        tips.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(select.isFinishing());
    }
}
