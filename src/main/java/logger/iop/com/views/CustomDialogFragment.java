/*
 * A retained DialogFragment that builds the same layout as CustomDialogClass up front, so callers
 * can fill it before or after it is shown. The constructor inflates through the context cast to
 * Activity and caches the child views, and the setters change those views directly. onCreateDialog
 * wraps the prepared view in a CustomDialogClass through its two-argument constructor, so a dialog
 * rebuilt after a configuration change shows the same configured view. show adds the fragment with
 * commitAllowingStateLoss and logs failures instead of throwing.
 */
package logger.iop.com.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import logger.iop.com.R;
import logger.iop.com.activities.GeneralActivity;
import logger.iop.com.adapters.PopupAdapter;

@SuppressLint("ValidFragment")
public class CustomDialogFragment extends DialogFragment {

	public Activity c;
	public Dialog d;
	public LinearLayout Layout;
	public LinearLayout reminderlayout;
	public TextView Title;
	public ImageView Icon;
	public CheckBox reminder;
	public Button ok, cancel, yes;
	public Context mContext;
	public View mContentView;
	/**
	 * Static and shared with every instance; each setListView call replaces it.
	 */
	public static PopupAdapter adapter;
	final AlertDialog.Builder alert;

	/**
	 * The context must be an Activity, here and in setMessage and setListView, because the layout
	 * inflater is taken from it by a cast.
	 */
	public CustomDialogFragment(Context context) {
		mContext = context;
		alert = new AlertDialog.Builder(mContext);
		mContentView = ((Activity)context).getLayoutInflater().inflate(R.layout.activity_custom_dialog_class,null);
		Layout = (LinearLayout) mContentView.findViewById(R.id.menu);
		reminderlayout = (LinearLayout) mContentView.findViewById(R.id.reminderoption);
		Title = (TextView) mContentView.findViewById(R.id.title);
		Icon = (ImageView) mContentView.findViewById(R.id.iconDialog);
		reminder = (CheckBox) mContentView.findViewById(R.id.reminder);
		ok = (Button) mContentView.findViewById(R.id.btn_ok);
		yes = (Button) mContentView.findViewById(R.id.btn_yes);
		ok.setVisibility(View.GONE);
		cancel = (Button) mContentView.findViewById(R.id.btn_cancel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment object, and so mContentView and everything set on it, across
		// activity recreation; onCreateDialog and onDestroyView depend on this.
		setRetainInstance(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// the retained content view may still be attached to a previous dialog
		if ( mContentView.getParent() != null ) {
			((FrameLayout)mContentView.getParent()).removeAllViews();
		}
		
		// Reuses the fragment's view instead of inflating a new one, so text, buttons and
		// listeners set earlier carry over into each new dialog.
		CustomDialogClass dialog = new CustomDialogClass(getActivity(), mContentView);
		// On dismissal the window asks for the keyboard to stay hidden.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface ldialog) {
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		
		// The keyboard starts hidden, and when it does open the window pans to keep the focused
		// field visible instead of resizing.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		return dialog;
	}	

	/**
	 * Same result as CustomDialogClass.setMessage, but it inflates through the Activity, since the
	 * fragment may not have a dialog yet.
	 */
	public void setMessage(CharSequence message){
		TextView text=(TextView) ((Activity)mContext).getLayoutInflater().inflate(R.layout.popup_msg, null);
		text.setText(message);
		Layout.removeAllViews();
		Layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f));
	}

	/**
	 * Unlike CustomDialogClass.setView, no weight is given, so the view keeps its wrapped height
	 * without stretching.
	 */
	public void setView(View view){
		Layout.removeAllViews();
		Layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setViews(View view) {
		// gives the scroll area a fixed height
		((ScrollView)mContentView.findViewById(R.id.SMenu)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
		setView(view);
	}

	/**
	 * Hides only the Title text view, not the layoutTitle row that CustomDialogClass.hideTitle
	 * hides.
	 */
	public void hideTitle(){
		Title.setVisibility(View.GONE);
	}

	public void setTitle(int Resource1){
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(mContext.getResources().getString(Resource1));
	}

	public void setTitle(CharSequence Title1){
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(Title1);
	}

	public void setIcon(int ic){
		Icon.setImageResource(ic);
	}
	/**
	 * These two switch a button's enabled state without touching its visibility, text or listener.
	 */
	public void setButtonYesEnabled(boolean enable){
		yes.setEnabled(enable);
	}
	public void setButtonOkEnabled(boolean enable){
		ok.setEnabled(enable);
	}

	public void setButtonOk(String text, android.view.View.OnClickListener listener) {
		this.ok.setVisibility(View.VISIBLE);
		this.ok.setText(text);
		this.ok.setOnClickListener(listener);
	}

	public void setButtonYes(String text, android.view.View.OnClickListener listener) {
		this.yes.setVisibility(View.VISIBLE);
		this.yes.setText(text);
		this.yes.setOnClickListener(listener);
	}

	public void setButtonCancel(String text, android.view.View.OnClickListener listener) {
		this.cancel.setVisibility(View.VISIBLE);
		this.cancel.setText(text);
		this.cancel.setOnClickListener(listener);
	}

	/**
	 * Same list setup as CustomDialogClass.setListView, stored in this class's own static adapter
	 * field.
	 */
	public void setListView(String[] objects, int indexSelected, AdapterView.OnItemClickListener listener){

		adapter = new PopupAdapter(mContext, objects);
		adapter.setSelectedItem(indexSelected);

		ListView lst=(ListView) ((Activity)mContext).getLayoutInflater().inflate(R.layout.list, null);
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(listener);

		((ScrollView)mContentView.findViewById(R.id.SMenu)).setVisibility(View.GONE);

		((LinearLayout)mContentView.findViewById(R.id.list)).removeAllViews();
		((LinearLayout)mContentView.findViewById(R.id.list)).addView(lst, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * For a retained instance, the dialog's dismiss listener is cleared before the base class
	 * tears down the view, so the dismissal caused by that teardown is not passed to it.
	 */
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
	
	/**
	 * Replaces the base show with a plain add committed with commitAllowingStateLoss, so showing
	 * after the activity saved its state does not throw. Any other exception from the transaction
	 * is logged, and the dialog does not appear.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {

		try {
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(this, tag);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.e("CustomDialogFragment", "error while showing dialog ", e);
		}
	}

	/**
	 * Same as CustomDialogClass.setReminder: each check change is saved under flag with apply.
	 */
	public void setReminder(final String flag) {
		reminderlayout.setVisibility(View.VISIBLE);
		reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GeneralActivity.mSharedPreferences.edit().putBoolean(flag, isChecked).apply();
			}
		});
	}

}
