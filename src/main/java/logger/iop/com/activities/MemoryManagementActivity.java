/*
 * Lists the session files stored on a connected logger device, lets the user select them, and
 * deletes or downloads them through a communication service. Listing runs as a chain of callbacks:
 * each reply in mCallback sends the next request through cm, walking device indexes from 0 up to
 * the reported count, and then the qualifying files are shown in the list. Deletion and download
 * also go one file at a time from the head of filesToDelete or filesToDownload, and each
 * completion callback removes the head and starts the next. Downloaded chunks build up in
 * tempBuffer until the expected size is reached, then go into the public Downloads directory, and
 * once all are done their paths are passed to ParsingActivity.
 */
package logger.iop.com.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logger.iop.com.R;
import logger.iop.com.adapters.FileAdapter;
import logger.iop.com.communication.CommunicationInterface;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.models.SessionFile;
import logger.iop.com.parser.ParsingActivity;
import logger.iop.com.views.CustomDialogClass;
import logger.iop.com.views.SelectionChangeListener;

public class MemoryManagementActivity extends GeneralActivity implements SelectionChangeListener {

    /**
     * Every device request goes through cm, and its reply arrives later in mCallback, so each cm
     * call here only starts an exchange.
     */
    CommunicationInterface cm = new CommunicationInterface();
    /**
     * Rebuilt by fileNumberRecieved with entries appended in device-index order starting at 0, so
     * during listing files.get(currentIndex) is the entry for the index being queried.
     */
    public List<SessionFile> files;
    /**
     * Shared by listing and download: listing advances it from 0 to sessionsNumber - 1, and
     * downloadFile overwrites it with the index of the file being fetched.
     */
    public int currentIndex = 0;
    public int sessionsNumber = 0;
    ProgressBar bar;
    TextView fileNameTxt, fileDownloadPercentage;
    private static final int REQUEST_STORAGE = 10;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * tempBuffer holds the bytes received so far for tempFile, tempSize only chooses between the
     * first-chunk and append branches of fileBufferRecieved, and tempMaxSize is the expected byte
     * count parsed from the file's size string.
     */
    byte[] tempBuffer = new byte[0];
    int tempSize = 0;
    int tempMaxSize = 0;
    SessionFile tempFile;
    private ListView list;
    /**
     * Static, so the first visible row recorded by the scroll listener is shared by every instance
     * of this activity.
     */
    public static int lastPosition;

    /**
     * filesToParse holds every selected file, filesToDownload only those not yet present in
     * Downloads, and filesToDelete is worked through from index 0 as each deletion is
     * acknowledged.
     */
    public List<SessionFile> filesToParse;
    public List<SessionFile> filesToDownload;
    public List<SessionFile> filesToDelete;

    FileAdapter sessionAdapter;
    public static final byte MAX_SESSIONS_NUMBER = 8;

    long memorySize, memoryUsed;
    CustomDialogClass mCustomProgressDialog;
    List<SessionFile> sessionsToDisplay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.activity_memory_management);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.memory_management_title), null);
        Gen_SetBottombarFifthIcon(R.drawable.details_blanc, mOnClickListener);
        Gen_SetBottombarFirstIcon(R.drawable.delete_blanc, mOnClickListener);
        Gen_SetBottombar(BOTTOMBAR_SCREENSHOTS_LIST);


        // The caller's used-memory text is shown until the device reports size and usage, when
        // sessionMemoryUsedReceived replaces it with a percentage.
        String usedMemory = getIntent().getStringExtra("usedMemory");
        Gen_SetBottombarTitle(getString(R.string.used_memory) + usedMemory);

        // The adapter's rows are replaced later through setContent once listing finishes.
        sessionAdapter = new FileAdapter(this, R.layout.layout_check_row, files, this);
        verifyStoragePermissions(this);
        tempFile = new SessionFile();

        final Button deleteBtn = findViewById(R.id.memoryBtnDelete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion starts only with at least one selected row, and the waiting indicator
                // stays up until fileCommandWriten has handled the last deletion.
                if (sessionAdapter.mSelectionList.isEmpty()) {
                    showNoSessionsSelectedDialog();

                } else {
                    Log.e(TAG, "DELETE " + sessionAdapter.mSelectionList.size());
                    Gen_ShowWaiting(getString(R.string.waiting_msg), -1, -1);
                    // The adapter's own selection list is passed, and deleteSession stores that
                    // same list as filesToDelete, so each acknowledged deletion also removes the
                    // entry from the selection.
                    deleteSession(sessionAdapter.mSelectionList);
                }
            }
        });

        final Button cancelBtn = findViewById(R.id.memoryBtnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionAdapter.UnselectAll();
            }
        });
        final Button selectAllBtn = findViewById(R.id.memoryBtnSelectAll);
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionAdapter.selectAll();
            }
        });

    }
    @Override
    public void onCommunicationServiceConnected() {
        super.onCommunicationServiceConnected();
        Log.e(TAG, "Gen_IsFirstTime : " + Gen_IsFirstTime());
        // Listing runs only when Gen_IsFirstTime reports true, and the capabilities request is the
        // first link of the reply chain.
        if (Gen_IsFirstTime()) {
            Gen_ShowWaiting(getString(R.string.waiting_msg), -1, -1);
            cm.getFile_Access_Logger_Capabilities();
        }


    }

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        @Override
        public void fileAccessLoggerRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileAccessLoggerRecieved  " + characteristic);
            // The capabilities reply is only logged; its arrival is what triggers the file-count
            // request.
            cm.getFile_Number();
        }

        @Override
        public void sessionMemoeySizeReceived(String characteristic) throws RemoteException {
            memorySize = Long.parseLong(characteristic);
        }

        @Override
        public void sessionMemoryUsedReceived(String characteristic) throws RemoteException {
            memoryUsed = Long.parseLong(characteristic);
            // Multiplying before dividing keeps integer precision, for example used 300 of 1200
            // gives 30000 / 1200 = 25, shown as "25%".
            final long ratio = (memoryUsed * 100) / memorySize;
            // View changes from callbacks are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gen_SetBottombarTitle(getString(R.string.used_memory) + String.valueOf(ratio) + "%");
                }
            });
        }

        @Override
        public void fileNumberRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileNumberRecieved  " + characteristic);
            sessionsNumber = Integer.parseInt(characteristic);
            files = new ArrayList<>(sessionsNumber);
            // Indexes go to the device as 4 big-endian bytes, the ByteBuffer default, so index 3
            // becomes {0, 0, 0, 3}.
            byte[] b = ByteBuffer.allocate(4).putInt(currentIndex).array();
            cm.setFile__Index(b);
            cm.getFile_Name();

        }

        @Override
        public void fileNameRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileNameRecieved  " + characteristic);
            SessionFile file = new SessionFile();
            // Appending and then reading at currentIndex lines up only because entries are added
            // in order and currentIndex starts at 0 for the first reply.
            files.add(file);
            files.get(currentIndex).setFileName(characteristic);
            files.get(currentIndex).setIndex(currentIndex);
            cm.getFile_Attributes();
        }

        @Override
        public void fileAttributesRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileAttributesRecieved  " + characteristic);
            // Attributes arrive as a decimal string, and Integer.parseInt throws
            // NumberFormatException on anything else.
            files.get(currentIndex).setFileAttributes(Integer.parseInt(characteristic));
            cm.getFile_Size();
        }

        @Override
        public void fileSizeRecieved(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "SessionDownloadActivity fileNameRecieved  " + characteristic);
            files.get(currentIndex).setFileSize(characteristic);

            // Size is the last reply for one index, so name, attributes and size are requested
            // again for the next index, for example with sessionsNumber 3 the indexes 0, 1 and 2
            // are queried and after index 2 the check 2 < 2 fails and the list is built.
            if (currentIndex < sessionsNumber - 1) {
                currentIndex++;
                byte[] b = ByteBuffer.allocate(4).putInt(currentIndex).array();
                cm.setFile__Index(b);
                cm.getFile_Name();
            }
            else {
                sessionsToDisplay = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {

                    // A file is shown only if it is not flagged deleted or corrupted, its size
                    // string parses to more than zero, and its name contains ".icp".
                    if (!files.get(i).isDeleted_Corrupted() && Integer.parseInt(files.get(i).getFileSize()) > 0 && files.get(i).getFileName().contains(".icp"))
                        sessionsToDisplay.add(files.get(i));

                }
                Log.e("SessionDownload", "Sessions list = " + sessionsToDisplay.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("SessionDownload", "Sessions list = " + sessionsToDisplay.toString());
                        sessionAdapter.setContent(sessionsToDisplay);
                        setListView();
                        Gen_HideWaiting();
                        Log.e("TTT", "adapter count : " + sessionAdapter.getCount());
                    }
                });

            }
        }

        @Override
        public void fileCommandWriten(String characteristic) throws RemoteException {
            Log.e("SessionActivity ", "fileCommandWriten  " + characteristic);
            // On a "256" reply a further command is written and the first buffer requested, which
            // starts the chunk loop in fileBufferRecieved.
            if (characteristic.equals("256")) {
                cm.setFile_Command(new byte[]{0x00, 0x02, 0x00, 0x00, 0x00, 0x3c});
                cm.getFile_Buffer();

            }
            // A "2048" reply is taken as the deletion of the head of filesToDelete: it leaves the
            // displayed list and the queue, and the next one is started with the same
            // index-then-command order as deleteSession.
            if (characteristic.equals("2048")) {
                sessionsToDisplay.remove(filesToDelete.get(0));
                filesToDelete.remove(0);
                if (filesToDelete.size() > 0) {
                    byte[] buffer = ByteBuffer.allocate(4).putInt(filesToDelete.get(0).getIndex()).array();
                    cm.setFile__Index(buffer);
                    cm.setFile_Command(new byte[]{0x00, 0x08});
                } else {
                    Log.e("SessionActivity ", "requested files were deleted  ");
                    // Size is requested before usage, and sessionMemoryUsedReceived divides by the
                    // stored memorySize to refresh the bottom-bar percentage.
                    cm.getMemory_Size();
                    cm.getMemoryUsed();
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

            // string to bytes[]
            byte[] recievedBuffer = new byte[0];
            try {
                // ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so the
                // string's raw bytes come back unchanged.
                recievedBuffer = characteristic.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Each chunk starts with a two-byte big-endian count of useful bytes and then the
            // payload, and bytes past that count are ignored, so a chunk starting 0x00 0x14 adds
            // 20 bytes copied from offset 2.
            if (tempSize == 0) {
                byte[] usefulSizeBytes = new byte[]{recievedBuffer[0], recievedBuffer[1]};
                ByteBuffer wrapped = ByteBuffer.wrap(usefulSizeBytes); // big-endian by default
                short usefulSize = wrapped.getShort();
                byte[] c = new byte[usefulSize];
                System.arraycopy(recievedBuffer, 2, c, 0, usefulSize);
                tempBuffer = c;
                tempSize = tempBuffer.length;

            } else {
                byte[] usefulSizeBytes = new byte[]{recievedBuffer[0], recievedBuffer[1]};
                ByteBuffer wrapped = ByteBuffer.wrap(usefulSizeBytes); // big-endian by default
                short usefulSize = wrapped.getShort();
                // The array grows by the new payload, so 40 bytes already held plus a 20-byte
                // chunk gives a 60-byte array with the new bytes after the old ones.
                byte[] c = new byte[tempBuffer.length + usefulSize];
                System.arraycopy(tempBuffer, 0, c, 0, tempBuffer.length);
                System.arraycopy(recievedBuffer, 2, c, tempBuffer.length, usefulSize);
                tempBuffer = c;

            }


            // The file is complete once the collected length reaches tempMaxSize; until then
            // progress is shown and the next chunk requested, for example 60 of 240 bytes displays
            // 25 %.
            if (tempBuffer.length < tempMaxSize) {
                Log.e("SessionDownload", "file index = " + currentIndex + " tempbuffer size =" + tempBuffer.length + "  //// file size = " + tempMaxSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar.setProgress(tempBuffer.length * 100 / tempMaxSize);
                        fileNameTxt.setText(tempFile.getFileName());
                        fileDownloadPercentage.setText((tempBuffer.length * 100 / tempMaxSize + " %"));
                    }
                });
                cm.getFile_Buffer();
            } else {
                // On completion the bytes are saved under the device file name, a closing command
                // is written, and the queue moves to its next file or ends.
                tempFile.setBuffer(tempBuffer);
                saveFile(tempBuffer, tempFile.getFileName());
                cm.setFile_Command(new byte[]{0x00, 0x05});

                Log.e("SessionDownload", "download complete  = " + tempFile.getFileName() + "\n buffer =" + Arrays.toString(tempBuffer));
                // Cleared before the next download so its chunks do not append to this file's
                // bytes.
                tempBuffer = new byte[0];
                filesToDownload.remove(0);
                if (filesToDownload.size() > 0) {
                    tempFile = filesToDownload.get(0);
                    downloadFile(tempFile);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCustomProgressDialog != null)
                                mCustomProgressDialog.dismiss();
                        }
                    });
                    Log.e("SessionDownload", "download complete ------ all selected files");
                    // Runs only after the last queued download, and the paths it builds also
                    // include selected files that were already stored locally.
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
                    // The progress dialog is closed before the disconnect popup is shown.
                    if (mCustomProgressDialog != null)
                        mCustomProgressDialog.dismiss();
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


    /**
     * Paths point into the same Downloads directory that saveFile writes to and
     * downloadListOfFiles checks, and are passed under the "paths" key.
     */
    public void goToTheDetailActivity() {
        String[] paths = new String[filesToParse.size()];
        for (int i = 0; i < filesToParse.size(); i++) {
            paths[i] = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filesToParse.get(i).getFileName();
        }
        Bundle b = new Bundle();
        b.putStringArray("paths", paths);
        Intent intent = new Intent(this, ParsingActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_EXIT);
    }

    /**
     * A selected file is downloaded only if no file with its name exists in Downloads, but every
     * selected file is later handed on for parsing.
     */
    public void downloadListOfFiles(List<SessionFile> files) {

        filesToDownload = new ArrayList<>();

        // collect the files not already present locally
        for (int i = 0; i < files.size(); i++) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + files.get(i).getFileName());
            if (!file.exists()) {
                filesToDownload.add(files.get(i));
            }
        }

        filesToParse = new ArrayList<>();
        // filesToParse gets its own list, so removals from filesToDownload during the download
        // loop leave it whole.
        for (int i = 0; i < files.size(); i++) {
            filesToParse.add(files.get(i));
        }
        // If every selected file is already stored, parsing starts without contacting the device.
        if (filesToDownload.size() == 0)
            goToTheDetailActivity();
        else {
            tempFile = filesToDownload.get(0);
            // The dialog is built first because downloadFile and fileBufferRecieved write to the
            // views it creates.
            showProgressDialog(tempFile.getFileName());
            downloadFile(tempFile);
        }


    }

    /**
     * Sets currentIndex and tempMaxSize for the file and then sends index and command; the data
     * itself arrives through fileCommandWriten and fileBufferRecieved.
     */
    public void downloadFile(final SessionFile fileToDownload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileNameTxt.setText(fileToDownload.getFileName());
            }
        });
        currentIndex = fileToDownload.getIndex();
        // The size string must be a decimal integer, since it becomes the byte count that ends the
        // chunk loop.
        tempMaxSize = Integer.parseInt(fileToDownload.getFileSize());
        byte[] buffer = ByteBuffer.allocate(4).putInt(currentIndex).array();
        cm.setFile__Index(buffer);
        cm.setFile_Command(new byte[]{0x00, 0x01});
    }

    /******************* Permission ***********************/
    public void checkForLocationPermission(Activity activity) {

        // Both read and write storage permissions must be granted before the current selection is
        // downloaded; otherwise both are requested with REQUEST_STORAGE and nothing is downloaded
        // in this call.
        int permissionLocation1 = ActivityCompat.checkSelfPermission(activity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionLocation2 = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionLocation1 == PackageManager.PERMISSION_GRANTED && permissionLocation2 == PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "we have location permission");
            downloadListOfFiles(sessionAdapter.mSelectionList);
        } else { // Prompt the user for permission.
            Log.e(TAG, "We don't have permission so prompt the user");
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        }
    }

    public void saveFile(byte[] buffer, String name) {
        String dataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        File file = new File(dataDir, name);

        try {
            // Canonical paths resolve "." and "..", so a name such as "../x.icp" ends up outside
            // Downloads, fails the prefix check, is logged and nothing is written.
            String basePath = new File(dataDir).getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                Log.e("SessionDownload", "Invalid file name");
                return;
            }
            // FileOutputStream replaces any earlier contents, and the finally block closes the
            // stream even when a write fails.
            if (!file.exists()) file.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bos.write(buffer);
                bos.flush();
            } finally {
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

    /**
     * Only the first deletion is started here, the rest follow one by one from the "2048" branch
     * of fileCommandWriten, and an empty list sends no command.
     */
    public void deleteSession(List<SessionFile> files) {
        filesToDelete = files;
        if (filesToDelete.size() > 0) {
            byte[] buffer = ByteBuffer.allocate(4).putInt(filesToDelete.get(0).getIndex()).array();
            cm.setFile__Index(buffer);
            cm.setFile_Command(new byte[]{0x00, 0x08});
        }

    }

    @Override
    public void selectionChanged(byte Selection) {


    }

    @Override
    public void maxSelection() {

    }

    /**
     * Shows a warning whose OK button only dismisses it.
     */
    private void showMaxSessionsSelectedDialog() {
        // show custom popup
        mDialogFragment = Gen_ShowMessageDialog(R.string.title_warning, getString(R.string.error_max_sessions_selected), R.drawable.warning_blanc, true);
        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialogFragment.dismiss();
            }
        });
        mDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    /**
     * Shows the same kind of warning for the case where no session is selected.
     */
    private void showNoSessionsSelectedDialog() {
        // show custom popup
        mDialogFragment = Gen_ShowMessageDialog(R.string.title_warning, getString(R.string.error_no_campaigns_selected), R.drawable.warning_blanc, true);
        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialogFragment.dismiss();
            }
        });
        mDialogFragment.show(getSupportFragmentManager(), TAG);

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Bottom-bar icons only show the warning when nothing is selected.
            if (sessionAdapter.mSelectionList.isEmpty()) {
                showNoSessionsSelectedDialog();
            } else
                v.getId();
        }
    };

    /**
     * Called on the UI thread once listing ends, and binds the list with scrolling cache off and a
     * listener that keeps the first visible position in lastPosition.
     */
    private void setListView() {
        list = findViewById(R.id.dataList);
        list.setScrollingCacheEnabled(false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastPosition = firstVisibleItem;

            }
        });
        list.setAdapter(sessionAdapter);
    }

    /**
     * Builds the download dialog and keeps bar, fileNameTxt and fileDownloadPercentage in fields
     * for the download callbacks to update.
     */
    public void showProgressDialog(String fileName) {
        mCustomProgressDialog = new CustomDialogClass(mContext);
        mCustomProgressDialog.setCancelable(true);

        mCustomProgressDialog.setTitle(R.string.info_title);
        mCustomProgressDialog.setIcon(R.drawable.info_blanc);
        mCustomProgressDialog.hideTitle();

        // This later call wins, so the dialog cannot be cancelled and stays open until the
        // download loop or a disconnect dismisses it.
        mCustomProgressDialog.setCancelable(false);

        View view = getLayoutInflater().inflate(R.layout.layout_progress, null);

        mCustomProgressDialog.setProgressView(view);

        bar = (ProgressBar) view.findViewById(R.id.progress);
        bar.setProgress(0);

        fileNameTxt = view.findViewById(R.id.fileName);
        fileNameTxt.setText(fileName);
        // One LayoutParams instance with these margins is used by both text views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 20, 20);
        fileNameTxt.setLayoutParams(params);


        fileDownloadPercentage = view.findViewById(R.id.downloadProgress);
        fileDownloadPercentage.setText("0 %");
        fileDownloadPercentage.setLayoutParams(params);

        mCustomProgressDialog.show();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
