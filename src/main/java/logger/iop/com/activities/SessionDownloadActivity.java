/*
 * Lists the session files stored on a connected logger, then downloads the user's selection into
 * an external-storage folder and opens it in ParsingActivity, or deletes the selection on the
 * device. Every device exchange is a chain: each request sent through cm is answered by a method
 * of mCallback, which sends the next request, so only one listing, download or delete step is in
 * flight at a time. Listing walks the device indices one by one, reading name, attributes and
 * size, then filters and sorts the result for the adapter. Downloading requests buffer chunks
 * until their payload reaches the advertised size, saves the file, then moves to the next queued
 * file. currentIndex, tempBuffer, tempMaxSize, tempFile and the file queues are shared between
 * these callbacks and the methods that start each chain.
 */
package logger.iop.com.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.adapters.SessionsAdapter;
import logger.iop.com.communication.CommunicationInterface;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.models.SessionFile;
import logger.iop.com.parser.ParsingActivity;
import logger.iop.com.utils.GoogleAnalyticsUtils;
import logger.iop.com.views.CustomDialogClass;
import logger.iop.com.views.SelectionChangeListener;

/**
 * Implements SelectionChangeListener so the adapter can report selection events back to this
 * screen.
 */
public class SessionDownloadActivity extends GeneralActivity implements SelectionChangeListener {
    /**
     * permissions request code
     */
    private static final int REQUEST_STORAGE = 10;

    /**
     * Permissions required to read and write files in storage.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shown in place of the list when no file passes the listing filter.
     */
    private TextView noRecoredSessionTxt;
    private ListView list;
    public static final byte MAX_SESSIONS_NUMBER = 0x04;
    SessionsAdapter sessionAdapter;
    /**
     * Static, so it is shared by all instances of this activity; the scroll listener in
     * setListView writes the first visible row into it.
     */
    public static int lastPosition = 0;
    /**
     * Every file reported by the device, stored at the position equal to its device index; null
     * until fileNumberRecieved creates it.
     */
    public List<SessionFile> files;
    /**
     * Sends requests to the device; the answers come back through mCallback.
     */
    CommunicationInterface cm = new CommunicationInterface();
    /**
     * During listing, the device index being queried; during a download, the device index of the
     * file being fetched.
     */
    public int currentIndex  = 0;
    /**
     * File count reported by the device; the listing loop stops after index sessionsNumber - 1.
     */
    public int sessionsNumber = 0;
    /**
     * Filtered, sorted subset handed to the adapter; confirmed deletions are removed from it.
     */
    List<SessionFile> sessionsToDisplay;
    /**
     * Accumulates the payload bytes of the current download; reset to empty after each file is
     * saved.
     */
    byte[] tempBuffer = new byte[]{};
    /**
     * Only compared with zero to choose the first-chunk branch; once set, later chunks take the
     * append branch, which on an empty tempBuffer gives the same result as the first-chunk branch.
     */
    int tempSize = 0;
    /**
     * Advertised size of the file being downloaded; the download of that file ends once tempBuffer
     * reaches this length.
     */
    int tempMaxSize = 0;

    /**
     * File currently being downloaded, always the head of filesToDownload while a batch runs.
     */
    SessionFile tempFile;
    /**
     * Download queue; its head is removed after each save and the next head is started.
     */
    public List<SessionFile> filesToDownload;

    /**
     * Progress dialog and its views, assigned in showProgressDialog; they stay null until the
     * first download batch begins.
     */
    CustomDialogClass mCustomProgressDownloadDialog;
    ProgressBar bar;
    TextView fileNameTxt;
    TextView fileDownloadPercentage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gen_SetMainLayout(R.layout.activity_session_download);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.sessions_list_title), null);

        Gen_SetBottombarFifthIcon(R.drawable.details_blanc,mOnClickListener);
        Gen_SetBottombarFirstIcon(R.drawable.delete_blanc,mOnClickListener);

        noRecoredSessionTxt = (TextView) findViewById(R.id.noRecoredSessionTxt);
        list = (ListView)findViewById(R.id.dataList);

        // The data folder is created here only when the permission check passes;
        // onRequestPermissionsResult creates it once the permission is granted later.
        if (checkForExternalStoragePermission(this)) {
            File folder = new File(fileExternalStorag + File.separator + "CA Environmental Loggers");
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        // files is still null at this point; the adapter gets its real content through setContent
        // when listing finishes.
        sessionAdapter =  new SessionsAdapter(this,R.layout.layout_check_row,files,this);
        // Placeholder, replaced by the head of filesToDownload when a download starts.
        tempFile = new SessionFile();
    }

    @Override
    public void onCommunicationServiceConnected() {
        super.onCommunicationServiceConnected();
        Log.e(TAG,"Gen_IsFirstTime : " + Gen_IsFirstTime());
        // Listing runs only when Gen_IsFirstTime reports true; the waiting dialog stays up until
        // fileSizeRecieved hides it after the last index.
        if (Gen_IsFirstTime())
        {
            Gen_ShowWaiting(getString(R.string.waiting_msg),-1,-1);
            // Starts the listing chain; the reply arrives in fileAccessLoggerRecieved.
            cm.getFile_Access_Logger_Capabilities();
        }
    }

    /***********************************************************************************************************************************************/
    /**                                                                              Call back                                                    **/
    /***********************************************************************************************************************************************/

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        @Override
        public void fileAccessLoggerRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileAccessLoggerRecieved  " + characteristic );
            // Next link of the chain; the count arrives in fileNumberRecieved.
            cm.getFile_Number();
        }

        @Override
        public void fileNumberRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileNumberRecieved  " + characteristic );
            // Integer.parseInt throws NumberFormatException on a non-numeric reply. With a count
            // of zero, index 0 is still queried, and fileSizeRecieved ends the loop at once
            // because 0 < -1 is false.
            sessionsNumber = Integer.parseInt(characteristic);
            files = new ArrayList<>(sessionsNumber);
            // The index is sent as a 4-byte big-endian int, so index 2 becomes {0, 0, 0, 2}.
            // Setting the index before asking for the name makes the name, attribute and size
            // replies refer to that file.
            byte[] b = ByteBuffer.allocate(4).putInt(currentIndex).array();
            cm.setFile__Index(b);
            cm.getFile_Name();
        }

        @Override
        public void fileNameRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileNameRecieved  " + characteristic );
            SessionFile file = new SessionFile();
            // Entries are appended in index order starting at 0, so the entry just added is the
            // one at files.get(currentIndex).
            files.add(file);
            files.get(currentIndex).setFileName(characteristic);
            files.get(currentIndex).setIndex(currentIndex);
            cm.getFile_Attributes();
        }

        @Override
        public void fileAttributesRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileAttributesRecieved  " + characteristic );
            // Attributes arrive as a decimal string and are stored as an int.
            files.get(currentIndex).setFileAttributes(Integer.parseInt(characteristic));
            cm.getFile_Size();
        }

        @Override
        public void fileSizeRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileNameRecieved  " + characteristic );
            // The size is kept as a string; it is parsed later by the listing filter and by
            // downloadFile.
            files.get(currentIndex).setFileSize(characteristic);
            // With sessionsNumber 3, indices 0, 1 and 2 are queried in turn; after index 2 the
            // test 2 < 2 fails and the list is built.
            if (currentIndex < (sessionsNumber - 1))
            {
                currentIndex++;
                byte[] b = ByteBuffer.allocate(4).putInt(currentIndex).array();
                cm.setFile__Index(b);
                cm.getFile_Name();
            }
            else {
                sessionsToDisplay = new ArrayList<>();
                for( int i = 0 ; i < files.size(); i ++)
                {
                    // A file is listed when ".icp" occurs anywhere in its name and its size parses
                    // to more than zero; empty recordings are left out.
                    if(files.get(i).getFileName().contains(".icp") && Integer.parseInt(files.get(i).getFileSize()) > 0 )// Extention && file size
                    {
                        sessionsToDisplay.add(files.get(i));
                    }
                }
                Log.e("SessionDownload","Sessions list = " + sessionsToDisplay.toString());
                // View changes are posted with runOnUiThread because this callback may not run on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sessionsToDisplay.size() == 0) {
                            noRecoredSessionTxt.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        } else {
                            noRecoredSessionTxt.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                        }
                        // Sorting uses SessionFile's own ordering, and the reverse that follows
                        // shows the list in the opposite order.
                        Collections.sort(sessionsToDisplay);
                        Log.e("SessionDownload","Sessions list = " + sessionsToDisplay.toString());
                        Collections.reverse(sessionsToDisplay);
                        sessionAdapter.setContent(sessionsToDisplay);
                        // The adapter is attached again each time a listing completes.
                        setListView();
                        Gen_HideWaiting();
                        Log.e("TTT","adapter count : " + sessionAdapter.getCount());
                    }
                });

            }
        }

        @Override
        public void fileCommandWriten(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "fileCommandWriten  " + characteristic );
            // Reply "256" comes after the download command from downloadFile; a follow-up command
            // is written and the first chunk is requested, and each chunk then arrives in
            // fileBufferRecieved.
            if (characteristic.equals("256"))
            {
                cm.setFile_Command(new byte[]{0,2,0,0,0,0x3C});
                cm.getFile_Buffer();
            }
            // Reply "2048" confirms the command that deleteSession sends. The head of
            // filesToDelete leaves the displayed list and the queue, and the next file is deleted
            // the same way until the queue is empty.
            if (characteristic.equals("2048"))
            {
                // filesToDelete is the adapter's own selection list, so removing from it here also
                // clears that file's selection; remove(Object) matches by SessionFile.equals.
                sessionsToDisplay. remove(filesToDelete.get(0));
                filesToDelete.remove(0);
                if (filesToDelete.size() > 0)
                {
                    byte[] buffer = ByteBuffer.allocate(4).putInt(filesToDelete.get(0).getIndex()).array();
                    cm.setFile__Index(buffer);
                    cm.setFile_Command(new byte[]{0,8});
                }
                else {
                    Log.e("SessionActivity ", "requested files were deleted  " );
                    // Hides the waiting dialog shown by the delete button once the last deletion
                    // is confirmed.
                    Gen_HideWaiting();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sessionAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void fileBufferRecieved(String characteristic) throws RemoteException {
            byte [] recievedBuffer = new byte[]{};
            try {
                // ISO-8859-1 maps each character 0 to 255 to exactly one byte, so the raw chunk
                // bytes come back unchanged from the string.
                recievedBuffer = characteristic.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (tempSize == 0){
                // Each chunk starts with a 2-byte big-endian payload length, and the payload
                // follows from offset 2. A chunk beginning {0x00, 0x10} carries 16 payload bytes,
                // copied from offsets 2 to 17; bytes after the payload are ignored.
                byte[] usefulSizeBytes = new byte[]{recievedBuffer[0], recievedBuffer[1]};
                ByteBuffer wrapped = ByteBuffer.wrap(usefulSizeBytes); // big-endian by default
                short usefulSize = wrapped.getShort();
                byte [] c = new byte[usefulSize];
                System.arraycopy(recievedBuffer,2,c,0,usefulSize);
                tempBuffer  = c;
                tempSize = tempBuffer.length;
            }
            else {
                byte[] usefulSizeBytes = new byte[]{recievedBuffer[0], recievedBuffer[1]};
                ByteBuffer wrapped = ByteBuffer.wrap(usefulSizeBytes); // big-endian by default
                short usefulSize = wrapped.getShort();
                // Appends by allocating old length plus payload length, copying the old bytes
                // first and the new payload after them.
                byte[] c = new byte[tempBuffer.length + usefulSize];
                System.arraycopy(tempBuffer,0,c,0,tempBuffer.length);
                System.arraycopy(recievedBuffer,2,c,tempBuffer.length,usefulSize);
                tempBuffer = c;
            }

            // The file is complete once the collected bytes reach tempMaxSize; until then progress
            // is shown and the next chunk requested.
            if (tempBuffer.length < tempMaxSize)
            {
                Log.e("SessionDownload","file index = " + currentIndex +" tempbuffer size =" + tempBuffer.length + "  //// file size = " + tempMaxSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer percentage: 300 of 1200 bytes gives 300 * 100 / 1200 = 25.
                        bar.setProgress(tempBuffer.length * 100 / tempMaxSize);
                        fileNameTxt.setText(tempFile.getFileName());
                        fileDownloadPercentage.setText(tempBuffer.length * 100 / tempMaxSize + " %");
                    }
                });
                // Each chunk reply triggers the request for the next one.
                cm.getFile_Buffer();
            }
            else {
                tempFile.setBuffer(tempBuffer);
                // The file is saved under its device name in the data folder before the queue
                // advances.
                saveFile(tempBuffer, tempFile.getFileName());
                cm.setFile_Command(new byte[]{0, 5});
                Log.e("SessionDownload","download complete  = " + tempFile.getFileName() + "\n buffer =" + Arrays.toString(tempBuffer));
                tempBuffer = new byte[]{};
                // Drops the finished head; the next file goes through the same downloadFile path
                // and reuses the open progress dialog.
                filesToDownload.remove(0);
                if (filesToDownload.size() > 0)
                {
                    tempFile = filesToDownload.get(0);
                    downloadFile(tempFile);
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCustomProgressDownloadDialog != null)
                                mCustomProgressDownloadDialog.dismiss();
                        }
                    });
                    Log.e("SessionDownload", "download complete ------ all selected files");
                    // After the last download, the parser opens with filesToParse, which also
                    // holds the selected files that already existed locally.
                    goToTheDetailActivity();
                }
            }
        }

        @Override
        public void disconnectedSuccessfully() throws RemoteException {
            Log.e("SessionDownload", "disconnectedSuccessfully");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is non-cancelable, so it is dismissed here before the
                    // disconnect popup appears.
                    if (mCustomProgressDownloadDialog != null)
                        mCustomProgressDownloadDialog.dismiss();

                    showDisconnectPopup();
                }
            });
        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show_BluetoothTurnedOFF(true);
                }
            });
        }
    };

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    /***********************************************************************************************************************************************/
    /**                                                                              ClickListener                                                **/
    /***********************************************************************************************************************************************/
    private View.OnClickListener mOnClickListener = new View.OnClickListener ()
    {
        @Override
        public void onClick(View v) {
            // An empty selection shows a warning whichever bottom button was pressed.
            if (sessionAdapter.mSelectionList.isEmpty()){
                showNoSessionsSelectedDialog();
            }
            else {
                switch (v.getId()) {
                    case R.id.btn_BFifth:
                        Log.e(TAG, "DETAILS " + sessionAdapter.mSelectionList.size());
                        // A download starts only when the storage permission check passes;
                        // otherwise this click does nothing further.
                        if (checkForExternalStoragePermission(SessionDownloadActivity.this)) {
                            Log.e(TAG, "we have location permission");
                            downloadListOfFiles(sessionAdapter.mSelectionList);
                        }
                        break;
                    case R.id.btn_Bfirst:
                        Log.e(TAG, "DELETE " + sessionAdapter.mSelectionList.size());
                        // The waiting dialog stays up until the "2048" branch confirms the last
                        // deletion.
                        Gen_ShowWaiting(getString(R.string.waiting_msg), -1, -1);
                        deleteSession(sessionAdapter.mSelectionList);
                        break;
                }
            }
        }
    };
    /***********************************************************************************************************************************************/
    /**                                                                              Custom methods                                               **/
    /***********************************************************************************************************************************************/
    public void goToTheDetailActivity()
    {
        // Only file names go under the "paths" key, in selection order; ParsingActivity gets no
        // folder part.
        String[] paths = new String[filesToParse.size()];
        for(int i = 0; i < filesToParse.size(); i++)
        {
            paths[i] = filesToParse.get(i).getFileName();
        }
        Bundle b = new Bundle();
        b.putStringArray("paths",paths);
        Intent intent = new Intent(this, ParsingActivity.class);
        intent.putExtras(b);
        // onActivityResult finishes this activity when the parser returns result code 1.
        startActivityForResult(intent, REQUEST_EXIT);
    }
    /**
     * Holds the adapter's selection list itself, set by deleteSession, not a copy.
     */
    public List<SessionFile> filesToDelete;
    /**
     * Every selected file, whether downloaded or already on disk; goToTheDetailActivity reads it.
     */
    public List<SessionFile> filesToParse;
    public void downloadListOfFiles(List<SessionFile> files)
    {
        filesToDownload = new ArrayList<>();
        filesToParse = new ArrayList<>();
        for (int i = 0; i < files.size(); i++)
        {

            File file = new File(fileExternalStorag + File.separator + "CA Environmental Loggers" + File.separator + files.get(i).getFileName() );
            // A file is fetched when no local copy exists, and "objects.icp" is fetched every
            // time. With a.icp on disk and b.icp missing, only b.icp is downloaded while both are
            // parsed.
            if (!file.exists() || files.get(i).getFileName().equals("objects.icp"))
                filesToDownload.add(files.get(i));
            filesToParse.add(files.get(i));
        }
        // With everything already on disk, the parser opens without contacting the device.
        if (filesToDownload.size() == 0) {
            goToTheDetailActivity();
        }
        else {
            tempFile = filesToDownload.get(0);
            // The progress dialog must exist before downloadFile, which writes to fileNameTxt; it
            // is created once per batch.
            showProgressDialog(tempFile.getFileName());
            downloadFile(tempFile);
        }
    }
    public void downloadFile(final SessionFile fileToDownload)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileNameTxt.setText(fileToDownload.getFileName());
            }
        });

        A0675Application application = (A0675Application) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        GoogleAnalyticsUtils googleAnalyticsUtils = new GoogleAnalyticsUtils();
        // Logs one analytics event for each file download started.
        googleAnalyticsUtils.addEventToAnalytics(mTracker,"download Session file","SessionDownloadActivity");
        googleAnalyticsUtils.setScreenName(mTracker,"SessionDownloadActivity");

        // The device index comes from the listing, and the size string is parsed to set the
        // completion length for fileBufferRecieved.
        currentIndex = fileToDownload.getIndex();
        tempMaxSize = Integer.parseInt(fileToDownload.getFileSize());
        byte[] buffer = ByteBuffer.allocate(4).putInt(currentIndex).array();
        // Index first, then the download command; the "256" reply in fileCommandWriten continues
        // the chain.
        cm.setFile__Index(buffer);
        cm.setFile_Command(new byte[]{0, 1});
    }
    public void saveFile(byte[] buffer , String name)
    {
        String dataDir = fileExternalStorag + File.separator + "CA Environmental Loggers";
        File folder = new File(dataDir);
        // Recreates the data folder if it is missing.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(dataDir + File.separator, name);
        try {
            // The canonical path resolves "." and ".." parts, so a name such as "../x.icp" lands
            // outside the folder and is rejected without writing anything.
            String folderPath = folder.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(folderPath)) {
                Log.e("SessionDownload", "Invalid file name");
                return;
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so a file fetched again, such as
            // objects.icp, replaces the old copy.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bos.write(buffer);
                bos.flush();
            } finally {
                // The stream is closed even when the write fails; the IOException is then logged
                // below.
                bos.close();
            }
            Log.e("SessionDownload", "File created");
        } catch (FileNotFoundException e) {
            Log.e("SessionDownload", "FileNotFoundException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.e("SessionDownload", "UnsupportedEncodingException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("SessionDownload", "IOException");
            e.printStackTrace();
        }
    }

    public void deleteSession(List<SessionFile> files)
    {
        // The list is stored by reference, so deletions processed in fileCommandWriten shrink the
        // adapter's selection too.
        filesToDelete = files;
        // onClick only calls this with a non-empty selection; each later deletion is started from
        // the "2048" reply.
        if (filesToDelete.size() > 0)
        {
            byte[] buffer = ByteBuffer.allocate(4).putInt(filesToDelete.get(0).getIndex()).array();
            cm.setFile__Index(buffer);
            cm.setFile_Command(new byte[]{0, 8});
        }
    }

    /***********************************************************************************************************************************************/
    /**                                                                     Selection interface                                                   **/
    /***********************************************************************************************************************************************/
    @Override
    public void selectionChanged(byte Selection) {}

    @Override
    public void maxSelection() {
        // Called through SelectionChangeListener; shows a warning dialog.
        showMaxSessionsSelectedDialog();
    }
    /***********************************************************************************************************************************************/
    /**                                                                            Dialogs                                                        **/
    /***********************************************************************************************************************************************/
    private void showMaxSessionsSelectedDialog(){
        // mDialogFragment is a single shared field, so each dialog replaces the last one, and its
        // OK button dismisses the dialog currently held there.
        mDialogFragment = Gen_ShowMessageDialog(
                R.string.title_warning, // title
                getString(R.string.error_max_sessions_selected), // msg
                R.drawable.warning_blanc, // icon message
                true); // Positive button visibility
        // CallBack
        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialogFragment.dismiss();
            }
        });
        mDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showNoSessionsSelectedDialog(){
        mDialogFragment = Gen_ShowMessageDialog(
                R.string.title_warning, // title
                getString(R.string.error_no_campaigns_selected),// msg
                R.drawable.warning_blanc, // icon message
                true); // Positive button visibility
        // CallBack
        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialogFragment.dismiss();
            }
        });
        mDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /***********************************************************************************************************************************************/
    /**                                                                       SetListView                                                         **/
    /***********************************************************************************************************************************************/
    private void setListView(){
        // The scroll listener keeps lastPosition equal to the first visible row.
        list.setScrollingCacheEnabled(false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastPosition = firstVisibleItem;
            }

        });
        list.setAdapter(sessionAdapter);
    }
    /***********************************************************************************************************************************************/
    /**                                                                     Show Download File Dialog                                             **/
    /***********************************************************************************************************************************************/
    public void showProgressDialog(String fileName)
    {
        mCustomProgressDownloadDialog = new CustomDialogClass (mContext);
        // The later setCancelable(false) wins, so only code closes this dialog: the last download
        // finishing or a disconnect.
        mCustomProgressDownloadDialog .setCancelable(true);
        mCustomProgressDownloadDialog .setTitle(R.string.info_title);
        mCustomProgressDownloadDialog .setIcon(R.drawable.info_blanc);
        mCustomProgressDownloadDialog .hideTitle();
        mCustomProgressDownloadDialog.setCancelable(false);
        View view = getLayoutInflater ().inflate(R.layout.layout_progress, null);
        mCustomProgressDownloadDialog.setProgressView(view);
        // bar, fileNameTxt and fileDownloadPercentage are read by the download callbacks, so they
        // must be assigned before the first chunk arrives.
        bar = (ProgressBar) view.findViewById(R.id.progress);
        bar.setProgress(0);
        fileNameTxt = (TextView) view.findViewById(R.id.fileName);
        fileNameTxt.setText(fileName);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by both text views; setMargins takes pixels in the order
        // left 10, top 10, right 20, bottom 20.
        params.setMargins(10,10,20,20);
        fileNameTxt .setLayoutParams(params);

        fileDownloadPercentage = (TextView) view.findViewById(R.id.downloadProgress);
        fileDownloadPercentage.setText("0 %");
        fileDownloadPercentage.setLayoutParams(params);

        mCustomProgressDownloadDialog.show();


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Result code 1 is the value this class's onActivityResult reacts to.
        setResult(1,null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with result code 1 closes this screen, so a parser returning 1 closes
        // it as well.
        if (resultCode == 1)
        {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG,"onRequestPermissionsResult");
        switch (requestCode) {
            // Only grantResults[0] is checked; an empty array, as on a cancelled request, counts
            // as denied.
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted: create the data folder
                    File folder = new File(fileExternalStorag + File.separator + "CA Environmental Loggers");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    // permission denied
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                // Other request codes fall through with no action.
                return;
        }
    }
}
