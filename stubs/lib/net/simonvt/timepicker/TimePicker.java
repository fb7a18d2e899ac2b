/*
 * Stand-in for the net.simonvt time picker variant that this app calls (not served by any
 * registry): hours and minutes go to the framework's TimePicker, seconds to a NumberPicker, and
 * the Date callback is added.
 */
package net.simonvt.timepicker;

import android.content.Context;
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

    private final android.widget.TimePicker mPicker;
    private final NumberPicker mSecondPicker;
    private OnTimeChangedListener mListener;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mPicker = new android.widget.TimePicker(context);
        mSecondPicker = new NumberPicker(context);
        mSecondPicker.setMinValue(0);
        mSecondPicker.setMaxValue(59);
        addView(mPicker);
        addView(mSecondPicker);
        mPicker.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
                notifyTimeChanged();
            }
        });
        mSecondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyTimeChanged();
            }
        });
    }

    public void setIs24HourView(boolean is24HourView) {
        mPicker.setIs24HourView(is24HourView);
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
        return mPicker.getHour();
    }

    public Integer getCurrentMinute() {
        return mPicker.getMinute();
    }

    public Integer getCurrentSecond() {
        return mSecondPicker.getValue();
    }

    public void setCurrentHour(int hour) {
        mPicker.setHour(hour);
    }

    public void setCurrentMinute(int minute) {
        mPicker.setMinute(minute);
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
