/*
 * A blocking loading dialog driven through a controller object. newInstance creates or reuses the
 * WaitingDialog held in mInstance, displayWidget adds that instance, and hideWidget dismisses it,
 * with the controller's isBusy recording whether it is up. newInstance must run before the display
 * methods, which use mInstance. displayWidgetForFixedTime also posts either a timeout that hides
 * the dialog and calls the listener, or a delayed step that only makes the dialog cancelable. Both
 * Handlers use the Looper of the thread that built the controller.
 */
package logger.iop.com.views;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import logger.iop.com.R;

public class WaitingDialog extends DialogFragment {

	public interface onTimeOutListener {
		void onTimeout();
	}
	
	boolean isBusy = false;
	public WaitingDialog mInstance;
	private Handler mHandler = new Handler();
	private onTimeOutListener mListener;
	private static final int DEFAULT_TIME_OUT = 10000;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (isBusy) {
				hideWidget();
				if (mListener != null) {
					mListener.onTimeout();
				}
			}
		}
	};

    /**
     * If the held instance is on screen it is dismissed and returned as is; otherwise a fresh one
     * replaces it. Clearing isBusy means a queued timeout later finds nothing to do.
     */
    public synchronized DialogFragment newInstance() {
		if (mInstance != null && mInstance.isVisible()) {
			isBusy = false;
			mInstance.dismiss();
		} else {
			mInstance = new WaitingDialog();
		}
		return mInstance;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the one-argument constructor so the title, button row and menu container exist for
		// the calls below.
		CustomDialogClass dialog = new CustomDialogClass(getActivity());
		dialog.setView(getActivity().getLayoutInflater().inflate(R.layout.layout_loading, null));
		dialog.hideTitle();
		dialog.hideBtnLayout();
        // The loading dialog cannot be closed by back or an outside touch until mRunnableDismiss
        // makes it cancelable.
        setCancelable(false);
		return dialog;
	}
	
	 @Override
	  public void onDestroyView() {
	    if (getDialog() != null && getRetainInstance()){
	      getDialog().setOnDismissListener(null);
	    }
	    
	    super.onDestroyView();
	  }

	 public DialogFragment getmWaitingDialog(){
		 return mInstance;
	 }
	 
	private Handler mHandlerDismiss = new Handler();
	private Runnable mRunnableDismiss = new Runnable() {

		@Override
		public void run() {
			// Checks for a null dialog because the runnable may fire after the dialog is gone.
			if (mInstance.getDialog() != null) {
				mInstance.getDialog().setCancelable(true);
			}
		}
	};

	/**
	 * hideWidget runs first, dismissing any dialog this controller already shows and cancelling
	 * its runnables. isBusy is set right away, even though the commit itself happens later.
	 */
	public synchronized void displayWidget(FragmentManager fm) {
		hideWidget();
		if (!isBusy) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(mInstance, null);
			ft.commitAllowingStateLoss();
			isBusy = true;
		}
	}

	// time == -1: no timeout, the dialog only becomes cancelable after DEFAULT_TIME_OUT
	public synchronized void displayWidgetForFixedTime(FragmentManager fm, int time, onTimeOutListener timeoutListener) {
		displayWidget(fm);
		mInstance.setCancelable(false);
        mListener = timeoutListener;
        // Example: with time 5000, the dialog is hidden after five seconds if still busy, then
        // onTimeout runs. With time -1, it stays up but becomes cancelable after 10000 ms, with no
        // listener call.
        if(time != -1){
        	mHandler.postDelayed(mRunnable, time);
        }else{
        	mHandlerDismiss.postDelayed(mRunnableDismiss, DEFAULT_TIME_OUT);
        }
	}

	/**
	 * Does nothing unless busy, so repeated calls have no effect.
	 */
	public synchronized void hideWidget() {
		if (isBusy) {
			isBusy = false;
			// isBusy is cleared first so the timeout runnable can't act; the dialog goes even after
			// the activity saved its state, and other dismiss failures are only printed.
			try {
				mInstance.dismissAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.removeCallbacks(mRunnable);
			mHandlerDismiss.removeCallbacks(mRunnableDismiss);
		}
	}

	public boolean isBusy() {
		return isBusy;
	}

	/**
	 * Changes only the flag and shows or hides nothing; displayWidget and hideWidget then act on
	 * it.
	 */
	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
	}

	public onTimeOutListener getmListener() {
		return mListener;
	}

	public void setmListener(onTimeOutListener mListener) {
		this.mListener = mListener;
	}
}
