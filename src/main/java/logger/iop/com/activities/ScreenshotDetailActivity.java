/*
 * Shows one screenshot record passed in through the launching intent: its image, capture time,
 * device serial and Bluetooth name, and an editable comment. onCreate reads the record, fills the
 * views through setViews, and wires the bottom-bar delete icon and the action-bar send icon. Each
 * edit that makes the comment differ from mComment is written to the database through
 * updateScreenshotComment, and the send action mails the same mComment. Deleting asks for
 * confirmation, runs a database delete and closes the screen when it succeeds. Bluetooth
 * disconnect and power-off notifications are handled by mCallback, which getmCallback returns.
 */
package logger.iop.com.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.database.AbstractDatabaseLoader;
import logger.iop.com.database.DatabaseOperation;
import logger.iop.com.database.ResponseReceiver;
import logger.iop.com.models.Screenshot;
import logger.iop.com.utils.GoogleAnalyticsUtils;

public class ScreenshotDetailActivity extends GeneralActivity {

    String TAG = ScreenshotDetailActivity.class.getSimpleName();
    /**
     * Set in onTextChanged and read then cleared in afterTextChanged, so at most one database
     * update runs per edit, and only when the text differs from mComment.
     */
    boolean commentChanged = false;

    Screenshot currentScreenshot;
    TextView contentTxt;
    /**
     * Last comment sent to the database, starting from the record's own comment, which may be
     * null; each edit is compared with it, and the send action uses it as the mail body.
     */
    String mComment;
    EditText descriptionEdtTxt;
    ImageView screenshotImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        Gen_SetMainLayout(R.layout.layout_snapshot);
        Gen_SetActionbarFirstIcon();

        // The title and mComment below are set only when a record was found under this key.
        currentScreenshot = getIntent().getExtras().getParcelable(SELECTED_SCREENSHOT_KEY);
        screenshotImage = (ImageView) findViewById(R.id.ImgScreenshot);
        contentTxt = (TextView) findViewById(R.id.txtContent);
        descriptionEdtTxt = (EditText) findViewById(R.id.editDescription);

        if (currentScreenshot != null) {
            mComment = currentScreenshot.getComment();
            Gen_SetActionbarTitle(currentScreenshot.getScreenshotName(), null);
        }
        // Runs after mComment is set, because setViews uses mComment's length to place the cursor.
        setViews(currentScreenshot);
        setBottombarDeleteIcon(mDeleteListener, null);

        Gen_SetActionbarFourthIcon(R.drawable.send_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mComment is read at click time, so the mail carries the latest edited comment
                // rather than the one present when the screen opened.
                sendMail(currentScreenshot.getScreenshotName(), mComment, currentScreenshot.getImagepath());
                // The event and the screen name both go to the application's default tracker.
                A0675Application application = (A0675Application) getApplication();
                Tracker mTracker = application.getDefaultTracker();
                GoogleAnalyticsUtils googleAnalyticsUtils = new GoogleAnalyticsUtils();
                googleAnalyticsUtils.addEventToAnalytics(mTracker, "Send Screenshot", "ScreenshotDetailActivity");
                googleAnalyticsUtils.setScreenName(mTracker, "ScreenshotDetailActivity");
            }
        });
    }

    private void setViews(final Screenshot screenshot){
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // For example, serial 42 and Bluetooth name "X" give "Serial #42 - X", shown on the line
        // below the formatted capture time.
        String mTypeDevice = "Serial #" + screenshot.getSerialNumber() + " - " + screenshot.getBluetoothName();
        contentTxt.setText(mSimpleDateFormat.format(screenshot.getDate()) + "\n" + mTypeDevice);
        if (screenshot.getComment() != null) {
            descriptionEdtTxt.setText(screenshot.getComment());
            // mComment still equals the record's comment here, so its length puts the cursor after
            // the last character of the text just set.
            descriptionEdtTxt.setSelection(mComment.length());
        }
        // The stored path is a plain file path, so the file scheme is prefixed for loading; the
        // same block icon shows while loading and when loading fails.
        Picasso.with(this).load("file://" + screenshot.getImagepath()).error(R.drawable.ic_menu_block).placeholder(R.drawable.ic_menu_block).into(screenshotImage);
        // Saves the comment to the database whenever the text differs from the last saved one
        ((EditText) findViewById(R.id.editDescription)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Log.e(TAG, "onTextChanged");
                // The comparison keeps case, so an edit that changes only letter case (for
                // example "abc" to "ABC") is saved too.
                if (!((EditText) findViewById(R.id.editDescription)).getText().toString().equals(mComment)) {
                    commentChanged = true;
                } else {
                    commentChanged = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Log.e(TAG, "beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.e(TAG, "afterTextChanged");
                if (commentChanged) {
                    // The new text becomes mComment before the database call, so the next
                    // keystroke is compared against it.
                    mComment = ((EditText) findViewById(R.id.editDescription)).getText().toString();
                    updateScreenshotComment(ScreenshotDetailActivity.this, mComment, screenshot.getImagepath());
                    // Cleared so a later afterTextChanged saves nothing unless onTextChanged finds
                    // a new difference.
                    commentChanged = false;
                }
            }
        });
    }

    View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // The dialog is kept in the shared mDialogFragment field so both button listeners can
            // dismiss it; when the helper returns null, no dialog appears and nothing is deleted.
            mDialogFragment = Gen_ShowMessageDialog(R.string.delete_snapshot_title, getString(R.string.delete_snapshot_msg), R.drawable.warning_blanc, true);
            if (mDialogFragment != null) {
                mDialogFragment.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                        // The dialog is dismissed first, then the delete starts; the loader's
                        // onStart shows the waiting indicator.
                        deleteScreenShots(currentScreenshot, ScreenshotDetailActivity.this);
                    }
                });

                mDialogFragment.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                    }
                });

                mDialogFragment.show(getSupportFragmentManager(), TAG);
            }
        }
    };

    private void deleteScreenShots(final Screenshot screenshot, final Context context) {
        // The loader reports through the receiver: onStart before the work and onResponseReceived
        // with the result list.
        AbstractDatabaseLoader loaderD = new AbstractDatabaseLoader(context,
                new ResponseReceiver() {
                    @Override
                    public void onStart() {
                        Gen_ShowWaiting(getString(R.string.waiting_msg), -1, -1);
                    }

                    @Override
                    public void onResponseReceived(List list) {
                        // The waiting dialog goes either way. Only a result with exactly one
                        // element closes the screen; any other result shows the failure.
                        Gen_HideWaiting();
                        if (list != null && list.size()==1) {
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Operation 8: delete the screenshot by name
        DatabaseOperation op = new DatabaseOperation(AbstractDatabaseLoader.BDD_DELETE_SCREENSHOT, screenshot.getScreenshotName());
        // The delete is keyed by the screenshot's name, while the comment update below is keyed by
        // the image path.
        loaderD.doExecute(op);
    }

    public void updateScreenshotComment(final Context context, final String comment, final String path) {
        // No waiting indicator is shown for these updates, which can run once per changed
        // keystroke.
        AbstractDatabaseLoader loader = new AbstractDatabaseLoader(context, new ResponseReceiver() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponseReceived(List list) {
                // Any non-empty result counts as success here, unlike the delete, which needs
                // exactly one element; a null or empty result shows a failure toast.
                if (list != null && !list.isEmpty()) {
                    Log.e(TAG, "SUCCESS ");
                } else {
                    Log.e(TAG, "failed updateScreenshot");
                    Toast.makeText(context, getString(R.string.failed), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Operation 4: update the comment of the screenshot at the given path
        DatabaseOperation op = new DatabaseOperation(AbstractDatabaseLoader.BDD_UPDATE_SCREENSHOT_COMMENT, comment, path);
        loader.doExecute(op);
    }

    private void sendMail(final String mScreenshotName, final String comment, String filePath) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The subject is the screenshot name, the body is the comment and the attachment is a file
        // URI to the image, so the chooser lists apps that accept this send type.
        emailIntent.setType("application/image");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mScreenshotName);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, comment);
        Uri uri = Uri.parse("file://" + filePath);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        try {
            // Wrapping the intent in a chooser lets the user pick the app; if no app can handle
            // it, the catch below shows a toast instead of the activity failing.
            startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.send_mail)), REQUEST_EXIT);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ScreenshotDetailActivity.this, getResources().getString(R.string.no_email_client_installed), Toast.LENGTH_LONG).show();
        }
    }

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

        @Override
        public void disconnectedSuccessfully() throws RemoteException {
            // The waiting indicator is hidden before the disconnect popup is shown.
            Gen_HideWaiting();
            showDisconnectPopupOnly();
        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
            show_BluetoothTurnedOFF(false);
        }
    };

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        // The same listener instance is returned on each call.
        return mCallback;
    }
}
