/*
 * Base activity that other screens extend. It builds a shared frame of top action bar, main area
 * and bottom bar from `activity_general`, and offers `Gen_` helpers that show, hide and wire the
 * icons in those bars. Each start binds to `CommunicationService` through `mServiceConnection`,
 * and each stop unbinds. Once the AIDL link is up, `onServiceConnected` registers the object
 * returned by `getmCallback()` and then calls the `onCommunicationServiceConnected()` hook. The
 * camera icon captures a list, a scroll view or a plain view as a bitmap on the UI thread, then
 * saves it in the background with `SaveSnapshot`. It also offers shared dialogs, a toast-like
 * popup, storage-permission checks and static text formatters for dates and durations.
 */
package logger.iop.com.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logger.iop.com.R;
import logger.iop.com.adapters.RTMAdapter;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.ICommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.models.Screenshot;
import logger.iop.com.utils.ExternalStorage;
import logger.iop.com.utils.SDCardManager;
import logger.iop.com.views.CustomDialogClass;
import logger.iop.com.views.CustomDialogFragment;
import logger.iop.com.views.WaitingDialog;

/**
 * Subclasses inherit the bar helpers, the service binding and the screenshot flow. `WaitingDialog`
 * calls `onTimeout` when a fixed-time wait runs out.
 */
public class GeneralActivity extends FragmentActivity implements WaitingDialog.onTimeOutListener
{
    // displays
    static final byte                     DISPLAY_DATE                    = 1;
    static final byte                     DISPLAY_TIME                    = 2;
    static final byte                     DISPLAY_DATE_TIME               = 3;

    // code responses for sub-activities
    public static final int               REQUEST_EXIT                    = 38;

    // extra
    public static final String            EXTRA_DEVICE_ADDRESS            = "deviceAddress";
    /**
     * Intent extra keys for passing the chosen device's address and name between screens.
     */
    public static final String            EXTRA_DEVICE_NAME               = "deviceName";

    /**
     * Set in every `onCreate`, so it holds whichever instance of this class or a subclass was
     * created last.
     */
    public static GeneralActivity         activity;

    /**
     * Static and reassigned in each `onCreate` from the application context, so every instance
     * reads and writes the same private preferences file named by `sharedPreferencesApp`.
     */
    public static SharedPreferences       mSharedPreferences;

    // end
    public static boolean                 exit                            = false;

    // dialog
    public CustomDialogClass              customDialog;

    // logger name
    public static String                  TAG                             = "GeneralActivity";

    // service
    public ICommunicationService          remoteICommunicationService;

    /**
     * True only between a successful callback registration in `onServiceConnected` and the next
     * unbind or disconnect. It is not set when `bindService` is called.
     */
    public boolean                        mBounded;
    /**
     * Counts service connections since `onCreate`. Because `onStop` unbinds and `onStart` rebinds,
     * the count is 1 on the first start and 2 or more after the screen comes back, which is what
     * `Gen_IsFirstTime` tests.
     */
    public int                            nbrCnx                          = 0;

    // preferences name
    public static String                  sharedPreferencesApp            = "CA_A0675_pref";
    /**
     * Boolean preference keys, each read with a default of true. While a key's value is true, the
     * matching hint dialog is shown before the action. `SCREENSHOT_REMINDER_KEY` is handed to the
     * dialog through `setReminder`.
     */
    public static String                  SELECT_DEVICE_REMINDER_KEY      = "selectdevicereminder";
    public static String                  DELETE_REMINDER_KEY             = "delreminder";
    public static String                  PLAY_REMINDER_KEY               = "playreminder";
    public static String                  SCREENSHOT_REMINDER_KEY         = "screenshotreminder";
    public static String                  KEY_MAIL_ADRESS                 = "emailAddress";

    public final String                   Racine                          = "CA Environmental Loggers";

    // dialogs
    public CustomDialogFragment           mDialogFragment;
    /**
     * Assigned in a field initializer, so it is the activity itself and is available before
     * `onCreate` runs.
     */
    public Context                        mContext                        = this;

    // bottom bar cases
    public final byte                     BOTTOMBAR_NORMAL                = 1;
    /**
     * Values for `Gen_SetBottombar`. Being final with constant initializers lets them serve as
     * case labels in its switch.
     */
    public final byte                     BOTTOMBAR_SCREENSHOTS_LIST      = 2;

    /**
     * Set in `onCreate` from `ExternalStorage.getSdCardFile()`.
     */
    public File                           fileExternalStorag;

    /**
     * Request code passed to `requestPermissions`. The answer comes back with this code in
     * `onRequestPermissionsResult`.
     */
    protected static final int            REQUEST_EXTERNAL_STORAGE        = 1;
    /**
     * Both storage permissions are asked for together, and the checks below need both of them
     * granted.
     */
    private static String[]               PERMISSIONS_STORAGE             = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };

    public String                         SELECTED_SCREENSHOT_KEY         = "SELECTED_SCREENSHOT_KEY";

    /**
     * Declared for preference edits.
     */
    SharedPreferences.Editor              mSharedPreferencesEdit;

    /**
     * Created once in `onCreate` and reused by every `Gen_ShowWaiting` and `Gen_HideWaiting` call.
     */
    protected WaitingDialog               mWaitingDialog;

    /**
     * Delays in milliseconds, used as the display time for `showPopupWindow`.
     */
    public static final int               LONG_DELAY                      = 3500; // 3.5 seconds
    public static final int               SHORT_DELAY                     = 2000; // 2 seconds

    /**
     * Hook run only after the callback has been registered with the service. A failed registration
     * skips it, so subclasses can start talking to the service here.
     */
    public void onCommunicationServiceConnected()
    {
        Log.e(TAG, "onCommunicationServiceConnected");
    }

    // connection to communication service
    public ServiceConnection mServiceConnection = new ServiceConnection()
                                                {
                                                    // Runs on each (re)connection. It wraps the binder
                                                    // as `ICommunicationService`, counts the connection
                                                    // and registers the callback. If registration throws
                                                    // `RemoteException`, `mBounded` is reset to false,
                                                    // so a later `Gen_UnbindFromService` does nothing.
                                                    @Override
                                                    public void onServiceConnected(ComponentName className, IBinder service)
                                                    {
                                                        Log.e(TAG, "onServiceConnected");
                                                        // Counted before registration, so a connection whose
                                                        // registration fails still increases `nbrCnx`.
                                                        nbrCnx++;

                                                        // called when the connection with the service is established
                                                        remoteICommunicationService = ICommunicationService.Stub.asInterface(service);
                                                        mBounded = true;

                                                        Log.e(TAG, "*** CommunicationService connected to " + this.getClass().getName() + "*** " + getmCallback());

                                                        // Registration goes through `getmCallback()` and not
                                                        // the field, so a subclass that overrides the getter
                                                        // has its own callback registered, and that same
                                                        // object is unregistered later.
                                                        try
                                                        {
                                                            remoteICommunicationService.registerCallBack(getmCallback());
                                                            onCommunicationServiceConnected();
                                                        }
                                                        catch (RemoteException e2)
                                                        {
                                                            e2.printStackTrace();
                                                            Log.e(TAG, "Problem when registerCallBack  " + this.getClass().getName());
                                                            mBounded = false;
                                                        }

                                                    }

                                                    // Called when the service process goes away
                                                    // unexpectedly, not on a normal `unbindService`. If
                                                    // the connection was marked bound, it tries to
                                                    // unregister the callback and logs any
                                                    // `RemoteException`.
                                                    @Override
                                                    public void onServiceDisconnected(ComponentName arg0)
                                                    {
                                                        Log.e(TAG, "onServiceDisconnected");
                                                        // called when the connection with the service disconnect
                                                        if (mBounded)
                                                        {
                                                            try
                                                            {
                                                                remoteICommunicationService.unregisterCallBack(getmCallback());
                                                            }
                                                            catch (RemoteException e1)
                                                            {
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                        // Cleared even when unregistering failed, so the
                                                        // next `Gen_BindToService` binds again.
                                                        mBounded = false;
                                                        Log.e(TAG, "CommunicationService disconnected");
                                                    }

                                                };

    // service callback communication
    @SuppressWarnings("deprecation")
    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack()
                                                    {
                                                        // The only callback method implemented here, and it
                                                        // just logs. Screens that need other events supply
                                                        // their own callback through `getmCallback`.
                                                        @Override
                                                        public void disconnectedSuccessfully() throws RemoteException
                                                        {
                                                            Log.e(TAG, "DISCONNECT GGGG");
                                                        }

                                                    };

    /**
     * Source of the callback for both registration and unregistration. Overriding it must return
     * the same object each time, or unregister will not match what was registered.
     */
    public InstanceCommunicationCallBack getmCallback()
    {
        return mCallback;
    }

    /**
     * Resets the shared static state, builds the frame layout and loads preferences. A subclass
     * must call this before its own `Gen_` layout calls, because they look up views inside
     * `activity_general`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // `TAG` is static, so this changes the log tag for every instance and for the static
        // helpers, using the name of the class created last.
        TAG = this.getClass().getSimpleName();
        // Clears a pending exit left by an earlier screen, so a newly created activity does not
        // finish in its first `onResume`.
        activity = this;
        nbrCnx = 0;

        exit = false;

        super.onCreate(savedInstanceState);

        // Must come before `Gen_SetBottombar`, which looks up `R.id.layoutBottombar` in this
        // layout.
        setContentView(R.layout.activity_general);

        // Keeps the screen awake as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Every screen starts with the normal bottom bar. Subclasses can swap it afterwards.
        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        mWaitingDialog = new WaitingDialog();
        // Uses the application context, so the preferences object does not hold on to this
        // activity.
        mSharedPreferences = getApplicationContext().getSharedPreferences(sharedPreferencesApp, Context.MODE_PRIVATE);
        fileExternalStorag = ExternalStorage.getSdCardFile();
    }

    /**
     * Unbinds first so that a connection left from a previous start is released before a new bind.
     * Together with `onStop` this gives exactly one bind per visible period.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        Gen_UnbindFromService();
        Gen_BindToService();
    }

    /**
     * Releasing the service here means callbacks stop arriving while the screen is hidden. They
     * start again when `onStart` rebinds.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        Gen_UnbindFromService();
    }

    /**
     * True on the first connection since `onCreate`, for example `nbrCnx` 1, and also when no
     * connection has happened yet (0).
     */
    public boolean Gen_IsFirstTime()
    {
        return (nbrCnx <= 1);
    }

    /**
     * When the static `exit` flag is set, each activity on the back stack finishes as it comes
     * back to the foreground, which unwinds the whole stack one screen at a time.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (exit)
        {
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Resets the connection count so that a recreated instance starts its first-time detection
     * from zero.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        nbrCnx = 0;

    }

    /**
     * Skipped while a registered connection exists. `BIND_AUTO_CREATE` starts the service if it is
     * not running. The result arrives later in `onServiceConnected`.
     */
    public void Gen_BindToService()
    {
        if (!mBounded)
        {
            Intent intent = new Intent(this, CommunicationService.class);
            // The bind result is not checked. `mBounded` becomes true only when the connection
            // callback succeeds.
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unregisters the callback before unbinding so the service stops calling into this activity
     * first. A `RemoteException` is logged and unbinding still goes ahead.
     */
    public void Gen_UnbindFromService()
    {

        // `remoteICommunicationService` is non-null here, because `mBounded` is only true after it
        // was assigned.
        if (mBounded)
        {
            try
            {
                remoteICommunicationService.unregisterCallBack(getmCallback());
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        // Checked again on its own, so the unbind happens whether or not the unregister above
        // succeeded.
        if (mBounded)
        {
            unbindService(mServiceConnection);
            mBounded = false;
            Log.e(TAG, "Gen_UnbindFromService unbindService Service BluetoothService disconnected from " + this.getClass().getName());
        }
    }

    // ************************************************************************************
    // **** LAYOUT
    // ************************************************************************************

    public void Gen_SetMainLayout(int layoutID)
    {
        ((LinearLayout) findViewById(R.id.layoutMain)).removeAllViews();

        // Replaces whatever was shown in `layoutMain` with a fresh inflation of `layoutID`.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's own layout parameters are ignored and replaced
        // by the width 0 and weight 1 parameters on the next line. The width then comes from the
        // weight, not the content.
        View layout = mLayoutInflater.inflate(layoutID, null);
        ((LinearLayout) findViewById(R.id.layoutMain)).addView(layout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Removes the current bottom bar and inflates the layout chosen by `index`. Any other value
     * than the two constants keeps the default normal bar. Icons set earlier on the old bar are
     * lost, so call the bottom-bar icon setters after this.
     */
    public void Gen_SetBottombar(byte index)
    {

        // The default also covers unknown `index` values, because the switch has no default
        // branch.
        int layout = R.layout.layout_bottombar_normal;
        ((LinearLayout) findViewById(R.id.layoutBottombar)).removeAllViews();

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // For example, `BOTTOMBAR_SCREENSHOTS_LIST` (2) gives `layout_bottombar_list`, while 1 or
        // 7 both give `layout_bottombar_normal`.
        switch (index)
        {
        case BOTTOMBAR_NORMAL:

            layout = R.layout.layout_bottombar_normal;

            break;
        case BOTTOMBAR_SCREENSHOTS_LIST:

            layout = R.layout.layout_bottombar_list;

            break;
        }
        View menubar = mLayoutInflater.inflate(layout, null);
        ((LinearLayout) findViewById(R.id.layoutBottombar)).addView(menubar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

    }

    // ************************************************************************************
    // ********** ACTIONBAR
    // ************************************************************************************

    public void Gen_SetActionbarFirstIcon()
    {
        // Fixes the first action-bar slot as a home icon that always runs `Gen_GoHome`. The other
        // slots take their icon and listener from the caller.
        findViewById(R.id.btn_first).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.btn_first)).setImageResource(R.drawable.home_blanc);
        findViewById(R.id.btn_first).setOnClickListener(mHomeButton);
    }

    /**
     * set the home button that returns to activity home
     */
    public View.OnClickListener mHomeButton = new View.OnClickListener()
                                            {
                                                // Shared listener. Going home here means returning
                                                // result 1 and finishing, which makes each parent
                                                // started for result finish too.
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    Gen_GoHome();
                                                }
                                            };

    /**
     * The title is upper-cased with the locale from the current configuration, so case rules
     * follow the device language. Clicks on the title go to `mListener`, which may be null.
     */
    public void Gen_SetActionbarTitle(String title, OnClickListener mListener)
    {
        findViewById(R.id.txtActionTitle).setVisibility(View.VISIBLE);
        Resources res = mContext.getResources();
        // `conf.locale` is deprecated in newer APIs but still gives the primary locale.
        Configuration conf = res.getConfiguration();
        ((TextView) findViewById(R.id.txtActionTitle)).setText(title.toUpperCase(conf.locale));
        ((TextView) findViewById(R.id.txtActionTitle)).setTextColor(getResources().getColor(R.color.text_header));
        findViewById(R.id.txtActionTitle).setOnClickListener(mListener);
    }

    /**
     * The second and third slots have wrapper layouts that must be made visible too. The fourth
     * and centered slots only show the button or icon view itself.
     */
    public void Gen_SetActionbarSecondIcon(int id, OnClickListener mListener)
    {
        findViewById(R.id.layout_second).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_second).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_second)).setImageResource(id);
        findViewById(R.id.btn_second).setOnClickListener(mListener);
    }

    /**
     * Shows the third action-bar slot, both its wrapper layout and its button, with icon `id` and
     * listener `mListener`.
     */
    public void Gen_SetActionbarThirdIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.layout_third).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_third).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_third)).setImageResource(id);
        findViewById(R.id.btn_third).setOnClickListener(mListener);
    }

    /**
     * The fourth action-bar slot is also the camera button. `Gen_SetSnapshotIcon` and
     * `SaveSnapshot` reuse `btn_fourth`, so setting another icon here replaces the snapshot
     * action.
     */
    public void Gen_SetActionbarFourthIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.btn_fourth).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_fourth)).setImageResource(id);
        findViewById(R.id.btn_fourth).setOnClickListener(mListener);
    }

    /**
     * Visibility is set on the `iconCentered` container, while the image and listener go on
     * `btn_centered` inside it.
     */
    public void Gen_SetActionbarCenteredIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.iconCentered).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_centered)).setImageResource(id);
        findViewById(R.id.btn_centered).setOnClickListener(mListener);
    }

    /**
     * hide the top bar layout
     */
    public void Gen_HideActionbar()
    {
        // `GONE` removes the whole top bar from layout, so the main area can take its space.
        findViewById(R.id.layoutTopBar).setVisibility(View.GONE);
    }

    // ************************************************************************************
    // ********** BOTTOMBAR
    // ************************************************************************************

    public void Gen_SetBottombarTitle(String title)
    {
        // The title color is set on each call, so the color resource applies no matter what the
        // inflated bar layout sets.
        findViewById(R.id.txtBottomTitle).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtBottomTitle)).setTextColor(getResources().getColor(R.color.text_header));
        ((TextView) findViewById(R.id.txtBottomTitle)).setText(title);
    }

    /**
     * Uses the fifth bottom slot as a delete button, with separate short and long press actions.
     * The long-press listener is attached after the fifth-icon setter, so both listeners stay on
     * the same view.
     */
    public void setBottombarDeleteIcon(View.OnClickListener mDeleteListener, View.OnLongClickListener mDeleteLongListener)
    {
        Gen_SetBottombarFifthIcon(R.drawable.delete_blanc, mDeleteListener);
        findViewById(R.id.btn_BFifth).setOnLongClickListener(mDeleteLongListener);
    }

    /**
     * The overload without a listener below leaves any earlier click listener on the button in
     * place.
     */
    public void Gen_SetBottombarFirstIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.btn_Bfirst)).setImageResource(id);
        findViewById(R.id.btn_Bfirst).setOnClickListener(mListener);
    }

    /**
     * Shows the first bottom icon with image `id` and does not touch its click listener.
     */
    public void Gen_SetBottombarFirstIcon(int id)
    {
        findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.btn_Bfirst)).setImageResource(id);
    }

    /**
     * Shows the second bottom slot with icon `id` and click listener `mListener`.
     */
    public void Gen_SetBottombarSecondIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.btn_Bsecond).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_Bsecond)).setImageResource(id);
        findViewById(R.id.btn_Bsecond).setOnClickListener(mListener);
    }

    /**
     * Shows the third bottom slot with icon `id` and click listener `mListener`.
     */
    public void Gen_SetBottombarThirdIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.btn_Bthird).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_Bthird)).setImageResource(id);
        findViewById(R.id.btn_Bthird).setOnClickListener(mListener);
    }

    /**
     * `GONE` lets the other bottom icons close the gap left by the third one.
     */
    public void Gen_HideBottombarThirdIcon()
    {
        findViewById(R.id.btn_Bthird).setVisibility(View.GONE);
    }

    /**
     * Shows the fourth bottom slot with icon `id` and click listener `mListener`.
     */
    public void Gen_SetBottombarFourthIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.btn_Bfourth).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_Bfourth)).setImageResource(id);
        findViewById(R.id.btn_Bfourth).setOnClickListener(mListener);
    }

    /**
     * Despite the name, the view is only set to `GONE` and stays in the hierarchy, so
     * `Gen_SetBottombarFourthIcon` can show it again.
     */
    public void Gen_RemoveBottombarFourthIcon()
    {
        findViewById(R.id.btn_Bfourth).setVisibility(View.GONE);
    }

    /**
     * Shows the fifth bottom slot with icon `id` and click listener `mListener`.
     */
    public void Gen_SetBottombarFifthIcon(int id, View.OnClickListener mListener)
    {
        findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(id);
        findViewById(R.id.btn_BFifth).setOnClickListener(mListener);
    }

    /**
     * Changes only the image and leaves the fifth slot visible, whatever its visibility was
     * before. The existing click listener is kept.
     */
    public void Gen_SetBottombarFifthIcon(int id)
    {
        findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(id);
        findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
    }

    /**
     * Turns the fourth action-bar slot into the camera button. `isList`, `isScrollView` and
     * `viewId` choose how `SaveSnapshot` will capture the screen: a list wins over a scroll view,
     * and if neither is set the view's drawing cache is used.
     */
    public void Gen_SetSnapshotIcon(Activity activity, ListView listView, boolean isList, int viewId, boolean isScrollView)
    {
        ((ImageView) findViewById(R.id.btn_fourth)).setImageResource(R.drawable.camera_blanc);
        setClickListenerSnapshotIcon(activity, listView, isList, viewId, isScrollView);
        findViewById(R.id.btn_fourth).setVisibility(View.VISIBLE);
    }

    /**
     * The first four bottom icons are set to `GONE`, while the fifth becomes `INVISIBLE`, so it
     * still holds its space at the end of the bar.
     */
    public void Gen_SetBottombarIconGone()
    {
        findViewById(R.id.btn_Bfirst).setVisibility(View.GONE);
        findViewById(R.id.btn_Bsecond).setVisibility(View.GONE);
        findViewById(R.id.btn_Bthird).setVisibility(View.GONE);
        findViewById(R.id.btn_Bfourth).setVisibility(View.GONE);
        // `INVISIBLE` rather than `GONE`, so the fifth slot keeps its place.
        findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the first bottom icon with a loading indicator that spins without end.
     * `Gen_HideBottombarWaiting` clears the animation and shows the icon again.
     */
    public void Gen_ShowBottombarWaiting()
    {
        // Pivot at 0.5 of the view's own width and height, so the image turns around its centre.
        // `setDuration(1000)` below makes one full turn per second.
        Animation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        // Bottom bar layouts without `btn_Bfirst` make `findViewById` return null, and the
        // resulting exception is only logged, so the loading view is still shown.
        try
        {
            findViewById(R.id.btn_Bfirst).setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Gen_ShowBottombarWaiting : bottom bar does not contain first icon");
        }

        findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
        findViewById(R.id.loading).startAnimation(rotate);
    }

    /**
     * Waits for the next layout pass of the loading view before starting the spinner, so the view
     * has its measured size by then. The listener removes itself on its first call, so the spinner
     * is started only once.
     */
    public void testTreeObserver(boolean showLoading)
    {
        ViewTreeObserver vto = findViewById(R.id.loading).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Log.v(TAG, String.format("new width=%d; new height=%d", findViewById(R.id.loading).getWidth(), findViewById(R.id.loading).getHeight()));
                Gen_ShowBottombarWaiting();
                // Removing the listener inside the callback keeps later layout passes, including
                // those the animation itself causes, from starting the spinner again.
                findViewById(R.id.loading).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Any exception, such as a bar layout without these views, is logged and not rethrown, so this
     * can be called whether or not the waiting state was shown.
     */
    public void Gen_HideBottombarWaiting()
    {
        try
        {
            findViewById(R.id.loading).clearAnimation();
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            findViewById(R.id.btn_Bfirst).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Gen_HideBottombarWaiting : Exception ", e);
        }
    }

    // ************************************************************************************
    // ********** UTILS
    // ************************************************************************************

    public static String Gen_GetDateFormatFromDate(Context context, Date date)
    {
        // A null date gives the `default_string` resource instead of a formatted value. The time
        // formatter below does the same, while the date-time formatter returns an empty string.
        String dateString;
        if (date == null)
        {
            Log.e(TAG, "Gen_GetDateFormatFromDate : date is null");
            dateString = context.getString(R.string.default_string);
        }
        else
        {
        	// A new `SimpleDateFormat` is made on each call because the class is not thread-safe
        	// and this static method may be called from any thread. It formats in the default time
        	// zone. For example, noon on 5 March gives a year, then `-03-05`.
        	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
            dateString = mSimpleDateFormat.format(date);

        }
        return dateString;
    }

    /**
     * Formats only the time of day in 24-hour form, for example 14:07:09, in the default time
     * zone.
     */
    public static String Gen_GetTimeFormatFromDate(Context context, Date date)
    {
        String dateString;
        if (date == null)
        {
            Log.e(TAG, "Gen_GetDateFormatFromDate : date is null");
            dateString = context.getString(R.string.default_string);
        }
        else
        {

        	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            dateString = mSimpleDateFormat.format(date);
        }
        return dateString;
    }

    // ************************************************************************************
    // ********** BUTTONS CALLBACKS
    // ************************************************************************************

    public void Gen_GoHome()
    {
        // Result code 1 is the same value `onActivityResult` treats as "finish", so the parent
        // that started this screen for result finishes too and the chain unwinds toward the first
        // screen.
        setResult(1, null);
        finish();
    }

    /**
     * Any child that returns result 1 closes this screen as well, whatever the request code. That
     * includes `Gen_GoHome` in a child and a comment screen started with `REQUEST_EXIT`. Other
     * result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (resultCode)
        {
        // on end activity
        case 1:
            // end activity
            finish();
            break;

        }

    }

    // ************************************************************************************
    // ********** DIALOGS
    // ************************************************************************************

    public CustomDialogFragment Gen_ShowMessageDialog(int iTitleResId, String sMsg, int iconId, boolean isCancelable)
    {
        // Closes any `customDialog` that is showing, so the returned fragment is not stacked over
        // it.
        if (customDialog != null && customDialog.isShowing())
            customDialog.dismiss();

        // Builds the dialog but does not show it. The caller adds buttons and calls `show` with a
        // fragment manager, as the screenshot methods below do.
        CustomDialogFragment mDialogFragment = new CustomDialogFragment(mContext);
        mDialogFragment.setIcon(iconId);
        mDialogFragment.setTitle(iTitleResId);
        mDialogFragment.setMessage(sMsg);
        mDialogFragment.setCancelable(isCancelable);

        // A new object is built on each call.
        return mDialogFragment;
    }

    /**
     * Formats the full timestamp, for example `2020-01-02 03:04:05` style, in the default time
     * zone. A null date gives an empty string, not the resource default.
     */
    public static String Gen_GetDateTimeFormatFromDate(Context context, Date date)
    {
        String dateString;
        if (date == null)
        {
            Log.e(TAG, "Gen_GetDateFormatFromDate : date is null");
            dateString = "";
        }
        else
        {
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateString = mSimpleDateFormat.format(date);
        }
        return dateString;
    }

    /**
     * Shows the shared `WaitingDialog` for `timeout`. When the wait runs out it calls this
     * activity's `onTimeout`, passed as `this`. `title` and `titleStringID` are not read here.
     */
    public void Gen_ShowWaiting(String title, int titleStringID, int timeout)
    {
    	mWaitingDialog.newInstance();
    	mWaitingDialog.displayWidgetForFixedTime(getSupportFragmentManager(), timeout,this);
    }
    
    /**
     * Hides the waiting dialog only when one is currently held, so it can be called even if
     * nothing was shown.
     */
    public void Gen_HideWaiting()
    {
        if(mWaitingDialog.getmWaitingDialog()!=null)
        	mWaitingDialog.hideWidget();
    }
    
    /**
     * Does nothing here. Subclasses override it to react when a `Gen_ShowWaiting` timeout runs
     * out.
     */
    @Override
	public void onTimeout() {
	}


    /**
     * Builds and shows the "connection lost" dialog only while `customDialog` is null. The OK
     * button dismisses it and finishes this activity.
     */
    public void showDisconnectPopup()
    {
        // `customDialog` is never set back to null in this class. Once any dialog has been
        // assigned to it, here or in `show_BluetoothTurnedOFF`, later calls do nothing.
        if (customDialog == null)
        {
            customDialog = new CustomDialogClass(mContext);
            customDialog.setCancelable(true);
            customDialog.setTitle(R.string.info_title);
            customDialog.setIcon(R.drawable.info_blanc);
            TextView txtMessage = new TextView(mContext);
            txtMessage.setGravity(Gravity.LEFT);
            txtMessage.setText(getString(R.string.connection_lost));
            customDialog.setView(txtMessage);
            customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    customDialog.dismiss();
                    finish();
                }
            });
            customDialog.show();
        
        }
    }

    /**
     * Same message as `showDisconnectPopup`, but OK only closes the dialog and the screen stays
     * open. Only the OK button can close it.
     */
    public void showDisconnectPopupOnly()
    {
        if (customDialog == null)
        {
            Log.e(TAG, "showDisconnectPopupOnly");
            customDialog = new CustomDialogClass(mContext);
            // Not cancelable, so back and outside touches are ignored.
            customDialog.setCancelable(false);
            customDialog.setTitle(R.string.info_title);
            customDialog.setIcon(R.drawable.info_blanc);
            TextView txtMessage = new TextView(mContext);
            txtMessage.setGravity(Gravity.LEFT);
            txtMessage.setText(getString(R.string.connection_lost));
            customDialog.setView(txtMessage);
            customDialog.show();
            // Set after `show()`, so the dialog must let its button be set while it is visible.
            customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    customDialog.dismiss();
                }
            });
        }
    }

    // ************************************************************************************
    // ********** POPUP
    // ************************************************************************************

    @SuppressWarnings("deprecation")
    public void setClickListenerSnapshotIcon(final Activity activity, final ListView list, final boolean isList, final int viewID, final boolean isScrollView)
    {
        // A short press saves the screenshot without a comment. A long press, below, saves one and
        // then opens the comment screen. Both check storage permission first. When permission is
        // missing, the request is sent and that press takes no screenshot, so the user has to
        // press again after granting.
        findViewById(R.id.btn_fourth).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the same permission check as the long press below.
                if(checkForExternalStoragePermission(activity)){
                    takeScreenshotClick(list, isList, viewID, isScrollView);
                }
            }
        });
        
        // Returning true consumes the long press, so the release does not also run the plain
        // click listener above.
        findViewById(R.id.btn_fourth).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(checkForExternalStoragePermission(activity)){
                    takeSreenshotLongClick(list, isList, viewID, isScrollView);
                }
    
                return true;
            }
        });
    }

    /**
     * Save a screenshot, then open the comment screen
     */
    public void takeSreenshotLongClick(final ListView list, final boolean isList, final int viewID, final boolean isScrollView)
    {
        // Both screenshot entry points share this flow. While the reminder preference is true,
        // which it is by default, a hint dialog comes first and the capture starts only from its
        // OK button. Otherwise the capture starts at once. `addComment` is true here.
        if (mSharedPreferences.getBoolean(SCREENSHOT_REMINDER_KEY, true))
        {
            mDialogFragment = Gen_ShowMessageDialog(R.string.title_popup_bluetooth_disable, getString(R.string.first_capture_click), R.drawable.info_blanc, true);
            if (mDialogFragment != null)
            {
                mDialogFragment.setReminder(SCREENSHOT_REMINDER_KEY);

                mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        mDialogFragment.dismiss();
                        // The task is built inside the click, so the capture happens after the
                        // hint dialog has been dismissed.
                        SaveSnapshot mSaveSnapshot = new SaveSnapshot("", true, list, isList, viewID, isScrollView);
                        mSaveSnapshot.execute();
                    }
                });

                mDialogFragment.show(getSupportFragmentManager(), TAG);
            }
        }
        else
        {
            SaveSnapshot mSaveSnapshot = new SaveSnapshot("", true, list, isList, viewID, isScrollView);
            mSaveSnapshot.execute();
        }
    }

    /**
     * Short-press version of the flow above, with `addComment` false. Only the file is saved and
     * no comment screen opens.
     */
    public void takeScreenshotClick(final ListView list, final boolean isList, final int viewID, final boolean isScrollView)
    {
        // Clears the button's pressed look before any dialog opens over it.
        findViewById(R.id.btn_fourth).setPressed(false);
        if (mSharedPreferences.getBoolean(SCREENSHOT_REMINDER_KEY, true))
        {
            mDialogFragment = Gen_ShowMessageDialog(R.string.title_popup_bluetooth_disable, getString(R.string.first_capture_click), R.drawable.info_blanc, true);
            if (mDialogFragment != null)
            {
                mDialogFragment.setReminder(SCREENSHOT_REMINDER_KEY);

                mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        mDialogFragment.dismiss();
                        SaveSnapshot mSaveSnapshot = new SaveSnapshot("", false, list, isList, viewID, isScrollView);
                        mSaveSnapshot.execute();
                    }
                });
                mDialogFragment.show(getSupportFragmentManager(), TAG);
            }
        }
        else
        {
            SaveSnapshot mSaveSnapshot = new SaveSnapshot("", false, list, isList, viewID, isScrollView);
            mSaveSnapshot.execute();
        }
    }

    /**
     * Convert a ListView to Bitmap include all children
     */
    private Bitmap getWholeListViewItemsToBitmap(ListView listview)
    {
        // Draws each list row that currently has a view, then stacks them top to bottom on a white
        // bitmap as wide as the list. The cast to `RTMAdapter` only gives the item count.
        RTMAdapter adapter = (RTMAdapter) listview.getAdapter();
        int itemscount = adapter.getCount();
        int allitemsheight = 0;
        List<Bitmap> bmps = new ArrayList<Bitmap>();
        // `getChildAt` indexes the views attached to the list, not adapter positions. Positions
        // beyond the attached rows return null and are skipped, so only the rows the list has laid
        // out are drawn.
        for (int i = 0; i < itemscount; i++)
        {
            // a child can be null
            if (listview.getChildAt(i) != null)
            {
                Bitmap bmp = Bitmap.createBitmap(listview.getChildAt(i).getWidth(), listview.getChildAt(i).getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                listview.getChildAt(i).draw(canvas);
                bmps.add(bmp);
                allitemsheight += listview.getChildAt(i).getHeight();
            }
        }

        // Height is the sum of the drawn rows, for example three rows of 120, 120 and 80 px give a
        // 320 px tall bitmap.
        Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bigbitmap);

        Paint paint = new Paint();
        int iHeight = 0;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Fills the bitmap with white before the rows are drawn, so transparent parts of a row
        // show as white.
        bigcanvas.drawPaint(paint);
        for (int i = 0; i < bmps.size(); i++)
        {
            Bitmap bmp = bmps.get(i);
            bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
            iHeight += bmp.getHeight();
            // Each row bitmap is recycled as soon as it has been copied, so only the combined
            // bitmap stays in memory.
            bmp.recycle();
        }

        return bigbitmap;
    }

    /**
     * Save a screenshot with a comment
     */
    public class SaveSnapshot extends AsyncTask<Void, Void, String>
    {
        /**
         * Task that saves one screenshot. `onPreExecute` captures `bitmap` on the UI thread,
         * `doInBackground` writes it out and recycles it, and `onPostExecute` reports the outcome.
         * `bitmap` is only set in `onPreExecute`, so the order of these steps matters.
         */
        String comment = "";
        boolean addComment = false;
        Bitmap bitmap = null;
        ListView list;
        boolean isList, isScrollView;
        int viewID;

        /**
         * `list` is read only when `isList` is true. `viewID` names the view to capture, or the
         * list or scroll view that contains it.
         */
        public SaveSnapshot(String comment, boolean addComment, ListView list, boolean isList, int viewID, boolean isScrollView)
        {
            this.comment = comment;
            this.addComment = addComment;
            this.list = list;
            this.isList = isList;
            this.viewID = viewID;
            this.isScrollView = isScrollView;
        }

        /**
         * Runs off the UI thread. The result is either an error code from `SDCardManager` or, on
         * success, the saved file's path.
         */
        @Override
        protected String doInBackground(Void... arg0)
        {
            Log.e(TAG, "doInBackground");

            // `bitmap` was assigned in `onPreExecute`, which `AsyncTask` always runs before this
            // method.
            String result = Gen_addSnapshot(comment, bitmap);
            bitmap.recycle();
            bitmap=null;
            return result;
        }

        /**
         * Runs on the UI thread. It re-enables the camera button that `onPreExecute` disabled,
         * then maps the result to a popup message or, on success, registers the file.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result)
        {
            findViewById(R.id.btn_fourth).setEnabled(true);

            // An empty result and `ERROR_DATABASE` show the same insert-error message. Only the
            // two storage errors have their own texts. Any other string is taken as a saved path.
            if (result.isEmpty())
            {
                showPopupWindow(mContext.getString(R.string.error_insert), SHORT_DELAY);
            }
            else if (result.equalsIgnoreCase(SDCardManager.ERROR_DATABASE))
            {
                showPopupWindow(mContext.getString(R.string.error_insert), SHORT_DELAY);
            }
            else if (result.equalsIgnoreCase(SDCardManager.ERROR_SDCARD_MOUNTED))
            {
                showPopupWindow(mContext.getString(R.string.error_sdcard_mounted), SHORT_DELAY);
            }
            else if (result.equalsIgnoreCase(SDCardManager.ERROR_SDCARD_SPACE))
            {
                showPopupWindow(mContext.getString(R.string.error_sdcard_space), SHORT_DELAY);
            }
            else
            {
                // Asks the media scanner to index the new file so gallery apps can find it. The
                // listener only logs the path and the URI it was given.
                MediaScannerConnection.scanFile(mContext, new String[] { result }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

                // Only the long-press flow opens the comment screen. `REQUEST_EXIT` ties its
                // result to `onActivityResult`, where result 1 also finishes this screen.
                if (addComment)
                {
                    Intent mIntent = new Intent(mContext, SnapshotCommentActivity.class);
                    mIntent.putExtra("path", result);
                    startActivityForResult(mIntent, REQUEST_EXIT);
                }
            }

        }

        /**
         * Captures the screen on the UI thread before the background step, because views may only
         * be drawn on that thread. It also disables the camera button until `onPostExecute`, so a
         * second tap cannot start a parallel save.
         */
        @Override
        protected void onPreExecute()
        {
            // A list is captured row by row, so rows the drawing cache would clip are still drawn.
            if (isList)
            {
                findViewById(R.id.btn_fourth).setEnabled(false);
                findViewById(viewID).setDrawingCacheEnabled(true);
                findViewById(viewID).buildDrawingCache(true);
                bitmap = getWholeListViewItemsToBitmap(list);
                findViewById(viewID).setDrawingCacheEnabled(false);
            }
            else if (isScrollView)
            {
                // A scroll view is captured by drawing its first child at full size, so content
                // scrolled out of sight is included.
                findViewById(R.id.btn_fourth).setEnabled(false);
                findViewById(viewID).setDrawingCacheEnabled(true);
                findViewById(viewID).buildDrawingCache(true);
                ScrollView iv = (ScrollView) findViewById(viewID);
                // Only child 0 is drawn, because a `ScrollView` holds a single direct child.
                Bitmap bm = Bitmap.createBitmap(iv.getChildAt(0).getWidth(), iv.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bm);
                iv.getChildAt(0).draw(c);
                bitmap = bm;
                findViewById(viewID).setDrawingCacheEnabled(false);
            }
            else
            {
                // Any other view is copied from its drawing cache, which holds only what is laid
                // out within the view's bounds.
                findViewById(R.id.btn_fourth).setEnabled(false);
                findViewById(viewID).setDrawingCacheEnabled(true);
                findViewById(viewID).buildDrawingCache(true);
                // `createBitmap` copies the cache, so the copy survives when the cache is turned
                // off on the next line.
                bitmap = Bitmap.createBitmap(findViewById(viewID).getDrawingCache());
                findViewById(viewID).setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * Shows `popupTitle` in a small popup near the bottom of the main area for `delay`
     * milliseconds, like a toast. The callers pass `SHORT_DELAY`, 2000 ms.
     */
    public void showPopupWindow(String popupTitle, int delay)
    {
        LinearLayout parent = null;

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parent = (LinearLayout) mInflater.inflate(R.layout.layout_popup, null);
        ((TextView) parent.findViewById(R.id.txtPopup)).setText(popupTitle);
        ((TextView) parent.findViewById(R.id.txtPopup)).setTextColor(getResources().getColor(R.color.text_header));

        // The last argument makes the popup focusable, so it takes touch and key focus while it is
        // shown.
        final PopupWindow popUp = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Anchored to `layoutMain`, bottom-centred and 100 px above the bottom edge of the window.
        popUp.showAtLocation((View) findViewById(R.id.layoutMain), Gravity.BOTTOM, 0, 100);
        popUp.setAnimationStyle(android.R.style.Animation_Toast);
        // Dismissed once the delay has passed, as a toast is.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                popUp.dismiss();
            }
        }, delay);
    }

    /**
     * Runs on the background thread. It builds the screenshot record from the comment and the
     * connected device's name and serial number taken from `CommunicationService`, then lets
     * `SDCardManager.snapShot` write the bitmap. The return value is the path on success or an
     * error code.
     */
    private String Gen_addSnapshot(String comment, Bitmap bitmap)
    {
        Screenshot mSnapshot = Screenshot.generateScreenshot(comment, CommunicationService.getRemoteDeviceName(), CommunicationService.getCurrentDeviceSerialNumber());

        return SDCardManager.snapShot(mContext, mSnapshot, bitmap);
    }

    /**
     * True from API 23 on, the first level after `LOLLIPOP_MR1` (22), where dangerous permissions
     * must be granted at runtime.
     */
    public boolean shouldAskForLollipopPermission()
    {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Strictly greater than `M` (23), so this is true only from API 24 on.
     */
    public boolean shouldAskForLocationPermission()
    {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Returns true when both storage permissions are held, and always on API 22 and lower, where
     * they are granted at install. Otherwise it asks for them and returns false.
     */
    public boolean checkForExternalStoragePermission(Activity activity)
    {

        // Check if we have read and write permissions
        boolean hasPermission = true;
        if (shouldAskForLollipopPermission())
        {
            // Missing either one of the two permissions counts as not granted.
            int writePermission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            int readPermission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");

            Log.e(TAG, "writePermission : " + writePermission);
            Log.e(TAG, "readPermission : " + readPermission);

            if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED)
            {
                // We don't have permission so prompt the user
                Log.e(TAG, "We don't have permission so prompt the user");
                // The user's answer arrives later through onRequestPermissionsResult with request
                // code REQUEST_EXTERNAL_STORAGE; this method returns false at once.
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * Get String to show for the delay of acquisition
     */
    public static String getStepText(int mSeconds, Context ctx)
    {
        // Chooses the plural or singular resource and the number to fill in. For example, 1 s
        // gives the `sd` text with 1, and 30 s gives `sds` with 30. 90 s gives min 1, so the `mn`
        // text with 1. 3600 s gives min 60, so the hour text with 1.
        int min = mSeconds / 60;
        int val = min;
        int idResource = R.string.prec_acquisition_period_mns;

        // Values that match no branch keep the plural-minutes default with the whole-minute count.
        // For example, 600 s gives 10, 7200 s gives 120, and 0 s gives 0.
        if (mSeconds == 1)
        {
            val = mSeconds;
            idResource = R.string.prec_acquisition_period_sd;
        }
        else if (mSeconds > 1 && mSeconds < 60)
        {
            val = mSeconds;
            idResource = R.string.prec_acquisition_period_sds;
        }
        else if (min == 1)
        {
            val = 1;
            idResource = R.string.prec_acquisition_period_mn;
        }
        else if (min >= 60 && min < 2 * 60)
        {
            // Only the 60 to 119 minute range reaches here, so `val` is always 1 hour.
            val = min / 60;
            idResource = R.string.prec_acquisition_period_hour;
        }

        // The chosen string resource has one format argument, filled with `val`.
        return ctx.getString(idResource, val);
    }

    /**
     * Get String to show for session duration, as days:hours:minutes:seconds
     */
    public static String getDurationText(int mSeconds)
    {
        // Splits the total into whole days, then takes each smaller unit as what is left after the
        // larger one. For example, 90061 s gives 1 day and 25 hours total, hours 25 − 24 = 1,
        // minutes 1501 − 1500 = 1, and seconds 90061 − 90060 = 1.
        int day = (int) TimeUnit.SECONDS.toDays(mSeconds);
        // `day * 24` is taken away from the total hours, so only the hours left after full days
        // remain.
        long hours = TimeUnit.SECONDS.toHours(mSeconds) - (day * 24);
        // Minutes left after whole hours, from 0 to 59.
        long minute = TimeUnit.SECONDS.toMinutes(mSeconds) - (TimeUnit.SECONDS.toHours(mSeconds) * 60);
        // Seconds left after whole minutes, from 0 to 59. `toSeconds` on seconds returns the input
        // unchanged.
        long second = TimeUnit.SECONDS.toSeconds(mSeconds) - (TimeUnit.SECONDS.toMinutes(mSeconds) * 60);

        // Fields are not zero-padded, so 65 s is written as `0:0:1:5`.
        return day + ":" + hours + ":" + minute + ":" + second;
    }

    /**
     * Unlike `checkForExternalStoragePermission`, this has no API-level check and returns nothing.
     * It only sends the request when either permission is missing.
     */
    public static void verifyStoragePermissions(Activity activity)
    {
        // Check if we have read and write permissions
        int writePermission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
        int readPermission = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");

        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Replaces any shared dialog with a non-cancelable "Bluetooth turned off" message. When
     * `isEndActivity` is true, OK also runs `Gen_GoHome`, which returns result 1 and unwinds the
     * screens started for result.
     */
    public void show_BluetoothTurnedOFF(final boolean isEndActivity)
    {
    	Log.e(TAG,"Enter Show_BluetoothTurnedOFF");
        // Closes a dialog that is still showing before the field is overwritten.
        if (customDialog != null && customDialog.isShowing())
            customDialog.dismiss();

        // Assigning `customDialog` here also means later `showDisconnectPopup` calls build
        // nothing, because they only act while the field is null.
        customDialog = new CustomDialogClass(GeneralActivity.this);
        customDialog.setTitle(R.string.title_popup_bluetooth_disable);
        customDialog.setMessage(getString(R.string.msg_bluetooth_turned_off));
        customDialog.setIcon(R.drawable.info_blanc);
        customDialog.setCancelable(false);
        // `isEndActivity` is final, so the click listener can read it after this method returns.
        customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                customDialog.dismiss();
                if (isEndActivity)
                    Gen_GoHome();
            }
        });
        customDialog.show();

    }

}
