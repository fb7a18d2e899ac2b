/*
 * Shows an instrument's configuration read from a connected device, and lets the user rename it,
 * set its air ventilation surface, sync its clock or open memory management. Once the
 * communication service connects, a batch of read requests goes out through
 * mCommunicationInterface. Replies come back through mCallback, which stores some values in fields
 * and posts view updates with runOnUiThread. Each write shows a waiting indicator, and its
 * confirmation callback hides it and updates the view. The device keyboard is locked when the
 * requests are sent and unlocked in onDestroy.
 */
package logger.iop.com.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.communication.CommunicationInterface;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.utils.GoogleAnalyticsUtils;
import logger.iop.com.views.CustomDialogClass;

public class SettingsActivity extends GeneralActivity {

    /**
     * Created in onCreate and used for every request in this screen, both reads and writes;
     * onDestroy also calls it to unlock the keyboard.
     */
    CommunicationInterface mCommunicationInterface;
    TextView mDeviceNameTxt, mMemoryMngmtTxt, mDateTimeTxt, mModelTxt;
    TextView mFirmwareTxt, mSecurityNumTxt, mVentilationTxt;

    /**
     * Both start empty and are filled by callbacks. The rename popup shows deviceModel plus "-" as
     * a prefix and deviceName as the text to edit, so a popup opened before the replies arrive
     * shows just "-" and an empty field.
     */
    String deviceName= "", deviceModel = "";
    /**
     * The used-memory reply is turned into a percentage of memorySize. The size is therefore
     * requested before the used amount, so it is normally stored first.
     */
    long memorySize, memoryUsed;
    /**
     * Kept as the device's reply string, not a number. The air-vent popup compares typed text with
     * it to skip writes that change nothing.
     */
    String deviceAirVentSurface = "";
    /**
     * Shared by the rename and air-vent popups, so only the most recently opened one is held.
     * disconnectedSuccessfully hides it if it is still showing.
     */
    CustomDialogClass mCustomDialogClass;
    /**
     * Only made visible by this code when the interface reports an air vent surface.
     */
    LinearLayout layoutAirVent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.settings);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.instrument_configuration), null);
        mDeviceNameTxt = (TextView) findViewById(R.id.text_device_name);
        mMemoryMngmtTxt = (TextView) findViewById(R.id.text_mmrmngmnt);
        mDateTimeTxt = (TextView) findViewById(R.id.text_datetime);
        mVentilationTxt = (TextView) findViewById(R.id.text_ventilation_value);
        mModelTxt = (TextView) findViewById(R.id.text_model);
        mFirmwareTxt = (TextView) findViewById(R.id.text_firmware);
        mSecurityNumTxt = (TextView) findViewById(R.id.text_security);

        mCommunicationInterface = new CommunicationInterface();

        LinearLayout layoutMmrymanagmnt = (LinearLayout) findViewById(R.id.layoutMmrymanagmnt);
        layoutMmrymanagmnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this,MemoryManagementActivity.class);
                // Passes the current percentage text, such as "25%", to the memory screen as
                // "usedMemory".
                intent.putExtra("usedMemory",mMemoryMngmtTxt.getText());
                startActivityForResult(intent, REQUEST_EXIT);
            }
        });

        LinearLayout layoutDeviceName = (LinearLayout) findViewById(R.id.layoutDeviceName);
        layoutDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenamePopup();
            }
        });

        layoutAirVent = (LinearLayout) findViewById(R.id.layoutAirVent);
        layoutAirVent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAirVentPopup();
            }
        });
        // The same check is repeated when the service connects, so the row and its read request
        // both depend on it.
        if (mCommunicationInterface.haveAirVentSurface()) {
            layoutAirVent.setVisibility(View.VISIBLE);
        }

        LinearLayout layoutDateTime = (LinearLayout) findViewById(R.id.layoutDateTime);
        layoutDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSynckDate();
            }
        });

        // Logs an analytics event and screen name each time the screen is created.
        A0675Application application = (A0675Application) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        GoogleAnalyticsUtils googleAnalyticsUtils = new GoogleAnalyticsUtils();
        googleAnalyticsUtils.addEventToAnalytics(mTracker,"Open Settings Activity","SettingsActivity");
        googleAnalyticsUtils.setScreenName(mTracker,"SettingsActivity");
    }

    @Override
    public void onCommunicationServiceConnected(){
        super.onCommunicationServiceConnected();
        Log.e(TAG,"Gen_IsFirstTime : "+Gen_IsFirstTime());
        // The whole request batch only goes out when Gen_IsFirstTime() returns true, so it is not
        // re-sent on every call.
        if (Gen_IsFirstTime()){
            // The keyboard stays locked for as long as this screen is alive and is released in
            // onDestroy.
            mCommunicationInterface.lockKeyboard();
            // The trigger mode reply can close this screen through a dialog before the other
            // values are shown.
            mCommunicationInterface.getTrigger_Mode();
            mCommunicationInterface.getInstrumentName();
            // Size is requested before used memory because the used-memory callback divides by
            // memorySize.
            mCommunicationInterface.getMemory_Size();
            mCommunicationInterface.getMemoryUsed();
            mCommunicationInterface.getDevice_Time();
            mCommunicationInterface.getModelName();
            mCommunicationInterface.getFirmwareVersion();
            // The guarantee number reply is the one that hides the waiting indicator shown below.
            // It is requested near the end of the batch, so the indicator stays up while most
            // other values load.
            mCommunicationInterface.getGuaranteeNumber();
            if (mCommunicationInterface.haveAirVentSurface()) {
                mCommunicationInterface.getAirVentSurface();
            }
            Gen_ShowWaiting(getString(R.string.waiting_msg), -1, -1);
        }
    }

    /**
     * Asks the user to confirm first. OK shows the waiting indicator and sends the sync, and
     * synckDateTimeSuccess later shows the device's new time and hides the indicator.
     */
    private void showSynckDate(){
        mDialogFragment = Gen_ShowMessageDialog(R.string.synchronize_datetime_title, getString(R.string.synchronize_datetime_msg),
                R.drawable.info_blanc, true);
        mDialogFragment.setButtonYes(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Gen_ShowWaiting(getString(R.string.waiting_msg), -1, 5000);
                mCommunicationInterface.syncDeviceTime();
                mDialogFragment.dismiss();
            }
        });
        mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialogFragment.dismiss();
            }
        });
        mDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    /**
     * Receives every device reply for this screen. Each callback that touches views posts the
     * change with runOnUiThread, so it runs on the main thread whatever thread delivers the reply.
     */
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {
        @Override
        public void airVentRecieved(final String characteristic) throws RemoteException {
            super.airVentRecieved(characteristic);
            // Stored before posting, so both the runnable and a later air-vent popup read the
            // latest reply.
            deviceAirVentSurface = characteristic;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the value in square metres, so "12.5" becomes "12.5 m²".
                    mVentilationTxt.setText(deviceAirVentSurface +" m" + "\u00B2");
                }
            });

        }

        @Override
        public void sessionTriggerModeReceived(String characteristic) throws RemoteException {
            Log.e("SessionActivity ","SessionProgramingActivity sessionTriggerModeReceived  "+ characteristic);
            // For trigger mode replies "10", "4" or "8", a dialog that cannot be cancelled shows a
            // message, and its OK button closes the activity. Any other value leaves the screen
            // open.
            if(characteristic.equals("10")||characteristic.equals("4")||characteristic.equals("8")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customDialog=new CustomDialogClass(mContext);
                        customDialog.setCancelable(false);
                        customDialog.setTitle(R.string.info_title);
                        customDialog.setIcon(R.drawable.info_blanc);
                        TextView txtMessage = new TextView(mContext);
                        txtMessage.setGravity(Gravity.LEFT);
                        txtMessage.setText(getString(R.string.session_is_recording_setting_activity));
                        customDialog.setView(txtMessage);
                        customDialog.setButtonOk(getString(R.string.btn_ok),new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                finish();
                            }
                        });
                        customDialog.show();
                    }
                });
            }
        }

        @Override
        public void deviceTimeRecieved(String characteristic) throws RemoteException {
            // The reply is taken as seconds and multiplied by 1000 for Date, which wants
            // milliseconds. For example, "60" becomes 60000 ms, one minute after the epoch.
            long timestamp = Long.parseLong(characteristic);
            final Date dateTime = new Date(timestamp * 1000);
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDateTimeTxt.setText(Gen_GetDateTimeFormatFromDate(SettingsActivity.this, dateTime));
                }
            });
        }

        @Override
        public void modelNameReceived(String characteristic) throws RemoteException {
            deviceModel = characteristic;
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mModelTxt.setText(deviceModel);
                }
            });
        }

        @Override
        public void guaranteeNumberReceived(String characteristic) throws RemoteException {
            // Copied to a final local so the runnable can capture it.
            final String guaranteeNumber=characteristic;
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSecurityNumTxt.setText(guaranteeNumber);
                    // Hides the indicator shown after the request batch, since this reply is the
                    // signal that loading is done.
                    Gen_HideWaiting();
                }
            });
        }

        @Override
        public void instrumentNameReceived(String characteristic) throws RemoteException {
            deviceName = characteristic;
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeviceNameTxt.setText(deviceName);
                }
            });
        }

        @Override
        public void firmwareVersionReceived(String characteristic) throws RemoteException {
            final String frVersion=characteristic;
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFirmwareTxt.setText(frVersion);
                }
            });
        }

        @Override
        public void disconnectedSuccessfully() throws RemoteException {
            // On disconnect, hides any open popup and the waiting indicator before showing the
            // disconnect popup.
            if (mCustomDialogClass != null && mCustomDialogClass.isShowing()) { mCustomDialogClass.hide(); }
            Gen_HideWaiting();
            showDisconnectPopup();
        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
            show_BluetoothTurnedOFF(true);
        }

        @Override
        public void sessionMemoeySizeReceived(String characteristic) throws RemoteException {
            // Only stored here; nothing is displayed until the used-memory reply arrives.
            memorySize = Long.parseLong(characteristic);
        }

        @Override
        public void sessionMemoryUsedReceived(String characteristic) throws RemoteException {
            memoryUsed = Long.parseLong(characteristic);
            // Multiplying before dividing keeps integer precision. A size of 2000 with 500 used
            // gives 100*500/2000 = 25, shown as "25%". A size of 1000 with 333 used gives 33,
            // because the division truncates.
            final long ratio = 100*memoryUsed/memorySize;
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMemoryMngmtTxt.setText(String.valueOf(ratio)+"%");
                }
            });
        }

        @Override
        public void airVentWriten(final String characteristic) throws RemoteException {
            super.airVentWriten(characteristic);
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gen_HideWaiting();
                    // Shows the device's reply string rather than the typed value.
                    deviceAirVentSurface = characteristic;
                    mVentilationTxt.setText(deviceAirVentSurface +" m" + "\u00B2");
                    Toast.makeText(SettingsActivity.this, getString(R.string.success),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void instruementNameWriten(String characteristic) throws RemoteException {
            super.instruementNameWriten(characteristic);
            // Updates the field, so later renames compare against and prefill the new name.
            deviceName = characteristic;
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gen_HideWaiting();
                    mDeviceNameTxt.setText(deviceName);
                    Toast.makeText(SettingsActivity.this, getString(R.string.success),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void synckDateTimeSuccess(final String characteristic) throws RemoteException {
            super.synckDateTimeSuccess(characteristic);
            SettingsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Parsed inside the runnable, so a reply in seconds such as "60" becomes
                    // Date(60000) as in deviceTimeRecieved.
                    long timestamp = Long.parseLong(characteristic);
                    Date deviceTime = new Date(timestamp * 1000);
                    mDateTimeTxt.setText(Gen_GetDateTimeFormatFromDate(SettingsActivity.this, deviceTime));
                    Gen_HideWaiting();
                }
            });
        }
    };

    /**
     * The prefix is display-only. Only the edited text is sent, and a watcher keeps it within 32
     * UTF-8 bytes.
     */
    private void showRenamePopup(){
        mCustomDialogClass = new CustomDialogClass(mContext);
        mCustomDialogClass.setCancelable(true);
        mCustomDialogClass.showTitle();
        mCustomDialogClass.setIcon(R.drawable.info_blanc);
        mCustomDialogClass.setTitle(R.string.title_rename_Device);
        mCustomDialogClass.setIcon(R.drawable.info_blanc);

        View view = getLayoutInflater().inflate(R.layout.layout_edittext_popup, null);
        mCustomDialogClass.setViews(view);
        TextView prefixTxt = (TextView) view.findViewById(R.id.prefix);
        prefixTxt.setText(deviceModel + "-");

        final EditText suffixEdtTxt = (EditText) view.findViewById(R.id.edtText);
        suffixEdtTxt.setText(deviceName);
        // Puts the cursor at the end of the prefilled name.
        suffixEdtTxt.setSelection(suffixEdtTxt.getText().length());
        // Any exception while asking for the soft keyboard is only printed, so the popup still
        // opens.
        try {
            mCustomDialogClass.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        suffixEdtTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // The limit counts UTF-8 bytes, not characters. A character such as "é" takes
                    // 2 bytes, so 16 of them reach the 32-byte limit.
                    byte[] bytes = charSequence.toString().getBytes("UTF-8");
                    // Below 32 bytes, the length cap is lifted and the apply button is enabled at
                    // full opacity.
                    if (bytes.length < 32) {
                        mCustomDialogClass.findViewById(R.id.btn_yes).setEnabled(true);
                        mCustomDialogClass.findViewById(R.id.btn_yes).setAlpha(1.0f);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(Integer.MAX_VALUE);
                        suffixEdtTxt.setFilters(filterArray);
                    } else if (bytes.length == 32) {
                        mCustomDialogClass.findViewById(R.id.btn_yes).setEnabled(true);
                        mCustomDialogClass.findViewById(R.id.btn_yes).setAlpha(1.0f);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(charSequence.length());
                        suffixEdtTxt.setFilters(filterArray);
                    } else {
                        mCustomDialogClass.findViewById(R.id.btn_yes).setEnabled(false);
                        mCustomDialogClass.findViewById(R.id.btn_yes).setAlpha(0.7f);
                        suffixEdtTxt.setError(getString(R.string.title_error));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        mCustomDialogClass.setButtonYes(getString(R.string.btn_apply_changes),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A write is only sent when the text is non-empty and differs from the current
                // name; otherwise an error is shown on the field.
                if(suffixEdtTxt.getText().toString().length()!= 0 && !suffixEdtTxt.getText().toString().equals(deviceName)){
                    mCommunicationInterface.setInstrumentName(suffixEdtTxt.getText().toString());
                    mCustomDialogClass.dismiss();
                    // The waiting indicator stays up until instruementNameWriten reports the new
                    // name.
                    Gen_ShowWaiting(getString(R.string.waiting_msg), -1, -1);
                }
                else{
                    suffixEdtTxt.setError(getString(R.string.title_error));
                }
            }
        });
        mCustomDialogClass.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCustomDialogClass.dismiss();
            }
        });
        mCustomDialogClass.show();
    }

    /**
     * Reuses the rename layout, but shows its extra row and suffix, takes decimal-number input,
     * and prefills the last reported surface.
     */
    private void showAirVentPopup(){
        mCustomDialogClass = new CustomDialogClass(mContext);
        mCustomDialogClass.setCancelable(true);
        mCustomDialogClass.showTitle();
        mCustomDialogClass.setIcon(R.drawable.info_blanc);
        mCustomDialogClass.setTitle(getString(R.string.air_ventilation_surface_title));
        mCustomDialogClass.setIcon(R.drawable.info_blanc);
        View view = getLayoutInflater().inflate(R.layout.layout_edittext_popup, null);
        mCustomDialogClass.setViews(view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        linearLayout.setVisibility(View.VISIBLE);
        TextView suffixTxt = (TextView) view.findViewById(R.id.suffix);
        suffixTxt.setVisibility(View.VISIBLE);

        TextView prefixTxt = (TextView) view.findViewById(R.id.prefix);
        prefixTxt.setText(getString(R.string.air_ventilation_surface));

        final EditText suffixEdtTxt = (EditText) view.findViewById(R.id.edtText);
        // Allows digits and a decimal point only, but input such as "." can still get through.
        suffixEdtTxt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        suffixEdtTxt.setText(deviceAirVentSurface);
        suffixEdtTxt.setSelection(suffixEdtTxt.getText().length());
        try {
            mCustomDialogClass.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        mCustomDialogClass.setButtonYes(getString(R.string.btn_apply_changes),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check compares strings, so typing "12.0" when the device reported "12" still
                // counts as a change and is sent.
                if(suffixEdtTxt.getText().toString().length()!= 0 && !suffixEdtTxt.getText().toString().equals(deviceAirVentSurface)){
                    Float airVentSurface;
                    try {
                        airVentSurface = Float.valueOf(suffixEdtTxt.getText().toString());
                    } catch (NumberFormatException e) {
                        // Input such as a lone "." is not a number
                        suffixEdtTxt.setError(getString(R.string.title_error));
                        return;
                    }
                    // Sent as a Float. airVentWriten later shows whatever string the device
                    // returns.
                    mCommunicationInterface.setAirVentSurface(airVentSurface);
                    mCustomDialogClass.dismiss();
                    // Hidden again by airVentWriten.
                    Gen_ShowWaiting(getString(R.string.waiting_msg), -1, -1);
                }
                else{
                    suffixEdtTxt.setError(getString(R.string.title_error));
                }
            }
        });
        mCustomDialogClass.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCustomDialogClass.dismiss();
            }
        });

        mCustomDialogClass.show();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * An InputFilter that judges an edit by whether the existing text matches a pattern built from
     * two digit counts. It does not check the text that would result from the edit.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            // With digitsBeforeZero 5 and digitsAfterZero 2, the pattern becomes
            // [0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?. The "||" adds an empty alternative, and (\.)?
            // allows a lone point.
            mPattern=Pattern.compile("[0-9]{0,"+(digitsBeforeZero-1)+"}+((\\.[0-9]{0,"+(digitsAfterZero-1)+"})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destinationStart, int destinationEnd) {
            // Matches dest, the text before the edit, not the source being inserted.
            Matcher matcher=mPattern.matcher(dest);
            // Returning "" drops the typed input. Returning null keeps it unchanged, following
            // InputFilter's contract.
            if(!matcher.matches())
                return "";
            return null;
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the keyboard lock taken when the service connected, before the base class tears
        // the activity down.
        mCommunicationInterface.unlockKeyboard();
        super.onDestroy();
    }
}
