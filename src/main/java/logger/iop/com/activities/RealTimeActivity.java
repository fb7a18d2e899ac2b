/*
 * Drives the live-measurement screen: a list adapter shows the channels held in
 * `CommunicationService.ChannelList`, and a self-reposting `Handler` task refreshes it about once
 * a second. Pause, connection-lost and initializing flags are static and shared with other code,
 * so they outlive one instance of the screen. The refresh loop only starts once the communication
 * service connects for the first time. At that point a fresh `FSMBundle` state machine is
 * installed, and `onDestroy` stops the loop and sends that machine its "End" event. The play/pause
 * button and the disconnect callback both toggle the same `isPaused`/`connectionIsLost` pair and
 * keep the bottom-bar icon in step with it.
 */
package logger.iop.com.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.adapters.RTMAdapter;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.communication.ReceivedCommands;
import logger.iop.com.models.Channel;
import logger.iop.com.models.FSMBundle;
import logger.iop.com.utils.GoogleAnalyticsUtils;
import logger.iop.com.views.WaitingDialog;

public class RealTimeActivity extends GeneralActivity {

    /**
     * Static so that the static `clearChartsData` can reach the adapter; it is only non-null after
     * `onCreate` has run.
     */
    public static RTMAdapter adapterRTMResult;
    ListView rtmList;
    TextView rtmText;
    /**
     * The refresh task skips work while this is true; `onCreate` sets it to false, so each new
     * screen starts in the running state.
     */
    static boolean isPaused = true;
    public static boolean isInitializing = true;
    /**
     * Set by the disconnect callback and reset in `onCreate`; while true, refreshes are skipped
     * and the play button can only pause.
     */
    static boolean connectionIsLost = false;
    /**
     * After `onCreate` this is the same list object as `CommunicationService.ChannelList`, not a
     * copy, so clearing either empties both.
     */
    public static ArrayList<Channel> channelList = new ArrayList<>();
    public static WaitingDialog progressDialog;
    public static Activity rtmActivity;
    /**
     * Lets `onResume` skip the icon update on the resume that follows `onCreate`, which has
     * already set the icon.
     */
    boolean firstLaunch = true;

    List<Channel> listBluetoothDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPaused = false;
        isInitializing = true;
        connectionIsLost = false;
        rtmActivity = this;

        Gen_SetMainLayout(R.layout.activity_real_time);
        //Add Back icon to the Actionbar
        Gen_SetActionbarFirstIcon();
        // Set the title page
        Gen_SetActionbarTitle(getString(R.string.live_measurements_title), null);
        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        Gen_SetBottombarFirstIcon(R.drawable.delete_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChartsData();
            }
        });


        // The icon is chosen from `isPaused`, which is false here because it was set a few lines
        // above, so the pause icon shows first.
        Gen_SetBottombarFifthIcon(isPaused ? R.drawable.play_blanc : R.drawable.pause_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show an alert for the reminder
                if (mSharedPreferences.getBoolean(PLAY_REMINDER_KEY, true)) {
                    mDialogFragment = Gen_ShowMessageDialog(R.string.title_popup_bluetooth_disable, RealTimeActivity.this.getString(R.string.first_play_click), R.drawable.info_blanc, true);
                    if (mDialogFragment != null) {
                        mDialogFragment.setReminder(PLAY_REMINDER_KEY);
                        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialogFragment.dismiss();

                            }
                        });
                        mDialogFragment.show(RealTimeActivity.this.getSupportFragmentManager(), TAG);
                    }

                }
                // Resuming needs both a paused state and a live connection. Every other case,
                // including any click after a disconnect, leaves the screen paused with the play
                // icon.
                if (isPaused && !connectionIsLost) {
                    isPaused = false;
                    Gen_SetBottombarFifthIcon(R.drawable.pause_blanc);
                } else {
                    isPaused = true;

                    Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
                }
            }
        });

        // Resets the received-command parser and empties the shared channel list before the
        // adapter is bound to it, so no channels from an earlier session appear.
        CommunicationService.rc = new ReceivedCommands();
        CommunicationService.ChannelList.clear();
        Log.e("RealTimeActivity", "-------------------------------RealTimeActivity-----------onCreate");

        // Initialize ListView and Adapter
        rtmList = (ListView) findViewById(R.id.rtmList);
        channelList = CommunicationService.ChannelList;
        adapterRTMResult = new RTMAdapter(this, R.layout.rtm_layout, CommunicationService.ChannelList);
        rtmList.setAdapter(adapterRTMResult);
        /*Take action on click on screenshot icon*/
        Gen_SetSnapshotIcon(this, rtmList, true, R.id.rtmList, false);

        // Obtain the shared Tracker instance.
        A0675Application application = (A0675Application) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        GoogleAnalyticsUtils google = new GoogleAnalyticsUtils();
        google.addEventToAnalytics(mTracker, "Open Real Time Activity", "RealTimeActivity");
        google.setScreenName(mTracker, "RealTimeActivity");
    }

    /***
     * After binding the service,call when the service is bound
     */
    @Override
    public void onCommunicationServiceConnected() {
        super.onCommunicationServiceConnected();
        Log.e(TAG, "Gen_IsFirstTime : " + Gen_IsFirstTime());

        // Only on the first connection does it build a new state machine and waiting dialog, empty
        // the channel list and start the refresh loop. Later reconnections of the same screen
        // leave the running loop alone.
        if (Gen_IsFirstTime()) {

            CommunicationService.machine = new FSMBundle();
            progressDialog = new WaitingDialog();
            CommunicationService.ChannelList.clear();
            start();
        }
    }


    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        @Override
        public void disconnectedSuccessfully() throws RemoteException {

            // The flag makes the popup and icon change happen once per screen, even if the service
            // reports the disconnect several times.
            if (connectionIsLost == false) {
                connectionIsLost = true;
                showDisconnectPopupOnly();
                Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
            }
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

    private boolean started = false;
    private Handler handler = new Handler();
    // each 1 second
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // While paused, nothing is redrawn, but the task keeps rescheduling itself so
            // refreshing resumes on the next tick after unpausing.
            if (!isPaused) {
                //Refresh Data only if no Connection is lost and application is initialized
                if (!connectionIsLost && !isInitializing) {
                    adapterRTMResult.notifyDataSetChanged();
                }

            }
            // Re-posting through `start()` keeps the one-second cycle going until `stop()` clears
            // `started`.
            if (started) start();
        }
    };

    public void stop() {
        started = false;
        // Removes the pending post as well as clearing the flag, so a tick already queued does not
        // run and re-post itself.
        handler.removeCallbacks(runnable);
    }

    public void start() {
        started = true;
        // The first tick runs 1 × 1000 = 1000 ms after the call, not immediately.
        handler.postDelayed(runnable, 1 * 1000);
    }

    @Override
    protected void onDestroy() {
        stop();
        isPaused = false;
        // progressDialog is made only once the service has connected.
        if (progressDialog != null && progressDialog.getmWaitingDialog() != null) {
            progressDialog.hideWidget();
        }
        super.onDestroy();
        // go to the end state
        if (CommunicationService.machine != null) {
            // Moves the shared state machine to its end state, so a later screen relies on the
            // fresh machine made in `onCommunicationServiceConnected`.
            CommunicationService.machine.onEvent("End");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("RealTimeActivity", "-------------------------------RealTimeActivity----------- onConfigurationChanged ORIENTATION_LANDSCAPE");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("RealTimeActivity", "-------------------------------RealTimeActivity----------- onConfigurationChanged ORIENTATION_PORTRAIT");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume after the first, the icon is rebuilt from `isPaused`.
        if (firstLaunch) {
            firstLaunch = false;
        } else {
            if (isPaused) {
                Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
            } else {
                Gen_SetBottombarFifthIcon(R.drawable.pause_blanc);
            }
        }
        // A lost connection overrides the paused state, since resuming is not allowed without a
        // connection.
        if (connectionIsLost) {
            Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
        }

    }

    /***
     * Clear the chart and reset the values
     */
    public static void clearChartsData() {
        // Indexes `adapterRTMResult.datas` by channel position, so it needs the adapter to be
        // built and `datas` to hold at least as many slots as there are channels. Empty slots are
        // skipped, and the list is redrawn after each cleared slot.
        for (int i = 0; i < CommunicationService.ChannelList.size(); i++) {
            if (adapterRTMResult.datas[i] != null) {
                adapterRTMResult.datas[i].clearValues();
                adapterRTMResult.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            // REQUEST_EXTERNAL_STORAGE retries the screenshot of the list once the permission is
            // granted.
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    takeScreenshotClick(rtmList, true, R.id.rtmList, false);
                } else {
                    // Without storage permission, the screenshot is dropped and only a short
                    // notice is shown.
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
