/*
 * Drives the position page's motor buttons and reads both the packets the StandInBed records and
 * the bed picture. button opens the screen for the given type on first use and reuses it
 * afterwards, so a test fixes its bed type with its first button call. The tests cover the repeat
 * while a motor button is held and the STOP after release, combined motor bits, the picture for
 * each set of held motors, one-shot flat and light presses and their blocking while a motor is
 * held, type 3's flat, and two connected beds getting the same packet.
 */
package com.solvimex.bedding.customatic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solvimex.bedding.customatic.Activity.FunctionActivity;
import com.solvimex.bedding.customatic.Manager.BedBleManager;
import com.solvimex.bedding.customatic.standin.StandInBed;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MotorTest extends AppCase {
    private FunctionActivity screen;

    /**
     * bedType only matters on the first call; later calls ignore it and look up the id in the
     * screen already open.
     */
    private View button(int bedType, int id) {
        if (screen == null) {
            screen = function(bedType);
        }
        return screen.findViewById(id);
    }

    private int picture() {
        return shadowOf(((ImageView) screen.findViewById(R.id.motorBedImage)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A live view of the commands from index from onward, i.e. the packets sent after a count
     * taken earlier.
     */
    private static List<Long> after(StandInBed bed, int from) {
        List<Long> all = bed.commands();
        return all.subList(from, all.size());
    }

    @Test
    public void holdingSendsEvery120msUntilReleaseThenStop() {
        StandInBed bed = connected("Bed A", "00:00:00:00:00:0A", 0);
        View backUp = button(1, R.id.backUpBtn);
        View footUp = button(1, R.id.footUpBtn);

        touch(backUp, MotionEvent.ACTION_DOWN);
        idle();
        assertEquals(Long.valueOf(BedBleManager.BACK_UP), bed.lastCommand());
        assertEquals(R.drawable.bedback, picture());
        int sent = bed.commands().size();
        // 360 ms at a 120 ms period gives exactly three more sends, each the same value as the
        // first.
        idleFor(360);
        assertEquals(Arrays.asList(1L, 1L, 1L), after(bed, sent));

        touch(footUp, MotionEvent.ACTION_DOWN);
        idle();
        assertEquals(Long.valueOf(BedBleManager.BACK_UP | BedBleManager.FOOT_UP), bed.lastCommand());
        assertEquals(R.drawable.bedbackfoot, picture());

        touch(backUp, MotionEvent.ACTION_UP);
        touch(footUp, MotionEvent.ACTION_UP);
        // The picture falls back as soon as both buttons are up, before any idling.
        assertEquals(R.drawable.bed01, picture());
        // Within 100 ms of release, STOP is the last packet, and the following second adds none.
        idleFor(100);
        assertEquals(Long.valueOf(BedBleManager.STOP), bed.lastCommand());
        sent = bed.commands().size();
        idleFor(1000);
        assertEquals(sent, bed.commands().size());
    }

    @Test
    public void bedPictureShowsEachSetOfMovingParts() {
        connected("Bed A", "00:00:00:00:00:0A", 0);
        View backUp = button(2, R.id.backUpBtn);
        View backDown = button(2, R.id.backDownBtn);
        View lumbar = button(2, R.id.lumbarDownBtn);
        View foot = button(2, R.id.footDownBtn);

        touch(lumbar, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.bedwaist, picture());
        touch(foot, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.bedfootlumbar, picture());
        touch(backUp, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.bedall, picture());
        touch(foot, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.bedbacklumbar, picture());
        // The back still moves while its other direction is held.
        touch(backDown, MotionEvent.ACTION_DOWN);
        touch(backUp, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.bedbacklumbar, picture());
        touch(lumbar, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.bedback, picture());
        touch(backDown, MotionEvent.ACTION_UP);
        touch(foot, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.bedfeet, picture());
    }

    @Test
    public void flatAndLightSendOnceAndAreIgnoredWhileAMotorIsHeld() {
        StandInBed bed = connected("Bed A", "00:00:00:00:00:0A", 0);
        button(1, R.id.motorFlatBtn).performClick();
        idle();
        assertEquals(Long.valueOf(BedBleManager.FLAT), bed.lastCommand());
        button(1, R.id.motorLightBtn).performClick();
        idle();
        assertEquals(Long.valueOf(BedBleManager.UBB), bed.lastCommand());

        touch(button(1, R.id.footDownBtn), MotionEvent.ACTION_DOWN);
        idle();
        // idle runs only tasks already due and does not move the clock, so the held foot button
        // adds no repeat here; any change in the count would have to come from the two clicks.
        int sent = bed.commands().size();
        button(1, R.id.motorFlatBtn).performClick();
        button(1, R.id.motorLightBtn).performClick();
        idle();
        assertEquals(Long.valueOf(BedBleManager.FOOT_DOWN), bed.lastCommand());
        assertEquals(sent, bed.commands().size());
    }

    @Test
    public void jeromesFlatOnTypeThree() {
        StandInBed bed = connected("Bed A", "00:00:00:00:00:0A", 0);
        button(3, R.id.motorFlatBtn).performClick();
        idle();
        // The whole list is compared, so one click on type 3 must produce exactly three identical
        // packets and nothing else may have been sent since connecting.
        assertEquals(Arrays.asList(0x10000000L, 0x10000000L, 0x10000000L), bed.commands());
    }

    @Test
    public void twoConnectedBedsBothGetEachPacket() {
        StandInBed first = connected("Bed A", "00:00:00:00:00:0A", 0);
        StandInBed second = connected("Bed B", "00:00:00:00:00:0B", 1);
        touch(button(2, R.id.lumbarUpBtn), MotionEvent.ACTION_DOWN);
        idle();
        assertEquals(Long.valueOf(BedBleManager.LUMBAR_UP), first.lastCommand());
        assertEquals(Long.valueOf(BedBleManager.LUMBAR_UP), second.lastCommand());
    }
}
