/*
 * Robolectric tests for DatePickerDialogX. Each builds the dialog with a listener that stores the
 * reported date in mReported and calls create() so the wheels exist. The tests then drive the
 * wheels, buttons, bounds and saved state. Months are passed in 0-based as Calendar constants, but
 * getMonth and the report are 1-based, so MAY comes back as 5. The tests show that dates clamp to
 * the 1970–2037 wheel range, that the month wheel wrapping changes the year, that the negative
 * button reports the date, and that the positive button cancels.
 */
package android.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPickerX;
import android.widget.TextView;

import com.syteza.internal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogXTest {

    private Activity mActivity;
    /**
     * Stays null until the listener fires, and is reset in setUp, so a test can assert that
     * nothing was reported.
     */
    private int[] mReported;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mReported = null;
    }

    private DatePickerDialogX dialog(int year, int month0, int day) {
        DatePickerDialogX dialog = new DatePickerDialogX(mActivity,
                (view, y, m, d) -> mReported = new int[] {y, m, d}, year, month0, day);
        // create() builds the views without showing, so findViewById works and the getters already
        // reflect clamping in tests that never call show.
        dialog.create();
        return dialog;
    }

    private static NumberPickerX wheel(Dialog dialog, int id) {
        return (NumberPickerX) dialog.findViewById(id);
    }

    private static void assertDate(DatePickerDialogX dialog, int year, int month1, int day) {
        assertEquals(year, dialog.getYear());
        assertEquals(month1, dialog.getMonth());
        assertEquals(day, dialog.getDayOfMonth());
    }

    /**
     * clear() zeroes the time fields, so the result is midnight of that date in the default zone,
     * matching what getMinDate and getMaxDate return.
     */
    private static long millis(int year, int month0, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month0, day);
        return c.getTimeInMillis();
    }

    /** Types a value into the wheel's text field and leaves it, as a user edit does. */
    private static void typeIntoWheel(NumberPickerX picker, String value) {
        EditText input = null;
        // The last EditText child found is taken as the wheel's text field.
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                input = (EditText) picker.getChildAt(i);
            }
        }
        input.setText(value);
        // The focus listener is called with false directly, since no real focus change occurs
        // under the test.
        input.getOnFocusChangeListener().onFocusChange(input, false);
    }

    @Test
    public void showChangeWheelAndComplete() {
        DatePickerDialogX dialog = dialog(2020, Calendar.MAY, 15);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) dialog.findViewById(R.id.date_picker_dialog_title);
        // The title shows year, short month, day and weekday; 15 May 2020 was a Friday.
        assertEquals("2020 May 15 Friday", title.getText().toString());
        assertEquals(1970, wheel(dialog, R.id.year).getMinValue());
        assertEquals(2037, wheel(dialog, R.id.year).getMaxValue());
        assertEquals("January", wheel(dialog, R.id.month).getDisplayedValues()[0]);

        typeIntoWheel(wheel(dialog, R.id.day), "20");
        assertDate(dialog, 2020, 5, 20);
        assertEquals("2020 May 20 Wednesday", title.getText().toString());
        // Editing a wheel updates the title but reports nothing; only a button reports.
        assertNull(mReported);

        // The negative button completes the dialog and reports 2020, 5, 20 with the month 1-based.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2020, mReported[0]);
        assertEquals(5, mReported[1]);
        assertEquals(20, mReported[2]);
    }

    @Test
    public void cancelButtonCancelsWithoutReporting() {
        DatePickerDialogX dialog = dialog(2020, Calendar.MAY, 15);
        boolean[] cancelled = new boolean[1];
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button fires the cancel listener and dismisses without reporting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
        assertNull(mReported);
    }

    @Test
    public void monthWheelWrapsIntoNextAndPreviousYear() {
        DatePickerDialogX dialog = dialog(2020, Calendar.DECEMBER, 15);
        NumberPickerX month = wheel(dialog, R.id.month);

        // Going from 12 to 1 is taken as a forward wrap, so December 2020 becomes January 2021
        // with the day kept at 15; the reverse move steps back a year.
        dialog.onValueChange(month, 12, 1);
        assertDate(dialog, 2021, 1, 15);

        dialog.onValueChange(month, 1, 12);
        assertDate(dialog, 2020, 12, 15);
    }

    @Test
    public void setMaxDateInSameYearTakesEffect() {
        DatePickerDialogX dialog = dialog(2037, Calendar.JUNE, 15);

        // A max date inside the current year clamps a later updateDate: June 15 becomes March 1,
        // and updateDate takes a 0-based month.
        dialog.setMaxDate(millis(2037, Calendar.MARCH, 1));
        assertEquals(millis(2037, Calendar.MARCH, 1), dialog.getMaxDate());
        dialog.updateDate(2037, Calendar.JUNE, 15);
        assertDate(dialog, 2037, 3, 1);

        dialog.setMinDate(millis(1970, Calendar.MARCH, 5));
        assertEquals(millis(1970, Calendar.MARCH, 5), dialog.getMinDate());
    }

    @Test
    public void narrowedBoundsMoveTheShownAndCompletedDate() {
        DatePickerDialogX dialog = dialog(2030, Calendar.JUNE, 15);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Narrowing the max below the shown 2030 date moves the title to 2025 Mar 1, and the
        // negative button then reports {2025, 3, 1}.
        dialog.setMaxDate(millis(2025, Calendar.MARCH, 1));
        TextView title = (TextView) dialog.findViewById(R.id.date_picker_dialog_title);
        assertEquals("2025 Mar 1 Saturday", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertArrayEquals(new int[] {2025, 3, 1}, mReported);

        dialog = dialog(2020, Calendar.JANUARY, 1);
        // Raising the min above 2020-01-01 pulls the date up to 2026-05-10.
        dialog.setMinDate(millis(2026, Calendar.MAY, 10));
        assertDate(dialog, 2026, 5, 10);
    }

    @Test
    public void dateIsClampedAtBothEnds() {
        // 1969 lies below the year wheel's range, so the date becomes 1970-01-01, which is also
        // the default min date.
        DatePickerDialogX dialog = dialog(1969, Calendar.JUNE, 1);
        assertDate(dialog, 1970, 1, 1);
        assertEquals(millis(1970, Calendar.JANUARY, 1), dialog.getMinDate());

        // A year of 2040 clamps to the last allowed day, 2037-12-31; December gives the day wheel
        // a max of 31, and the day wheel does not wrap there.
        dialog.onValueChange(wheel(dialog, R.id.year), 1970, 2040);
        assertDate(dialog, 2037, 12, 31);
        assertEquals(31, wheel(dialog, R.id.day).getMaxValue());
        assertFalse(wheel(dialog, R.id.day).getWrapSelectorWheel());
    }

    @Test
    public void stateIsSavedAndRestored() {
        DatePickerDialogX saved = dialog(2021, Calendar.FEBRUARY, 3);
        // Saved keys hold the 0-based Calendar month, unlike getMonth.
        Bundle state = saved.onSaveInstanceState();
        assertEquals(2021, state.getInt("year"));
        assertEquals(Calendar.FEBRUARY, state.getInt("month"));
        assertEquals(3, state.getInt("day"));

        DatePickerDialogX restored = dialog(2000, Calendar.JULY, 9);
        // Restored state replaces the date the dialog was constructed with.
        restored.onRestoreInstanceState(state);
        assertDate(restored, 2021, 2, 3);
    }
}
