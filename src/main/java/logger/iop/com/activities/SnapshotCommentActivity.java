/*
 * Lets the user type a comment for a saved snapshot image and stores it in the database under the
 * image's path. The path arrives as an intent extra. A TextWatcher mirrors the text into the
 * `comment` field, and the text survives configuration changes through both the retained
 * non-configuration instance and the saved-state bundle. Saving runs two database operations in
 * turn: a lookup of the screenshot by path, then an update of its comment only if the lookup
 * returned rows. A successful update finishes the activity. Shortly after creation a synthetic tap
 * is sent to the text field.
 */
package logger.iop.com.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import logger.iop.com.R;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.database.AbstractDatabaseLoader;
import logger.iop.com.database.DatabaseOperation;
import logger.iop.com.database.ResponseReceiver;

public class SnapshotCommentActivity extends GeneralActivity {
    EditText editTakePicture;
    /**
     * onCreate replaces this with the retained instance, which is null on a fresh start. The save
     * listener reads the field again before use.
     */
    String comment = "";
    String imagePath = "";
    String TAG = SnapshotCommentActivity.class.getSimpleName();
    /**
     * Extras key that callers must fill with the image path. That path is the key for both the
     * lookup and the update.
     */
    public static final String SNAPSHOT_PATH = "path";
    Handler handler = new Handler();


    TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the view rather than `s`. Both hold the same text after a change.
            comment = ((EditText) findViewById(R.id.editTextDialogUserInput)).getText().toString();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the intent has extras. A missing path makes the Log call below fail.
        imagePath = getIntent().getExtras().getString(SnapshotCommentActivity.SNAPSHOT_PATH);
        Log.e(TAG,imagePath);

        Gen_SetMainLayout(R.layout.layout_camera);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.save_snapshot), null);
        Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);
        // set EditText text watcher to the editText text
        ((EditText) findViewById(R.id.editTextDialogUserInput)).addTextChangedListener(mTextWatcher);

        editTakePicture = ((EditText) findViewById(R.id.editTextDialogUserInput));
        // After a rotation this is the string returned by onRetainCustomNonConfigurationInstance.
        // The cursor is then moved to the end of the restored text.
        comment = (String) getLastCustomNonConfigurationInstance();
        if (comment != null) {

            editTakePicture.setText(comment);
            editTakePicture.setSelection(editTakePicture.length());
        }
        // Runs the synthetic tap on the main thread 150 ms after creation.
        handler.postDelayed(mShowImeRunnable, 150);

    }

    /** on config change
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the bundled text replaces any text set from the retained
        // instance. setText also fires the watcher, which updates `comment`.
        String comment = savedInstanceState.getString("Comment");
        ((EditText) findViewById(R.id.editTextDialogUserInput)).setText(comment);
    }



    /** to save comment
     *
     * @param outState
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Comment",((EditText)findViewById(R.id.editTextDialogUserInput)).getText().toString());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {


        // Handed to the next instance, which receives it through
        // getLastCustomNonConfigurationInstance in onCreate.
        String name = editTakePicture.getText().toString();


        return name;
    }

    public void getScreenshotWithImagePath(final Context context, final String imagePath) {
        AbstractDatabaseLoader client = new AbstractDatabaseLoader(context, new ResponseReceiver() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResponseReceived(List result) {
                // A null or empty result means no screenshot matched the path. The user then sees
                // a toast and the screen stays open with the comment unchanged.
                if (result != null && !result.isEmpty()) {
                    Log.e(TAG, "SUCCESS ");
                    // Passes the activity's `comment` field, which the save listener set just
                    // before the lookup.
                    updateScreenshot(context, comment, imagePath);


                } else {
                    Log.e(TAG, "failed");
                    Toast.makeText(context, getString(R.string.failed), Toast.LENGTH_LONG).show();

                }
            }
        });

        DatabaseOperation op = new DatabaseOperation(AbstractDatabaseLoader.BDD_GET_SCREENSHOT_WITH_IMAGE_PATH, imagePath);
        client.doExecute(op);


    }

    public void updateScreenshot(final Context context, String comment, String imagePath) {
        AbstractDatabaseLoader client = new AbstractDatabaseLoader(context, new ResponseReceiver() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResponseReceived(List result) {
                if (result != null && !result.isEmpty()) {
                    Log.e(TAG, "SUCCESS ");

                    // Closes the screen only after the update reports rows. A failure leaves the
                    // user able to try again.
                    finish();

                } else {
                    Log.e(TAG, "failed updateScreenshot");
                    Toast.makeText(context, getString(R.string.failed), Toast.LENGTH_LONG).show();

                }
            }
        });

        // Argument order is comment first, then path.
        DatabaseOperation op = new DatabaseOperation(AbstractDatabaseLoader.BDD_UPDATE_SCREENSHOT_COMMENT, comment, imagePath);
        client.doExecute(op);

    }

    public View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the text at click time, so the saved value does not depend on the watcher
            // having fired.
            comment = ((EditText) findViewById(R.id.editTextDialogUserInput)).getText().toString();

            getScreenshotWithImagePath(SnapshotCommentActivity.this, imagePath);

        }
    };

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

        @Override
        public void disconnectedSuccessfully() throws RemoteException {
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
        return mCallback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports result code 1, with no data, to the caller.
        setResult(1,null);
    }

    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            // Sends a DOWN event and then an UP event at (0,0), so the field receives a tap and
            // takes focus. The cursor is then placed after the existing text.
            editTakePicture.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN, 0, 0, 0));editTakePicture.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis() ,MotionEvent.ACTION_UP, 0, 0, 0));
            editTakePicture.setSelection(editTakePicture.length());
        }
    };
}
