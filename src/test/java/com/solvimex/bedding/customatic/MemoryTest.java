/*
 * Drives the memory page of a type 1 bed screen with one bed connected in slot 0. hold and release
 * send a down or an up touch to each listed button in turn, so a combination is pressed and let go
 * in that order. The tests check the last packet the bed got, that nothing more follows a release,
 * and the toasts that appear when a program combination stays held for 2700 ms.
 */
package com.solvimex.bedding.customatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.solvimex.bedding.customatic.Activity.FunctionActivity;
import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.standin.StandInBed;

import org.junit.Before;
import org.junit.Test;

public class MemoryTest extends AppCase {
    private StandInBed bed;
    private FunctionActivity screen;

    @Before
    public void memoryPage() {
        bed = connected("Bed A", "00:00:00:00:00:0A", 0);
        screen = function(1);
        ((ViewPager) screen.findViewById(R.id.functionPager)).setCurrentItem(1);
        // The memory page is pager index 1 and is reached with setCurrentItem, since the pager
        // ignores swipes.
        idle();
    }

    private void hold(int... ids) {
        for (int id : ids) {
            touch(screen.findViewById(id), MotionEvent.ACTION_DOWN);
        }
    }

    private void release(int... ids) {
        for (int id : ids) {
            touch(screen.findViewById(id), MotionEvent.ACTION_UP);
        }
    }

    @Test
    public void heldPresetsSendTheirBitsUntilRelease() {
        hold(R.id.zgBtn);
        idleFor(240);
        assertEquals(Long.valueOf(BedBleManager.ZG), bed.lastCommand());
        release(R.id.zgBtn);
        // Counting after release and again 500 ms later shows that the repeat stopped.
        int sent = bed.commands().size();
        idleFor(500);
        assertEquals(sent, bed.commands().size());

        // The program bit is the packet's top bit.
        hold(R.id.programBtn);
        idle();
        assertEquals(Long.valueOf(0x80000000L), bed.lastCommand());
        release(R.id.programBtn);
    }

    @Test
    public void combosHeld2700msShowSavedOrReset() {
        hold(R.id.programBtn, R.id.inclineBtn);
        idle();
        assertEquals(Long.valueOf(0x80004000L), bed.lastCommand());
        idleFor(2700);
        assertEquals("Memory position Saved", toast());
        release(R.id.programBtn, R.id.inclineBtn);

        hold(R.id.memoryFlatBtn, R.id.programBtn);
        idleFor(2700);
        assertEquals("Memory position Reset", toast());
        release(R.id.memoryFlatBtn, R.id.programBtn);
    }

    @Test
    public void anEarlierReleaseCancelsTheTip() {
        hold(R.id.programBtn, R.id.zgBtn);
        // The release comes 2000 ms in, before the 2700 ms mark; the next 2000 ms carries the
        // clock to 4000 ms, past that mark, and still no toast may appear.
        idleFor(2000);
        release(R.id.zgBtn);
        idleFor(2000);
        assertNull(toast());
    }
}
