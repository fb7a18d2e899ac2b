/*
 * Shows one live measurement channel as a full-screen line chart and keeps adding new values to
 * every channel while the screen is open. The chart is bound to the LineData object held by
 * RealTimeActivity's adapter at the index passed in the intent, so both screens show the same
 * data. Pause and connection-lost state live in static fields on RealTimeActivity, and this screen
 * copies them into its own fields. A Handler runs a runnable one second after each start(), and
 * the runnable posts itself again while `started` is true. stop() ends that loop, and onDestroy
 * calls it.
 */
package logger.iop.com.activities;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ColorTemplate;

import logger.iop.com.R;
import logger.iop.com.adapters.RTMAdapter;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.communication.InstanceCommunicationCallBack;

public class SingleChartActivity extends GeneralActivity {
    LineChart mChart;
    LineData data;
    Runnable runnable;
    Handler handler;
    /**
     * Local copy of RealTimeActivity.isPaused, read when the activity is created and changed
     * together with it by the pause button.
     */
    boolean isPaused;
    /**
     * Checked at the end of each run, so a run already in progress when stop() is called does not
     * post itself again.
     */
    private boolean started = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetBottombar(BOTTOMBAR_NORMAL);

        Gen_SetMainLayout(R.layout.activity_single_chart);

        Gen_SetActionbarFirstIcon();
        Gen_SetBottombarFifthIcon(R.drawable.pause_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reminder dialog opens on each click while the preference is true, and true
                // is the default when it was never set. The pause toggle below runs whether or not
                // the dialog opens.
                if (mSharedPreferences.getBoolean(PLAY_REMINDER_KEY, true)) {
                    mDialogFragment = Gen_ShowMessageDialog(R.string.title_popup_bluetooth_disable, getString(R.string.first_play_click), R.drawable.info_blanc, true);
                    if (mDialogFragment != null) {
                        mDialogFragment.setReminder(PLAY_REMINDER_KEY);
                        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialogFragment.dismiss();
                            }
                        });
                        mDialogFragment.show(getSupportFragmentManager(), TAG);
                    }
                }

                // Resumes only when paused and the connection is up. Every other case, including
                // paused with a lost connection, sets paused and shows the play icon. So after a
                // disconnect the button cannot restart the feed.
                if (isPaused && !RealTimeActivity.connectionIsLost) {
                    isPaused = false;
                    RealTimeActivity.isPaused = false;
                    Gen_SetBottombarFifthIcon(R.drawable.pause_blanc);

                } else {
                    isPaused = true;
                    RealTimeActivity.isPaused = true;
                    Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
                }

            }
        });

        Gen_SetBottombarFirstIcon(R.drawable.details_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Gen_SetBottombarSecondIcon(R.drawable.delete_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealTimeActivity.clearChartsData();
            }
        });
        Gen_SetBottombarThirdIcon(R.drawable.refresh_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click handlers already run on the UI thread, so this runs at once. It undoes the
                // user's zoom and drag.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChart.fitScreen();
                        mChart.resetZoom();
                        mChart.resetTracking();
                    }
                });
            }
        });

        Gen_SetActionbarTitle(getString(R.string.live_measurements_title), null);
        Gen_SetSnapshotIcon(this, null, false, R.id.singleChart, false);

        // Precondition: the starting intent carries a Bundle under "bundle" holding "channelName"
        // and "position".
        Bundle bundle = getIntent().getBundleExtra("bundle");

        String channelName = bundle.getString("channelName");
        isPaused = RealTimeActivity.isPaused;
        if (isPaused) {
            Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
        } else {
            Gen_SetBottombarFifthIcon(R.drawable.pause_blanc);
        }
        // A lost connection forces the play icon even when the screen is not paused, to match the
        // toggle above, which will not resume.
        if (RealTimeActivity.connectionIsLost) {
            Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
        }
        Gen_SetActionbarTitle(channelName, null);
        final int position = bundle.getInt("position");

        mChart = (LineChart) findViewById(R.id.singleChart);
        mChart.getDescription().setEnabled(false);
        // `position` indexes the shared datas array, so this chart draws the same object that
        // RealTimeActivity updates.
        mChart.setData(RealTimeActivity.adapterRTMResult.datas[position]);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(1f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(true);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        // Zero offsets let the plot fill the view, which is why the axis labels are drawn inside
        // the chart.
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        mChart.invalidate();
        Legend l = mChart.getLegend();
        // modify the legend ...
        l.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();


        float X_Axis_Font = 8f;
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(X_Axis_Font);   // عدد نسبة للمحور
        xAxis.setTextColor(Color.WHITE);

        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.GRAY);

        xAxis.setCenterAxisLabels(true);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(false);

        final LineData lineData = mChart.getLineData();
        // The Y range comes from the data present at creation, with 10 units of margin on each
        // side. For example, values from 20 to 35 give an axis from 10 to 45.
        leftAxis.setAxisMaximum(lineData.getYMax() + 10);
        leftAxis.setAxisMinimum(lineData.getYMin() - 10);
        leftAxis.setTextColor(Color.GRAY);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
        final float DIP_Virgule_Curve = 6.0f;
        // Converts 6 dp to pixels and rounds to the nearest pixel. At density 2.0 this gives 12 +
        // 0.5, which truncates to 12.
        float px = DIP_Virgule_Curve * getResources().getDisplayMetrics().density;
        int i = (int) (px + 0.5f);

        handler = new Handler();

        runnable = new Runnable() {
            @Override
            public void run() {
                // While paused or disconnected it skips the append but still posts itself again,
                // so appending resumes as soon as both flags clear. The loop expects ChannelList
                // to have no more entries than datas.
                if (!isPaused && !RealTimeActivity.connectionIsLost) {
                    for (int i = 0; i < CommunicationService.ChannelList.size(); i++) {
                        if (i != position) {
                            RTMAdapter.addEntry(RealTimeActivity.adapterRTMResult.datas[i], CommunicationService.ChannelList.get(i).getRtmValue());

                        } else {
                            // The chart's data is datas[i] itself: one append, through the chart.
                            RTMAdapter.addEntry(mChart, CommunicationService.ChannelList.get(i).getRtmValue());
                        }
                    }

                }
                if (started)
                    SingleChartActivity.this.start();
            }
        };

        // The first append happens one second after creation.
        start();

    }

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

        @Override
        public void disconnectedSuccessfully() throws RemoteException {
            // Setting the shared flag stops the runnable from appending, and the pause button from
            // resuming, on this screen and in RealTimeActivity.
            RealTimeActivity.connectionIsLost = true;
            Gen_SetBottombarFifthIcon(R.drawable.play_blanc);
            showDisconnectPopupOnly();

        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {
            show_BluetoothTurnedOFF(false);
        }
    };

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    /**
     * Clearing `started` together with removing the pending post stops the loop whether the
     * runnable is queued or running.
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(runnable);
    }

    public void start() {
        started = true;
        // Each call queues another run. Calling it while already started would run two loops in
        // parallel.
        handler.postDelayed(runnable, 1000);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            // REQUEST_EXTERNAL_STORAGE retries the chart screenshot once the permission is granted.
            // An empty result array means the request was cancelled.
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                    takeScreenshotClick(null, false, R.id.singleChart, false);
                else {
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();

                }
                return;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loop so the Handler no longer runs the runnable after the activity is gone.
        stop();
        // Resets only the local flag. RealTimeActivity.isPaused keeps its value for the parent
        // screen.
        isPaused = false;


    }


}
