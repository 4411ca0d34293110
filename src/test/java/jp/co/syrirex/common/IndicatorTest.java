/*
 * Tests Indicator through its static fields, which the test reads directly. startIndicator adds to
 * mLayout a tinted veil holding the animated view and sets the view's gravity from a place number.
 * stopIndicator takes the veil off and stops the animation. Each test launches its own activity,
 * so the views belong to a live window.
 */
package jp.co.syrirex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;

import jp.co.syrirex.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class IndicatorTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // the indicator's state is static: each test starts with a new game activity
        Indicator.mLayout = null;
        Indicator.mFlgObj = false;
        activity = HostRunner.launch();
    }

    private int shownGravity() {
        // Reads the gravity that startIndicator set on the view's FrameLayout params. The cast
        // fails if the view has been put in another kind of layout.
        return ((FrameLayout.LayoutParams) Indicator.mView.getLayoutParams()).gravity;
    }

    @Test
    public void startShowsTheRunningAnimationOverAVeilAndStopRemovesIt() {
        Indicator.startIndicator(activity, "indicator", "drawable", 3);
        FrameLayout veil = (FrameLayout) Indicator.mLayout.getChildAt(0);
        // A light grey veil at alpha 50 of 255, so the game stays visible beneath it.
        assertEquals(Color.argb(50, 200, 200, 200), ((ColorDrawable) veil.getBackground()).getColor());
        assertEquals(Indicator.mView, veil.getChildAt(0));
        assertTrue(Indicator.anim.isRunning());
        // At least two frames, so the animation really changes while it runs.
        assertTrue(Indicator.anim.getNumberOfFrames() >= 2);
        // Place 3 maps to top and right, as in the table of the next test.
        assertEquals(Gravity.TOP | Gravity.RIGHT, shownGravity());

        // A second start while the indicator is showing must not add a second veil.
        Indicator.startIndicator(activity, "indicator", "drawable", 3);
        assertEquals(1, Indicator.mLayout.getChildCount());

        Indicator.stopIndicator(activity);
        assertEquals(0, Indicator.mLayout.getChildCount());
        assertFalse(Indicator.anim.isRunning());
        // After a stop, a new start adds the veil again.
        Indicator.startIndicator(activity, "indicator", "drawable", 3);
        assertEquals(1, Indicator.mLayout.getChildCount());

        // Stopping the animation first checks that stopIndicator still removes the veil and clears
        // mFlgObj when anim has already stopped.
        Indicator.anim.stop();
        Indicator.stopIndicator(activity);
        assertEquals(0, Indicator.mLayout.getChildCount());
        assertFalse(Indicator.mFlgObj);
    }

    @Test
    public void placesOneToNineSetTheGravityAndOthersCentre() {
        // Indexed by place. Places 1 to 9 run left to right and top to bottom, like a phone
        // keypad, with 5 in the centre. Places 0 and 10 are out of range and also fall back to the
        // centre.
        int[] gravities = {Gravity.CENTER,
                Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
                Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT,
                Gravity.CENTER};
        for (int place = 0; place <= 10; place++) {
            Indicator.startIndicator(activity, "indicator", "drawable", place);
            assertEquals("place " + place, gravities[place], shownGravity());
            // Stopping before the next place means each start builds a new veil, instead of
            // meeting one that is still showing.
            Indicator.stopIndicator(activity);
        }
    }
}
