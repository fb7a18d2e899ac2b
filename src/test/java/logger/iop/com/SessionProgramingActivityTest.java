/*
 * Drives the session programming screen and its date and time screen against a simulated logger
 * whose clock is set to LOGGER_TIME and which setUp connects. The tests check what the screen
 * shows, which inputs it refuses, and which session the logger ends up recording. A start or stop
 * time is chosen by opening DateTimeSettingsActivity from a row and setting the pickers in its
 * dialogs. The test then presses apply in that screen and hands its result to the session screen
 * through receiveResult in apply(). Simulated time is passed after each action so that the app's
 * writes to the logger complete before they are checked.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import clamp.Logger;
import host.Phone;
import logger.iop.com.activities.DateTimeSettingsActivity;
import logger.iop.com.activities.SessionProgramingActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionProgramingActivityTest {

    private static final long LOGGER_TIME = 1709294400L; // 2024-03-01 12:00:00 UTC

    private Home home;
    private Logger logger;
    private ActivityController<SessionProgramingActivity> session;

    @Before
    public void setUp() {
        home = new Home();
        logger = new Logger("00:11:22:33:44:01", "Kitchen");
        logger.setClock(LOGGER_TIME);
        logger.putInRange();
        home.connect("A0675-Kitchen");
    }

    private void openSession() {
        session = home.open(R.id.main_session_button, SessionProgramingActivity.class);
        // 500 ms lets the screen read the logger before anything it shows is checked.
        Phone.passTime(500);
    }

    private String shown(int id) {
        return ((TextView) session.get().findViewById(id)).getText().toString();
    }

    private static String format(long seconds) {
        // Formats in the local time zone, like the screen, so the two strings can be compared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** Opens the date and time screen from a row of the session screen. */
    private ActivityController<DateTimeSettingsActivity> openDateTime(int row) {
        return Home.open(session.get(), row, DateTimeSettingsActivity.class);
    }

    /**
     * The picker is the first child of layout_time in the latest dialog; 100 ms first lets that
     * dialog appear.
     */
    private static View dialogPicker() {
        Phone.passTime(100);
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layout_time)).getChildAt(0);
    }

    /** Opens the date dialog of the date and time screen and picks the day of that time (Unix s). */
    private static void pickDay(ActivityController<DateTimeSettingsActivity> dateTime, long seconds) {
        dateTime.get().findViewById(R.id.layoutDate).performClick();
        Calendar day = Calendar.getInstance();
        // The day is taken in the local time zone from the Unix seconds given.
        day.setTimeInMillis(seconds * 1000);
        ((DatePicker) ((ViewGroup) dialogPicker()).getChildAt(0)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** Applies the date and time screen and hands its result back to the session screen. */
    private void apply(ActivityController<DateTimeSettingsActivity> dateTime) {
        dateTime.get().findViewById(R.id.btn_apply).performClick();
        // Apply must finish the date screen; a refused value would stop the test here, before any
        // result is handed over.
        assertTrue(dateTime.get().isFinishing());
        // Delivers the finishing screen's result code and intent to the session screen as the
        // answer to its own request.
        shadowOf(session.get()).receiveResult(dateTime.get().getIntent(),
                shadowOf(dateTime.get()).getResultCode(), shadowOf(dateTime.get()).getResultIntent());
        dateTime.destroy();
    }

    @Test
    public void aSessionIsSavedAndTheLoggerRecordsIt() {
        logger.record("Earlier", LOGGER_TIME - 7200, 1, 600);
        openSession();
        // The shown start defaults to the logger's time, compared down to the minute only.
        assertEquals(format(LOGGER_TIME).substring(0, 16), shown(R.id.textViewStart).substring(0, 16));
        // Memory used is the recorded file length times 100, divided by memorySize with integer
        // division, then followed by "%"; a file a quarter of the memory would give "25%".
        assertEquals(logger.file(logger.fileNames().get(0)).length * 100 / logger.memorySize + "%",
                shown(R.id.textViewMemoryUsed));

        ((EditText) session.get().findViewById(R.id.editSessionName)).setText("Greenhouse");

        ActivityController<DateTimeSettingsActivity> start = openDateTime(R.id.layoutStart);
        start.get().findViewById(R.id.layoutTime).performClick();
        View picker = dialogPicker();
        Calendar startTime = Calendar.getInstance();
        // The hour picker is set to one hour after the logger's time; the third picker set to 30
        // gives the 30 that the checks below expect as the start's seconds.
        startTime.setTimeInMillis((LOGGER_TIME + 3600) * 1000);
        ((NumberPicker) ((ViewGroup) picker).getChildAt(0)).setValue(startTime.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) ((ViewGroup) picker).getChildAt(2)).setValue(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        apply(start);

        ActivityController<DateTimeSettingsActivity> stop = openDateTime(R.id.layoutStop);
        pickDay(stop, LOGGER_TIME + 86400);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        apply(stop);

        session.get().findViewById(R.id.layoutStep).performClick();
        ListView steps = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0);
        // The eighth entry of the step list is the one-minute step, stored as 60000 ms.
        steps.performItemClick(null, 7, 7);
        assertEquals("1 minute", shown(R.id.textViewStep));

        session.get().findViewById(R.id.btn_BFifth).performClick();
        Phone.passTime(1000);

        assertTrue(session.get().isFinishing());
        assertEquals("Greenhouse", logger.session.name);
        // Dividing by 60 and multiplying back drops any seconds from one hour after LOGGER_TIME,
        // and adding 30 puts in the picked seconds; the stored start must be within 60 s of that
        // and end in exactly 30 seconds.
        long startSeconds = (LOGGER_TIME + 3600) / 60 * 60 + 30;
        assertEquals(startSeconds, logger.session.start, 60);
        assertEquals(30, logger.session.start % 60);
        assertEquals(LOGGER_TIME + 86400, logger.session.stop, 60);
        assertEquals(60000, logger.session.periodMillis);
        assertTrue(logger.session.isRecording());
        // remoteMode is 1 while the screen is open and must return to 0 within 500 ms of
        // destroying it.
        assertEquals(1, logger.remoteMode);
        session.destroy();
        Phone.passTime(500);
        assertEquals(0, logger.remoteMode);
    }

    @Test
    public void anEmptyNameSendsNothing() {
        openSession();
        session.get().findViewById(R.id.btn_BFifth).performClick();
        Phone.passTime(1000);

        assertEquals("Please enter a session name.",
                String.valueOf(((EditText) session.get().findViewById(R.id.editSessionName)).getError()));
        // The logger must show no write at this key, so nothing was sent for an empty name.
        assertNull(logger.lastWritten("004000080064"));
        assertNull(logger.session);
        assertFalse(session.get().isFinishing());
    }

    @Test
    public void aStartEarlierThanTheLoggersTimeIsRefused() {
        openSession();
        ActivityController<DateTimeSettingsActivity> start = openDateTime(R.id.layoutStart);
        pickDay(start, LOGGER_TIME - 86400);
        // The date dialog shows its warning as soon as a day earlier than the logger's time is
        // picked.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.timeWarning).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        start.get().findViewById(R.id.btn_apply).performClick();
        Phone.passTime(100);
        // Apply is refused: the screen stays open and the message explains why.
        assertFalse(start.get().isFinishing());
        assertEquals("The date cannot be earlier than the instrument's current date and time.",
                Home.lastMessage());
    }

    @Test
    public void aRecordingLoggerBringsTheRecordingDialogAndItsStopRequestStopsIt() {
        openSession();
        ((EditText) session.get().findViewById(R.id.editSessionName)).setText("Running");
        ActivityController<DateTimeSettingsActivity> stop = openDateTime(R.id.layoutStop);
        pickDay(stop, LOGGER_TIME + 86400);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        apply(stop);
        session.get().findViewById(R.id.btn_BFifth).performClick();
        Phone.passTime(1000);
        assertTrue(logger.session.isRecording());
        // Going back and reopening the screen makes it find the session now recording on the
        // logger.
        home.back(session);

        openSession();
        assertEquals("A session is being recorded. Stop it?", Home.lastMessage());
        // Answering yes to the recording dialog must stop the logger's session.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Phone.passTime(500);
        assertFalse(logger.session.isRecording());
    }
}
