/*
 * Before each test, the app's two singletons are reset, every permission the manifest requests is
 * granted and the shadow Bluetooth adapter is turned on. Subclasses open screens with start or
 * function, put a StandInBed on a manager slot with connected, press views with touch and read the
 * latest toast with toast. idle and idleFor advance the main looper, which is how posted and
 * delayed work in the app runs under test, so checks on sent packets or toasts follow one of them.
 */
package com.solvimex.bedding.customatic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.solvimex.bedding.customatic.Activity.FunctionActivity;
import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.standin.StandInBed;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/** What every test starts from: a new app run, permissions granted, Bluetooth on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;
    /**
     * Fetched once; restart refills this same object's fields instead of replacing it, so the
     * reference stays valid across restarts.
     */
    protected final BedBleManager manager = BedBleManager.getInstance();

    @Before
    public void newRun() throws Exception {
        // Reset comes first so nothing from the previous test's connections is still in memory
        // when permissions and Bluetooth are set.
        restart();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(
                app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        bluetooth(true);
    }

    /** The app's singletons come back as a new process would have them; preferences stay. */
    protected void restart() throws Exception {
        fresh(BleManager.getInstance());
        fresh(manager);
    }

    /**
     * Builds a new instance through the no-argument constructor and copies its instance fields
     * onto the existing singleton, so every holder of getInstance sees reset state. Only fields
     * declared on the singleton's own class are copied; inherited fields keep their values.
     */
    private static void fresh(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        // Static fields are skipped, so class-wide state such as constants is left as it is.
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(fresh);
            // Anonymous callbacks belong to the instance they were made in: keep the singleton's own.
            if (value == null || !value.getClass().isAnonymousClass()) {
                field.set(singleton, value);
            }
        }
    }

    protected void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume; the idle afterwards runs work
        // the screen posted while starting.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    /** The bed screen for a bed type, opened with the extra that the select screen sends. */
    protected FunctionActivity function(int bedType) {
        return start(FunctionActivity.class, new Intent(app, FunctionActivity.class).putExtra("BedType", bedType));
    }

    /** A stand-in bed connected to a slot through the manager. */
    protected StandInBed connected(String name, String address, int slot) {
        StandInBed bed = new StandInBed(name, address);
        manager.init(app);
        // The manager is initialised before connect; the idle after it lets the connection work
        // run, so the bed is connected when this returns.
        manager.connect(new BleDevice(bed.getDevice()), slot);
        idle();
        return bed;
    }

    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the touch lands at (1, 1) inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    protected static String toast() {
        // Null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }
}
