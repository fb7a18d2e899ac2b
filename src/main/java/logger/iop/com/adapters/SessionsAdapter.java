/*
 * Fills a list with session file rows, each showing a name, a date and either a recording label or
 * a selection check box, and tracks which files the user has picked. Rows come from mContentList,
 * which setContent swaps and clearContent empties. getView rebinds a recycled row on each call
 * from that list and from mSelectionList. Taps on a box and taps on a row both go through
 * handleclickEvent, which keeps the selection in click order and, once
 * SessionDownloadActivity.MAX_SESSIONS_NUMBER files are held, refuses more and tells mListener.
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
import logger.iop.com.activities.SessionDownloadActivity;
import logger.iop.com.models.Device;
import logger.iop.com.models.SessionFile;
import logger.iop.com.views.SelectionChangeListener;

public class SessionsAdapter extends ArrayAdapter<SessionFile> {
    private HashMap<Device,Object> mData = new HashMap<Device,Object>();
    /**
     * Reassigned for each row in getView, so the listeners read the file from the check box tag
     * rather than from this field.
     */
    SessionFile mSessionFile;

    /**
     * Backs getCount and getItem in place of the list ArrayAdapter holds; it is the caller's own
     * list object, so clearContent empties that list too.
     */
    private List<SessionFile> mContentList = new ArrayList<SessionFile>();


    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Receives maxSelection when a click would go over the cap; only the four-argument constructor
     * sets it.
     */
    SelectionChangeListener mListener;

    /**
     * Selected SessionFile objects, oldest selection first, with at most one copy of each; callers
     * read it directly.
     */
    public List mSelectionList = new ArrayList<>();

    public SessionsAdapter(Context mContext,
                        int resource,
                        List<SessionFile> items,
                        SelectionChangeListener listener) {
        super(mContext, resource, items);
        this.mContext = mContext;
        this.mListener = listener;
        this.mContentList = items;
    }

    public SessionsAdapter(Context context,
                            int resource,
                            List<SessionFile> items) {
        super(context, resource, items);
        Log.e("TTT", "FILS : " + items.toString());
        this.mContext = context;
        this.mContentList = items;
    }

    @Override
    public int getCount() {
        return mContentList == null ? 0 : mContentList.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View mView = convertView;
        if(mView == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
            mView = mLayoutInflater.inflate(R.layout.layout_check_row, null);
        }
        mSessionFile = getItem(position);

        if (mSessionFile != null) {
            ((TextView)mView.findViewById(R.id.txtName)).setText(mSessionFile.getFileName());
            ((TextView)mView.findViewById(R.id.txtFileDate)).setText(SessionFile.getDate(mSessionFile.getFileName()));
            // Hidden files show the recording label and no check box, so they can never be added
            // to the selection: a recycled row drops the row listener of the file it showed.
            if (mSessionFile.isHidden()) {
                ((TextView)mView.findViewById(R.id.txtRecording)).setVisibility(View.VISIBLE);
                ((CheckBox)mView.findViewById(R.id.checkDelete)).setVisibility(View.GONE);
                mView.setOnClickListener(null);
            } else {
                ((TextView)mView.findViewById(R.id.txtRecording)).setVisibility(View.GONE);
                ((CheckBox)mView.findViewById(R.id.checkDelete)).setVisibility(View.VISIBLE);
                // The tag ties the box to the file now shown, so handleclickEvent acts on the
                // right file after the row is recycled.
                mView.findViewById(R.id.checkDelete).setTag(mSessionFile);
                ((CheckBox)mView.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(mSessionFile));
                final View finalMView = mView;
                ((CheckBox)mView.findViewById(R.id.checkDelete)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // CheckBox toggles itself before calling this listener, so negating
                        // isChecked gives the state before the click, the same meaning the row
                        // listener passes.
                        handleclickEvent(((CheckBox) finalMView.findViewById(R.id.checkDelete)),
                                !((CheckBox)finalMView.findViewById(R.id.checkDelete)).isChecked());
                    }
                }
                );




                ((CheckBox)mView.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(null);

                // A tap on the row leaves the box untouched, so its current state is already the
                // pre-click state.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleclickEvent(((CheckBox) finalMView.findViewById(R.id.checkDelete)),
                                ((CheckBox)finalMView.findViewById(R.id.checkDelete)).isChecked());
                    }
                });
            }
        }

        return mView;
    }

    public void setContent(List<SessionFile> content) {
        this.mContentList = content;
        notifyDataSetChanged();
    }

    @Override
    public SessionFile getItem(int position) {
        return mContentList == null? null : mContentList.get(position);
    }

    public void clearContent() {
        // Requires a non-null content list; mData is cleared along with it, while the selection is
        // kept.
        this.mContentList.clear();
        this.mData.clear();
        notifyDataSetChanged();
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    // Toggles the selection of the session file tagged on the check box, up to 4 items
    private void handleclickEvent(CheckBox checkBox, boolean isChecked){
        // A box with no tag is forced unchecked and, not being a SessionFile, changes nothing
        // else.
        Object obj = checkBox.getTag();
        if (obj == null)
            checkBox.setChecked(false);
        if(obj instanceof SessionFile){
            // isChecked is the state before the click; with a cap of 4, four files selected and a
            // fifth, unchecked box tapped leaves that box unchecked and only calls maxSelection.
            if( !isChecked && (mSelectionList.size() == SessionDownloadActivity.MAX_SESSIONS_NUMBER)){
                checkBox.setChecked(false);
                mListener.maxSelection();
            }
            else if(!isChecked){
                // Add to selection list , first remove if the item is already in the list and then add to the end of the list
                selectUnselectObject(obj, true);
                checkBox.setChecked(true);
            }
            else{
                selectUnselectObject(obj, false);
                checkBox.setChecked(false);
            }
        }
        Log.e("TTT", "mSelectionList : " + mSelectionList.toString());
    }

    /**
     * Removing first means a reselected file moves to the end and never appears twice; deselecting
     * leaves no copy.
     */
    private void selectUnselectObject(Object obj, boolean select){
        // remove if exist
        mSelectionList.remove(obj);
        // add to list if select = true
        if(select)
            mSelectionList.add(obj);

         else
            mSelectionList.remove(obj);

    }




    public void UnselectAll(){
        // Redrawing makes every visible box reload unchecked through the contains test in getView.
        mSelectionList.clear();
        notifyDataSetChanged();
    }

}
