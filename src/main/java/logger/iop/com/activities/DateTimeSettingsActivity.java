/*
 * Lets the user pick a date and time, and for start settings whether the start is immediate, then
 * returns the choice to the calling activity in an Intent. The starting values come from the
 * EXTRA_DATE, EXTRA_IMMEDIAT and EXTRA_START_DATE extras. The date and time dialogs replace mDate
 * with new values, while mDeviceDate keeps the initial date as the lower bound used for warnings
 * and for the check in applyChanges. The modified flag records any change: applyChanges returns
 * RESULT_OK only when it is set, and Back or Home with changes pending first asks whether to apply
 * them.
 */
package logger.iop.com.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import logger.iop.com.R;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.views.CustomDialogFragment;
import logger.iop.com.views.CustomSwitch;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePicker.OnTimeChangedListener;

/**
 * Configure date and start type for devices with given start type
 */
public class DateTimeSettingsActivity extends GeneralActivity implements OnClickListener
{

	/**
	 * Extra key for the Date passed in and the Date passed back.
	 */
	public static final String EXTRA_DATE = "date";
	/**
	 * Extra key for the immediate-start flag, read on input and written on output.
	 */
	public static final String EXTRA_IMMEDIAT = "immediat";
	/**
	 * Extra key telling whether a start date (true) or a stop date (false) is being edited; it
	 * drives the dialog titles and the visibility of the start-type row.
	 */
	public static final String EXTRA_START_DATE = "startDate";
	Context mContext = this;
	TextView txtDate;
	TextView txtTime;
	CustomSwitch toggleType;
	private boolean immediat;
	/**
	 * Date being edited; each accepted dialog assigns a new Date object here rather than changing
	 * the old one.
	 */
	private Date mDate;
	public boolean isStart;
	CustomDialogFragment mDialogFragment;
	/**
	 * Set by the toggle and by any dialog result that changes mDate; it selects the result code in
	 * applyChanges and triggers the confirmation on Back or Home.
	 */
	private boolean modified = false;

	/**
	 * Initial date kept as a lower bound: picks earlier than this show a warning in the dialogs
	 * and are refused by applyChanges unless the start is immediate.
	 */
	private Date mDeviceDate;
	LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle saved)
	{
		super.onCreate(saved);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try
		{
			// If the intent has no extras, this line throws, and immediat and isStart keep their
			// default false because the two reads below are skipped.
			mDate = (Date) getIntent().getExtras().get(EXTRA_DATE);

			immediat = getIntent().getBooleanExtra(EXTRA_IMMEDIAT, false);

			isStart = getIntent().getBooleanExtra(EXTRA_START_DATE, false);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// With no usable date, the current time is used as both the editing value and the lower
		// bound.
		if (mDate == null)
		{
			mDate = new Date();
		}
		// Both fields share one object only until the first edit, because the dialogs assign fresh
		// Date objects to mDate, so mDeviceDate keeps the initial value.
		mDeviceDate = mDate;
		initLayouts();

		// The toggle listener is attached only after the initial setChecked here, so filling in
		// the initial values cannot reach it and modified stays false.
		updateDisplayedValues();
		setCheckChangeListener();

	}

	private void initLayouts()
	{
		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		Gen_SetMainLayout(R.layout.layout_config_date_time);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.config_date_time), null);
		txtDate = (TextView) findViewById(R.id.textViewDate);
		txtTime = (TextView) findViewById(R.id.textViewTime);
		toggleType = (CustomSwitch) findViewById(R.id.toggleStart);
		// The immediate/delayed toggle applies only to start settings, so it is hidden when a stop
		// date is being edited.
		if (isStart)
		{
			findViewById(R.id.layoutStartType).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.layoutStartType).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_apply).setOnClickListener(this);

	}

	/**
	 * Initialize all view with given data
	 */
	private void updateDisplayedValues()
	{
		toggleType.setChecked(immediat);
		setDateTimeData(immediat);
	}

	private void setDateTimeData(boolean immediat)
	{
		// Immediate start: the formatters are given null instead of a date, the regular-style
		// labels are shown, and the date and time rows lose their click listeners so they cannot
		// be edited.
		if (immediat)
		{
			// Set free text in place of Date and time
			String formattedDate = Gen_GetDateFormatFromDate(mContext, null);
			txtDate.setText(formattedDate);
			String formattedTime = Gen_GetTimeFormatFromDate(mContext, null);
			txtTime.setText(formattedTime);
			findViewById(R.id.txtDateBold).setVisibility(View.GONE);
			findViewById(R.id.txtDateRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.txtTimeBold).setVisibility(View.GONE);
			findViewById(R.id.txtTimeRegular).setVisibility(View.VISIBLE);

			// Set background color and listener in right pane
			findViewById(R.id.layoutDate).setBackgroundColor(getResources().getColor(R.color.list_item_not_selected));
			findViewById(R.id.layoutTime).setBackgroundColor(getResources().getColor(R.color.list_item_not_selected));
			findViewById(R.id.layoutDate).setOnClickListener(null);
			findViewById(R.id.layoutTime).setOnClickListener(null);
		}
		else
		{
			// Set formatted date and time
			String formattedDate = Gen_GetDateFormatFromDate(mContext, mDate);
			txtDate.setText(formattedDate);
			String formattedTime = Gen_GetTimeFormatFromDate(mContext, mDate);
			txtTime.setText(formattedTime);
			findViewById(R.id.txtDateBold).setVisibility(View.VISIBLE);
			findViewById(R.id.txtDateRegular).setVisibility(View.GONE);
			findViewById(R.id.txtTimeBold).setVisibility(View.VISIBLE);
			findViewById(R.id.txtTimeRegular).setVisibility(View.GONE);

			// set background color and listener in right pane
			findViewById(R.id.layoutDate).setBackgroundResource(R.drawable.selector_list);
			findViewById(R.id.layoutTime).setBackgroundResource(R.drawable.selector_list);
			findViewById(R.id.layoutDate).setOnClickListener(this);
			findViewById(R.id.layoutTime).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// action on clicking on the date, time or "Apply" items
		switch (v.getId())
		{
		case R.id.layoutDate:
			showNewDateDialog();
			break;
		case R.id.layoutTime:
			showNewTimeDialog();
			break;

		case R.id.btn_apply:
			applyChanges();
			break;

		default:
			break;
		}
	}

	/**
	 * Creates the edit dialog with the given title
	 */
	private CustomDialogFragment getDialogToDisplay(int titleID)
	{
		// Each call replaces the shared mDialogFragment field, which every button listener uses to
		// dismiss the dialog that is open.
		mDialogFragment = new CustomDialogFragment(mContext);
		mDialogFragment.setIcon(R.drawable.edit_blanc);
		mDialogFragment.setTitle(titleID);
		return mDialogFragment;
	}

	/**
	 * Displays Popup to select new date for device configuration
	 */
	private void showNewDateDialog()
	{
		// Set dialogfragment to display
		if (isStart)
		{
			mDialogFragment = getDialogToDisplay(R.string.set_start_date);
		}
		else
		{
			mDialogFragment = getDialogToDisplay(R.string.set_stop_date);
		}

		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(R.layout.layout_config_date, null);

		final DatePicker mDateDialogView = new DatePicker(mContext);
		DatePicker.OnDateChangedListener l_dateChangedListener = new DatePicker.OnDateChangedListener()
		{
			/**
			 * Not implemented
			 */
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// DO nothing
			}

			@Override
			public void onDateChanged(DatePicker view, Date l_Date)
			{
				// A pick earlier than mDeviceDate shows the red warning together with the picked
				// date and time; a later pick hides both again.
				if (l_Date.before(mDeviceDate))
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.VISIBLE);
					((TextView) mDialogLayout.findViewById(R.id.timeValue)).setText(Gen_GetDateTimeFormatFromDate(
						mContext, l_Date));
				}
				else
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.GONE);
				}

			}
		};

		Calendar l_calendar = Calendar.getInstance();
		l_calendar.setTime(mDate);
		// Calendar.MONTH is zero-based, and the picker's getMonth is written back into the same
		// field, so the two stay consistent.
		mDateDialogView.init(l_calendar.get(Calendar.YEAR), l_calendar.get(Calendar.MONTH), l_calendar
			.get(Calendar.DAY_OF_MONTH), l_dateChangedListener);

		((TextView) mDialogLayout.findViewById(R.id.timeWarning)).setTextColor(getResources().getColor(
			R.color.text_threshold_red));
		((TextView) mDialogLayout.findViewById(R.id.timeValue)).setTextColor(getResources().getColor(
			R.color.text_threshold_red));
		((LinearLayout) mDialogLayout.findViewById(R.id.layout_time)).addView(mDateDialogView,
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mDialogFragment.setView(mDialogLayout);

		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Only year, month and day are replaced, so the time of day is kept; for example,
				// 10:30 on 5 March with 7 March picked becomes 10:30 on 7 March.
				Calendar l_TempCalendar = Calendar.getInstance();
				l_TempCalendar.setTime(mDate);
				l_TempCalendar.set(Calendar.YEAR, mDateDialogView.getYear());
				l_TempCalendar.set(Calendar.MONTH, mDateDialogView.getMonth());
				l_TempCalendar.set(Calendar.DAY_OF_MONTH, mDateDialogView.getDayOfMonth());
				Date l_TempDate = l_TempCalendar.getTime();

				// Picking the date already shown does not set modified, so it cannot turn the
				// final result into RESULT_OK.
				if (!l_TempDate.equals(mDate))
				{
					modified = true;
					mDate = l_TempDate;

					// Set new date
					String formattedDate = Gen_GetDateFormatFromDate(mContext, mDate);
					txtDate.setText(formattedDate);
				}
				mDialogFragment.dismiss();

				// Keeps the soft keyboard hidden after the dialog closes; each dialog button below
				// repeats this.
				DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				mDialogFragment.dismiss();

				DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Displays Popup to select new time for device configuration
	 */
	private void showNewTimeDialog()
	{
		// Set dialogfragment to display
		if (isStart)
		{
			mDialogFragment = getDialogToDisplay(R.string.set_start_time);
		}
		else
		{
			mDialogFragment = getDialogToDisplay(R.string.set_stop_time);
		}

		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(R.layout.layout_config_date, null);
		final TimePicker mTimeDialogView = new TimePicker(mContext);
		mTimeDialogView.setIs24HourView(true);

		mTimeDialogView.init(mDate);
		((TextView) mDialogLayout.findViewById(R.id.timeWarning)).setTextColor(getResources().getColor(
			R.color.text_threshold_red));
		((TextView) mDialogLayout.findViewById(R.id.timeValue)).setTextColor(getResources().getColor(
			R.color.text_threshold_red));
		((LinearLayout) mDialogLayout.findViewById(R.id.layout_time)).addView(mTimeDialogView,
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mTimeDialogView.setOnTimeChangedListener(new OnTimeChangedListener()
		{

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds)
			{
				// DO Nothing
			}

			@Override
			public void onTimeChanged(TimePicker view, Date l_Date)
			{
				// The picked hour, minute and second are merged into mDate's calendar day, so the
				// warning compares a full date and time against mDeviceDate rather than only the
				// time of day.
				Calendar l_originalCalendar = Calendar.getInstance();
				l_originalCalendar.setTime(l_Date);
				Calendar l_TempCalendar = Calendar.getInstance();
				l_TempCalendar.setTime(mDate);
				l_TempCalendar.set(Calendar.SECOND, l_originalCalendar.get(Calendar.SECOND));
				l_TempCalendar.set(Calendar.MINUTE, l_originalCalendar.get(Calendar.MINUTE));
				l_TempCalendar.set(Calendar.HOUR_OF_DAY, l_originalCalendar.get(Calendar.HOUR_OF_DAY));
				Date time = l_TempCalendar.getTime();
				if (time.before(mDeviceDate))
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.VISIBLE);

					((TextView) mDialogLayout.findViewById(R.id.timeValue)).setText(Gen_GetDateTimeFormatFromDate(
						mContext, time));
				}
				else
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.GONE);
				}

			}
		});

		mDialogFragment.setView(mDialogLayout);

		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				// Only hour, minute and second are replaced, so the calendar day and milliseconds
				// of mDate are kept; for example, 5 March 10:30:00 with 14:05:20 picked becomes 5
				// March 14:05:20.
				Calendar l_TempCalendar = Calendar.getInstance();
				l_TempCalendar.setTime(mDate);
				l_TempCalendar.set(Calendar.HOUR_OF_DAY, mTimeDialogView.getCurrentHour());
				l_TempCalendar.set(Calendar.MINUTE, mTimeDialogView.getCurrentMinute());
				l_TempCalendar.set(Calendar.SECOND, mTimeDialogView.getCurrentSecond());
				Date l_TempDate = l_TempCalendar.getTime();
				if (!l_TempDate.equals(mDate))
				{
					modified = true;
					mDate = l_TempDate;
					String formattedTime = Gen_GetTimeFormatFromDate(mContext, mDate);
					txtTime.setText(formattedTime);
				}
				mTimeDialogView.clearFocus();
				mDialogFragment.dismiss();
				DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				mDialogFragment.dismiss();

				DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}

	private void showWindowTimeErrorDialog()
	{
		// Gen_ShowMessageDialog can return null here, and in that case no error dialog is shown.
		mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, getString(R.string.warning_error_time),
			R.drawable.warning_blanc, true);
		if (mDialogFragment != null)
		{
			mDialogFragment.setButtonOk(getString(R.string.btn_ok), new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mDialogFragment.dismiss();

					DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			});

			mDialogFragment.show(getSupportFragmentManager(), TAG);
		}
	}

	/**
	 * Returns the selected date and start type to the calling activity
	 */
	private void applyChanges()
	{
		// The past-date check applies only to a delayed start; with immediat true the stored date
		// is returned whatever its value.
		if (!immediat && mDate.before(mDeviceDate))
		{
			showWindowTimeErrorDialog();
		}
		else
		{
			// The date and flag are sent back even when nothing changed; the caller tells the two
			// cases apart by the result code alone.
			Intent returnIntent = new Intent();
			returnIntent.putExtra(EXTRA_DATE, mDate);
			returnIntent.putExtra(EXTRA_IMMEDIAT, immediat);
			if (modified)
			{
				setResult(RESULT_OK, returnIntent);
			}
			else
			{
				setResult(RESULT_CANCELED, returnIntent);
			}

			finish();
		}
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

	InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack()
	{

		@Override
		public void disconnectedSuccessfully() throws RemoteException
		{
			Gen_HideWaiting();
			showDisconnectPopup();

		}

		@Override
		public void notificationBluetoothTurnedOFF() throws RemoteException
		{
			// Passes true, whereas AppSettingsActivity passes false for the same notice.
			show_BluetoothTurnedOFF(true);

		}
	};

	/**
	 * Change Item virtual state on toggle action
	 */
	private void setCheckChangeListener()
	{
		toggleType.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton view, boolean checked)
			{
				// Flipping the toggle always counts as a change and redraws the date and time rows
				// for the new mode.
				modified = true;
				immediat = checked;
				setDateTimeData(immediat);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{

		int keyCode = event.getKeyCode();
		boolean isReturnedBoolean;
		switch (event.getAction())
		{
		// Only the key-down of Back is intercepted; key-up and every other key go to the
		// superclass unchanged.
		case KeyEvent.ACTION_DOWN:
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				if (modified)
				{
					// With changes pending, the event is consumed and a dialog asks whether to
					// apply them: Yes runs applyChanges, and No calls onBackPressed directly,
					// which leaves without this check and without applying.
					mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, getString(R.string.warning_date_time),
						R.drawable.warning_blanc, true);
					mDialogFragment.setButtonCancel(getString(R.string.btn_no), new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							mDialogFragment.dismiss();

							DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							onBackPressed();
						}
					});
					mDialogFragment.setButtonYes(getString(R.string.btn_yes), new OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{
							mDialogFragment.dismiss();
							DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							applyChanges();
						}
					});
					mDialogFragment.show(getSupportFragmentManager(), TAG);
					isReturnedBoolean = true;
				}
				else
				{
					isReturnedBoolean = super.dispatchKeyEvent(event);
				}

				break;
			default:
				isReturnedBoolean = super.dispatchKeyEvent(event);
			}
			break;
		default:
			isReturnedBoolean = super.dispatchKeyEvent(event);
		}
		return isReturnedBoolean;
	}

	@Override
	public void Gen_GoHome()
	{
		// With changes pending, a dialog asks whether to apply them before going home; Yes runs
		// applyChanges, which may instead show the past-date error and stay.
		if (modified)
		{
			mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, getString(R.string.warning_date_time),
				R.drawable.warning_blanc, true);
			mDialogFragment.setButtonCancel(getString(R.string.btn_no), new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					mDialogFragment.dismiss();

					DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Clearing modified before calling Gen_GoHome again makes that call take the
					// else branch, so the same dialog does not appear twice.
					modified = false;
					// Result code 1 is the code that AppSettingsActivity's onActivityResult treats
					// as a request to finish.
					setResult(1, null);
					Gen_GoHome();
				}
			});
			mDialogFragment.setButtonYes(getString(R.string.btn_yes), new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					mDialogFragment.dismiss();
					DateTimeSettingsActivity.this.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					applyChanges();
				}
			});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		}
		else
		{
			super.Gen_GoHome();

		}
	}
}
