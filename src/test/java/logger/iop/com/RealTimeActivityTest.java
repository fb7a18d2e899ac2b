/*
 * Drives the live readings screen against a simulated logger that has two channels and a 5-second
 * sample period. The shared setUp connects through the scan screen and opens the live screen, and
 * each test moves the simulated clock with Phone.passTime. Values are compared with what the
 * logger itself reports for its latest sample, scaled and formatted the same way. The chart data
 * is read from the static adapter of RealTimeActivity, which is also how the full-screen chart is
 * shown to share it.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import clamp.Logger;
import host.Phone;
import logger.iop.com.activities.RealTimeActivity;
import logger.iop.com.activities.SingleChartActivity;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.models.Channel;

@RunWith(RobolectricTestRunner.class)
public class RealTimeActivityTest {

    /**
     * Sample period in milliseconds, given to the logger and used to align the checks.
     */
    private static final int PERIOD = 5000;

    private Home home;
    private Logger logger;
    /**
     * Uptime when the logger clock was set, the origin that sample periods are counted from.
     */
    private long clockSetAt;
    /**
     * The factor and over- and under-range arguments are read back in
     * theChannelsDescriptionsAreReadInTheLoggersByteOrder: 0.1, 30 and, for temperature, -10.
     */
    private final Logger.Channel airVelocity = new Logger.Channel("Air velocity", "m/s", 0x9, 0.1f, 30f, 0f, 12, 4, 300);
    private final Logger.Channel temperature = new Logger.Channel("Temperature", "degC", 0x100, 1f, 50f, -10f, 22.5, 3, 600);
    private ActivityController<RealTimeActivity> live;

    @Before
    public void setUp() {
        home = new Home();
        logger = new Logger("00:11:22:33:44:01", "Kitchen");
        logger.setClock(1709294400L);
        clockSetAt = SystemClock.uptimeMillis();
        logger.rtmPeriodMillis = PERIOD;
        logger.setChannels(airVelocity, temperature);
        // The logger must be in range before connect, which picks it by its listed name.
        logger.putInRange();
        home.connect("A0675-Kitchen");
        live = home.open(R.id.main_rtm_button, RealTimeActivity.class);
        live.get().findViewById(R.id.btn_Bfirst).performClick();
    }

    /** Lets time pass up to the middle of a sample period, once the samples are on screen. */
    private void passToMidPeriod(int periods) {
        long elapsed = SystemClock.uptimeMillis() - clockSetAt;
        // With 7200 ms elapsed and periods = 2: 10000 + 2500 - 2200 = 10300 ms, ending at 17500
        // ms, halfway through a period, so reads never race a new sample.
        Phone.passTime(periods * PERIOD + PERIOD / 2 - elapsed % PERIOD);
    }

    private View row(int position) {
        ListView list = (ListView) live.get().findViewById(R.id.rtmList);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String expected(Logger.Channel channel) {
        long sample = logger.latestSampleTime();
        // Mirrors the screen's float arithmetic and "%.02f" format: a raw 123 with factor 0.1
        // gives "12.30m/s".
        return String.format("%.02f", (float) channel.rawAt(sample) * channel.factor) + channel.unit;
    }

    @Test
    public void twoChannelsShowTheirSensorsValuesScaledWithTheirUnits() {
        passToMidPeriod(2);
        assertEquals("Air velocity", text(row(0), R.id.quantityName));
        assertEquals(expected(airVelocity), text(row(0), R.id.rtmValue));
        assertEquals("Temperature", text(row(1), R.id.quantityName));
        assertEquals(expected(temperature), text(row(1), R.id.rtmValue));

        // One more period must bring a new value that matches the logger again.
        passToMidPeriod(1);
        assertEquals(expected(airVelocity), text(row(0), R.id.rtmValue));
    }

    @Test
    public void theChannelsDescriptionsAreReadInTheLoggersByteOrder() {
        passToMidPeriod(1);
        Channel channel = CommunicationService.ChannelList.get(0);
        assertEquals(0.1f, channel.getQuantityMultiplyFactorValue(), 0f);
        assertEquals(30f, channel.getOverRangeValue(), 0f);
        assertEquals(-10f, CommunicationService.ChannelList.get(1).getUnderRangeValue(), 0f);
        // The first sample's value, at the logger clock in milliseconds, scaled by 0.1.
        assertEquals(airVelocity.rawAt(1709294400000L) * 0.1f, channel.getQuantityDataValue(), 1e-4);
    }

    @Test
    public void unsignedChannelsShowValuesAboveTheSignedRange() {
        passToMidPeriod(1);
        Logger.Channel level = new Logger.Channel("Level", "%", 0x2, 0.5f, 200f, 0f, 100, 0, 600);
        Logger.Channel pressure = new Logger.Channel("Pressure", "hPa", 0x8, 0.02f, 2000f, 0f, 1013, 0, 600);
        // Swapping the channels mid-session must be picked up without reconnecting.
        logger.setChannels(level, pressure);
        passToMidPeriod(2);
        assertEquals(expected(level), text(row(0), R.id.rtmValue));
        assertEquals(expected(pressure), text(row(1), R.id.rtmValue));
    }

    @Test
    public void aStatusBitShowsOverRange() {
        // The same temperature channel, but with an over-range limit of 5.
        logger.setChannels(airVelocity, new Logger.Channel("Temperature", "degC", 0x100, 1f, 5f, -10f, 22.5, 3, 600));
        passToMidPeriod(3);
        View row = row(1);
        // An over-range row shows the status text in place of the name and hides the value, while
        // the other row stays normal.
        assertEquals("Over Range", text(row, R.id.quantityName));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.rtmValue).getVisibility());
        assertEquals("Air velocity", text(row(0), R.id.quantityName));
    }

    @Test
    public void pauseStopsTheChartAndPlayResumesIt() {
        passToMidPeriod(1);
        // The chart data of the first channel, shared through the screen's static adapter.
        LineData chart = RealTimeActivity.adapterRTMResult.datas[0];
        int points = chart.getEntryCount();
        Phone.passTime(3000);
        assertTrue(chart.getEntryCount() > points);

        // The same button both pauses and resumes.
        live.get().findViewById(R.id.btn_BFifth).performClick();
        points = chart.getEntryCount();
        Phone.passTime(3000);
        assertEquals(points, chart.getEntryCount());

        live.get().findViewById(R.id.btn_BFifth).performClick();
        Phone.passTime(3000);
        assertTrue(chart.getEntryCount() > points);
    }

    @Test
    public void aCardOpensItsFullScreenChartWithTheSameData() {
        passToMidPeriod(1);
        row(1).performClick();
        // The live screen is stopped as it would be when the next screen covers it.
        live.pause().stop();
        // as Android hides the window of a stopped activity
        live.get().findViewById(android.R.id.content).setVisibility(View.GONE);
        ActivityController<SingleChartActivity> single = Home.start(live.get(), SingleChartActivity.class);

        assertEquals("TEMPERATURE DEGC", text(single.get().getWindow().getDecorView(), R.id.txtActionTitle));
        LineChart chart = (LineChart) single.get().findViewById(R.id.singleChart);
        // The full-screen chart shows the very object the live card fills.
        assertSame(RealTimeActivity.adapterRTMResult.datas[1], chart.getData());
        int points = chart.getData().getEntryCount();
        Phone.passTime(2000);
        // Two seconds add two entries, one per second.
        assertEquals(points + 2, chart.getData().getEntryCount());
    }

    @Test
    public void closedLiveScreensStopRefreshing() {
        passToMidPeriod(1);
        LineData list = RealTimeActivity.adapterRTMResult.datas[0];
        int points = list.getEntryCount();
        Phone.passTime(5000);
        // The refresh rate of an open screen, used as the reference after reopening.
        int perFiveSeconds = list.getEntryCount() - points;

        row(1).performClick();
        live.pause().stop();
        live.get().findViewById(android.R.id.content).setVisibility(View.GONE);
        ActivityController<SingleChartActivity> single = Home.start(live.get(), SingleChartActivity.class);
        single.pause().stop().destroy();
        LineData chart = RealTimeActivity.adapterRTMResult.datas[1];
        points = chart.getEntryCount();
        Phone.passTime(3000);
        // With both screens stopped, the chart gets no new entries.
        assertEquals(points, chart.getEntryCount());

        live.destroy();
        home.home.restart().start().resume();
        live = home.open(R.id.main_rtm_button, RealTimeActivity.class);
        passToMidPeriod(1);
        list = RealTimeActivity.adapterRTMResult.datas[0];
        points = list.getEntryCount();
        Phone.passTime(5000);
        // A reopened screen refreshes at the original rate, so nothing is left running from the
        // destroyed one.
        assertEquals(perFiveSeconds, list.getEntryCount() - points);
    }

    @Test
    public void leavingTheScreenEarlyClosesItQuietly() {
        // while it initialises: the logger's answers still arrive
        home.back(live);
        Phone.passTime(1000);
        RealTimeActivity.progressDialog = null; // as on the first use in the app's process
        home.get().findViewById(R.id.main_rtm_button).performClick();
        // Without setup(), only create, start and resume run, so the screen is closed while still
        // setting up.
        ActivityController<RealTimeActivity> early = Robolectric.buildActivity(RealTimeActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).create().start().resume();
        assertNull(RealTimeActivity.progressDialog);
        early.pause().stop().destroy();
        // Destroying the screen this early still leaves no machine behind in the service.
        assertNull(CommunicationService.machine);
    }

    @Test
    public void aTagChangeBringsTheNewChannelSet() {
        passToMidPeriod(1);
        // A single CO2 channel replaces the two, as after a tag change.
        logger.setChannels(new Logger.Channel("CO2", "ppm", 0x8, 1f, 5000f, 0f, 800, 200, 900));
        passToMidPeriod(2);
        ListView list = (ListView) live.get().findViewById(R.id.rtmList);
        // The list shrinks to the new channel count.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("CO2", text(row(0), R.id.quantityName));
        assertEquals(expected(logger.channels().get(0)), text(row(0), R.id.rtmValue));
    }
}
