/*
 * Lets the user choose a report format and a recipient address, then writes one report per parsed
 * logger file and hands the reports to an email app. onCreate wires the views, restores the last
 * saved address and copies ParsingActivity.paths into pathsFile. The send action checks storage
 * permissions and the mounted state. For ICP it mails the original files directly. For any other
 * type it runs ReportGeneration, which clears listFile, calls generateXLS, generateXLSX or
 * generateTXT once per file (each appends what it wrote to listFile), and finally calls sendMail
 * on the UI thread. Every generator reads ParsingActivity's static arrays by the same index i, so
 * those arrays must line up with paths.
 */
package logger.iop.com.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.write.WriteException;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.communication.ReceivedCommands;
import logger.iop.com.parser.Measurement;
import logger.iop.com.parser.ParsingActivity;
import logger.iop.com.utils.GoogleAnalyticsUtils;
import logger.iop.com.utils.WriteExcel;
import logger.iop.com.views.CustomDialogClass;

public class GenerateReportActivity extends GeneralActivity {
    /**
     * Byte codes for report types; the XLS and XLSX codes are passed to WriteExcel to pick the
     * workbook format.
     */
    public static final byte XLSX_REPORT_TYPE = 0x02;
    public static final byte XLS_REPORT_TYPE = 0x01;
    public static final byte DEFAULT_REPORT_TYPE = -1;
    public static final byte TXT_REPORT_TYPE = 0x03;
    LinearLayout generatedfiletypeLayout;
    TextView typefileTxt;
    /**
     * Index into the dialog's item array {"XLSX", "XLS", "TXT", "ICP"}; starting at 1 matches the
     * initial "XLS" label, so the dialog first highlights XLS.
     */
    private int selectedItem = 1;
    EditText emailFormatEdt;
    EditText emailTextEdt;
    TextView emailAdressTxt;
    private String emailText;
    private Pattern pattern;
    private Matcher matcher;
    private String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Chosen format label; the send handler reads the label back from typefileTxt rather than from
     * this field.
     */
    private String file = "XLS";
    /**
     * Reports written in the current run; cleared at the start of each ReportGeneration, filled by
     * the generate methods and attached in onPostExecute.
     */
    private List<File> listFile;
    /**
     * One File per entry of ParsingActivity.paths, in the same order; its size sets how many
     * reports are built, and index i also selects fileStructures[i] and channels[i].
     */
    private List<File> pathsFile;
    // The callback for the different event of the service
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

        @Override
        public void disconnectedSuccessfully() throws RemoteException {
            // Hides any waiting indicator before the disconnect popup is shown.
            Gen_HideWaiting();
            showDisconnectPopupOnly();

        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {

            show_BluetoothTurnedOFF(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.activity_reports);
        Gen_SetActionbarFourthIcon(R.drawable.send_blanc, sendEmailClickListener);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.Generate_Report), null);
        // Created here, so listFile is null until onCreate runs.
        listFile = new ArrayList<File>();
        generatedfiletypeLayout = (LinearLayout) findViewById(R.id.generatedfiletype);
        generatedfiletypeLayout.setOnClickListener(generatedfiletypeClick);
        typefileTxt = (TextView) findViewById(R.id.typefile);
        typefileTxt.setText(file);
        emailFormatEdt = (EditText) findViewById(R.id.emailFormat);
        emailTextEdt = (EditText) findViewById(R.id.emailTextEdt);
        emailAdressTxt = (TextView) findViewById(R.id.emailAdress);

        // Compiled once; isEmailValid reuses it for every check.
        pattern = Pattern.compile(EMAIL_PATTERN);
        emailFormatEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field, so an address being typed is
                // not flagged.
                if (!hasFocus) {
                    is_Valid_Email(emailFormatEdt);
                }
            }
        });

        // Prefills the address the send handler last stored; the empty default means nothing was
        // saved yet.
        emailText = mSharedPreferences.getString(KEY_MAIL_ADRESS, "");
        if (!emailText.equalsIgnoreCase("")) {
            emailFormatEdt.setText(emailText);
        }
        // Puts the cursor after any prefilled text.
        emailFormatEdt.setSelection(emailFormatEdt.length());
        pathsFile = new ArrayList<File>();
        // Snapshot taken at creation; entries added to ParsingActivity.paths later are not seen by
        // this screen.
        for (int i = 0; i < ParsingActivity.paths.size(); i++) {
            pathsFile.add(new File(ParsingActivity.paths.get(i)));
        }

    }

    /**
     * Flags only a non-empty address that fails the pattern; an empty field gets no error, and an
     * earlier error is not cleared here.
     */
    public void is_Valid_Email(EditText edtMail) {
        if ((edtMail.getText().length() > 0) && (!isEmailValid(edtMail.getText().toString()))) {
            edtMail.setError(getString(R.string.txt_email_not_valid));
        }

    }

    /**
     * matches() requires the whole input to fit the pattern, not just a substring.
     */
    public boolean isEmailValid(CharSequence email) {
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Builds model name, 1-based file number, connected instrument name and a second-resolution
     * timestamp joined by hyphens; for i = 0 the number part is "1", so reports built within the
     * same second still get distinct names.
     */
    public String generateNameWithoutExtension(int i) {

        Date date = Calendar.getInstance().getTime();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return ReceivedCommands.arrayToString(ParsingActivity.fileStructures[i].instrumentIdentification.Model_name.getBytes()) + "-"
                + (i + 1) + "-" + CommunicationService.getConnectedInstrumentName() + "-" + formatter.format(date);

    }

    /**
     * The WriteExcel constructor does the writing; a WriteException or IOException is only
     * printed, so the loop in ReportGeneration moves on and that report is left out of the email.
     */
    public void generateXLSX(String name, int i) {
        String nameXLSX = name + ".xlsx";

        try {
            new WriteExcel(fileExternalStorag + File.separator + "CA Environmental Loggers"
                    + File.separator + nameXLSX, XLSX_REPORT_TYPE, this, ParsingActivity.fileStructures[i], i);

            // Only a report that was written is attached.
            listFile.add(new File(fileExternalStorag + File.separator + "CA Environmental Loggers" + File.separator
                    + nameXLSX));
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a text report whose fields are separated by " / ". Recorded sessions use the channel
     * arrays. Map or object files (isMaps or isObjs) use the string values in measurementsArray
     * instead.
     */
    public void generateTXT(String name, int i) {
        boolean isRec = true;
        if (ParsingActivity.isMaps[i] || ParsingActivity.isObjs[i])
            isRec = false;

        String nameTXT = name + ".txt";
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DecimalFormat mDecimalFormat = new DecimalFormat();
        mDecimalFormat.setMaximumFractionDigits(2);
        mDecimalFormat.setMinimumFractionDigits(2);
        File txtFile = null;
        // Starts from channel 0's count; the loop below lowers it to the shortest channel so
        // get(n) stays in range for every channel, e.g. 100, 98 and 100 values give 98 rows.
        int j, n, measurementsNumber = ParsingActivity.channels[i][0].channelValues.size();
        StringBuilder report = new StringBuilder();
        if (isRec) {// for recs
            for (j = 1; j < ParsingActivity.fileStructures[i].measurementBundle.channel_number; j++) {
                if (measurementsNumber > ParsingActivity.channels[i][j].channelValues.size())
                    measurementsNumber = ParsingActivity.channels[i][j].channelValues.size();
            }

            report.append(getString(R.string.label_model) + " : "
                    + ReceivedCommands.arrayToString(ParsingActivity.fileStructures[i].instrumentIdentification.Model_name.getBytes())
                    + "\n"
                    + getString(R.string.label_session) + " : "
                    + ParsingActivity.fileStructures[i].session.getmName() + "\n"
                    + getString(R.string.set_start_date) + " : "
                    + mSimpleDateFormat.format(ParsingActivity.fileStructures[i].session.getmStartDate()) + "\n"
                    + getString(R.string.set_end_date) + " : "
                    + mSimpleDateFormat.format(ParsingActivity.fileStructures[i].session.getmEndDate()) + "\n"
                    + getString(R.string.duration) + " : "
                    + getDurationText(ParsingActivity.fileStructures[i].session.getmDuration()) + "\n"
                    + getString(R.string.label_step) + " : "
                    + getStepText(ParsingActivity.fileStructures[i].session.getmStep(), this) + " \n\n\n\n"
                    + getString(R.string.label_date_time) + " / ");

            // Header row: one quantity name per channel after the date/time label.
            for (j = 0; j < ParsingActivity.fileStructures[i].measurementBundle.channel_number; j++) {
                report.append(ParsingActivity.fileStructures[i].measurementBundle.channels[j].getQuantity_name() + " / ");
            }
            report.append("\n");
            for (n = 0; n < measurementsNumber; n++) {
                Log.e("Generating txt ", "measurement " + n);
                // Each row's time is the session start plus n steps in seconds: with a step of 60
                // and n = 3 this adds 180000 ms. The long literal keeps the product in long
                // arithmetic.
                long dateTime = ParsingActivity.fileStructures[i].session.getmStartDate().getTime()
                        + ParsingActivity.fileStructures[i].session.getmStep() * 1000L * n;
                Date date = new Date(dateTime);
                report.append(mSimpleDateFormat.format(date) + " / ");
                for (j = 0; j < ParsingActivity.fileStructures[i].measurementBundle.channel_number; j++) {
                    // Every value is printed with exactly two fraction digits in the default
                    // locale, e.g. 21.5 becomes "21.50", followed directly by the unit name.
                    report.append(mDecimalFormat.format(ParsingActivity.channels[i][j].channelValues.get(n))
                            + ParsingActivity.channels[i][j].getQuantity_unit_name() + " / ");
                }
                report.append("\n");

            }
        } else {
            // Values here are already strings, so no number formatting is applied; the session
            // label is "objects.icp" or "MAP", and MAP wins if both flags are set.
            List<Measurement> measurements = ParsingActivity.measurementsArray[i];
            String session = "";
            if (ParsingActivity.isObjs[i])
                session = "objects.icp";
            if (ParsingActivity.isMaps[i])
                session = "MAP";
            measurementsNumber = measurements.size();
            report.append(getString(R.string.label_model) + " : "
                    + ReceivedCommands.arrayToString(ParsingActivity.fileStructures[i].instrumentIdentification.Model_name.getBytes())
                    + "\n"
                    + getString(R.string.label_session) + " : " + session + "\n");
            report.append(getString(R.string.label_date_time) + " / ");
            for (j = 0; j < ParsingActivity.fileStructures[i].measurementBundle.channel_number; j++) {
                // A null channel entry gets no header label.
                if (ParsingActivity.fileStructures[i].measurementBundle.channels[j] != null)
                    report.append(ParsingActivity.fileStructures[i].measurementBundle.channels[j].getQuantity_name() + " / ");
            }
            report.append("\n");

            for (n = 0; n < measurementsNumber; n++) {
                Log.e("Generating txt ", "measurement " + n);
                report.append(measurements.get(n).Date + " / ");
                for (j = 0; j < ParsingActivity.fileStructures[i].measurementBundle.channel_number; j++) {
                    String value = "";
                    // Maps channel index 0..5 to Value1..Value6; any channel past the sixth prints
                    // an empty value but still adds its separator.
                    switch (j) {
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
                        default:
                            break;
                    }
                    report.append(value + " / ");
                }
                report.append("\n");

            }
        }


        try {
            // Written next to the spreadsheet reports; getBytes uses the platform default charset.
            txtFile = new File(fileExternalStorag + File.separator + "CA Environmental Loggers" + File.separator
                    + nameTXT);
            FileOutputStream stream = new FileOutputStream(txtFile);
            try {

                stream.write(report.toString().getBytes());
            } finally {

                // Closing in finally releases the stream even if the write throws; the file is
                // added to listFile only after a successful write.
                stream.close();
            }
            listFile.add(txtFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as generateXLSX, but with the XLS type code and extension.
     */
    public void generateXLS(String name, int i) {
        String nameXLS = name + ".xls";
        try {
            new WriteExcel(fileExternalStorag + File.separator + "CA Environmental Loggers"
                    + File.separator + nameXLS, XLS_REPORT_TYPE, this, ParsingActivity.fileStructures[i], i);

            // Only a report that was written is attached.
            listFile.add(new File(fileExternalStorag + File.separator + "CA Environmental Loggers" + File.separator
                    + nameXLS));
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    View.OnClickListener generatedfiletypeClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // open custom dailog
            final String[] items = new String[]{"XLSX", "XLS", "TXT", "ICP"};

            final CustomDialogClass mCustomDialogClass = new CustomDialogClass(GenerateReportActivity.this);
            mCustomDialogClass.setCancelable(true);
            mCustomDialogClass.setTitle(R.string.File_Type);
            mCustomDialogClass.setListView(items, selectedItem, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
                    selectedItem = pos;
                    // Updates the dialog's static adapter so the highlight follows the new choice.
                    CustomDialogClass.adapter.setSelectedItem(selectedItem);
                    file = items[pos];
                    typefileTxt.setText(items[pos]);
                    mCustomDialogClass.dismiss();
                }
            });
            mCustomDialogClass.show(); //show custom dialog
        }
    };

    View.OnClickListener sendEmailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both read and write storage permissions must already be granted; otherwise the click
            // does nothing.
            if (ContextCompat.checkSelfPermission(GenerateReportActivity.this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat
                    .checkSelfPermission(GenerateReportActivity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                emailText = emailFormatEdt.getText().toString();
                String storedEmail = mSharedPreferences.getString(KEY_MAIL_ADRESS, "");
                // Saves the address only when it is non-empty and differs from the stored one, so
                // onCreate prefills it next time.
                if (!emailText.equalsIgnoreCase("") && !emailText.equals(storedEmail)) {
                    mSharedPreferencesEdit = mSharedPreferences.edit();
                    mSharedPreferencesEdit.putString(KEY_MAIL_ADRESS, emailText);
                    mSharedPreferencesEdit.apply();
                }
                String etat = Environment.getExternalStorageState();
                // Reports and attachments live on external storage, so nothing is attempted unless
                // it is mounted.
                if (!Environment.MEDIA_MOUNTED.equals(etat)) {
                    showPopupWindow(mContext.getString(R.string.card_sd_unmounted), SHORT_DELAY);
                } else {
                    // matches() needs the whole label to be "ICP"; for ICP the original files in
                    // pathsFile are mailed with no generation step.
                    if (typefileTxt.getText().toString().matches("ICP")) {

                        sendMail("Report", pathsFile);
                    } else {
                        // The report folder must exist before the generators open files inside it.
                        File folder = new File(fileExternalStorag + File.separator + "CA Environmental Loggers");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // The label is passed to the task's constructor; doInBackground ignores
                        // the "" argument.
                        new ReportGeneration(typefileTxt.getText().toString()).execute("");
                        A0675Application application = (A0675Application) getApplication();
                        Tracker mTracker = application.getDefaultTracker();
                        GoogleAnalyticsUtils googleAnalyticsUtils = new GoogleAnalyticsUtils();
                        googleAnalyticsUtils.addEventToAnalytics(mTracker, "Generate " + typefileTxt.getText().toString() + " Report",
                                "GenerateReportActivity");
                        googleAnalyticsUtils.setScreenName(mTracker, "GenerateReportActivity");
                    }
                }
            }

        }


    };

    /**
     * Builds an ACTION_SEND_MULTIPLE intent with the address, subject, body and one file URI per
     * attachment, then opens a chooser; REQUEST_EXIT identifies the result.
     */
    private void sendMail(String subject, List<File> listfile) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{emailFormatEdt.getText().toString()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailTextEdt.getText().toString());
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < listfile.size(); i++) {
            Uri u = Uri.fromFile(listfile.get(i));
            uris.add(u);
        }
        emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
        try {
            startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.send_mail)),
                    REQUEST_EXIT);
        } catch (ActivityNotFoundException ex) {

            // Shown when no activity can handle the chooser intent.
            Toast.makeText(GenerateReportActivity.this,
                    getResources().getString(R.string.no_email_client_installed), Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    /**
     * Runs generation off the UI thread: onPreExecute shows the waiting indicator, doInBackground
     * writes files into listFile, and onPostExecute hides the indicator and mails listFile.
     * listFile is touched by the UI thread only before and after the background step.
     */
    private class ReportGeneration extends AsyncTask<String, Void, String> {
        String fileType;
        String nameFile;

        ReportGeneration(String fileType) {
            this.fileType = fileType;
        }

        @Override
        protected void onPostExecute(final String records) {
            Gen_HideWaiting();
            // The result string is ignored; whatever ended up in listFile is sent, possibly an
            // empty list.
            sendMail("Report", listFile);
        }

        @Override
        protected void onPreExecute() {

            Gen_ShowWaiting(getString(R.string.waiting_msg), -1, 10000000);


        }

        @Override
        protected String doInBackground(String... params) {
            // Clears reports from a previous run so a repeated send does not attach old files.
            if (!listFile.isEmpty())
                listFile.clear();
            // Any label other than XLS, XLSX or TXT writes nothing, so sendMail then receives an
            // empty list.
            if (fileType.equals("XLS")) {
                for (int i = 0; i < pathsFile.size(); i++) {
                    nameFile = generateNameWithoutExtension(i);
                    generateXLS(nameFile, i);
                }


            } else if (fileType.equals("XLSX")) {
                for (int i = 0; i < pathsFile.size(); i++) {
                    nameFile = generateNameWithoutExtension(i);
                    generateXLSX(nameFile, i);
                }


            } else if (fileType.equals("TXT")) {
                for (int i = 0; i < pathsFile.size(); i++) {
                    nameFile = generateNameWithoutExtension(i);
                    generateTXT(nameFile, i);
                }
            }
            // Fixed value; onPostExecute does not use it.
            return "Executed";

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

}
