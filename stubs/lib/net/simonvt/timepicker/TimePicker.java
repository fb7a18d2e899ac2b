/*
 * Stand-in for the net.simonvt time picker variant that this app calls (not served by any
 * registry): hour (0-23), minute and second in three NumberPickers side by side, with the Date
 * callback added.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePicker extends LinearLayout {

    /**
     * Both methods are called on each change; the Date is today at the picked time.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);

        void onTimeChanged(TimePicker view, Date date);
    }

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private final NumberPicker mSecondPicker;
    private OnTimeChangedListener mListener;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mHourPicker = addPicker(context, 23);
        mMinutePicker = addPicker(context, 59);
        mSecondPicker = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int maxValue) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyTimeChanged();
            }
        });
        addView(picker);
        return picker;
    }

    /**
     * The hour column always runs from 0 to 23, the 24-hour view that the app asks for.
     */
    public void setIs24HourView(boolean is24HourView) {
    }

    /**
     * Shows the hour, minute and second of the date, without calling the listener.
     */
    public void init(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        OnTimeChangedListener listener = mListener;
        mListener = null;
        setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        setCurrentMinute(calendar.get(Calendar.MINUTE));
        setCurrentSecond(calendar.get(Calendar.SECOND));
        mListener = listener;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mListener = listener;
    }

    public Integer getCurrentHour() {
        return mHourPicker.getValue();
    }

    public Integer getCurrentMinute() {
        return mMinutePicker.getValue();
    }

    public Integer getCurrentSecond() {
        return mSecondPicker.getValue();
    }

    public void setCurrentHour(int hour) {
        mHourPicker.setValue(hour);
        notifyTimeChanged();
    }

    public void setCurrentMinute(int minute) {
        mMinutePicker.setValue(minute);
        notifyTimeChanged();
    }

    public void setCurrentSecond(int second) {
        mSecondPicker.setValue(second);
        notifyTimeChanged();
    }

    private void notifyTimeChanged() {
        if (mListener == null) {
            return;
        }
        int hour = getCurrentHour();
        int minute = getCurrentMinute();
        int second = getCurrentSecond();
        mListener.onTimeChanged(this, hour, minute, second);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        mListener.onTimeChanged(this, calendar.getTime());
    }
}
