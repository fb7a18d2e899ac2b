/*
 * Shows the app settings screen inside the shared GeneralActivity frame and offers one action: a
 * confirmation dialog that, once accepted, sets four reminder flags in shared preferences to true.
 * Connection events from the communication layer are handled by mCallback, which the activity
 * exposes through getmCallback. Result code 1 is used as a close signal: the activity sets it as
 * it is destroyed and finishes itself when a child screen returns it.
 */
package logger.iop.com.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.LinearLayout;

import logger.iop.com.R;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.views.CustomDialogClass;

public class AppSettingsActivity extends GeneralActivity implements View.OnClickListener
{
    /**
     * Row that opens the reminder dialog when clicked; setViews binds it to this activity's
     * onClick.
     */
    LinearLayout popupreminder;

    /**
     * On disconnect, the waiting indicator is hidden before the popup is shown. The Bluetooth-off
     * notice passes false here, while DateTimeSettingsActivity passes true.
     */
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack()
    {
        @Override
        public void disconnectedSuccessfully() throws RemoteException
        {
            Gen_HideWaiting();
            showDisconnectPopupOnly();
        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException
        {
            show_BluetoothTurnedOFF(false);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setViews();

        popupreminder = (LinearLayout) findViewById(R.id.popupreminder);
        popupreminder.setOnClickListener(this);
    }

        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.popupreminder:
                    // A new dialog is built on each click and kept in the inherited customDialog
                    // field, so the button listeners below dismiss the instance that is showing.
                    customDialog = new CustomDialogClass(mContext);
                    customDialog.setMessage(getString(R.string.reminder_opt));
                    customDialog.setCancelable(true);
                    customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
                    customDialog.setIcon(R.drawable.info_blanc);

                    customDialog.setButtonYes(getString(R.string.btn_ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            customDialog.dismiss();
                            // OK sets all four reminder keys to true, each through its own applied
                            // edit; Cancel leaves them as they were.
                            mSharedPreferences.edit().putBoolean(SCREENSHOT_REMINDER_KEY, true).apply();
                            mSharedPreferences.edit().putBoolean(DELETE_REMINDER_KEY, true).apply();
                            mSharedPreferences.edit().putBoolean(PLAY_REMINDER_KEY, true).apply();
                            mSharedPreferences.edit().putBoolean(SELECT_DEVICE_REMINDER_KEY, true).apply();

                        }
                    });
                    customDialog.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            customDialog.dismiss();
                        }
                    });

                    customDialog.show();
                    break;
                default:
                    break;
            }
        }



    public void setViews()
    {
        // The main layout has to be in place before findViewById below, because the reminder row
        // is looked up inside it.
        Gen_SetMainLayout(R.layout.activity_settings);
        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.app_configuration), null);

        popupreminder = (LinearLayout) findViewById(R.id.popupreminder);
        popupreminder.setOnClickListener(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public InstanceCommunicationCallBack getmCallback()
    {
        return mCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // A child screen that ends with result code 1 also closes this screen, so one close signal
        // travels back through every screen that uses this check.
        if (resultCode == 1)
        {
            finish();
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Result code 1 is the same code that onActivityResult above treats as a request to
        // finish.
        setResult(1, null);

    }
}
