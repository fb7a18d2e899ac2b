/*
 * Lists stored screenshots grouped under one header row per calendar day, and lets the user open
 * or delete them. onResume and a swipe-to-refresh both call getAllScreenShots, which runs an
 * asynchronous database loader. Its callback replaces screenShotsList, rebuilds dataModelList
 * through sortItemsByDate and hands it to ScreenshotAdapter. A tap on the delete icon enters
 * checkbox mode, and the same icon becomes a done button that confirms deletion of the checked
 * rows; a long press confirms deletion of everything. A boolean preference under
 * DELETE_REMINDER_KEY decides whether an explanation dialog comes first; that dialog then
 * continues into the same flow.
 */
package logger.iop.com.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import logger.iop.com.A0675Application;
import logger.iop.com.R;
import logger.iop.com.adapters.ScreenshotAdapter;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.database.AbstractDatabaseLoader;
import logger.iop.com.database.DatabaseOperation;
import logger.iop.com.database.ResponseReceiver;
import logger.iop.com.models.DataModel;
import logger.iop.com.models.Screenshot;
import logger.iop.com.utils.GoogleAnalyticsUtils;
import logger.iop.com.views.CustomDialogClass;

public class ScreenShotsListActivity extends GeneralActivity{
    String TAG = ScreenShotsListActivity.class.getSimpleName();
    ScreenshotAdapter mScreenshotAdapter;
    RecyclerView mRecyclerView;
    /**
     * Raw screenshots from the last load, replaced wholesale by each load result; single deletions
     * remove entries from it so the bottom-bar total stays current without a reload.
     */
    ArrayList<Screenshot> screenShotsList;
    LinearLayoutManager mLinearLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Flat list of header and screenshot rows handed to the adapter; single deletions remove rows
     * from it directly, and the adapter only receives it again when the last queued deletion
     * reports back.
     */
    ArrayList<DataModel> dataModelList;

    /**
     * Opens the detail screen for the tapped row, passing that row's Screenshot object as the
     * SELECTED_SCREENSHOT_KEY extra.
     */
    ScreenshotAdapter.OnItemClickListener mRecyclerViewClickListener = new ScreenshotAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(DataModel item) {
            Log.e(TAG,"CLICK !! "+item.getScreenshot().getScreenshotName());
            Intent intent = new Intent(ScreenShotsListActivity.this,ScreenshotDetailActivity.class);
            intent.putExtra(SELECTED_SCREENSHOT_KEY,item.getScreenshot());
            // Request code REQUEST_EXIT identifies the return from the detail screen.
            startActivityForResult(intent, REQUEST_EXIT);
        }
    };


    View.OnClickListener mDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

          // The preference defaults to true, so the explanation dialog is shown on every tap until
          // a false value is stored under this key.
          int deleteReminder = mSharedPreferences.getBoolean(DELETE_REMINDER_KEY,true)?View.VISIBLE:View.GONE;
           if(deleteReminder == View.VISIBLE) {
               showFirstClickDialog(false);
           }else{

               // getItemCount counts header rows as well, so this only blocks selection mode when
               // the list is completely empty.
               if (mScreenshotAdapter.getItemCount() != 0) {

                       mScreenshotAdapter.showDeleteCheckboxs(true);
                       mScreenshotAdapter.notifyDataSetChanged();
                       // Turns the fifth bottom-bar icon into a done button; confirming with
                       // nothing checked leaves checkbox mode and restores the normal delete
                       // listeners instead of opening a dialog.
                       Gen_SetBottombarFifthIcon(R.mipmap.ic_done,new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {

                               if(mScreenshotAdapter.getCheckedDataModelsArray().size() != 0) {
                                   showDeleteDialog(false);
                               }else{
                                   mScreenshotAdapter.showDeleteCheckboxs(false);
                                   mScreenshotAdapter.notifyDataSetChanged();
                                   setBottombarDeleteIcon(mDeleteListener, mDeleteLongListener);
                               }
                           }
                       });

               }
           }
        }
    };

    /**
     * Long press is the delete-everything path; it takes the same reminder check as a tap, but
     * skips checkbox mode and goes straight to confirmation.
     */
    View.OnLongClickListener mDeleteLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            int deleteReminder = mSharedPreferences.getBoolean(DELETE_REMINDER_KEY,true)?View.VISIBLE:View.GONE;

            if (deleteReminder == View.VISIBLE) {
                showFirstClickDialog(true);
            } else {
                if (mScreenshotAdapter.getItemCount() == 0) {
                    // Returning false on an empty list leaves the long press unconsumed, so
                    // nothing happens.
                    return false;
                }

               showDeleteDialog(true);
            }
            return true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetMainLayout(R.layout.activity_screenshorts_list);
        Gen_SetBottombarFifthIcon(R.drawable.delete_blanc, null);
        Gen_SetActionbarTitle(getString(R.string.snapshots), null);
        Gen_SetActionbarFirstIcon();
        Gen_SetBottombar(BOTTOMBAR_SCREENSHOTS_LIST);

        screenShotsList = new ArrayList<Screenshot>();
        dataModelList = new ArrayList<>();

       setBottombarDeleteIcon(mDeleteListener,mDeleteLongListener);

        mSwipeRefreshLayout = ( SwipeRefreshLayout)findViewById(R.id.swiperefresh);

        mRecyclerView = (RecyclerView) findViewById(R.id.screenshots_list);
        mScreenshotAdapter = new ScreenshotAdapter(dataModelList, this, mRecyclerViewClickListener);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mScreenshotAdapter);


        // Selection mode and checked rows are reset before reloading, so checkboxes from an
        // unfinished selection do not carry over onto the refreshed rows.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh called from SwipeRefreshLayout");
                screenShotsList.clear();
                mScreenshotAdapter.showDeleteCheckboxs(false);
                mScreenshotAdapter.clearAdapterSelectorList();
                mScreenshotAdapter.notifyDataSetChanged();
                setBottombarDeleteIcon(mDeleteListener, mDeleteLongListener);

                getAllScreenShots(ScreenShotsListActivity.this);
            }
        });

        // Get Tracker
        Tracker mTracker = ((A0675Application) getApplication()).getDefaultTracker();
        GoogleAnalyticsUtils googleAnalyticsUtils = new GoogleAnalyticsUtils();
        googleAnalyticsUtils.addEventToAnalytics(mTracker,"Open ScreenShots List Activity",TAG);
        googleAnalyticsUtils.setScreenName(mTracker,TAG);

    }

    /**
     * Shows the screenshot count, not the row count; for example 5 screenshots spread over 2 days
     * gives the label text followed by " 5", although the list holds 7 rows.
     */
    private void setBottomBarTitle(int size) {

        String bottombarString = getString(R.string.Snapshots_Total_Number) + " " + size;
        Gen_SetBottombarTitle(bottombarString);
    }

    /**
     * Reloading here refreshes the list each time the activity comes back to the front, including
     * the return from the detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAllScreenShots(this);
    }

    // Get All Screen Shots
    private void getAllScreenShots(Context context){

        // The loader is expected to deliver a one-element list whose only element is the ArrayList
        // of screenshots; any other shape is ignored, and the refresh spinner is then left as it
        // was.
        AbstractDatabaseLoader loaderD = new AbstractDatabaseLoader(context, new ResponseReceiver() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponseReceived(List result) {

                if (result != null && result.size() == 1) {
                    screenShotsList = (ArrayList<Screenshot>) result.get(0);
                    Log.e(TAG, "ALL SCREENSHOTS SIZE : " + screenShotsList.size());

                   // With no screenshots the list is emptied too, and the refresh spinner stops
                   // either way.
                   mSwipeRefreshLayout.setRefreshing(false);
                   // The size check is required because sortItemsByDate reads element 0
                   // unconditionally.
                   dataModelList = screenShotsList.size() != 0 ? sortItemsByDate(screenShotsList) : new ArrayList<DataModel>();
                   mScreenshotAdapter.updateData(dataModelList);
                   Log.e(TAG,"dataModelList size : "+dataModelList.size());
                   mScreenshotAdapter.notifyDataSetChanged();
                    setBottomBarTitle(screenShotsList.size());
                }
            }
        });

        // The date ordering matters: sortItemsByDate only adds a header when the day differs from
        // the previous header, so unordered input would produce repeated headers for the same day.
        DatabaseOperation op = new DatabaseOperation(AbstractDatabaseLoader.BDD_GET_ALL_SCREENSHOTS_ORDRERBY_DATE);
        loaderD.doExecute(op);
    }

    // Group the screenshots into sections, adding a date header whenever the day changes
    private ArrayList<DataModel> sortItemsByDate(ArrayList<Screenshot> itemList) {


        // Trace for dates D1, D1, D2: header D1, then i=0 compares D1 with itself and adds a plain
        // row, i=1 adds another plain row, and i=2 differs, so header D2 and its row follow. That
        // gives five rows.
        ArrayList<DataModel> tempList = new ArrayList<DataModel>();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date header = itemList.get(0).getDate();
        DataModel sectionCell = new DataModel(mSimpleDateFormat.format(header), null, true);
        tempList.add(sectionCell);

        for (int i = 0; i < itemList.size(); i++) {

            // A changed day emits its header before the screenshot row and moves the reference
            // date forward, so later screenshots of that day fall into the else branch.
            if (!compareTwoDates(header, itemList.get(i).getDate())) {

                sectionCell = new DataModel(mSimpleDateFormat.format(itemList.get(i).getDate()), null, true);
                tempList.add(sectionCell);
                DataModel sectionCell1 = new DataModel("", itemList.get(i), false);
                tempList.add(sectionCell1);
                header = itemList.get(i).getDate();
            } else {
                sectionCell = new DataModel("", itemList.get(i), false);
                tempList.add(sectionCell);
            }

        }
        return tempList;
    }

    // Compare Two Dates
    private boolean compareTwoDates(Date date1, Date date2) {
        // Calendar.getInstance uses the default time zone, so "same day" means the same local
        // year, month and day of month; the time of day is ignored.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTime(date1);
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }


   // First Time Delete Option clicked, show explanation string
    private void showFirstClickDialog( final boolean longClick){

        final CustomDialogClass mCustomDialog = new CustomDialogClass(mContext);
        mCustomDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
        mCustomDialog.setIcon(R.drawable.info_blanc);
        mCustomDialog.setCancelable(true);
        mCustomDialog.setReminder(DELETE_REMINDER_KEY);
        mCustomDialog.setMessage(getString(R.string.first_del_screenshots_click));
        mCustomDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();

                // After OK the chosen path continues exactly as it would with the reminder off,
                // with the item count checked again because the list may have changed while the
                // dialog was open.
                if(longClick){
                    if (mScreenshotAdapter.getItemCount() != 0) {
                       showDeleteDialog(true);
                    }
                }else{
                    if (mScreenshotAdapter.getItemCount() != 0) {

                            mScreenshotAdapter.showDeleteCheckboxs(true);
                            mScreenshotAdapter.notifyDataSetChanged();
                            Gen_SetBottombarFifthIcon(R.mipmap.ic_done,new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    if(mScreenshotAdapter.getCheckedDataModelsArray().size() != 0) {
                                        showDeleteDialog(false);
                                    }else{
                                        mScreenshotAdapter.showDeleteCheckboxs(false);
                                        mScreenshotAdapter.notifyDataSetChanged();
                                        setBottombarDeleteIcon(mDeleteListener,mDeleteLongListener);
                                    }
                                }
                            });

                    }
                }
            }
        });

        mCustomDialog.show();
    }

    // Show Dialog to delete all shots or only the checked ones
    public void showDeleteDialog(final boolean all){
        final CustomDialogClass mCustomDialog = new CustomDialogClass(mContext);

        int titleID;
        int msgID;

        titleID = R.string.delete_title;

        if(all)
            msgID = R.string.delete_all_screenshots_msg;
        else
            msgID = R.string.delete_selected_screenshots_msg;


        String message = getString(msgID);

        mCustomDialog.setTitle(titleID);
        mCustomDialog.setMessage(message);
        mCustomDialog.setCancelable(true);
        mCustomDialog.setButtonCancel(getString(R.string.btn_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View dialog) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.setButtonYes(getString(R.string.btn_ok), new View.OnClickListener() {

            @Override
            public void onClick(View dialog) {
                mCustomDialog.dismiss();
                deleteData(all,ScreenShotsListActivity.this);
            }
        });

        mCustomDialog.show();
    }

    /**
     * Each checked screenshot row gets its own loader. Header rows in the checked list are
     * skipped, but they still count in the starting value of currentSize.
     */
    private void deleteData(boolean all,Context context){
        if(all){
            deleteAllScreenShots(context);
        }else{
            // get checked items
            ArrayList<DataModel> selectedScreensohtsArray = mScreenshotAdapter.getCheckedDataModelsArray();

            // The waiting indicator opened here is closed only by the deleteScreenShots callback
            // that captured a countdown of 1.
            Gen_ShowWaiting(getString(R.string.waiting_msg),-1,-1);
            int currentSize = selectedScreensohtsArray.size();
            for(int i = 0; i < selectedScreensohtsArray.size(); i++){
                if(!selectedScreensohtsArray.get(i).isHeader()) {
                    deleteScreenShots(selectedScreensohtsArray.get(i), context, currentSize,selectedScreensohtsArray.size());
                    // Each queued deletion captures the current countdown; for example, three
                    // checked screenshot rows and no headers get 3, 2 and 1, and only the callback
                    // holding 1 refreshes the adapter and bar.
                    currentSize = currentSize - 1;
                }
            }
        }


    }

    // Delete All ScreenShots
    private void deleteAllScreenShots(Context context ) {

        // On success the activity finishes instead of refreshing its list, so the previous screen
        // is shown next.
        AbstractDatabaseLoader loaderD = new AbstractDatabaseLoader(context, new ResponseReceiver() {
            @Override
            public void onStart() {
              // The waiting indicator appears when the loader starts and is hidden only on a
              // one-element result.
              Gen_ShowWaiting(getString(R.string.waiting_msg),-1,-1);
            }

            @Override
            public void onResponseReceived(List result) {
                if (result != null && result.size() == 1) {

                    Gen_HideWaiting();
                    finish();
                }
            }
        });

        DatabaseOperation op = new DatabaseOperation(AbstractDatabaseLoader.BDD_DELETE_ALL_SCREENSHOT);
        loaderD.doExecute(op);
    }

    // Delete Single Screen Shot
    private void deleteScreenShots(final DataModel dataModel,Context context,final int size,final int selectedArraySize) {

        AbstractDatabaseLoader loaderD = new AbstractDatabaseLoader(context, new ResponseReceiver() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponseReceived(List result) {
                if (result != null && result.size() == 1) {

                    // Rows are removed from both lists by object match. The header row of a day
                    // whose screenshots are all deleted is not removed here and stays in
                    // dataModelList.
                    dataModelList.remove(dataModel);
                    screenShotsList.remove(dataModel.getScreenshot());

                    // Only the last queued deletion pushes the updated list to the adapter, leaves
                    // checkbox mode, clears the adapter's selection and restores the normal delete
                    // icon.
                    if(size ==1) {
                        mScreenshotAdapter.updateData(dataModelList);
                        mScreenshotAdapter.showDeleteCheckboxs(false);
                        mScreenshotAdapter.clearAdapterSelectorList();
                        mScreenshotAdapter.notifyDataSetChanged();
                        setBottomBarTitle(screenShotsList.size());
                        setBottombarDeleteIcon(mDeleteListener, mDeleteLongListener);

                        Gen_HideWaiting();
                    }

                }
            }
        });

        // The record to delete is identified by the screenshot's name.
        DatabaseOperation op = new DatabaseOperation(AbstractDatabaseLoader.BDD_DELETE_SCREENSHOT, dataModel.getScreenshot().getScreenshotName());
        loaderD.doExecute(op);
    }


    /**
     * On a reported disconnect the waiting indicator is hidden before the popup is shown; a
     * Bluetooth-off notification calls show_BluetoothTurnedOFF with false.
     */
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

        @Override
        public void disconnectedSuccessfully() throws RemoteException {

            Gen_HideWaiting();
            showDisconnectPopupOnly();

        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
           show_BluetoothTurnedOFF(false);
        }
    };

    /**
     * Returns the same mCallback field each time, so every caller shares this one instance.
     */
    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

}
