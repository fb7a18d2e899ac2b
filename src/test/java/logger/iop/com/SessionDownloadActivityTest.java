/*
 * Checks the session download screen against a simulated logger holding recorded sessions. The
 * tests cover listing the sessions newest first, selecting at most four, and downloading the
 * chosen files byte for byte into a folder on external storage. They also cover handing those
 * files to ParsingActivity and deleting a session from the logger. Each test records sessions with
 * Logger.record before openDownload connects and opens the screen. Rows are taken straight from
 * the list adapter with getView, so they can be clicked without laying out the ListView.
 */
package logger.iop.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import clamp.Logger;
import host.Phone;
import logger.iop.com.activities.SessionDownloadActivity;
import logger.iop.com.parser.ParsingActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionDownloadActivityTest {

    /**
     * DAY is one day in seconds and START is a Unix time in seconds, the base for every recorded
     * session.
     */
    private static final long DAY = 86400;
    private static final long START = 1709294400L;

    private Home home;
    private Logger logger;
    private ActivityController<SessionDownloadActivity> download;

    @Before
    public void setUp() {
        // Storage is marked mounted so that downloaded files can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = new Home();
        logger = new Logger("00:11:22:33:44:01", "Kitchen");
        logger.putInRange();
    }

    private void openDownload() {
        home.connect("A0675-Kitchen");
        download = home.open(R.id.download_session_button, SessionDownloadActivity.class);
        // 3 s of simulated time lets the screen read the session list before rows are inspected.
        Phone.passTime(3000);
    }

    private ListView list() {
        return (ListView) download.get().findViewById(R.id.dataList);
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /**
     * Passes null as the view to reuse, so every call builds a fresh row.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    @Test
    public void twoSessionsAreDownloadedByteForByteAndParsed() throws Exception {
        String older = logger.record("Morning", START, 10, 40);
        String newer = logger.record("Evening", START + DAY, 60, 90);
        openDownload();
        // The newer session is listed first.
        assertEquals(List.of(newer, older), listedNames());

        row(0).performClick();
        row(1).performClick();
        download.get().findViewById(R.id.btn_BFifth).performClick();
        // 10 s of simulated time is given for both downloads to finish.
        Phone.passTime(10000);

        File folder = new File(Environment.getExternalStorageDirectory(), "CA Environmental Loggers");
        assertArrayEquals(logger.file(older), Files.readAllBytes(new File(folder, older).toPath()));
        assertArrayEquals(logger.file(newer), Files.readAllBytes(new File(folder, newer).toPath()));

        ActivityController<ParsingActivity> parsing = Home.start(download.get(), ParsingActivity.class);
        assertEquals(2, ParsingActivity.paths.size());
        // The parsed sessions may come in either order, so the Evening index is looked up first.
        int evening = ParsingActivity.mSessionArray[0].getmName().equals("Evening") ? 0 : 1;
        assertEquals("Morning", ParsingActivity.mSessionArray[1 - evening].getmName());
        Logger.Channel humidity = logger.channels().get(1);
        // Samples the first, middle and last of the Evening session's values; sample n was taken
        // 60n seconds after START + DAY, so for n = 45 the raw value is read at (START + DAY +
        // 2700) * 1000 ms and scaled by the channel factor.
        for (int n : new int[]{0, 45, 89}) {
            assertEquals(humidity.rawAt((START + DAY + 60L * n) * 1000) * humidity.factor,
                    ParsingActivity.channels[evening][1].channelValues.get(n), 1e-4);
        }
        // The first channel must hold all 90 values the Evening session was recorded with.
        assertEquals(90, ParsingActivity.channels[evening][0].channelValues.size());
        assertFalse(parsing.get().isFinishing());
    }

    @Test
    public void aFifthSelectedSessionBringsTheWarning() {
        for (int i = 0; i < 5; i++) {
            // Five sessions, one day apart, so five rows can be selected in turn.
            logger.record("Session " + i, START + i * DAY, 10, 5);
        }
        openDownload();
        for (int i = 0; i < 5; i++) {
            row(i).performClick();
        }
        Phone.passTime(100);
        assertEquals("You cannot select more than 4 sessions.", Home.lastMessage());
        // The fifth row, the one that brought the warning, must be left unchecked.
        assertFalse(((android.widget.CheckBox) row(4).findViewById(R.id.checkDelete)).isChecked());
    }

    @Test
    public void aRecordingsRowSelectsNothingThroughTheRowItReuses() {
        String older = logger.record("Morning", START, 10, 40);
        // A running session is programmed from the logger's current clock for one day, so it is
        // listed next to the recorded one.
        logger.program("Running", logger.clockSeconds(), logger.clockSeconds() + DAY, 1000);
        openDownload();
        int recorded = listedNames().indexOf(older);

        // With two rows the recording one is at 1 - recorded; its view is built by reusing the
        // recorded row's view, and clicking it must not check the recorded session.
        View recording = list().getAdapter().getView(1 - recorded, row(recorded), list());
        assertEquals(View.VISIBLE, recording.findViewById(R.id.txtRecording).getVisibility());
        recording.performClick();
        assertFalse(((android.widget.CheckBox) row(recorded).findViewById(R.id.checkDelete)).isChecked());
    }

    @Test
    public void deletingOneSessionLeavesTheOther() {
        String older = logger.record("Morning", START, 10, 40);
        String newer = logger.record("Evening", START + DAY, 60, 90);
        openDownload();

        // Newest first, so row 1 is the older Morning session.
        row(1).performClick();
        download.get().findViewById(R.id.btn_Bfirst).performClick();
        Phone.passTime(2000);

        assertEquals(List.of(newer), listedNames());
        assertEquals(List.of(newer), logger.fileNames());
        // The deleted session's file is gone from the logger as well as from the list.
        assertTrue(logger.file(older) == null);
    }
}
