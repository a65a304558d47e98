/*
 * A dialog preference that stores a time of day as epoch milliseconds, keeping the value in a
 * calendar that also supplies the summary text. The picker is made in onCreateDialogView, filled
 * from the calendar in onBindDialogView and read back in onDialogClosed. setTime lets other code
 * overwrite the stored time directly. Only the hour and minute come from input, so the stored
 * value also carries the date on which it was set.
 */
package co.zenvilor.zenvilor;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A preference type that allows a user to choose a time
 *
 */
public class TimePreference extends DialogPreference {

    /**
     * Holds the current value; its date part is whatever day it was last set on.
     */
    private final Calendar calendar;
    private TimePicker timePicker = null;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, android.R.attr.preferenceStyle);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // allow for localized buttons
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        calendar = new GregorianCalendar();
    }

    /**
     * Stores the value without calling the change listener, unlike confirming the dialog, and then
     * refreshes the summary.
     */
    public void setTime(long time) {
        calendar.setTimeInMillis(time);
        persistLong(time);
        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {
        // calendar is assigned only after the super constructor returns, so a summary requested
        // before then gets null.
        if (calendar == null) {
            return null;
        }
        return DateFormat.getTimeFormat(getContext()).format(new Date(calendar
                .getTimeInMillis()));
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Runs after onCreateDialogView, where timePicker is made, so the picker exists here.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        // respect the user's locale
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return (timePicker);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            timePicker.clearFocus();
            calendar.set(Calendar.HOUR_OF_DAY,
                    timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            setSummary(getSummary());
            // Persists only if the listener accepts it. A rejected change puts the stored time
            // back.
            if (callChangeListener(calendar.getTimeInMillis())) {
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            } else {
                calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
                setSummary(getSummary());
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is read as a string of hours and minutes, such as 08:30, and parsed in
        // onSetInitialValue.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // there can be two different sources: restored state or default
        if (restoreValue) {
            // restore the saved time, or the current time if there is none
            calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
        } else {
            // initialise states according to defaultValue
            if (defaultValue == null) {
                // set the current time to the widget
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                // Example: a default of 08:30 sets hour 8 and minute 30 on today's date, while
                // seconds keep their current value. The result is stored at once so later reads
                // see it.
                String[] defTime = ((String) defaultValue).split(":");
                calendar.set(Calendar.HOUR_OF_DAY,
                        Integer.parseInt(defTime[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(defTime[1]));

                persistLong(calendar.getTimeInMillis());
            }
        }
        setSummary(getSummary());
    }

}
