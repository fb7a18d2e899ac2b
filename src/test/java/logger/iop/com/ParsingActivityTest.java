/*
 * Writes two recordings and one map as session files in the external storage folder, then drives
 * the parsing screen, the chart grid and the report screen over them. startParsing hands the bare
 * file names to the parser and idles the main looper so parsed rows are listed before any check.
 * The report tests read the written .xlsx, .txt and .xls files back with POI and jxl. The static
 * results ParsingActivity leaves behind (channels, paths) are checked as well as the views.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import clamp.IcpFile;
import host.Phone;
import jxl.Workbook;
import logger.iop.com.activities.GenerateReportActivity;
import logger.iop.com.activities.ParserMultipleChartActivity;
import logger.iop.com.parser.ParsingActivity;

@RunWith(RobolectricTestRunner.class)
public class ParsingActivityTest {

    private static final long KITCHEN_START = 1709294400L; // 2024-03-01 12:00:00 UTC
    private static final long CELLAR_START = 1709366400L;  // 2024-03-02 08:00:00 UTC
    /**
     * The REC prefix marks the two recordings and MAP the record map, as the listed row texts
     * confirm.
     */
    private static final String[] NAMES = {"REC2024-03-01_12H00M00.icp", "REC2024-03-02_08H00M00.icp",
            "MAP2024-03-03_09H00M00.icp"};

    @Before
    public void writeSessionFiles() throws Exception {
        // Runs before each test, so each test starts from the same three files.
        Phone.bindCommunicationService();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "CA Environmental Loggers");
        folder.mkdirs();
        // Raw values are multiplied by the last argument: 2150 × 0.01 shows as 21.50 °C and 455 ×
        // 0.1 as 45.50 %RH.
        IcpFile.Column temperature = new IcpFile.Column("Temperature", "°C", 0x9, 0.01f);
        IcpFile.Column humidity = new IcpFile.Column("Humidity", "%RH", 0x8, 0.1f);
        // Three samples, 10 seconds apart; the third raw temperature, -125, checks negative
        // values: -125 × 0.01 = -1.25.
        Files.write(new File(folder, NAMES[0]).toPath(), IcpFile.recording("A0675", "Kitchen", KITCHEN_START, 10,
                new IcpFile.Column[]{temperature, humidity},
                new double[][]{{2150, 455}, {2162, 460}, {-125, 470}}));
        // A 60-second interval, which the list renders as "1 minute".
        Files.write(new File(folder, NAMES[1]).toPath(), IcpFile.recording("A0675", "Cellar", CELLAR_START, 60,
                new IcpFile.Column[]{new IcpFile.Column("CO2", "ppm", 0x10, 1f)},
                new double[][]{{410}, {415}}));
        // A map has six column slots, and null marks an unused one; each record supplies values
        // for the first three slots, and two timestamps give "2 records".
        Files.write(new File(folder, NAMES[2]).toPath(), IcpFile.records("MAP", "A0675",
                new IcpFile.Column[]{temperature, null, humidity, null, null, null},
                new long[]{1709456400L, 1709456460L}, new double[][]{{1900, 0, 500}, {1950, 0, 510}}));
    }

    private ParsingActivity startParsing() {
        return startParsing(NAMES);
    }

    /**
     * The extra holds bare file names; the parser resolves them against the folder, as the paths
     * check below shows.
     */
    private ParsingActivity startParsing(String[] names) {
        Bundle extras = new Bundle();
        extras.putStringArray("paths", names);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParsingActivity.class).putExtras(extras);
        ParsingActivity activity = Robolectric.buildActivity(ParsingActivity.class, intent).setup().get();
        // Parsing results reach the list through the main looper, so it is idled before the
        // activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row not laid out yet, so only visible,
        // bound rows can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String format(String pattern, long seconds) {
        // Epoch seconds become milliseconds, formatted in the JVM's default time zone and locale.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    @Test
    public void twoRecordingsAndAMapAreParsedAndListed() {
        ParsingActivity activity = startParsing();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.parsingList);

        // Rows keep the order of NAMES: the Kitchen recording, then the Cellar recording, then the
        // map.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Kitchen", rowText(list, 0, R.id.txtName));
        assertEquals("Recording - " + format("yyyy-MM-dd HH:mm:ss", KITCHEN_START) + " - 10 seconds",
                rowText(list, 0, R.id.txtFileDate));
        assertEquals("Recording - " + format("yyyy-MM-dd HH:mm:ss", CELLAR_START) + " - 1 minute",
                rowText(list, 1, R.id.txtFileDate));
        assertEquals("Map - 2 records", rowText(list, 2, R.id.txtFileDate));
        // The first file's first channel keeps scaled values: the third sample is -125 × 0.01 =
        // -1.25.
        assertEquals(-1.25, ParsingActivity.channels[0][0].channelValues.get(2), 1e-6);
        // Stored paths are absolute, built from the external storage root, the session folder and
        // the file name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CA Environmental Loggers/" + NAMES[1])
                .getAbsolutePath(), ParsingActivity.paths.get(1));

        // Tapping the map row swaps the list to the map's records.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out the list at a fixed size makes it bind holders for the new
        // rows; without it the lookups below return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Slot three holds humidity, so 500 × 0.1 is shown as 50.00%RH.
        assertEquals("50.00%RH", rowText(list, 0, R.id.value3));
        // Slot two was null, so its value layout is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutValue2)
                .getVisibility());
    }

    @Test
    public void aRecordingOpensTheGridWithItsTitlesAndTimes() {
        ParsingActivity activity = startParsing();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.parsingList);
        // Row 1 is the Cellar recording; tapping it starts the chart grid rather than listing
        // records.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParserMultipleChartActivity.class.getName(), started.getComponent().getClassName());

        Activity grid = Robolectric.buildActivity(ParserMultipleChartActivity.class, started).setup().get();
        // The card title joins the column's name and unit with a space.
        assertEquals("CO2 ppm", ((TextView) grid.findViewById(R.id.rtmChart1Title)).getText().toString());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.rtmChart1Card).getVisibility());
        // One column gives one card; the second stays hidden.
        assertEquals(View.GONE, grid.findViewById(R.id.rtmChart2Card).getVisibility());
        LineChart chart = (LineChart) grid.findViewById(R.id.rtmChart1);
        // Label 1 is the second sample, one 60-second interval after the start, in the two-line
        // date and time format.
        assertEquals(format("dd-MM-yyyy\nHH:mm:ss", CELLAR_START + 60), chart.getXAxis().getFormattedLabel(1f));
    }

    @Test
    public void xlsxAndTxtReportsHoldTheHeaderAndTheValuesWithUnits() throws Exception {
        startParsing();
        // Storage permissions are granted before the report screen is built, so writing is
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GenerateReportActivity report = Robolectric.buildActivity(GenerateReportActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "CA Environmental Loggers");

        // Positions 0 and 2 of the file-type list; the checks after the loop expect one .xlsx and
        // one .txt report from them.
        for (int type : new int[]{0, 2}) {
            report.findViewById(R.id.generatedfiletype).performClick();
            // The choices are a ListView, the first child of the dialog's list container.
            ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0);
            choices.performItemClick(null, type, type);
            report.findViewById(R.id.btn_fourth).performClick();
            // The report is written off the main thread: the loop polls for up to about 5 seconds
            // (500 × 10 ms), idling the main looper each time so posted results can run.
            for (int i = 0; i < 500 && shadowOf(report).peekNextStartedActivity() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Intent chooser = shadowOf(report).getNextStartedActivity();
            // Sharing goes through the system chooser, so a chooser intent shows that writing has
            // finished.
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        }

        File xlsx = null, txt = null;
        // Report names start with the model, then "-1-", which picks the first file's reports.
        for (File f : folder.listFiles()) {
            if (f.getName().startsWith("A0675-1-") && f.getName().endsWith(".xlsx")) xlsx = f;
            if (f.getName().startsWith("A0675-1-") && f.getName().endsWith(".txt")) txt = f;
        }
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(xlsx))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Header rows hold a label in column 0 and the value in column 1: the model in row 0,
            // the session in row 1, the interval in row 5.
            assertEquals("A0675", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("Kitchen", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("10 seconds", sheet.getRow(5).getCell(1).getStringCellValue());
            // Row 15 is the table header, with a column per channel after the date column.
            assertEquals("Humidity", sheet.getRow(15).getCell(2).getStringCellValue());
            // Samples start at row 16, so row 18 is the third sample, 2 × 10 seconds after the
            // start.
            assertEquals(format("yyyy-MM-dd HH:mm:ss", KITCHEN_START + 20), sheet.getRow(18).getCell(0).getStringCellValue());
            assertEquals("-1.25°C", sheet.getRow(18).getCell(1).getStringCellValue());
            // 470 × 0.1 formatted with two decimals and the unit appended.
            assertEquals("47.00%RH", sheet.getRow(18).getCell(2).getStringCellValue());
        }
        String text = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
        // The text report begins with "Label : value" header lines, in the same order as the
        // sheet.
        assertTrue(text, text.startsWith("Model : A0675\nSession : Kitchen\n"));
        assertTrue(text, text.contains("Date/Time / Temperature / Humidity / \n"));
        // The second sample, 10 seconds in: 2162 × 0.01 = 21.62 and 460 × 0.1 = 46.00, each
        // followed by " / ".
        assertTrue(text, text.contains(format("yyyy-MM-dd HH:mm:ss", KITCHEN_START + 10) + " / 21.62°C / 46.00%RH / \n"));
    }

    /** Waits for the reports being written and the mail that takes them. */
    private static void awaitMail(GenerateReportActivity report) throws InterruptedException {
        // Polls for up to about 30 seconds (3000 × 10 ms), enough time to write large reports.
        for (int i = 0; i < 3000 && shadowOf(report).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void xlsReportsOfMoreThan65000RowsGoOnToASecondSheet() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "CA Environmental Loggers");
        IcpFile.Column co2 = new IcpFile.Column("CO2", "ppm", 0x10, 1f);
        // 65001 samples, one more than the first sheet holds; raw values cycle 0 to 999 so each
        // row's value follows from its index.
        double[][] raw = new double[65001][1];
        long[] times = new long[raw.length];
        for (int n = 0; n < raw.length; n++) {
            raw[n][0] = n % 1000;
            // Map records one second apart, for the same 65001 values.
            times[n] = CELLAR_START + n;
        }
        String[] names = {"REC2024-03-05_00H00M00.icp", "MAP2024-03-06_00H00M00.icp"};
        Files.write(new File(folder, names[0]).toPath(),
                IcpFile.recording("A0675", "Long", KITCHEN_START, 1, new IcpFile.Column[]{co2}, raw));
        Files.write(new File(folder, names[1]).toPath(),
                IcpFile.records("MAP", "A0675", new IcpFile.Column[]{co2, null, null, null, null, null}, times, raw));
        startParsing(names);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GenerateReportActivity report = Robolectric.buildActivity(GenerateReportActivity.class).setup().get();
        // No file type is picked, so the default is used; the check below expects that default to
        // give .xls files.
        report.findViewById(R.id.btn_fourth).performClick();
        awaitMail(report);

        int reports = 0;
        for (File f : folder.listFiles()) {
            if (f.getName().endsWith(".xls")) {
                reports++;
                Workbook workbook = Workbook.getWorkbook(f);
                assertEquals(2, workbook.getNumberOfSheets());
                // jxl takes the column first; sample 64999 is on row 64999 + 16 of sheet 0, with
                // 64999 % 1000 = 999 giving "999.00ppm".
                assertEquals("999.00ppm", workbook.getSheet(0).getCell(1, 64999 + 16).getContents());
                // Sample 65000 opens the second sheet at data row 16, with 65000 % 1000 = 0.
                assertEquals("0.00ppm", workbook.getSheet(1).getCell(1, 16).getContents());
                workbook.close();
            }
        }
        // The recording and the map each produce their own .xls file.
        assertEquals(2, reports);
    }

    @Test
    public void aReportFinishedWhileTheScreenIsAwayLeavesNoWaitingDialog() throws Exception {
        startParsing();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GenerateReportActivity> report = Robolectric.buildActivity(GenerateReportActivity.class).setup();
        report.get().findViewById(R.id.btn_fourth).performClick();
        // The screen is stopped before the report finishes, so the finishing work runs while it is
        // away.
        report.pause().stop();
        awaitMail(report.get());
        report.restart().start().resume();

        // No fragment is left once the screen is back, so the waiting dialog is gone.
        assertEquals(List.of(), report.get().getSupportFragmentManager().getFragments());
    }

    @Test
    public void anInvalidEmailAddressGetsTheErrorMark() {
        startParsing();
        GenerateReportActivity report = Robolectric.buildActivity(GenerateReportActivity.class).setup().get();
        EditText email = (EditText) report.findViewById(R.id.emailFormat);
        email.requestFocus();
        email.setText("someone.example.com");
        // Moving focus to another field is what runs the address check.
        report.findViewById(R.id.emailTextEdt).requestFocus();

        assertEquals("Invalid email address", String.valueOf(email.getError()));
    }
}
