/*
 * Shows a date dialog with three wheel pickers for year, month and day, and keeps the chosen date
 * between a minimum and a maximum. Every change, whether from a wheel, updateDate, setMinDate,
 * setMaxDate or state restore, goes the same way: work out a new date, clamp it in setDate, then
 * call updateSpinners to reset the wheel ranges, the wheel values and the title. mCurrentDate
 * holds the chosen date, and mTempDate is scratch space that several methods share. Both buttons
 * send clicks to onClick: the negative one reports the wheel values to the listener, and the
 * positive one cancels.
 */
package android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPickerX;
import android.widget.TextView;

import com.syteza.internal.R;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogX extends ActionDialog implements
        NumberPickerX.OnValueChangeListener, DialogInterface.OnClickListener {

    private static final String TAG = "DatePickerDialogX";

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (1-12).
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(DatePickerDialogX view, int year, int monthOfYear, int dayOfMonth);
    }

    private NumberPickerX mYear;
    private NumberPickerX mDay;
    /**
     * The month wheel counts 1 to 12, while the Calendar fields it mirrors count from 0, so values
     * are shifted by one whenever they cross between the two.
     */
    private NumberPickerX mMonth;
    private final TextView mTitle;

    private final OnDateSetListener mDateSetListener;

    private final Context mContext;

    /**
     * These arrays are static, so every constructor call reloads them from resources and all
     * instances share them.
     */
    private static String[] mWeekValues;
    private static String[] mMonthValues;

    /**
     * Default bounds: the constructor limits dates to 1 January 1970 through 31 December 2037.
     */
    private static final int DEFAULT_START_YEAR = 1970;
    private static final int DEFAULT_END_YEAR = 2037;
    /**
     * The title shows at most this many characters of the month name, so "September" appears as
     * "Sep".
     */
    private static final int MONTH_MAX_LENGTH_IN_TITLE = 3;

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    /**
     * mTempDate is scratch space that setMinDate, setMaxDate and onValueChange overwrite; it holds
     * nothing between calls.
     */
    private Calendar mMinDate;
    private Calendar mMaxDate;
    private Calendar mCurrentDate;
    private Calendar mTempDate;
    private int mNumberOfMonths;

    public DatePickerDialogX(Context context, OnDateSetListener listener, int year,
                             int monthOfYear, int dayOfMonth) {
        // Theme 0 is below the resource-id threshold in resolveDialogTheme, so the theme comes
        // from the actionDialogTheme attribute, or from the default style if that attribute is
        // unset.
        this(context, 0, listener, year, monthOfYear,
                dayOfMonth);
    }


    public DatePickerDialogX(Context context, int theme, OnDateSetListener listener, int year,
                             int monthOfYear, int dayOfMonth) {
        super(context, resolveDialogTheme(context, theme, R.attr.actionDialogTheme, R.style.Theme_Xui_ActionDialog), true, true);

        mContext = context;
        mDateSetListener = listener;
        mWeekValues = context.getResources().getStringArray(R.array.datePickerXWeek);
        mMonthValues = context.getResources().getStringArray(R.array.datePickerXMonth);

        LayoutInflater inflater = LayoutInflater.from(context);

        TypedValue layoutAttribute = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.datePickerDialogXLayout, layoutAttribute, true);
        // Uses the layout given by the theme's datePickerDialogXLayout attribute, or the built-in
        // layout when that attribute resolves to no resource.
        int layoutId =
                layoutAttribute.resourceId > 0 ? layoutAttribute.resourceId : R.layout.date_picker_dialog_x;
        View view = inflater.inflate(layoutId, null);
        setView(view);

        // Both buttons use this dialog as their listener. The positive button carries the cancel
        // label and the negative one the "complete" label, and onClick acts on them to match.
        setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(android.R.string.cancel), this);
        setButton(AlertDialog.BUTTON_NEGATIVE,
                mContext.getString(R.string.time_picker_dialog_x_complete), this);

        // All four fields are still null here, so each one gets a new Calendar set to the current
        // time in the default locale.
        mTempDate = getCalendarForLocale(mTempDate, Locale.getDefault());
        mMinDate = getCalendarForLocale(mMinDate, Locale.getDefault());
        mMaxDate = getCalendarForLocale(mMaxDate, Locale.getDefault());
        mCurrentDate = getCalendarForLocale(mCurrentDate, Locale.getDefault());
        // getActualMaximum(MONTH) is zero-based, so a 12-month calendar gives 11 + 1 = 12.
        mNumberOfMonths = mTempDate.getActualMaximum(Calendar.MONTH) + 1;

        mYear = (NumberPickerX) view.findViewById(R.id.year);
        mYear.setOnValueChangedListener(this);
        mMonth = (NumberPickerX) view.findViewById(R.id.month);
        mMonth.setMinValue(1);
        mMonth.setMaxValue(mNumberOfMonths);
        mMonth.setDisplayedValues(mMonthValues);
        mMonth.setOnValueChangedListener(this);
        mDay = (NumberPickerX) view.findViewById(R.id.day);
        mDay.setOnValueChangedListener(this);

        // initialize title
        mTitle = (TextView) view.findViewById(R.id.date_picker_dialog_title);

        // clear() zeroes the time of day, so the bounds are exactly local midnight.
        mTempDate.clear();
        // Setting the bounds moves the current date and the wheels as a side effect, which is why
        // the constructor sets the real date after this.
        mTempDate.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
        setMinDate(mTempDate.getTimeInMillis());
        mTempDate.clear();
        mTempDate.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31);
        setMaxDate(mTempDate.getTimeInMillis());

        // Set up current date
        mCurrentDate.setTimeInMillis(System.currentTimeMillis());
        // monthOfYear goes straight into Calendar.set, so here it is read as a zero-based month.
        setDate(year, monthOfYear, dayOfMonth);
        updateSpinners();
    }

    public int getYear() {
        return mYear.getValue();
    }

    public int getMonth() {
        // Returns 1 to 12 from the wheel, not a Calendar month constant.
        return mMonth.getValue();
    }

    public int getDayOfMonth() {
        return mDay.getValue();
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
        updateSpinners();
    }

    public long getMinDate() {
        return mMinDate.getTimeInMillis();
    }


    /**
     * Calendar.DAY_OF_YEAR plus the year decide whether the bound changed. The time of day is
     * ignored, so a new value on the same day leaves the old millisecond bound in place.
     */
    public void setMinDate(long minDate) {
        mTempDate.setTimeInMillis(minDate);
        // An unchanged minimum (same year and day) is skipped.
        if (mTempDate.get(Calendar.YEAR) == mMinDate.get(Calendar.YEAR)
                && mTempDate.get(Calendar.DAY_OF_YEAR) == mMinDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        mMinDate.setTimeInMillis(minDate);
        // Puts the current date back through setDate so it is clamped again against the new bound.
        setDate(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH));
        updateSpinners();
    }


    public long getMaxDate() {
        return mMaxDate.getTimeInMillis();
    }


    public void setMaxDate(long maxDate) {
        mTempDate.setTimeInMillis(maxDate);
        if (mTempDate.get(Calendar.YEAR) == mMaxDate.get(Calendar.YEAR)
                && mTempDate.get(Calendar.DAY_OF_YEAR) == mMaxDate.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        mMaxDate.setTimeInMillis(maxDate);
        setDate(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH));
        updateSpinners();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, mYear.getValue());
        // Stores the month zero-based so that onRestoreInstanceState can pass it straight to
        // setDate.
        state.putInt(MONTH, mMonth.getValue() - 1);
        state.putInt(DAY, mDay.getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        setDate(year, month, day);
        updateSpinners();
    }

    @Override
    public void onValueChange(NumberPickerX picker, int oldVal, int newVal) {
        // Starts from the committed date and applies only the change made on the wheel that moved,
        // so the other two fields keep their values unless Calendar rolls them over.
        mTempDate.setTimeInMillis(mCurrentDate.getTimeInMillis());
        if (picker == this.mDay) {
            // The day moves by the difference in days, so a wrap from 31 to 1 in January is -30
            // days and lands on 1 January of the same month.
            mTempDate.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
        } else if (picker == this.mMonth) {
            // TODO: Is it reasonable to separate the scene of 1 and 11?
            if (oldVal == 12 && newVal == 1) {// increase
                // A wrap from 12 to 1 counts as one month forward, so December 2020 becomes
                // January 2021 instead of going back 11 months.
                mTempDate.add(Calendar.MONTH, 1);
            } else if (oldVal == 1 && newVal == 12) {// decrease
                // A wrap from 1 to 12 counts as one month back, so January 2021 becomes December
                // 2020.
                mTempDate.add(Calendar.MONTH, -1);
            } else {
                mTempDate.add(Calendar.MONTH, newVal - oldVal);
            }
        } else if (picker == this.mYear) {
            mTempDate.set(Calendar.YEAR, newVal);
        } else {
            // Only the three wheels of this dialog are expected to call this listener.
            throw new IllegalArgumentException();
        }
        // The date goes through setDate so that a move past a bound snaps to that bound before the
        // wheels are rebuilt.
        setDate(mTempDate.get(Calendar.YEAR), mTempDate.get(Calendar.MONTH),
                mTempDate.get(Calendar.DAY_OF_MONTH));
        updateSpinners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title is refreshed once the dialog's content has been installed.
        updateTitle();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_NEGATIVE:
                if (mDateSetListener != null) {
                    // The month is reported 1 to 12, straight from the wheel.
                    mDateSetListener.onDateSet(this, mYear.getValue(), mMonth.getValue(),
                            mDay.getValue());
                }
                break;
            case AlertDialog.BUTTON_POSITIVE:
                cancel();
                break;
            default:
                break;
        }
    }

    private void updateTitle() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so day - 1 indexes mWeekValues from 0 to 6.
        int day = mCurrentDate.get(Calendar.DAY_OF_WEEK);
        String monthStr = mMonthValues[mMonth.getValue() - 1];
        String title = mContext.getResources().getString(R.string.date_picker_dialog_x_title,
                mYear.getValue(), monthStr.substring(0,
                        Math.min(monthStr.length(), MONTH_MAX_LENGTH_IN_TITLE)), mDay.getValue(),
                mWeekValues[day - 1]);
        mTitle.setText(title);
    }

    private void setDate(int year, int month, int dayOfMonth) {
        // Values outside the bounds are clamped by copying the bound's exact instant. For example,
        // a date in 1960 becomes the minimum, 1 January 1970 at 00:00.
        mCurrentDate.set(year, month, dayOfMonth);
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
    }

    /**
     * Calendar.equals also compares the time, so the bound branches are taken only when
     * mCurrentDate has exactly the bound's instant, which setDate produces when it clamps.
     */
    private void updateSpinners() {
        // set the spinner ranges respect to the values
        // of the spinners
        if (mCurrentDate.equals(mMinDate)) {
            // at the min date
            mDay.setMinValue(mCurrentDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            mDay.setMaxValue(mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            mDay.setWrapSelectorWheel(false);
            mMonth.setDisplayedValues(mMonthValues);
            mMonth.setMinValue(mCurrentDate.getActualMinimum(Calendar.MONTH) + 1);
            mMonth.setMaxValue(mCurrentDate.getActualMaximum(Calendar.MONTH) + 1);
            mMonth.setWrapSelectorWheel(false);
        } else if (mCurrentDate.equals(mMaxDate)) {
            // at the max date, limit day and month to the current ones
            mDay.setMinValue(mCurrentDate.getActualMinimum(Calendar.DAY_OF_MONTH));
            // At the maximum date, neither the day nor the month can go past the current value.
            // With the default maximum this gives day 31 and month 12.
            mDay.setMaxValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
            mDay.setWrapSelectorWheel(false);
            mMonth.setDisplayedValues(mMonthValues);
            mMonth.setMinValue(mCurrentDate.getActualMinimum(Calendar.MONTH) + 1);
            mMonth.setMaxValue(mCurrentDate.get(Calendar.MONTH) + 1);
            mMonth.setWrapSelectorWheel(false);
        } else {
            // in normal condition, just show the whole month
            mDay.setMinValue(1);
            mDay.setMaxValue(mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            // Away from the bounds, the day and month wheels wrap around; onValueChange turns
            // those wraps into moves to the next or previous month or day.
            mDay.setWrapSelectorWheel(true);
            mMonth.setDisplayedValues(mMonthValues);
            mMonth.setMinValue(1);
            mMonth.setMaxValue(12);
            mMonth.setWrapSelectorWheel(true);
        }

        // make sure the year range is still right
        mYear.setMinValue(mMinDate.get(Calendar.YEAR));
        // The year range follows the bounds, 1970 to 2037 by default, and does not wrap.
        mYear.setMaxValue(mMaxDate.get(Calendar.YEAR));
        mYear.setWrapSelectorWheel(false);

        // The values are set only after the ranges, so each value falls inside the range it
        // belongs to.
        mYear.setValue(mCurrentDate.get(Calendar.YEAR));
        mMonth.setValue(mCurrentDate.get(Calendar.MONTH) + 1);
        mDay.setValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
        updateTitle();
    }

    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        // With no old calendar, a new one is created at the current time. Otherwise the same
        // instant is copied into a new calendar for the locale.
        if (oldCalendar == null) {
            return Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            Calendar newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
            return newCalendar;
        }
    }
}
