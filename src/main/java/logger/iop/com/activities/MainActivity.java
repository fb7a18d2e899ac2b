/*
 * Main menu of a Bluetooth LE device logger: it gates device scanning behind location-provider,
 * location-permission and Bluetooth checks, and opens the live measurement, session programming,
 * session download, device configuration and screenshot screens. onCreate wires each button, and
 * onResume and the mCallback methods call EnableDisableButtons, which reads the static
 * CommunicationService.mConnectionState so the four device-dependent buttons are usable only while
 * connected. A scan tap flows through gpsStatusCheck, checkForLocationPermission and
 * check_BluetoothStatusOk. The asynchronous answers come back in onRequestPermissionsResult and
 * onActivityResult, which resume the same chain by calling startScanActivity. Destroying the
 * activity stops CommunicationService.
 */
package logger.iop.com.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.utils.GoogleAnalyticsUtils;
import logger.iop.com.utils.SDCardManager;
import logger.iop.com.views.CustomDialogClass;
import logger.iop.com.views.CustomDialogFragment;

public class MainActivity extends GeneralActivity {

    // constants
    static final int REQUEST_ENABLE_BT = 50;
    /**
     * Request code passed with the ScanActivity launch; onActivityResult only logs its result, so
     * nothing here depends on what the scan returns.
     */
    static final int REQUEST_SCAN = 51;
    /**
     * Permission request code. It must differ from REQUEST_EXTERNAL_STORAGE, which
     * onRequestPermissionsResult treats as the storage request.
     */
    private static final int REQUEST_LOCATION = 10;


    /**
     * Requested together by checkForLocationPermission; the order matters because
     * onRequestPermissionsResult inspects only grantResults[0], which therefore holds the
     * coarse-location answer.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Runtime simple class name, used both as the log tag and as the fragment tag for dialogs
     * shown through the support fragment manager.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Taken from the BluetoothManager in onCreate; check_BluetoothStatusOk calls isEnabled on it,
     * so it must be set before any scan click is handled.
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * Assigned in onCreate; EnableDisableButtons dereferences the first four, so it must only run
     * after onCreate. displayScreenshotsBtn is not touched there, so it stays usable without a
     * connection.
     */
    LinearLayout realTimeBtn, sessionDownloadBtn, sessionProgramingBtn, configDeviceBtn, displayScreenshotsBtn;

    // variable used for popups to display messages to users
    CustomDialogClass customDialog;

    /*********************************************************************************
     *
     * -------------------------------- Communication callback management ---------------------------------------
     *
     *********************************************************************************/

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        // Each callback posts its work with runOnUiThread so the view changes run on the main
        // thread whatever thread delivers the notification; after a disconnect the buttons are
        // re-evaluated against the current connection state.
        @Override
        public void disconnectedSuccessfully() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EnableDisableButtons();
                }
            });
        }

        // Same refresh on connect, letting the four device buttons become enabled once the service
        // reports STATE_CONNECTED; the address argument is not used.
        @Override
        public void notificationDeviceConnected(String address) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EnableDisableButtons();
                }
            });
        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the Bluetooth-off notice through the show_BluetoothTurnedOFF helper
                    // before the buttons are refreshed, so the notice appears even when the
                    // buttons were already disabled.
                    show_BluetoothTurnedOFF(false);
                    EnableDisableButtons();
                }
            });
        }
    };


    /*********************************************************************************
     *
     * ---------------------------------------- main methods -----------------------------------------------
     *
     * ********************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide actionbar and set bottom bar icons
        Gen_HideActionbar();
        // The first bottom-bar icon opens the version popup; the fifth opens AppSettingsActivity.
        Gen_SetBottombarFirstIcon(R.drawable.info_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClufPopup();
            }
        });

        Gen_SetBottombarFifthIcon(R.drawable.settings_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settings = new Intent(MainActivity.this, AppSettingsActivity.class);
                startActivity(settings);
            }
        });

        // initialize layout
        Gen_SetMainLayout(R.layout.activity_main);

        // initialize bluetooth stuff
        LinearLayout mainScanButton = findViewById(R.id.main_scan_button);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mainScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MainActivity", "main_scan_button clicked ");

                // When shouldAskForLocationPermission() is false, the provider check is skipped
                // and the flow goes straight to the permission check or to the Bluetooth check.
                // When it is true, gpsStatusCheck first verifies that a location provider is on
                // and then runs the same two branches.
                if (!shouldAskForLocationPermission()) {
                    if (shouldAskForLollipopPermission()) {
                        checkForLocationPermission(MainActivity.this);
                    } else {
                        // The scan starts only when check_BluetoothStatusOk returns true;
                        // otherwise that method has already shown a dialog, and if the user
                        // enables Bluetooth, onActivityResult starts the scan.
                        if (check_BluetoothStatusOk())
                            startScanActivity();
                    }
                } else {
                    gpsStatusCheck();
                }
            }
        });

        // initialize buttons navigation
        realTimeBtn = (LinearLayout) findViewById(R.id.main_rtm_button);
        sessionProgramingBtn = (LinearLayout) findViewById(R.id.main_session_button);
        sessionDownloadBtn = (LinearLayout) findViewById(R.id.download_session_button);
        configDeviceBtn = (LinearLayout) findViewById(R.id.main_config_button);
        displayScreenshotsBtn = (LinearLayout) findViewById(R.id.main_display_screenshots);

        // The four device screens are launched with plain startActivity; EnableDisableButtons
        // disables their buttons while not connected, so these listeners normally fire only when
        // connected.
        realTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RealTimeActivity.class);
                startActivity(intent);
            }
        });

        sessionProgramingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SessionProgramingActivity.class);
                startActivity(intent);
            }
        });

        sessionDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SessionDownloadActivity.class);
                startActivity(intent);
            }
        });

        configDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        displayScreenshotsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When this returns false, the storage permission result is expected in
                // onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE, which opens the list
                // once it is granted.
                if (checkForExternalStoragePermission(MainActivity.this)) {
                    showScreenShotListActivity();
                }
            }
        });

        // ------------------------------ ANALYTICS ------------------------------------------
        A0675Application application = (A0675Application) getApplication();
        // Logs an Open Main Activity event and sets the screen name on the application's default
        // tracker each time onCreate runs, so every recreation of the activity is counted again.
        Tracker mTracker = application.getDefaultTracker();
        GoogleAnalyticsUtils googleAnalyticsUtils = new GoogleAnalyticsUtils();
        googleAnalyticsUtils.addEventToAnalytics(mTracker, "Open Main Activity", "MainActivity");
        googleAnalyticsUtils.setScreenName(mTracker, "MainActivity");

    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        // Exposes mCallback through the base-class hook; the same instance is returned on every
        // call.
        return mCallback;
    }

    // opens the screenshots list, or displays an alert when sd card not mounted
    private void showScreenShotListActivity() {
        // When the card check fails, a non-cancelable warning is shown and the list is not opened;
        // back and outside taps do not close it, only the OK button does.
        if (!SDCardManager.isSDCardMounted(false)) {
            final CustomDialogFragment mDialogFragment = new CustomDialogFragment(this);

            mDialogFragment.setIcon(R.drawable.warning_blanc);
            mDialogFragment.setTitle(R.string.title_warning);
            String txt = getString(R.string.card_sd_unmounted);
            mDialogFragment.setMessage(txt);
            mDialogFragment.setCancelable(false);
            mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogFragment.dismiss();
                }
            });

            mDialogFragment.show(getSupportFragmentManager(), TAG);
        } else {
            Intent intent = new Intent(MainActivity.this, ScreenShotsListActivity.class);
            startActivity(intent);
        }
    }

    // displays the info popup with the application version
    private void showClufPopup() {

        // Starts empty so that if the package lookup fails, the popup still opens, just with no
        // version text.
        String message = "";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // The text is the word Version, a spaced colon, the versionName and a trailing
            // newline.
            message = "Version" + " : " + version + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final CustomDialogFragment mDialogFragment = new CustomDialogFragment(this);
        // Unlike the SD-card warning, this popup can be cancelled with back or an outside tap as
        // well as OK.
        mDialogFragment.setCancelable(true);
        mDialogFragment.setTitle(R.string.info_title);
        mDialogFragment.setIcon(R.drawable.info_blanc);

        View view = getLayoutInflater().inflate(R.layout.info, null);
        TextView version = view.findViewById(R.id.title);
        version.setText(message);

        mDialogFragment.setViews(view);
        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFragment.dismiss();
            }
        });

        mDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set labels of buttons
        TextView selectDevice = (TextView) findViewById(R.id.txt_select_device);
        // Labels are re-read from resources on every resume rather than only in onCreate, so they
        // show the current configuration's strings when the user returns to this screen.
        selectDevice.setText(getString(R.string.btn_select_device));

        TextView liveMeasurement = (TextView) findViewById(R.id.txt_start_live_measurements);
        liveMeasurement.setText(getString(R.string.btn_start_live_measurements));

        TextView programSession = (TextView) findViewById(R.id.txt_program_session);
        programSession.setText(getString(R.string.btn_program_session));

        TextView configClamp = (TextView) findViewById(R.id.txt_clamp_configuration);
        configClamp.setText(getString(R.string.btn_clamp_configuration));

        TextView snapshots = (TextView) findViewById(R.id.txt_display_snapshots);
        snapshots.setText(getString(R.string.btn_display_snapshots));

        TextView clampSession = (TextView) findViewById(R.id.txt_display_clamp_sessions);
        clampSession.setText(getString(R.string.btn_display_clamp_sessions));

        // enable or disable buttons according to the connection level
        EnableDisableButtons();
    }

    // method to enable or disable buttons according to the connection state (2 = connected)
    public void EnableDisableButtons() {

        // Any state other than STATE_CONNECTED disables the buttons and dims them to 70% opacity,
        // and the following else-if matches exactly the remaining case and restores full opacity.
        // The static field is read only at call time, which is why onResume and every callback
        // call this again.
        if (CommunicationService.mConnectionState != CommunicationService.STATE_CONNECTED) {
            realTimeBtn.setEnabled(false);
            realTimeBtn.setAlpha(0.7f);
            sessionProgramingBtn.setEnabled(false);
            sessionProgramingBtn.setAlpha(0.7f);
            sessionDownloadBtn.setEnabled(false);
            sessionDownloadBtn.setAlpha(0.7f);
            configDeviceBtn.setEnabled(false);
            configDeviceBtn.setAlpha(0.7f);

        } else if (CommunicationService.mConnectionState == CommunicationService.STATE_CONNECTED) {
            realTimeBtn.setEnabled(true);
            realTimeBtn.setAlpha(1.0f);
            sessionProgramingBtn.setEnabled(true);
            sessionProgramingBtn.setAlpha(1.0f);
            sessionDownloadBtn.setEnabled(true);
            sessionDownloadBtn.setAlpha(1.0f);
            configDeviceBtn.setEnabled(true);
            configDeviceBtn.setAlpha(1.0f);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Requests that CommunicationService stop whenever this activity is destroyed, whichever
        // screen started it.
        Intent intent = new Intent(MainActivity.this, CommunicationService.class);
        stopService(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation changes are only logged; no layout or state is rebuilt here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("MainActivity", "-------------------------------MainActivity----------- onConfigurationChanged ORIENTATION_LANDSCAPE");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("MainActivity", "-------------------------------MainActivity----------- onConfigurationChanged ORIENTATION_PORTRAIT");

        }
    }

    /*********************************************************************************
     *
     * ---------------------------------------- activity results management -----------------------------------------------
     *
     * ********************************************************************************/

    private void startScanActivity() {

        Intent intent = new Intent(this, ScanActivity.class);
        // Launched for a result under REQUEST_SCAN so the outcome returns to onActivityResult.
        startActivityForResult(intent, REQUEST_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched by request code only. REQUEST_ENABLE_BT resumes the scan flow when
        // the user accepted the system Bluetooth prompt, while a refusal only logs and leaves the
        // user on this screen with no message.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                Log.e(TAG, "onActivityResult : REQUEST_ENABLE_BT");

                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "bluetooth is now enable");
                    startScanActivity();
                } else {
                    Log.d(TAG, "onActivityResult : problem when activating ble");
                    // problem with BLE
                }
                break;

            case REQUEST_SCAN:
                Log.d(TAG, "onActivityResult : REQUEST_SCAN");
                break;

            default:
                break;
        }
    }

    public void checkForLocationPermission(Activity activity) {

        // Both permissions are checked. If either is missing, both are requested together and the
        // answer arrives later in onRequestPermissionsResult under REQUEST_LOCATION, which
        // continues to the Bluetooth check; when both are already granted, the Bluetooth check
        // runs immediately.
        int accessCoarsePermission = ActivityCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int acessFinePermission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if ((accessCoarsePermission != PackageManager.PERMISSION_GRANTED) || (acessFinePermission != PackageManager.PERMISSION_GRANTED)) {
            Log.e(TAG, "We don't have permission so prompt the user");
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_LOCATION,
                    REQUEST_LOCATION
            );
        } else {
            Log.e(TAG, "we have location permission");

            if (check_BluetoothStatusOk())
                startScanActivity();
        }

    }

    public void gpsStatusCheck() {

        final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // isProviderEnabled failures are swallowed, so a provider lookup that throws leaves its
        // flag at false and counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // The settings prompt is shown only when both the GPS and network providers are off. One
        // enabled provider is enough to continue to the same permission and Bluetooth branches the
        // scan button uses directly.
        if (!gps_enabled && !network_enabled) {
            buildAlertMessageNoGps();
        } else {

            if (shouldAskForLollipopPermission()) {
                checkForLocationPermission(MainActivity.this);
            } else {
                if (check_BluetoothStatusOk())
                    startScanActivity();
            }
        }
    }

    private void buildAlertMessageNoGps() {

        // customDialog is shared with check_BluetoothStatusOk and each call replaces it; the
        // button listeners read the field at click time, so they dismiss whichever dialog it holds
        // then.
        customDialog = new CustomDialogClass(MainActivity.this);
        customDialog.setTitle(R.string.title_popup_bluetooth_disable);
        customDialog.setMessage(getString(R.string.location_enable_popup));
        customDialog.setIcon(android.R.drawable.ic_dialog_info);

        // yes button opens the location settings
        customDialog.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to the system location settings; the scan flow does not resume on
                // return, so the user must tap the scan button again.
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                customDialog.dismiss();
            }
        });
        customDialog.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    @Override
    public void Gen_GoHome() {

        // Only delegates to the base implementation, so home behaviour is unchanged here.
        super.Gen_GoHome();
    }

    /*********************************************************************************
     *
     * ---------------------------------------- Bluetooth utility methods -----------------------------------------------
     *
     * ********************************************************************************/

    // method to check if BLE is supported and bluetooth is enabled — not enabled : ask the user to activate
    public boolean check_BluetoothStatusOk() {

        // Returns true only when the device reports the BLE feature and the adapter is enabled.
        // Both failure cases show a dialog and return false, so callers must not start scanning on
        // false. The BLE-missing dialog has only an OK button, so the flow ends there.
        boolean result = false;
        // check if BLE supported
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            customDialog = new CustomDialogClass(MainActivity.this);
            customDialog.setTitle(R.string.title_error);
            customDialog.setMessage(getString(R.string.bluetooth_le_not_supported));
            customDialog.setIcon(android.R.drawable.ic_dialog_info);
            // setting used to show OK button
            customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            // display popup
            customDialog.show();

        }
        // bluetooth is disabled
        else if (!mBluetoothAdapter.isEnabled()) {

            customDialog = new CustomDialogClass(MainActivity.this);
            customDialog.setTitle(R.string.title_popup_bluetooth_disable);
            customDialog.setMessage(getString(R.string.bluetooth_disable));
            customDialog.setIcon(android.R.drawable.ic_dialog_info);

            // bluetooth is off - ask the user to enable it
            customDialog.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The system enable request carries REQUEST_ENABLE_BT; onActivityResult starts
                    // the scan on RESULT_OK, which resumes the original scan tap.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    customDialog.dismiss();
                }
            });
            customDialog.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        } else {
            result = true;
        }

        return result;
    }

    /*********************************************************************************
     *
     * ---------------------------------------- Permission management -----------------------------------------------
     *
     * ********************************************************************************/

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // The super call runs first, so the base class still sees every result; here only
        // REQUEST_EXTERNAL_STORAGE and REQUEST_LOCATION are acted on.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult");
        // REQUEST_EXTERNAL_STORAGE is the code of the storage request. Results for any other code
        // are ignored after the super call.
        switch (requestCode) {
            // external storage permission request
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, open the screenshots list
                    showScreenShotListActivity();
                } else {
                    // A denial, or an empty result when the request was cancelled, only shows a
                    // short permission-denied toast, and nothing is retried.
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_LOCATION: {
                // Only grantResults[0], which holds the coarse-location answer given
                // PERMISSIONS_LOCATION's order, is checked. A grant re-enters the same Bluetooth
                // check and scan start as the direct path in checkForLocationPermission.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, start scanning if bluetooth is ready
                    if (check_BluetoothStatusOk())
                        startScanActivity();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                // Ends handling for this code; request codes matching neither case leave the
                // switch with no action.
                return;
            }
        }
    }
}
