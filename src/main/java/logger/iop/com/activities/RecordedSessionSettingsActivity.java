/*
 * Shows a read-only summary of a recorded session's settings: start and end date and time,
 * duration and step, all taken from the launching intent. `onCreate` reads the extras, builds the
 * layout, then merges the start date and start time so both carry the same day and time of day. It
 * derives the end from the start plus the duration when neither end value is given, and finally
 * writes every value into its text view. Helper checks test whether a date falls between two
 * limits by calendar day, or a time by exact instant. A disconnect callback hides any waiting
 * widget and shows the disconnect popup.
 */
package logger.iop.com.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import logger.iop.com.R;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.views.CustomDialogFragment;

/**
 * Settings screen of a recorded session
 */

public class RecordedSessionSettingsActivity extends GeneralActivity {

    /**
     * Intent extra keys. The duration under "period" is read as an int and added to the start as a
     * number of seconds by `setEndDateTime`.
     */
    public static final String EXTRA_PERIOD_MINUTES = "period";
    public static final String EXTRA_STEP = "step";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_START_DATE = "startDate";
    public static final String EXTRA_END_DATE = "endDate";
    public static final String EXTRA_START_TIME = "startTime";
    public static final String EXTRA_END_TIME = "endTime";

    Context mContext = this;
    TextView mStartDateTxt;
    TextView mStartTimeTxt;
    TextView mEndDateTxt;
    TextView mEndTimeTxt;
    TextView mDurationTxt;
    TextView mStepTxt;
    private int mDuration;
    private int mStep;
    private Date mStartDate;
    private Date mEndDate;
    private Date mStartTime;
    private Date mEndTime;
    volatile boolean Connection_Lost_Message_IsDisplayed;
    LayoutInflater mInflater;

    String mTitle;

    public boolean isPeriodStartTimeNotValid = false;
    public boolean isPeriodEndTimeNotValid = false;

    /***
     * Called when the RecordedSessionSettingsActivity is starting
     *
     * @param savedInstanceState saved state of the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Missing duration or step extras default to 0. With a duration of 0, the computed end
        // equals the start.
        mDuration = getIntent().getIntExtra(EXTRA_PERIOD_MINUTES, 0);
        mStep = getIntent().getIntExtra(EXTRA_STEP, 0);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Falls back to the generic configuration title, which is set before `initLayouts` puts it
        // in the action bar.
        if (mTitle == null) {
            mTitle = getString(R.string.configuration);
        }
        // Update Layout
        initLayouts();
        // Get Session Date Value
        mStartDate = (Date) this.getIntent().getExtras().get(EXTRA_START_DATE);
        // Each missing start value falls back to the current moment, so the merge below always has
        // two non-null inputs.
        if (mStartDate == null) {
            mStartDate = new Date();
        }
        // Get Session Time Value
        mStartTime = (Date) this.getIntent().getExtras().get(EXTRA_START_TIME);
        if (mStartTime == null) {
            mStartTime = new Date();
        }
        // Set the Values for Start and Time
        mStartDate = setCurrentDateValueFromTime(mStartDate, mStartTime);
        mStartTime = setCurrentTimeValueFromDate(mStartTime, mStartDate);


        mEndDate = (Date) this.getIntent().getExtras().get(EXTRA_END_DATE);
        mEndTime = (Date) this.getIntent().getExtras().get(EXTRA_END_TIME);

        // The end is derived only when neither end extra is present; if either is supplied, both
        // are shown as received.
        if (mEndDate == null && mEndTime == null) {
            setEndDateTime();
        }

        // Update the Value shown on Screen.
        updateDisplayedValues();
    }

    /**
     * Initialize the layout
     */
    private void initLayouts() {


        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        Gen_SetMainLayout(R.layout.activity_recorded_session_settings);
        Gen_SetActionbarFirstIcon();
        // Set the title page
        Gen_SetActionbarTitle(mTitle, null);

        // These views must be looked up after `Gen_SetMainLayout` has inflated the screen, which
        // is why `initLayouts` runs before any value is displayed.
        mStartDateTxt = (TextView) findViewById(R.id.textViewDate);
        mStartTimeTxt = (TextView) findViewById(R.id.textViewTime);
        mEndDateTxt = (TextView) findViewById(R.id.textViewEndDate);
        mEndTimeTxt = (TextView) findViewById(R.id.textViewEndTime);
        mDurationTxt = (TextView) findViewById(R.id.textViewDuration);
        mStepTxt = (TextView) findViewById(R.id.textViewStep);
        findViewById(R.id.txtDateRegular).setVisibility(View.VISIBLE);
        findViewById(R.id.txtTimeRegular).setVisibility(View.VISIBLE);
        findViewById(R.id.txtEndDateRegular).setVisibility(View.VISIBLE);
        findViewById(R.id.txtEndTimeRegular).setVisibility(View.VISIBLE);
    }

    /***
     * Update the value shown on the screen
     */
    private void updateDisplayedValues() {

        // Duration and step are turned into text by shared helpers; the dates go through the
        // locale-aware date and time formatters.
        String duration = getDurationText(mDuration);

        mDurationTxt.setText(duration);
        String step = getStepText(mStep, this);
        mStepTxt.setText(step);
        String startDateTxt = Gen_GetDateFormatFromDate(this, mStartDate);
        mStartDateTxt.setText(startDateTxt);
        String startTimeTxt = Gen_GetTimeFormatFromDate(this, mStartTime);
        mStartTimeTxt.setText(startTimeTxt);
        String endDateTxt = Gen_GetDateFormatFromDate(this, mEndDate);
        mEndDateTxt.setText(endDateTxt);
        String endTimeTxt = Gen_GetTimeFormatFromDate(this, mEndTime);
        mEndTimeTxt.setText(endTimeTxt);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Back presses and all other keys both go to the default handling, so this override does
        // not change key behaviour.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    return super.dispatchKeyEvent(event);
                }
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /***
     * Returns the date with the time of day taken from the given time
     *
     * @param l_calendarDate date giving the day
     * @param l_calendarTime date giving the time of day
     * @return the combined date
     */
    private Date setCurrentDateValueFromTime(Date l_calendarDate, Date l_calendarTime) {

        // With a null argument, the first argument is returned unchanged. Example: a date on 5
        // March at 00:00 and a time of 14:30:15 on any day give 5 March 14:30:15, keeping the
        // date's milliseconds.
        if (l_calendarDate != null && l_calendarTime != null) {

            // Extract Time from mStartTime information
            Timestamp stamp_l = new Timestamp(l_calendarTime.getTime());
            Calendar calendarTime_l = Calendar.getInstance();
            calendarTime_l.setTimeInMillis(stamp_l.getTime());

            // Extract Date from mStartDate information
            Timestamp stampDate_l = new Timestamp(l_calendarDate.getTime());
            Calendar calendarDate_l = Calendar.getInstance();
            calendarDate_l.setTimeInMillis(stampDate_l.getTime());

            // construct the new date with the correct values.
            calendarDate_l.set(Calendar.HOUR_OF_DAY, calendarTime_l.get(Calendar.HOUR_OF_DAY));
            calendarDate_l.set(Calendar.MINUTE, calendarTime_l.get(Calendar.MINUTE));
            calendarDate_l.set(Calendar.SECOND, calendarTime_l.get(Calendar.SECOND));

            l_calendarDate = calendarDate_l.getTime();
        }

        return l_calendarDate;
    }

    /***
     * Returns the time with the day taken from the given date
     *
     * @param l_calendarTime date giving the time of day
     * @param l_calendarDate date giving the day
     * @return the combined date
     */
    private Date setCurrentTimeValueFromDate(Date l_calendarTime, Date l_calendarDate) {

        // The mirror of `setCurrentDateValueFromTime`: it keeps the hours, minutes and seconds of
        // the time and replaces year, month and day with those of the date, and returns the time
        // unchanged if either is null.
        if (l_calendarTime != null && l_calendarDate != null) {

            // extract date value
            Timestamp stampDate = new Timestamp(l_calendarDate.getTime());
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTimeInMillis(stampDate.getTime());

            // extract time value
            Timestamp stampTimer = new Timestamp(l_calendarTime.getTime());
            Calendar calendarTimer = Calendar.getInstance();
            calendarTimer.setTimeInMillis(stampTimer.getTime());

            // construct the new date with the correct values.
            calendarTimer.set(Calendar.YEAR, calendarDate.get(Calendar.YEAR));
            calendarTimer.set(Calendar.MONTH, calendarDate.get(Calendar.MONTH));
            calendarTimer.set(Calendar.DAY_OF_MONTH, calendarDate.get(Calendar.DAY_OF_MONTH));

            l_calendarTime = calendarTimer.getTime();
        }

        return l_calendarTime;
    }

    /***
     * Set the end date and time of session
     */
    private void setEndDateTime() {

        // calculate end time in calendar format
        if (mStartDate != null) {
            // Example: a start of 10:00:00 with `mDuration` 90 gives an end of 10:01:30. Adding
            // through `Calendar` rolls over into the next day or month when needed.
            Timestamp stampDate = new Timestamp(mStartDate.getTime());
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.setTimeInMillis(stampDate.getTime());
            calendarDate.add(Calendar.SECOND, mDuration);
            mEndDate = calendarDate.getTime();
        }

        // calculate end time in calendar format
        if (mStartTime != null) {
            Timestamp stampTime = new Timestamp(mStartTime.getTime());
            Calendar calendarTime = Calendar.getInstance();
            calendarTime.setTimeInMillis(stampTime.getTime());
            calendarTime.add(Calendar.SECOND, mDuration);
            mEndTime = calendarTime.getTime();
        }

    }

    /***
     * return true if the date is valid. In other terms, this date is between in range
     */

    private boolean isDateValid(Date l_dateLimitMin, Date l_dateLimitMax, Date l_date) {

        // By default the date is valid.
        boolean isDateValid_l = true;

        // Check if the date l_date is valid that is between l_dateLimitMin and l_dateLimitMax
        if (l_date != null && l_dateLimitMin != null && l_dateLimitMax != null) {

            // initialize the calendars
            Calendar originalCalendarDate_l = Calendar.getInstance();
            originalCalendarDate_l.setTime(l_date);

            // initialize the calendars
            Calendar minCalendarDate_l = Calendar.getInstance();
            minCalendarDate_l.setTime(l_dateLimitMin);

            // initialize the calendars
            Calendar maxCalendarDate_l = Calendar.getInstance();
            maxCalendarDate_l.setTime(l_dateLimitMax);

            //  compare the three dates by their day only
            Calendar TempCalendarDate_l = Calendar.getInstance();
            // The calendar starts from epoch 0, and only the year, month and day are overwritten.
            // The time-of-day fields are therefore identical for all three values, and only the
            // day decides the comparison.
            TempCalendarDate_l.setTimeInMillis(0);

            TempCalendarDate_l.set(Calendar.YEAR, originalCalendarDate_l.get(Calendar.YEAR));
            TempCalendarDate_l.set(Calendar.MONTH, originalCalendarDate_l.get(Calendar.MONTH));
            TempCalendarDate_l.set(Calendar.DAY_OF_MONTH, originalCalendarDate_l.get(Calendar.DAY_OF_MONTH));
            // `getTime()` returns a new `Date` each time, so reusing the same calendar for the
            // next value does not change this result.
            l_date = TempCalendarDate_l.getTime();

            TempCalendarDate_l.set(Calendar.YEAR, minCalendarDate_l.get(Calendar.YEAR));
            TempCalendarDate_l.set(Calendar.MONTH, minCalendarDate_l.get(Calendar.MONTH));
            TempCalendarDate_l.set(Calendar.DAY_OF_MONTH, minCalendarDate_l.get(Calendar.DAY_OF_MONTH));
            l_dateLimitMin = TempCalendarDate_l.getTime();

            TempCalendarDate_l.set(Calendar.YEAR, maxCalendarDate_l.get(Calendar.YEAR));
            TempCalendarDate_l.set(Calendar.MONTH, maxCalendarDate_l.get(Calendar.MONTH));
            TempCalendarDate_l.set(Calendar.DAY_OF_MONTH, maxCalendarDate_l.get(Calendar.DAY_OF_MONTH));
            l_dateLimitMax = TempCalendarDate_l.getTime();


            Log.e(TAG, "*********************************************************");
            Log.e(TAG, "l_date date is " + Gen_GetDateFormatFromDate(mContext, l_date));
            Log.e(TAG, "l_date time is " + Gen_GetTimeFormatFromDate(mContext, l_date));
            Log.e(TAG, "l_dateLimitMin date is " + Gen_GetDateFormatFromDate(mContext, l_dateLimitMin));
            Log.e(TAG, "l_dateLimitMin time is " + Gen_GetTimeFormatFromDate(mContext, l_dateLimitMin));
            Log.e(TAG, "l_dateLimitMax date is " + Gen_GetDateFormatFromDate(mContext, l_dateLimitMax));
            Log.e(TAG, "l_dateLimitMax time is " + Gen_GetTimeFormatFromDate(mContext, l_dateLimitMax));
            Log.i(TAG, "l_date timestamp " + l_date.getTime());
            Log.i(TAG, "l_dateLimitMin timestamp " + l_dateLimitMin.getTime());
            Log.i(TAG, "l_dateLimitMax timestamp " + l_dateLimitMax.getTime());
            Log.e(TAG, "*********************************************************");

            // check the validity
            if (l_date.before(l_dateLimitMin) || l_date.after(l_dateLimitMax)) {
                isDateValid_l = false;
            }

        } else {
            isDateValid_l = false;
        }
        return isDateValid_l;
    }

    /**
     * Unlike `isDateValid`, this compares full instants, date and time together. Equal bounds
     * count as inside, and any null argument gives false.
     */
    private boolean isTimeValid(Date l_timeLimitMin, Date l_timeLimitMax, Date l_time) {

        // by default we return false
        boolean isDateValid_l = false;

        // check the initialization of the limit time and limit max
        if (l_time != null && l_timeLimitMin != null && l_timeLimitMax != null) {

            Log.e(TAG, "*********************************************************");
            Log.e(TAG, "l_time date is " + Gen_GetDateFormatFromDate(mContext, l_time));
            Log.e(TAG, "l_time time is " + Gen_GetTimeFormatFromDate(mContext, l_time));
            Log.e(TAG, "l_timeLimitMin date is " + Gen_GetDateFormatFromDate(mContext, l_timeLimitMin));
            Log.e(TAG, "l_timeLimitMin time is " + Gen_GetTimeFormatFromDate(mContext, l_timeLimitMin));
            Log.e(TAG, "l_timeLimitMax date is " + Gen_GetDateFormatFromDate(mContext, l_timeLimitMax));
            Log.e(TAG, "l_timeLimitMax time is " + Gen_GetTimeFormatFromDate(mContext, l_timeLimitMax));
            Log.i(TAG, "l_time timestamp " + l_time.getTime());
            Log.i(TAG, "l_timeLimitMin timestamp " + l_timeLimitMin.getTime());
            Log.i(TAG, "l_timeLimitMax timestamp " + l_timeLimitMax.getTime());
            Log.e(TAG, "*********************************************************");

            // check the validity
            if (!(l_time.before(l_timeLimitMin) || l_time.after(l_timeLimitMax))) {
                isDateValid_l = true;
            }
        }
        return isDateValid_l;
    }


    /**
     * Replaces the shared `mDialogFragment` with a new edit-style dialog that has only an icon and
     * a title. Callers must add their own buttons and show it.
     */
    private CustomDialogFragment getDialogToDisplay(int titleID) {
        mDialogFragment = new CustomDialogFragment(mContext);
        mDialogFragment.setIcon(R.drawable.edit_blanc);
        mDialogFragment.setTitle(titleID);
        return mDialogFragment;

    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }


    /**
     * On disconnect, the waiting widget is hidden first so the popup is not left behind it.
     */
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        @Override
        public void disconnectedSuccessfully() throws RemoteException {

            // Hide ProgressDialog Widget
            Gen_HideWaiting();
            showDisconnectPopupOnly();

        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
            // Passes `false` to the shared Bluetooth-off handler, as the live screen does.
            show_BluetoothTurnedOFF(false);
        }
    };

}
