/*
 * Drives InputParamsActivity through its three text fields and OK button under Robolectric.
 * accepts counts a set of values as taken when the screen finishes with RESULT_OK, and as refused
 * when it stays open with the "Invalid value" toast. The second test opens a new screen after an
 * accepted OK to see the same values filled in.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InputParamsActivityTest {

    /** Types the three values, taps OK and tells whether the screen returned them. */
    private boolean accepts(String columns, String rows, String shuffles) {
        InputParamsActivity act = Robolectric.buildActivity(InputParamsActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.param_columns)).setText(columns);
        ((EditText) act.findViewById(R.id.param_rows)).setText(rows);
        ((EditText) act.findViewById(R.id.param_shuffles)).setText(shuffles);
        act.findViewById(R.id.param_ok).performClick();
        // Running 20 ms of main-looper time lets work posted by the click run before finishing and
        // the toast are checked.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        if (!act.isFinishing()) {
            // A refused set leaves the screen open, so the toast is the only answer the user gets.
            assertEquals("Invalid value", ShadowToast.getTextOfLatestToast());
            return false;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        return true;
    }

    @Test
    public void okTakesOnlyValuesInRange() {
        // Accepted bounds are columns and rows 2 to 9 and shuffles 0 to 99; each refused case
        // below steps one past a bound, and an empty field is refused too.
        assertTrue(accepts("2", "9", "0"));
        assertTrue(accepts("9", "2", "99"));
        assertFalse(accepts("1", "3", "2"));
        assertFalse(accepts("10", "3", "2"));
        assertFalse(accepts("3", "1", "2"));
        assertFalse(accepts("3", "10", "2"));
        assertFalse(accepts("3", "3", "100"));
        assertFalse(accepts("3", "3", "-1"));
        assertFalse(accepts("", "3", "2"));
    }

    @Test
    public void okSavesTheValuesForTheNextTime() {
        assertTrue(accepts("5", "4", "7"));
        // A separate instance reads back 5, 4 and 7, so OK stored the values beyond the first
        // screen; Robolectric keeps app storage for the length of one test.
        InputParamsActivity act = Robolectric.buildActivity(InputParamsActivity.class).setup().get();
        assertEquals("5", ((EditText) act.findViewById(R.id.param_columns)).getText().toString());
        assertEquals("4", ((EditText) act.findViewById(R.id.param_rows)).getText().toString());
        assertEquals("7", ((EditText) act.findViewById(R.id.param_shuffles)).getText().toString());
    }
}
