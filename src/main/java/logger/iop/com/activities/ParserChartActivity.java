/*
 * Shows one channel of a parsed session as a full-screen line chart that can be dragged and
 * zoomed. onCreate reads the session index ("currentPosition") and the channel index
 * ("currentChart") from the launching intent. It binds the chart to
 * ParsingActivity.datas[currentPosition][currentChart] and labels X values as timestamps built
 * from the session start date and step in ParsingActivity.fileStructures. The bottom bar opens the
 * report and session-info screens, resets the zoom, or closes this screen and flags
 * ParserMultipleChartActivity to close too. When a child screen returns result code 1, this screen
 * returns 1 and finishes as well.
 */
package logger.iop.com.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;

import logger.iop.com.R;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.parser.ParsingActivity;
import logger.iop.com.utils.CustomXAxisRenderer;

public class ParserChartActivity extends GeneralActivity {


    Handler handler;
    LineChart mChart;
    boolean isPaused;
    LineData data;
    Runnable runnable;

    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        // Both extras default to 0, so a missing extra shows the first channel of the first
        // session.
        final int currentPosition = this.getIntent().getIntExtra("currentPosition",0);
        final int currentChart = this.getIntent().getIntExtra("currentChart",0);
        Gen_SetMainLayout(R.layout.activity_single_chart);


        Gen_SetActionbarFirstIcon();

        Gen_SetBottombarFifthIcon(R.drawable.report_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentGenerateReport = new Intent(ParserChartActivity.this, GenerateReportActivity.class);
                startActivityForResult(intentGenerateReport, REQUEST_EXIT);
            }
        });
        // Reads ParsingActivity.mSessionArray, while the action bar title below reads
        // fileStructures; both are indexed by currentPosition and must hold the same session. The
        // start date is sent under both "startDate" and "startTime", and the end date under both
        // "endDate" and "endTime".
        View.OnClickListener mInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, RecordedSessionSettingsActivity.class);
                intent.putExtra("title", ParsingActivity.mSessionArray[currentPosition].getmName());
                intent.putExtra("startDate", ParsingActivity.mSessionArray[currentPosition].getmStartDate());
                intent.putExtra("startTime", ParsingActivity.mSessionArray[currentPosition].getmStartDate());
                intent.putExtra("endDate", ParsingActivity.mSessionArray[currentPosition].getmEndDate());
                intent.putExtra("endTime", ParsingActivity.mSessionArray[currentPosition].getmEndDate());
                intent.putExtra("step", ParsingActivity.mSessionArray[currentPosition].getmStep());
                intent.putExtra("period", ParsingActivity.mSessionArray[currentPosition].getmDuration());

                startActivityForResult(intent, REQUEST_EXIT);
            }
        };

        Gen_SetBottombarFirstIcon(R.drawable.info_blanc, mInfoListener);
        Gen_SetBottombarFourthIcon(R.drawable.details_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The static flag is read by ParserMultipleChartActivity.onResume, so that grid
                // screen also finishes once it returns to the foreground.
                finish();
                ParserMultipleChartActivity.exit = true;

            }
        });

        Gen_SetBottombarThirdIcon(R.drawable.refresh_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // Brings back the full-data view after the user has zoomed or dragged the
                        // chart.
                        mChart.fitScreen();
                        mChart.resetZoom();
                        mChart.resetTracking();
                    }
                });



            }
        });

        Gen_SetActionbarTitle(ParsingActivity.fileStructures[currentPosition].session.getmName(),null);
        Gen_SetSnapshotIcon(this,null,false,R.id.singleChart,false);


        mChart = (LineChart) findViewById(R.id.singleChart);
        mChart.getDescription().setEnabled(false);
        // Uses full-resolution data, whereas the grid screen uses ParsingActivity.sampledDatas.
        // The datas array must already be filled before this screen starts.
        mChart.setData(ParsingActivity.datas[currentPosition][currentChart]);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(1f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(true);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setBackgroundColor(Color.WHITE);
        // Zero offsets let the plot fill the whole view; the axis labels are placed inside it
        // through BOTTOM_INSIDE and INSIDE_CHART.
        mChart.setViewPortOffsets(0f, 0f,0f,0f);
        mChart.invalidate();
        // X values are sample indexes, so at most 1000 samples are visible at once.
        mChart.setVisibleXRangeMaximum(1000f);
        mChart.getLegend().setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);


        // Overrides the white set a few lines above; the last call wins.
        xAxis.setTextColor(Color.GRAY);

        xAxis.setCenterAxisLabels(true);

        // Labels from the formatter below contain a line break between date and time, and they are
        // drawn by CustomXAxisRenderer.
        mChart.setXAxisRenderer(new CustomXAxisRenderer(mChart.getViewPortHandler(), mChart.getXAxis(),
                mChart.getTransformer(YAxis.AxisDependency.LEFT)));

        mChart.setExtraBottomOffset(50f);

        // Forcing the count places exactly four evenly spaced labels across the visible range.
        mChart.getXAxis().setLabelCount(4,true);




        // X values are sample indexes: label them with the session start date plus index * step seconds
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String string = "";
                // Negative indexes, which can occur at the left edge, get an empty label.
                if((int) value >= 0){
                    // Example: start 10:00:00, step 5 s, value 12.7 gives (int)12, then 12 * 5 *
                    // 1000 = 60000 ms, so the label is 10:01:00.
                    Date date = new Date(ParsingActivity.fileStructures[currentPosition].session.getmStartDate().getTime() + ParsingActivity.fileStructures[currentPosition].session.getmStep() * (int) value * 1000L);
                    string += mFormat.format(date);
                }
                return string;
            }
        });

         YAxis leftAxis = mChart.getAxisLeft();
         leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
         leftAxis.setTextColor(ColorTemplate.getHoloBlue());
         leftAxis.setDrawGridLines(true);
         leftAxis.setGranularityEnabled(false);
         leftAxis.setTextColor(Color.GRAY);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        final DisplayMetrics d = getResources().getDisplayMetrics();
        int SPACE = (int)(6f * d.density + 0.5f);

    }

    @Override
    public InstanceCommunicationCallBack getmCallback(){
        return  mCallback;
    }

    /**
     * Both handlers only show a notice: a popup on disconnect, or the Bluetooth-off message with
     * false.
     */
    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack() {

        @Override
        public void disconnectedSuccessfully() throws RemoteException
        {
            showDisconnectPopupOnly();
        }

        @Override
        public void notificationBluetoothTurnedOFF() throws RemoteException {

            show_BluetoothTurnedOFF(false);
        }


    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG,"onRequestPermissionsResult");

        // A granted storage permission repeats the screenshot of singleChart with the same
        // arguments given to Gen_SetSnapshotIcon. A denial shows a toast, and other request codes
        // are ignored.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshotClick(null,false,R.id.singleChart,false);
                } else {
                    Toast.makeText(getApplicationContext(),R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Result code 1 from the report or settings screen is passed on to whoever started this
        // screen, and this screen closes.
        if (resultCode == 1) {
            setResult(1,null);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets result 1 however the screen is closed.
        setResult(1,null);
    }


}
