/*
 * Lets the user program a recording session on the connected logger, covering its name, start and
 * end dates and acquisition step, and then sends it to the device. On the first service connection
 * it locks the device keyboard and requests the trigger mode, memory size, memory used and device
 * time. The answers arrive on mCallback, which fills mCurrentSession and posts view updates to the
 * UI thread. Any edit clears sessionSaved, so back and home ask for confirmation; saving validates
 * the dates, shows a waiting screen and calls saveSession, and the activity finishes when the
 * device acknowledges the write.
 */
package logger.iop.com.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.util.Date;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.communication.CommunicationInterface;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.models.Session;
import logger.iop.com.utils.GoogleAnalyticsUtils;
import logger.iop.com.views.CustomDialogClass;
import logger.iop.com.views.CustomDialogFragment;

public class SessionProgramingActivity extends GeneralActivity implements android.view.View.OnClickListener {
	/**
	 * Request codes passed to DateTimeSettingsActivity and switched on in onActivityResult to tell
	 * a start-date result from an end-date result.
	 */
	public static final int REQUEST_START_SETTINGS = 0;
	public static final int REQUEST_STOP_SETTINGS = 1;

	long memoryUsed;
	EditText sessionNameEdt;
	TextView deviceNameTxt;
	TextView startTxt;
	TextView endTxt;
	TextView memoryUsedTxt;
	Session mCurrentSession;
	TextView stepTxt;
	long memorySize;
	/**
	 * Device clock minus phone clock, in seconds, set in deviceTimeRecieved; it stays 0 until the
	 * device time has been received, so ApplyChanges then compares against the phone clock.
	 */
	long offset;
	String[] choiceList;
	String[] values;

	CommunicationInterface mCommunicationInterface;
	
	/**
	 * Starts true so back or home before any edit closes without a dialog; name, step and date
	 * edits set it false, and it goes back to true on save, on the write acknowledgement or on
	 * disconnect.
	 */
	boolean sessionSaved = true;

	/**
	 * Callbacks that touch views post their work through runOnUiThread; the others only update
	 * fields.
	 */
	InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

		@Override
		public void sessionStateReceived(final String value) throws RemoteException { Log.e("SessionActivity ", "SessionProgramingActivity sessionStateReceived  "+value);
			
		}

	@Override
	public void deviceTimeRecieved(String value) throws RemoteException {
		final Date date = new Date();
		// Example: the device reports "1000" seconds and the phone reads 900000 ms (900 s), giving
		// offset 100. A non-numeric value or one outside int range makes parseInt throw
		// NumberFormatException.
		offset = Integer.parseInt(value) - (date.getTime() / 1000);
		
		Log.e("SessionActivity ", "SessionProgramingActivity offset = "+offset);
		long newDateT = date.getTime();
		
		// Offset seconds are converted to milliseconds so that start and end both default to the
		// device's current time, not the phone's.
		newDateT = newDateT + offset*1000;
		final Date newDate = new Date(newDateT);
		mCurrentSession.setmStartDate(newDate);
		mCurrentSession.setmEndDate(newDate);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateDisplayedValues();
			}
		});
	}
	@Override
	public void sessionRequestWriten(final String value) throws RemoteException {
		Log.e("SessionActivity ", "SessionProgramingActivity sessionRequestWriten  " + value);

		// The acknowledgement is matched as a literal string; any other reply leaves the waiting
		// screen shown and the activity open.
		if (value.equals("[0, 1]")) {

			sessionSaved = true;
			Gen_HideWaiting();
			finish();

		}
	}
	@Override
	public void sessionMemoeySizeReceived(final String value) throws RemoteException {
		memorySize = Long.parseLong(value);
	}

	@Override
	public void sessionMemoryUsedReceived(final String value) throws RemoteException {
		
		memoryUsed = Long.parseLong(value);
		// The result is a percentage by integer division: used 250 of size 1000 gives 25. This
		// relies on memorySize already being set by sessionMemoeySizeReceived, whose request is
		// sent just before the memory-used request; a memorySize of 0 makes this division throw
		// ArithmeticException.
		final long ratio = memoryUsed*100/memorySize;
		mCurrentSession.setUsedMemory(ratio);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				memoryUsedTxt.setText(ratio + "%");
			}
		});
	}

	@Override
	public void disconnectedSuccessfully() throws RemoteException {
		// Marking the session saved means that closing after the disconnect popup brings up no
		// unsaved-changes dialog.
		sessionSaved = true;
		Gen_HideWaiting();
		showDisconnectPopup();
	}
	
	@Override
	public void notificationBluetoothTurnedOFF() throws RemoteException {
		show_BluetoothTurnedOFF(true);		
	}

	@Override
	public void sessionTriggerModeReceived(final String value) throws RemoteException {
		Log.e("SessionActivity ", "SessionProgramingActivity sessionTriggerModeReceived  "+value);
		
		// For trigger mode "10" a non-cancelable notice is shown, and its OK button closes the
		// activity without programming anything.
		if (value.equals("10")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					customDialog = new CustomDialogClass(mContext);
					customDialog.setCancelable(false);
					customDialog.setTitle(R.string.info_title);
					customDialog.setIcon(R.drawable.info_blanc);
					TextView txtMessage = new TextView(mContext);
					txtMessage.setGravity(Gravity.LEFT);
					txtMessage.setText(getString(R.string.set_new_record));
					customDialog.setView(txtMessage);
					customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {					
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
		// For modes "4" or "8" the user is asked whether to stop the recording: Yes sends the
		// two-byte session request and keeps the screen open, and No closes the activity.
		if(value.equals("4") || value.equals("8")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					customDialog = new CustomDialogClass(mContext);
					customDialog.setCancelable(false);
					customDialog.setTitle(R.string.info_title);
					customDialog.setIcon(R.drawable.info_blanc);
					TextView txtMessage = new TextView(mContext);
					txtMessage.setGravity(Gravity.LEFT);
					txtMessage.setText(getString(R.string.session_is_recording));
					customDialog.setView(txtMessage);
					customDialog.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							customDialog.dismiss();
							byte[] stopSession = {0,2};
							mCommunicationInterface.setSession_Request(stopSession);
														
							
						}
					});
					customDialog.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
						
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

};

@Override
protected void onCreate(Bundle savedInstanceState) 
{
	
	super.onCreate(savedInstanceState);
	// Parallel arrays: choiceList holds the labels shown in the step dialog, and values holds the
	// step at the same index. Both the preselection and the click handler index values by a
	// choiceList position.
	choiceList = getResources().getStringArray(R.array.spinner_steps);
	values = getResources().getStringArray(R.array.steps_values);
	Gen_SetBottombarFirstIcon(R.drawable.info_blanc ,mInfoListener);
	Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);	
	Gen_SetMainLayout(R.layout.activity_session_programing);
	Gen_SetActionbarFirstIcon();
	Gen_SetActionbarTitle(getString(R.string.configuration),null);
	sessionNameEdt = (EditText)findViewById(R.id.editSessionName);
	deviceNameTxt=  (TextView)findViewById(R.id.txtTitleBar);
	startTxt=  (TextView)findViewById(R.id.textViewStart);
	endTxt=  (TextView)findViewById(R.id.textViewStop);
	stepTxt=  (TextView)findViewById(R.id.textViewStep);
	memoryUsedTxt=  (TextView)findViewById(R.id.textViewMemoryUsed);
	deviceNameTxt.setText(CommunicationService.getRemoteDeviceName());
	findViewById(R.id.layoutSession).setOnClickListener(SessionProgramingActivity.this);
	findViewById(R.id.layoutStart).setOnClickListener(SessionProgramingActivity.this);
	findViewById(R.id.layoutStep).setOnClickListener(SessionProgramingActivity.this);
	findViewById(R.id.layoutStop).setOnClickListener(SessionProgramingActivity.this);
	// Fresh session with its defaults; deviceTimeRecieved later overwrites its start and end dates
	// with the device time.
	mCurrentSession = new Session();	
	mCommunicationInterface = new CommunicationInterface();
	addTextListenerToTextView();
	/**
	 * Application Tracker : 
	 * Code added to track events
	 */
	A0675Application application = (A0675Application) getApplication();
	Tracker mTracker = application.getDefaultTracker();
	GoogleAnalyticsUtils googleAnalyticsUtils = new GoogleAnalyticsUtils();
	googleAnalyticsUtils.addEventToAnalytics(mTracker , "Open Session Programing Activity" , "SessionProgramingActivity");	
	googleAnalyticsUtils.setScreenName(mTracker, "SessionProgramingActivity");
	
}

@Override
public void onCommunicationServiceConnected() {
	super.onCommunicationServiceConnected();
	Log.e(TAG, "Gen_IsFirstTime : " +  Gen_IsFirstTime());
	// The device is queried only on the first connection, so a later reconnection does not reset
	// the values the user has already edited.
	if(Gen_IsFirstTime())
	{
		mCommunicationInterface.lockKeyboard();		
		mCommunicationInterface.getTrigger_Mode();
		mCommunicationInterface.getMemory_Size();
		mCommunicationInterface.getMemoryUsed();
		mCommunicationInterface.getDevice_Time();		
	}
}



@Override
public InstanceCommunicationCallBack getmCallback() {

	return mCallback;
}

private void addTextListenerToTextView() {
	sessionNameEdt.addTextChangedListener(new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Comparing first keeps programmatic setText calls from updateDisplayedValues, which
			// write back the same name, from marking the session unsaved.
			if(!mCurrentSession.getmName().equals(sessionNameEdt.getText().toString()))
			{
				sessionSaved = false;
				mCurrentSession.setmName(sessionNameEdt.getText().toString());				
			}
			
		}
		
	});
}

@Override
public void onClick(View view) {
	switch (view.getId()) {
	case R.id.layoutStep:
		customDialog = new CustomDialogClass(mContext);
		customDialog.setCancelable(true);		
		customDialog.setTitle(R.string.select_step);
		// Preselects the row whose value matches the current step, or row 0 if none matches.
		customDialog.setListView(choiceList, getcheckedPositionFromChoiceList(String.valueOf(mCurrentSession.getmStep())), new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The clicked position indexes values, which gives the step as a number for
				// updateStepLayout.
				int step = Integer.parseInt(values[position]);
				updateStepLayout(step) ;
	    		sessionSaved=false;
	    		customDialog.dismiss();
				}
		});
		customDialog.setButtonOk(getString(R.string.btn_cancel), new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
		break;

	case R.id.layoutSession:
		sessionNameEdt.requestFocus();			
		   // Tapping the name row focuses the field and asks the soft keyboard to show for it.
		   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		   imm.showSoftInput(sessionNameEdt, InputMethodManager.SHOW_IMPLICIT);		
		break;
	case R.id.layoutStart:
		
			Intent intent = new Intent(mContext,
					DateTimeSettingsActivity.class);
			intent.putExtra("startDate", true);
			// The Date travels as a Serializable extra and is read back with getSerializableExtra
			// in onActivityResult.
			intent.putExtra("date", mCurrentSession.getmStartDate());
			intent.putExtra("immediat", mCurrentSession.isImmediat());
			startActivityForResult(intent,REQUEST_START_SETTINGS);
		
		break;
		
	case R.id.layoutStop:
		 intent = new Intent(mContext,
				DateTimeSettingsActivity.class);
		intent.putExtra("startDate", false);
		intent.putExtra("date", mCurrentSession.getmEndDate());
		// The end-date screen is always opened with "immediat" false; only the start can be
		// immediate.
		intent.putExtra("immediat", false);
		startActivityForResult(intent,REQUEST_STOP_SETTINGS);
		break;
	}
}

	/**
	 * Linear search that returns the first index whose value equals step, or 0 when none matches.
	 * It loops to choiceList.length but reads values, so values must be at least as long as
	 * choiceList.
	 */
	public int getcheckedPositionFromChoiceList(String step){
		for (int i = 0; i < choiceList.length ; i++){
			if (values[i].equals(step)){
				return i;
			}
		}
		return 0;
	}

	private void updateStepLayout(int step) {
		mCurrentSession.setmStep(step);
		// step is in seconds. Traces: 1 gives the singular-second string with 1, 30 the
		// plural-second string with 30, 90 (step_number 1) the singular-minute string with 1, 300
		// the plural-minute string with 5, and 3600 (step_number 60) the hour string with 1. At
		// 7200 step_number is 120, so the plural-minute string is used with 120.
		int step_number = step/60;
		int id=R.string.prec_acquisition_period_mns ;
		 
		if (step == 1) {				
			id = R.string.prec_acquisition_period_sd;
			step_number = step;
		}
		else if ((step > 1) && (step < 60)) {
			id = R.string.prec_acquisition_period_sds;
			step_number = step;
			
		}

		else if (step_number == 1) {
			id =R.string.prec_acquisition_period_mn;
			step_number =1;
		}

		else if ((step_number >= 60) && (step_number < 120)) {
			id =R.string.prec_acquisition_period_hour;
			step_number =step_number/60;
		}

		// The chosen string resource is formatted with step_number as its argument.
		String s = getString(id,step_number);
		stepTxt.setText(s);
	}


@Override	
protected void onDestroy() 	
{
	super.onDestroy();
	// Pairs with lockKeyboard in onCommunicationServiceConnected; it is sent on destroy whether or
	// not the lock was ever sent.
	mCommunicationInterface.unlockKeyboard();
	
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A start result other than RESULT_OK has no break, so control falls into the stop branch,
    // which checks the same resultCode again.
    switch(requestCode) {
    case REQUEST_START_SETTINGS:
    	if (resultCode == Activity.RESULT_OK) {
	    	sessionSaved = false;
			try {
				// Any exception here, such as a failed cast, is printed and leaves the session
				// with whatever was set before it.
				Date date = (Date) data.getSerializableExtra("date");
				boolean immediat = data.getBooleanExtra("immediat", false);
				mCurrentSession.setImmediat(immediat);
				mCurrentSession.setmStartDate(date);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
    	} else if (resultCode == 1) finish();
		
    	
    case REQUEST_STOP_SETTINGS:
    	 if (resultCode == Activity.RESULT_OK) {
    		 sessionSaved = false;
				try {
					Date date = (Date) data.getSerializableExtra("date");
					mCurrentSession.setmEndDate(date);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
    	  } else if (resultCode == 1) finish();
    }
    // Runs for every request code and result, so each return from the date screen redraws all
    // fields.
    updateDisplayedValues();
}

private void updateDisplayedValues() {
	sessionNameEdt.setText(mCurrentSession.getmName());
	String startValue = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, mCurrentSession.getmStartDate());
	String endValue = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, mCurrentSession.getmEndDate());
	if(mCurrentSession.isImmediat()){
		startTxt.setText(getString(R.string.default_string));
	} else {
		startTxt.setText(startValue);
	}
	endTxt.setText(endValue);
  	// Same end-before-start rule that ApplyChanges checks, shown in red so the user sees it before
  	// saving.
  	if(mCurrentSession.getmEndDate().before(mCurrentSession.getmStartDate()))
	{
		endTxt.setTextColor(getResources().getColor(R.color.red));
	}
	else {
		endTxt.setTextColor(getResources().getColor(R.color.text));
	}
  	updateStepLayout(mCurrentSession.getmStep());

}

private CustomDialogFragment CreateConfirmationDialog()
{
	// The field is cleared first, so callers get null when nothing is unsaved and use that to
	// close straight away.
	mDialogFragment = null;
	if(sessionSaved == false)
	{
		 mDialogFragment = Gen_ShowMessageDialog(R.string.confirmation_config_title, getString(R.string.confirmation_config_msg), R.drawable.warning_blanc, true);		 
	}
	return mDialogFragment;
}

@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	boolean val;
	int keyCode = event.getKeyCode();
    int action = event.getAction();

    // Only the key-down of BACK is intercepted; key-up events and all other keys go to the default
    // dispatch.
    if(action != KeyEvent.ACTION_DOWN)
    	val= super.dispatchKeyEvent(event);
    else
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	
            	if(CreateConfirmationDialog() != null)
				 {	
					mDialogFragment.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {					
							@Override
							public void onClick(View arg0) {					
								mDialogFragment.dismiss();
								// onBackPressed is called directly rather than through
								// dispatchKeyEvent, so the confirmation does not appear again.
								onBackPressed();
							}
						});
					mDialogFragment.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {					
							mDialogFragment.dismiss();
							ApplyChanges();
						}
					});
					
					mDialogFragment.show(getSupportFragmentManager(), TAG);
					// Returning true consumes the back press so the activity stays open while the
					// dialog is shown.
					val= true; 
				 }
            	
			    else
			    	val= super.dispatchKeyEvent(event);
            	break;
            default:
            	val= super.dispatchKeyEvent(event);
            	break;
        }
    }

	return val;
}
View.OnClickListener mSaveListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		ApplyChanges();		
	}

};

View.OnClickListener mInfoListener = new View.OnClickListener() {

	@Override
	public void onClick(View arg0) {
		customDialog = new CustomDialogClass(mContext);
		customDialog.setCancelable(true);
		customDialog.setTitle(R.string.info_title);
		customDialog.setIcon(R.drawable.info_blanc);
		TextView txtMessage = new TextView(mContext);
		txtMessage.setGravity(Gravity.LEFT);
		txtMessage.setText(getString(R.string.info_program_session));
		customDialog.setView(txtMessage);
		customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
														
			}
		});
		
		customDialog.show();
		
	}
};

/**
 * Checks run in order: an empty name sets an error and returns false; an end date before the
 * start, or before the device's current time, turns the end text red and returns true without
 * sending. Only when both date checks pass is the session sent, so true does not mean the session
 * was saved. The callers shown ignore the result.
 */
private boolean ApplyChanges() {

	if(sessionNameEdt.getText().length() == 0){
		sessionNameEdt.setError(getString(R.string.warning_session_name));
		return false;
	}

	final Date now = new Date();
	
	mCurrentSession.setmName(sessionNameEdt.getText().toString());

	// Phone time shifted by the device offset. For example, offset 100 adds 100000 ms, so the end
	// date is checked against the device clock.
	final Date deviceDate = new Date(now.getTime()+offset*1000);
	
	if(mCurrentSession.isImmediat()){
		mCurrentSession.setImmediatDate(offset);
	}
 	
	 if(mCurrentSession.getmEndDate().before(mCurrentSession.getmStartDate())){
		endTxt.setTextColor(getResources().getColor(R.color.red));
		return true;
	 
	} else if(mCurrentSession.getmEndDate().before(deviceDate)){
		endTxt.setTextColor(getResources().getColor(R.color.red));
		return true;
	} else {
		Gen_ShowWaiting(getString(R.string.waiting_msg),-1,-1);
		// Marked saved before the device replies; the activity closes only when
		// sessionRequestWriten receives the acknowledgement.
		sessionSaved = true;
		createNewCampaign();	
		return true;
	}
}

private void createNewCampaign()
{	
	Log.e(TAG,"CURRENT DEFERRED SESSION : "+mCurrentSession.toString());		
	// The outcome comes back asynchronously through sessionRequestWriten on mCallback.
	mCommunicationInterface.saveSession(mCurrentSession);
		
}

@Override
public void Gen_GoHome()
{
	 // Same flow as the back key, except that No calls finish directly.
	 if(CreateConfirmationDialog() != null)
	 {	
		mDialogFragment.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {					
					mDialogFragment.dismiss();
					finish();
				}
			});
		mDialogFragment.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {					
				mDialogFragment.dismiss();
				ApplyChanges();
			}
		});
		
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	 }
	else
		this.finish();
}


@Override
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
}




}
