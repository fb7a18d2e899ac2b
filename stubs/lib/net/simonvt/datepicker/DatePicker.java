/*
 * Stand-in for the net.simonvt date picker variant that this app calls (not served by any
 * registry): it hands the work to the framework's DatePicker and adds the Date callback.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends FrameLayout {

    /**
     * Both methods are called on each change; the Date keeps the time of day of the change.
     */
    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);

        void onDateChanged(DatePicker view, Date date);
    }

    private final android.widget.DatePicker mPicker;

    public DatePicker(Context context) {
        super(context);
        mPicker = new android.widget.DatePicker(context);
        addView(mPicker);
    }

    /**
     * @param monthOfYear 0-based, as Calendar.MONTH
     */
    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        mPicker.init(year, monthOfYear, dayOfMonth, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
                if (listener == null) {
                    return;
                }
                listener.onDateChanged(DatePicker.this, y, m, d);
                Calendar calendar = Calendar.getInstance();
                calendar.set(y, m, d);
                listener.onDateChanged(DatePicker.this, calendar.getTime());
            }
        });
    }

    public int getYear() {
        return mPicker.getYear();
    }

    public int getMonth() {
        return mPicker.getMonth();
    }

    public int getDayOfMonth() {
        return mPicker.getDayOfMonth();
    }
}
