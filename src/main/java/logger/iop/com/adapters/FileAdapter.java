/*
 * Shows session files as checkable rows and keeps a list of the files the user ticked. Rows come
 * from mContentList, which getCount and getItem read instead of the superclass's storage, and
 * setContent swaps that list. Clicks on the row or on its checkbox both go through
 * handleclickEvent, which toggles the file in mSelectionList. Whenever getView draws or recycles a
 * row, it re-applies the checked state from that list. selectAll and UnselectAll change the
 * selection in bulk and trigger a redraw.
 */
package logger.iop.com.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logger.iop.com.R;
import logger.iop.com.models.Device;
import logger.iop.com.models.SessionFile;
import logger.iop.com.views.SelectionChangeListener;

public class FileAdapter extends ArrayAdapter<SessionFile> {
	private  HashMap<Device, Object> mData = new HashMap<Device, 
            Object>();  private  List<SessionFile> mContentList = new ArrayList<>();
	private  LayoutInflater mInflater; 
	private  Context mContext; 
	SelectionChangeListener mListener;
	SessionFile mSessionFile;
	/**
	 * Files currently ticked; each file is kept at most once so that a single remove drops it. It
	 * is public, so callers read the selection directly.
	 */
	public  List mSelectionList = new ArrayList<>();

	public  FileAdapter(Context context, int resource, List<SessionFile> items) {
		super(context, resource, items);
		Log.e("TTT", "FILS : " + items.toString());
		this.mContext =  context;
		this.mContentList = items;
	}

	public FileAdapter(Context context, int resource,  List<SessionFile> items, SelectionChangeListener listener) {
		super(context, resource, items); 
		mContext =  context;
		mListener = listener;
		mContentList = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return mContentList == null ? 0 : mContentList.size();
	}


	@Override
	@NonNull
	public  View getView(int position, View convertView, @NonNull ViewGroup parent)
	{  
		View mView = convertView; 
		if (mView == null) {
			LayoutInflater vi;    
			vi = LayoutInflater.from(getContext());
			mView = vi.inflate(R.layout.layout_check_row, null);
		}   
		mSessionFile = getItem(position); 
		if (mSessionFile != null) { 
			((TextView) mView.findViewById(R.id.txtName)).setText(mSessionFile.getFileName());
			((TextView) mView.findViewById(R.id.txtFileDate)).setText(mSessionFile.getStringFileSize(mContext));
			if (mSessionFile.isHidden()) {
				((TextView) mView.findViewById(R.id.txtRecording)).setVisibility(View.VISIBLE);
				((CheckBox) mView.findViewById(R.id.checkDelete)).setVisibility(View.GONE);
			} else {
				((TextView) mView.findViewById(R.id.txtRecording)).setVisibility(View.GONE);
				((CheckBox) mView.findViewById(R.id.checkDelete)).setVisibility(View.VISIBLE);
				// The file rides on the checkbox as its tag; handleclickEvent reads it back to
				// know which file to toggle.
				mView.findViewById(R.id.checkDelete).setTag(mSessionFile);
				((CheckBox) mView.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(mSessionFile));
				final View finalMView = mView;
				((CheckBox) mView.findViewById(R.id.checkDelete)).setOnClickListener(new View.OnClickListener () {
					@Override
					public void onClick(View arg0) {
						// By the time onClick runs, the checkbox has already flipped itself, so
						// its state is negated to pass the pre-click value.
						handleclickEvent((CheckBox)finalMView.findViewById(R.id.checkDelete), !((CheckBox)finalMView.findViewById(R.id.checkDelete)).isChecked()); // is checked before the click
					}
				}); 
				 ((CheckBox) mView.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(null);
				 mView.setOnClickListener(new View.OnClickListener() { 
					 @Override 
					 public void onClick(View view) { 
						 // A row click leaves the checkbox untouched, so its current state already
						 // is the pre-click value.
						 handleclickEvent((CheckBox)finalMView.findViewById(R.id.checkDelete), ((CheckBox)finalMView.findViewById(R.id.checkDelete)).isChecked()); // is checked before the click
					 }
				 }); 
			} 			
		} 
		return mView;  
	}

	
	public void setContent(List<SessionFile> content) {
		mContentList = content;
		notifyDataSetChanged();
	}

	@Override
	public SessionFile getItem(int position) {
		// Reads from mContentList, so indices follow whatever list setContent installed last.
		return mContentList == null ? null : mContentList.get(position);
	}
	

	public void clearContent() { 
		// Empties the list object itself, so any other reference to that same list is emptied too.
		mContentList.clear(); 
		mData.clear();
		notifyDataSetChanged();
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
 
	
	/**
	 * Example: for a file not yet selected (isChecked false), the file is removed and then
	 * re-added, leaving exactly one copy, and the box is forced to checked. A selected file is
	 * removed and its box unchecked. A box with no tag is unchecked and the selection stays as it
	 * was.
	 */
	private void handleclickEvent(CheckBox checkBox, boolean isChecked) {
		Object obj = checkBox.getTag();
		if (obj == null) {
			checkBox.setChecked(false); 
		}
		if (obj instanceof SessionFile) { 
			if (!isChecked) { 
				mSelectionList.remove(obj); 
				mSelectionList.add(obj);
				checkBox.setChecked(true);
			} else {
				mSelectionList.remove(obj);
				checkBox.setChecked(false);
			}
		}
		Log.e("TTT","mSelectionList : " + mSelectionList.toString()); 
	}
	  
	private void selectUnselectObject(Object obj, boolean select) {
		mSelectionList.remove(obj);   
		if (select){
			mSelectionList.add(obj); 
		} else {
			mSelectionList.remove(obj);   
		}	 
	}
	
	public void UnselectAll() {
		mSelectionList.clear();  
		notifyDataSetChanged();
	}

	public void selectAll() {  
		for(int i = 0; i < mContentList.size(); i++){
			// avoid duplicates so a later unselect removes the file entirely
			mSelectionList.remove(mContentList.get(i));
			mSelectionList.add(mContentList.get(i));
		} 
		notifyDataSetChanged();
	}
}
