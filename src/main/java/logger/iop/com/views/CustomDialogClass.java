/*
 * An AlertDialog whose whole window is one custom layout. The one-argument constructor inflates
 * activity_custom_dialog_class and caches the title, icon, buttons, reminder row and menu
 * container, and onCreate installs that view. The setters swap what sits in the menu container,
 * relabel and wire the buttons, or show the reminder checkbox. They change the cached views
 * directly, so they work before or after show. The two-argument constructor only stores a view
 * built elsewhere, as CustomDialogFragment does, and looks up no child views.
 */
package logger.iop.com.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import logger.iop.com.R;
import logger.iop.com.activities.GeneralActivity;
import logger.iop.com.adapters.PopupAdapter;

public class CustomDialogClass extends AlertDialog {
	
	public Activity c;
	public Dialog d;
	public LinearLayout Layout;
	public LinearLayout btnLayout;
	public LinearLayout reminderlayout;
	public TextView Title;
	public ImageView Icon;
	public CheckBox reminder;
	public Button ok, cancel, yes;
	public Context mContext;
	public View mContentView;
	/**
	 * Static, so every dialog shares one adapter reference and each setListView call replaces it,
	 * even one made on another dialog.
	 */
	public static PopupAdapter adapter;
	final AlertDialog.Builder alert;
	
	public CustomDialogClass(Context context) {
		super(context);
		mContext=context;
		alert = new AlertDialog.Builder(mContext);
		mContentView=getLayoutInflater().inflate(R.layout.activity_custom_dialog_class, null);
		Layout = (LinearLayout) mContentView.findViewById(R.id.menu);
		btnLayout = (LinearLayout) mContentView.findViewById(R.id.btnLayout);
		reminderlayout = (LinearLayout) mContentView.findViewById(R.id.reminderoption);
		Title = (TextView) mContentView.findViewById(R.id.title);
		Icon = (ImageView) mContentView.findViewById(R.id.iconDialog);
		reminder = (CheckBox) mContentView.findViewById(R.id.reminder);
		ok = (Button) mContentView.findViewById(R.id.btn_ok);
		yes = (Button) mContentView.findViewById(R.id.btn_yes);
		// Ok starts hidden and only appears once setButtonOk runs; yes and cancel keep the
		// visibility the layout gives them until their setters run.
		ok.setVisibility(View.GONE);
		cancel = (Button) mContentView.findViewById(R.id.btn_cancel);
		// The keyboard starts hidden, and clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets text
		// fields added into the dialog take focus and bring up the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Keeps the given view as the window content without looking up any children, so Layout,
	 * Title, the buttons and the other cached fields stay unset; only methods that search
	 * mContentView at call time reach into it.
	 */
	public CustomDialogClass(Context context, View contentView) {
		super(context);
		mContext=context;
		alert = new AlertDialog.Builder(mContext);
		mContentView=contentView;
	}

	/**
	 * findViewById searches the whole content tree, so a wait_text view inside a layout placed
	 * through setView or setProgressView is found too.
	 */
	public void updateWaitingMsg(String msg){
		((TextView)mContentView.findViewById(R.id.wait_text)).setText(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new LinearLayout(mContext));
		setContentView(mContentView);
	}
	
	@Override
	public void setMessage (CharSequence message){
		// The popup_msg root must be a TextView for this cast; it replaces whatever the menu
		// container held and takes the weighted share of its space.
		TextView text=(TextView) getLayoutInflater().inflate(R.layout.popup_msg, null);
		text.setText(message);
		Layout.removeAllViews();
		Layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f));
	}

    /**
     * Like setViews, but it also hides the button row, so the progress view fills the dialog with
     * no buttons.
     */
    public void setProgressView(View view){
	    hideBtnLayout();
        Layout.removeAllViews();
        Layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1f));
    }
	
	public void hideBtnLayout(){
		btnLayout.setVisibility(View.GONE);
	}
	/**
	 * Width fills the container while height wraps the view; setViews differs only in filling the
	 * height as well.
	 */
	@Override
	public void setView(View view){
		Layout.removeAllViews();
		Layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f));
	}
	
	public void setViews(View view){
		Layout.removeAllViews();
		Layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1f));
	}
	
	/**
	 * Inflates the resource with no parent, so its root's own layout parameters are dropped and
	 * the ones given here apply instead.
	 */
	public void setView(int view){
		Layout.removeAllViews();
		Layout.addView(getLayoutInflater().inflate(view, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f));
	}

	/**
	 * Hides the whole layoutTitle row rather than only the Title text view; showTitle reverses it.
	 */
	public void hideTitle(){
		mContentView.findViewById(R.id.layoutTitle).setVisibility(View.GONE);

	}

	public void showTitle(){
		mContentView.findViewById(R.id.layoutTitle).setVisibility(View.VISIBLE);

	}
	
	/**
	 * Both setTitle overloads also reset the title colour to R.color.background on every call.
	 */
	@Override
	public void setTitle(int Resource1){
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(mContext.getResources().getString(Resource1));
	}
	
	@Override
	public void setTitle(CharSequence Title1){
		Title.setTextColor(mContext.getResources().getColor(R.color.background));
		Title.setText(Title1);
	}
	
	@Override
	public void setIcon(int ic){
		Icon.setImageResource(ic);
	}
	
	/**
	 * Each button setter makes its button visible; a later call replaces the earlier text and
	 * listener.
	 */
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
	 * Builds a PopupAdapter over the strings with indexSelected marked and puts it in a ListView
	 * from the list layout, whose root must be a ListView. It then hides the SMenu scroll area and
	 * replaces anything already in the list container.
	 */
	public void setListView(String[] objects, int indexSelected, AdapterView.OnItemClickListener listener){
		
		adapter = new PopupAdapter(mContext, objects);
		adapter.setSelectedItem(indexSelected);
		
		ListView lst=(ListView) getLayoutInflater().inflate(R.layout.list, null);
	    lst.setAdapter(adapter);
	    lst.setOnItemClickListener(listener);
	    
	    ((ScrollView)mContentView.findViewById(R.id.SMenu)).setVisibility(View.GONE);
		
		((LinearLayout)mContentView.findViewById(R.id.list)).removeAllViews();
		((LinearLayout)mContentView.findViewById(R.id.list)).addView(lst, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	
	}
	
	/**
	 * Shows the reminder row and writes each check change to GeneralActivity's shared preferences
	 * under the given key; apply saves asynchronously, and a second call swaps in a listener for
	 * the new key.
	 */
	public void setReminder(final String flag) {
		reminderlayout.setVisibility(View.VISIBLE);
		reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GeneralActivity.mSharedPreferences.edit().putBoolean(flag, isChecked).apply();
				
			}
		});
	}

}
