/*
 * Builds a spreadsheet report of one logged session, either as .xls through jxl or as .xlsx
 * through Apache POI, and writes it to the given path from inside the constructor. The constructor
 * picks between recorded channel series and map or object measurement lists, then hands off to one
 * writer, which fills the sheet through its content method. Both writers use the same layout:
 * model, session name and, for recordings, start, end, duration and step in rows 0 to 5, a header
 * in row 15 and one measurement per row from row 16. Session data is read from the static arrays
 * in ParsingActivity, indexed by sessionNumber.
 */
package logger.iop.com.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import logger.iop.com.R;
import logger.iop.com.activities.GeneralActivity;
import logger.iop.com.activities.GenerateReportActivity;
import logger.iop.com.communication.ReceivedCommands;
import logger.iop.com.parser.FileStructure;
import logger.iop.com.parser.Measurement;
import logger.iop.com.parser.ParsingActivity;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class WriteExcel {

    /**
     * Bold style for captions and plain style for values in the .xlsx output; they are assigned
     * only by createBoldStyle and createStyle.
     */
    private CellStyle cellBoldStyle;
    private CellStyle cellStyle;

    private FileStructure fs;
    private int sessionNumber;
    private String inputFile;
    public Context context;
    List<Measurement> measurements;

    private WritableCellFormat times;
    public WritableCellFormat timesBoldUnderline;

    /**
     * Selects the writer in the constructor's switch; the constructor overwrites this default with
     * its type argument.
     */
    private int reportType=GenerateReportActivity.DEFAULT_REPORT_TYPE;

    /**
     * Number of data rows to write. For recordings the constructor sets it to the shortest channel
     * series; the map or object branches reset it to the size of the measurement list.
     */
    int measurementsNumber=0;
    /**
     * Formats the session start and end and, for recordings, the time of each row. It uses the
     * default locale.
     */
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public ArrayList<String> info = new ArrayList<String>();

    /**
     * True when the session is neither a map nor an object, so its rows come from per-channel
     * value series rather than from Measurement records.
     */
    boolean isRec;

    /**
     * The file named by inputFile is written before the constructor returns, so construction alone
     * produces the report.
     */
    public WriteExcel(String inputFile, int type,
                      Context context, FileStructure fs, int sessionNumber)
            throws WriteException, IOException {
        if(!ParsingActivity.isMaps[sessionNumber] && !ParsingActivity.isObjs[sessionNumber]){
            isRec = true;
        }else{
            isRec = false;
        }
        this.inputFile = inputFile;
        this.context=context;
        this.reportType=type;
        this.fs = fs;
        this.sessionNumber = sessionNumber;

        if(isRec) {
            // Rows are capped at the shortest channel so that channelValues.get(n) never runs past
            // any channel. For example, channel sizes 120, 100 and 110 give 100 rows. The loop
            // starts at 1 because channel 0 supplies the starting value.
            measurementsNumber = ParsingActivity.channels[sessionNumber][0].channelValues.size();
            for (int i = 1; i < fs.measurementBundle.channel_number; i++) {
                if (measurementsNumber > ParsingActivity.channels[sessionNumber][i].channelValues.size()) {
                    this.measurementsNumber = ParsingActivity.channels[sessionNumber][i].channelValues.size();
                }
            }
        }

        // The whole file is written here in the constructor. XLS_REPORT_TYPE writes .xls through
        // jxl, XLSX_REPORT_TYPE writes .xlsx through POI, and any other type writes nothing.
        switch (reportType) {
            case GenerateReportActivity.XLS_REPORT_TYPE:
                writeXLSReport();
                break;
            case GenerateReportActivity.XLSX_REPORT_TYPE:
                writeXLSXReport();
                break;
        }
    }

    //write .xlsx
    private void writeXLSXReport() throws IOException {
        File outFile = new File(this.inputFile);

        // The template's first sheet becomes the report sheet, so its existing content stays and
        // the new rows are added to it.
        InputStream inputStream = context.getResources().openRawResource(R.raw.template);
        // Open the template workbook from the raw resources
        XSSFWorkbook wb = new XSSFWorkbook(inputStream);
        // The streaming workbook keeps only a window of recent rows in memory and writes older
        // rows to temporary files, which keeps memory flat for long sessions.
        SXSSFWorkbook workbook = new SXSSFWorkbook(wb);

        // The cast is needed because getSheetAt is declared to return the general Sheet type.
        SXSSFSheet sheet = (SXSSFSheet) workbook.getSheetAt(0);
        createXLSXContent(sheet, context);

        // The workbook is written to the absolute path of inputFile, replacing any file already
        // there.
        OutputStream os = new FileOutputStream(outFile.getAbsolutePath());
        workbook.write(os);
        os.flush();
        os.close();
        // Deletes the temporary files that the streaming workbook wrote its rows to.
        workbook.dispose();
    }

    //write .xls
    private void writeXLSReport() throws IOException,WriteException {
        File file = new File(this.inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();
        // The workbook locale is fixed rather than taken from the device.
        wbSettings.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);

        // The finally block closes the workbook even when content creation or writing throws.
        try {
            createXLSContent(workbook);

            workbook.write();
        } finally {
            workbook.close();
        }
    }

    //create .xls
    private void createXLSContent(WritableWorkbook workbook) throws WriteException {

        // Values get exactly two fraction digits, so 21.5 becomes "21.50" with the default
        // locale's separators, and the unit name is appended directly after it.
        DecimalFormat mDecimalFormat = new DecimalFormat();
        mDecimalFormat.setMaximumFractionDigits(2); //Maximum fraction digits
        mDecimalFormat.setMinimumFractionDigits(2); //Minimum fraction digits

        int k = 0;
        if (!isRec) {
            // Map and object sessions take their row count from the measurement list here, because
            // the sheet count below depends on it.
            measurementsNumber = ParsingActivity.measurementsArray[sessionNumber].size();
        }
        // Each sheet holds up to 65000 data rows. For 70000 rows this gives 2 sheets: sheet 0
        // takes rows 0 to 64999 and sheet 1 takes 65000 to 69999. An exact multiple such as 130000
        // gives 3 sheets, and the last one gets only the header rows.
        int sheetNumber = measurementsNumber / 65000 + 1;
        CellView cv = new CellView();
        for(int i = 0; i < sheetNumber; i ++){
            // Every sheet gets the same title string and is inserted at index i.
            workbook.createSheet(context.getString(R.string.info_title), i);
            for (int j = 0; j < 2; j++) {
                // Copies the width settings of columns 0 and 1 from sheet k, the sheet filled last
                // (0 at the start), onto the new sheet.
                cv = workbook.getSheet(k).getColumnView(j);
                workbook.getSheet(i).setColumnView(j, cv);
            }
            // Each sheet repeats the information block, so every split sheet can be read on its
            // own.
            addXLSCaption(workbook.getSheet(i), 0, 0, context
                    .getString(R.string.label_model));
            addXLSLabel(workbook.getSheet(i), 1, 0, ReceivedCommands.arrayToString(fs.instrumentIdentification.Model_name.getBytes()));

            addXLSCaption(workbook.getSheet(i), 0, 1, context
                    .getString(R.string.label_session));
            addXLSLabel(workbook.getSheet(i), 1, 1, fs.session.getmName());



            // Row 15 column 0 heads the time column; channel captions follow in columns 1 and up
            // of the same row.
            addXLSCaption(workbook.getSheet(i), 0, 15, context
                    .getString(R.string.label_date_time));

            if(isRec) {
                addXLSCaption(workbook.getSheet(i), 0, 2, context
                        .getString(R.string.set_start_date));

                addXLSLabel(workbook.getSheet(i), 1, 2,
                        mSimpleDateFormat.format(fs.session.getmStartDate()));

                addXLSCaption(workbook.getSheet(i), 0, 3, context
                        .getString(R.string.set_end_date));

                addXLSLabel(workbook.getSheet(i), 1, 3,
                        mSimpleDateFormat.format(fs.session.getmEndDate()));

                addXLSCaption(workbook.getSheet(i), 0, 4, context
                        .getString(R.string.duration));

                addXLSLabel(workbook.getSheet(i), 1, 4,
                        GeneralActivity.getDurationText(fs.session.getmDuration()));

                addXLSCaption(workbook.getSheet(i), 0, 5, context
                        .getString(R.string.label_step));
                addXLSLabel(workbook.getSheet(i), 1, 5,
                        GeneralActivity.getStepText(fs.session.getmStep(), context));
                // Captions are written for every channel index, with no null check, one column per
                // channel.
                for(int f = 0; f < fs.measurementBundle.channel_number; f ++){

                    addXLSCaption(workbook.getSheet(i), f + 1, 15, fs.measurementBundle.channels[f]
                            .getQuantity_name());

                    cv = workbook.getSheet(i).getColumnView(f + 1);
                    workbook.getSheet(i).setColumnView(f + 1, cv);
                }

                //запись shet: the rows of sheet i
                k = i;
                // The loop covers only the slice of rows that belongs to sheet i, bounded by the
                // total row count.
                for (int n = 65000 * i; n < Math.min(measurementsNumber, 65000 * (i + 1)); n++) {
                    // Sheet k holds rows 65000 * k to 65000 * k + 64999. For example, n = 65000
                    // is row 65000 + 16 - 65000 = 16 of sheet 1.
                    Log.e("write xls", "sheet " + k + " Row " + n);
                    // The step is scaled by 1000 to milliseconds. With step 60, row n = 3 is start
                    // + 180000 ms.
                    final long date_long = fs.session.getmStartDate().getTime() +
                            fs.session.getmStep() * 1000L * n;

                    final Date date = new Date(date_long);
                    // Column 0 gets the computed timestamp rather than a stored one.
                    addXLSLabel(workbook.getSheet(k),0,n+16-65000*k, mSimpleDateFormat.format(date));

                    cv = workbook.getSheet(k).getColumnView(0);
                    workbook.getSheet(k).setColumnView(0, cv);

                    for(int f = 0; f < fs.measurementBundle.channel_number; f ++){
                        // Reads value n of channel f; the cap set in the constructor keeps n
                        // within every channel's size.
                        addXLSLabel(workbook.getSheet(k), f+1, n+16-65000*k,
                                mDecimalFormat.format(
                                        ParsingActivity.channels[sessionNumber][f].channelValues.get(n)) +
                                        ParsingActivity.channels[sessionNumber][f].getQuantity_unit_name());
                        cv = workbook.getSheet(k).getColumnView(f+1);
                        workbook.getSheet(k).setColumnView(f+1, cv);
                    }
                }
            }else{
                //Map or Object
                measurements = ParsingActivity.measurementsArray[sessionNumber];
                measurementsNumber = measurements.size();

                // g is the next free column, so channels that are null get no caption column and
                // the later captions move left to fill the gap.
                int g = 1;
                for(int f = 0; f < fs.measurementBundle.channel_number; f ++){
                    if(fs.measurementBundle.channels[f] != null) {
                        addXLSCaption(workbook.getSheet(i), g, 15, fs.measurementBundle.channels[f]
                                .getQuantity_name());
                        cv = workbook.getSheet(i).getColumnView(g);
                        workbook.getSheet(i).setColumnView(g, cv);
                        if (fs.measurementBundle.channels[f] != null) {
                            g++;
                        }
                    }
                }

                //запись shet: the rows of sheet i
                k = i;
                // Map and object rows use the same 65000-row slicing and the same offset of 16 as
                // recordings.
                for (int n = 65000 * i; n < Math.min(measurementsNumber, 65000 * (i + 1)); n++) {
                    Log.e("write xls", "sheet " + k + " Row " + n);
                    // The stored Date string of the measurement is written as is, without
                    // reformatting.
                    addXLSLabel(workbook.getSheet(k),0,n+16-65000*k, measurements.get(n).Date);
                    cv = workbook.getSheet(k).getColumnView(0);
                    workbook.getSheet(k).setColumnView(0, cv);
                    g = 1;
                    for(int f = 0; f < fs.measurementBundle.channel_number; f ++){
                        String value = "";
                        // Channel indices 0 to 5 map to Value1 to Value6; any higher index keeps
                        // the empty string.
                        switch(f) {
                            case 0:
                                value = measurements.get(n).Value1;
                                break;
                            case 1:
                                value = measurements.get(n).Value2;
                                break;
                            case 2:
                                value = measurements.get(n).Value3;
                                break;
                            case 3:
                                value = measurements.get(n).Value4;
                                break;
                            case 4:
                                value = measurements.get(n).Value5;
                                break;
                            case 5:
                                value = measurements.get(n).Value6;
                                break;
                        }
                        // Values go to column g, which moves on only past non-null channels,
                        // matching the packed caption columns.
                        addXLSLabel(workbook.getSheet(k), g, n+16-65000*k,value);
                        cv = workbook.getSheet(k).getColumnView(f+1);
                        workbook.getSheet(k).setColumnView(f+1, cv);
                        if(fs.measurementBundle.channels[f] != null) {
                            g++;
                        }
                    }
                }
            }
        }
    }

    //create .xlsx
    private void createXLSXContent(SXSSFSheet sheet, Context ctx)
    {

        DecimalFormat mDecimalFormat = new DecimalFormat();
        mDecimalFormat.setMaximumFractionDigits(2); //Maximum fraction digits
        mDecimalFormat.setMinimumFractionDigits(2); //Minimum fraction digits

        // The header row is created before any data row, so it is still inside the streaming
        // window when its cells are added.
        Row titleRow = sheet.createRow(15);

        // Rows 0 and 1 hold the model and session name in column 0 for the caption and column 1
        // for the value, as in the .xls layout.
        addInformationRow(sheet, 0, ctx.getString(R.string.label_model),
                ReceivedCommands.arrayToString(fs.instrumentIdentification.Model_name.getBytes()),
                cellBoldStyle, cellStyle);
        addInformationRow(sheet, 1, ctx.getString(R.string.label_session),
                fs.session.getmName(),
                cellBoldStyle, cellStyle);

        // POI widths are in 1/256 of a character, so 6000 is about 23 characters and 7000 about
        // 27.
        addCellToRow(sheet, titleRow, ctx.getString(R.string.label_date_time),
                0, 6000, cellBoldStyle);
        // Rows 2 to 5 are created after row 15, which works because no rows have left the
        // streaming window yet.
        if(isRec) {
            addInformationRow(sheet, 2, ctx.getString(R.string.set_start_date),
                    mSimpleDateFormat.format(fs.session.getmStartDate()),
                    cellBoldStyle, cellStyle);
            addInformationRow(sheet, 3, ctx.getString(R.string.set_end_date),
                    mSimpleDateFormat.format(fs.session.getmEndDate()),
                    cellBoldStyle, cellStyle);
            addInformationRow(sheet, 4, ctx.getString(R.string.duration),
                    GeneralActivity.getDurationText(fs.session.getmDuration()),
                    cellBoldStyle, cellStyle);

            //setmStep
            addInformationRow(sheet, 5, ctx.getString(R.string.label_step),
                    GeneralActivity.getStepText(fs.session.getmStep(), context),
                    cellBoldStyle, cellStyle);

            //Добавляем поименнованне строки
            for (int i = 0; i < fs.measurementBundle.channel_number; i++) {
                addCellToRow(sheet, titleRow, fs.measurementBundle.channels[i].getQuantity_name(),
                        i + 1, 7000, cellBoldStyle);
            }

            // Unlike .xls there is no sheet splitting, so every row goes to the single template
            // sheet at index i + 16.
            for (int i = 0; i < measurementsNumber; i++) {
                Log.e("write xlsx", "Row " + i);
                // Row i is timed at start + step * 1000 ms * i, the same formula as in the .xls
                // writer.
                final long date_long = fs.session.getmStartDate().getTime() +
                        fs.session.getmStep() * 1000L * i;

                final Date date = new Date(date_long);

                Row dateRow = sheet.createRow(i + 16);
                addCellToRow(sheet, dateRow, mSimpleDateFormat.format(date),
                        0, 6000, cellStyle);

                for (int j = 0; j < fs.measurementBundle.channel_number; j++) {
                    // Each channel value is formatted to two decimals, followed by its unit name,
                    // in column j + 1.
                    addCellToRow(sheet, dateRow, mDecimalFormat.format(
                            ParsingActivity.channels[sessionNumber][j].channelValues.get(i)) +
                                    ParsingActivity.channels[sessionNumber][j].getQuantity_unit_name(),
                            j + 1, 7000,
                            cellStyle);
                }
            }
        }else{
            //Map or Object
            measurements = ParsingActivity.measurementsArray[sessionNumber];
            measurementsNumber = measurements.size();

            //Добавляем поименнованне строки
            int k = 1;
            // Only non-null channels get a header, packed from column 1 up through k.
            for (int i = 0; i < fs.measurementBundle.channel_number; i++) {
                if(fs.measurementBundle.channels[i] != null) {
                    addCellToRow(sheet, titleRow, fs.measurementBundle.channels[i].getQuantity_name(),
                            k, 7000, cellBoldStyle);
                    k++;
                }
            }

            // Data rows are created in increasing order after all header rows, as the streaming
            // sheet requires once rows have been flushed.
            for (int i = 0; i < measurementsNumber; i++) {
                Log.e("write xlsx", "Row " + i);
                Row dateRow = sheet.createRow(i + 16);
                addCellToRow(sheet, dateRow, measurements.get(i).Date,
                        0, 6000, cellStyle);

                k = 1;
                // k resets for every row so that the value columns line up with the packed header
                // columns.
                for (int j = 0; j < fs.measurementBundle.channel_number; j++) {
                    String value = "";
                    switch(j){
                        case 0:
                            value = measurements.get(i).Value1;
                            break;
                        case 1:
                            value = measurements.get(i).Value2;
                            break;
                        case 2:
                            value = measurements.get(i).Value3;
                            break;
                        case 3:
                            value = measurements.get(i).Value4;
                            break;
                        case 4:
                            value = measurements.get(i).Value5;
                            break;
                        case 5:
                            value = measurements.get(i).Value6;
                            break;
                    }
                    // Value Valuen for j from 0 to 5, or the empty string beyond that, goes to
                    // column k.
                    addCellToRow(sheet, dateRow, value,
                            k, 7000,
                            cellStyle);
                    if(fs.measurementBundle.channels[j] != null) {
                        k++;
                    }
                }
            }
        }
    }

    /**
     * Sets text, style and column width for one cell; calling it again for the same column simply
     * sets that column's width again.
     */
    public void addCellToRow(SXSSFSheet sheet, Row row, String cellText,
                             int cellIndex, int cellWidth, CellStyle cellStyle) {
        Cell firstCell = row.createCell(cellIndex);
        firstCell.setCellValue(cellText);
        firstCell.setCellStyle(cellStyle);

        sheet.setColumnWidth(cellIndex, cellWidth);
    }

    /**
     * Creates the row at rowIndex with a caption cell and a value cell, and fixes the widths of
     * columns 0 and 1 to 6000 and 7000.
     */
    public void addInformationRow(SXSSFSheet sheet, int rowIndex,
                                  String firstCellText, String secondCellText,
                                  CellStyle cellBoldStyle, CellStyle cellStyle) {
        Row Row = sheet.createRow(rowIndex);
        Cell firstCell = Row.createCell(0);
        firstCell.setCellValue(firstCellText);
        Cell secondCell = Row.createCell(1);
        secondCell.setCellValue(secondCellText);

        firstCell.setCellStyle(cellBoldStyle);
        secondCell.setCellStyle(cellStyle);

        sheet.setColumnWidth(0, 6000);
        sheet.setColumnWidth(1, 7000);

    }

    // Here we will add some methods for .xls

    //Adding Label
    private void addXLSLabel(WritableSheet sheet, int column, int row, String s)
            throws WriteException, RowsExceededException {
        // jxl takes the column before the row, so callers pass column, then row.
        sheet.addCell(new Label(column, row, s));
    }

    //Adding Caption
    public void addXLSCaption(WritableSheet sheet, int column, int row, String s)
            throws RowsExceededException, WriteException {
        // Same as addXLSLabel, and also without a special format; the name only marks which cells
        // are captions.
        sheet.addCell(new Label(column, row, s));
    }

    /**
     * Fills cellBoldStyle with a new style from the given workbook; it has to run before the .xlsx
     * content is built for captions to carry it.
     */
    private void createBoldStyle(XSSFWorkbook workbook) {

        cellBoldStyle = workbook.createCellStyle();

    }

    /**
     * Fills cellStyle with a new style from the given workbook for the plain value cells.
     */
    private void createStyle(XSSFWorkbook workbook) {
        cellStyle = workbook.createCellStyle();
    }
}
