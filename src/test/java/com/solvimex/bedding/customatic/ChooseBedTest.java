/*
 * Checks the select screen and the bed screen it opens for each type. Each select button hands its
 * bed type in the BedType extra, and the tests open FunctionActivity with that extra to inspect
 * its pager, tab bar, logo and which control buttons exist. Type 1 has two pages, type 2 adds the
 * lumbar buttons and type 3 has a single page with a different logo. Further tests cover LHTabBar
 * sizing outside any screen, state kept across recreation and the connect and disconnect toasts
 * shown while a bed screen is up.
 */
package com.solvimex.bedding.customatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvimex.bedding.customatic.Activity.FunctionActivity;
import com.solvimex.bedding.customatic.Activity.SelectActivity;
import com.solvimex.bedding.customatic.Activity.SettingActivity;
import com.solvimex.bedding.customatic.View.LHTabBar;
import com.solvimex.bedding.customatic.View.LHTabItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ChooseBedTest extends AppCase {

    /**
     * Returns the resource id the drawable was created from, so logo and picture checks compare
     * ids rather than images.
     */
    private static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachSelectButtonOpensItsBedType() {
        SelectActivity select = start(SelectActivity.class);
        int[] buttons = {R.id.clarityPlusBtn, R.id.clarityLumbarBtn, R.id.jeromesBtn};
        for (int i = 0; i < buttons.length; i++) {
            select.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the one its own click started.
            Intent next = shadowOf(select).getNextStartedActivity();
            assertEquals(FunctionActivity.class.getName(), next.getComponent().getClassName());
            // The first button sends 1, the second 2, the third 3; 0 would mean the extra was
            // missing.
            assertEquals(i + 1, next.getIntExtra("BedType", 0));
            // The title reads POSITION before any tab is tapped.
            FunctionActivity screen = start(FunctionActivity.class, next);
            assertEquals("POSITION", ((TextView) screen.findViewById(R.id.functionTitleText)).getText().toString());
        }
    }

    @Test
    public void typeOneHasPositionAndMemoryTabsThatSwitchPagesButSwipesDoNot() {
        FunctionActivity screen = function(1);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.functionPager);
        LHTabBar tabs = (LHTabBar) screen.findViewById(R.id.lhtabbar);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, tabs.getChildCount());
        assertEquals(R.drawable.rize, drawn((ImageView) screen.findViewById(R.id.logoImage)));
        // findViewById returns null because type 1 builds no lumbar page, so no lumbar button is
        // in the screen.
        assertNull(screen.findViewById(R.id.lumbarUpBtn));

        ImageButton position = (ImageButton) tabs.getChildAt(0).findViewById(R.id.tabImageButton);
        ImageButton memory = (ImageButton) tabs.getChildAt(1).findViewById(R.id.tabImageButton);
        assertTrue(position.isSelected());
        // A full press, down then up, on the memory tab's button; the idle after it lets the page
        // change settle before the checks.
        touch(memory, MotionEvent.ACTION_DOWN);
        touch(memory, MotionEvent.ACTION_UP);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("MEMORY", ((TextView) screen.findViewById(R.id.functionTitleText)).getText().toString());
        assertNotNull(screen.findViewById(R.id.programBtn));
        // Only the tapped tab stays selected.
        assertTrue(memory.isSelected());
        assertFalse(position.isSelected());

        // The pager's handlers are called directly with a horizontal move and a down; both refuse,
        // and the page stays at 1.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 100, 0)));
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0)));
        assertEquals(1, pager.getCurrentItem());

        screen.findViewById(R.id.functionSettingBtn).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typeTwoHasTheLumbarPageAndMemory() {
        FunctionActivity screen = function(2);
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.functionPager)).getAdapter().getCount());
        assertNotNull(screen.findViewById(R.id.lumbarUpBtn));
        assertNotNull(screen.findViewById(R.id.lumbarDownBtn));
    }

    @Test
    public void typeTwoKeepsItsLumbarPageWhenTheScreenIsRecreated() {
        // setup brings the screen up with type 2; recreate then builds a new activity from saved
        // state with the same intent.
        ActivityController<FunctionActivity> controller = Robolectric.buildActivity(FunctionActivity.class,
                new Intent(app, FunctionActivity.class).putExtra("BedType", 2)).setup();
        controller.recreate();
        idle();
        // The lumbar button must be found in the new activity, not only in the first one.
        assertNotNull(controller.get().findViewById(R.id.lumbarUpBtn));
    }

    @Test
    public void tabBarMeasuresEmptyAndLaysOutANewListAtTheSameSize() {
        LHTabBar tabs = new LHTabBar(app);
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        // The first pass runs with no items, so it checks that measuring and laying out an empty
        // bar completes.
        tabs.measure(width, height);
        tabs.layout(0, 0, 300, 100);

        // The second pass reuses the same 300 by 100 specs after setItemList, and the one item
        // must be laid out 100 wide.
        tabs.setItemList(Arrays.asList(new LHTabItem(app, R.drawable.positiontabnormal, R.drawable.positiontabselect, "POSITION")));
        tabs.measure(width, height);
        tabs.layout(0, 0, 300, 100);
        assertEquals(100, tabs.getChildAt(0).getWidth());
    }

    @Test
    public void typeThreeHasOnePositionPageAndTheOtherLogo() {
        FunctionActivity screen = function(3);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.functionPager)).getAdapter().getCount());
        assertEquals(1, ((LHTabBar) screen.findViewById(R.id.lhtabbar)).getChildCount());
        assertEquals(R.drawable.jeromes, drawn((ImageView) screen.findViewById(R.id.logoImage)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.backUpBtn).getVisibility());
    }

    @Test
    public void connectAndDisconnectToastWhileTheScreenIsUp() {
        // The screen is opened first so that it is up when the manager reports the connection and
        // the disconnect.
        function(1);
        connected("Bed A", "00:00:00:00:00:0A", 0);
        assertEquals("Connect success", toast());
        manager.disConnect(0);
        idle();
        assertEquals("Device disconnect", toast());
    }
}
