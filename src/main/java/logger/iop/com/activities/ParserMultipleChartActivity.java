/*
 * Shows a grid of up to six small line charts, one for each channel of a parsed session, drawn
 * from the down-sampled ParsingActivity.sampledDatas. Chart i is bound to
 * sampledDatas[currentPosition][i] and titled from ParsingActivity.channels. Tapping card i opens
 * ParserChartActivity with currentChart = i, which shows the full-resolution view of the same
 * channel. The static exit flag lets that detail screen close this one as well: the flag is set
 * there and checked and cleared here in onResume. Result code 1 from any child screen is passed
 * back and closes this screen, the same way the detail screen handles it.
 */
package logger.iop.com.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import logger.iop.com.R;
import logger.iop.com.communication.InstanceCommunicationCallBack;
import logger.iop.com.parser.ParsingActivity;
import logger.iop.com.utils.CustomXAxisRenderer;

public class ParserMultipleChartActivity extends GeneralActivity {


    Handler handler;
    /**
     * Chart, card and title with the same number belong together. The lists built in onCreate keep
     * that pairing by index 0 to 5.
     */
    LineChart mChart1,mChart2,mChart3,mChart4,mChart5,mChart6;
    CardView mChart1Card,mChart2Card,mChart3Card,mChart4Card,mChart5Card,mChart6Card;
    TextView mChart1Text,mChart2Text,mChart3Text,mChart4Text,mChart5Text,mChart6Text;
    boolean isPaused;
    LineData data;
    Runnable runnable;
    /**
     * Static, so it is shared across instances. ParserChartActivity's details button sets it, and
     * onResume clears it.
     */
    public static boolean exit=false;

    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gen_SetBottombar(BOTTOMBAR_NORMAL);
        Gen_SetMainLayout(R.layout.activity_multiple_charts);

        Gen_SetActionbarFirstIcon();

        // This details button only finishes this screen. The detail screen's button also sets
        // exit.
        Gen_SetBottombarFourthIcon(R.drawable.details_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Gen_SetBottombarFifthIcon(R.drawable.report_blanc, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentGenerateReport = new Intent(ParserMultipleChartActivity.this, GenerateReportActivity.class);
                startActivityForResult(intentGenerateReport, REQUEST_EXIT);
            }
        });
        // The snapshot covers the whole activity_multiple_chart layout rather than one chart, and
        // passes true as the last argument where the detail screen passes false.
        Gen_SetSnapshotIcon(this,null,false,R.id.activity_multiple_chart,true);


        // Defaults to 0 when the extra is missing. Every listener and the loop below capture this
        // index.
        final int currentPosition = this.getIntent().getIntExtra("currentPosition",0);
        // The title comes from mSessionArray, while the X labels below use fileStructures; both
        // are read at currentPosition.
        Gen_SetActionbarTitle(ParsingActivity.mSessionArray[currentPosition].getmName(),null);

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



        mChart1 = (LineChart) findViewById(R.id.rtmChart1);
        mChart2 = (LineChart) findViewById(R.id.rtmChart2);
        mChart3 = (LineChart) findViewById(R.id.rtmChart3);
        mChart4 = (LineChart) findViewById(R.id.rtmChart4);
        mChart5 = (LineChart) findViewById(R.id.rtmChart5);
        mChart6 = (LineChart) findViewById(R.id.rtmChart6);

        mChart1Card= (CardView) findViewById(R.id.rtmChart1Card);
        mChart2Card= (CardView) findViewById(R.id.rtmChart2Card);
        mChart3Card= (CardView) findViewById(R.id.rtmChart3Card);
        mChart4Card= (CardView) findViewById(R.id.rtmChart4Card);
        mChart5Card= (CardView) findViewById(R.id.rtmChart5Card);
        mChart6Card= (CardView) findViewById(R.id.rtmChart6Card);

        mChart1Text = (TextView) findViewById(R.id.rtmChart1Title);
        mChart2Text = (TextView) findViewById(R.id.rtmChart2Title);
        mChart3Text = (TextView) findViewById(R.id.rtmChart3Title);
        mChart4Text = (TextView) findViewById(R.id.rtmChart4Title);
        mChart5Text = (TextView) findViewById(R.id.rtmChart5Title);
        mChart6Text = (TextView) findViewById(R.id.rtmChart6Title);

        // Each card passes its own index as currentChart. The detail screen uses that index in
        // ParsingActivity.datas, so card i must match channel i there.
        mChart1Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCharts = new Intent(mContext, ParserChartActivity.class);
                intentCharts.putExtra("currentPosition",currentPosition);
                intentCharts.putExtra("currentChart",0);
                startActivityForResult(intentCharts, REQUEST_EXIT);
            }
        });

        mChart2Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCharts = new Intent(mContext, ParserChartActivity.class);
                intentCharts.putExtra("currentPosition",currentPosition);
                intentCharts.putExtra("currentChart",1);
                startActivityForResult(intentCharts, REQUEST_EXIT);
            }
        });

        mChart3Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCharts = new Intent(mContext, ParserChartActivity.class);
                intentCharts.putExtra("currentPosition",currentPosition);
                intentCharts.putExtra("currentChart",2);
                startActivityForResult(intentCharts, REQUEST_EXIT);
            }
        });

        mChart4Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCharts = new Intent(mContext, ParserChartActivity.class);
                intentCharts.putExtra("currentPosition",currentPosition);
                intentCharts.putExtra("currentChart",3);
                startActivityForResult(intentCharts, REQUEST_EXIT);
            }
        });
        mChart5Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCharts = new Intent(mContext, ParserChartActivity.class);
                intentCharts.putExtra("currentPosition",currentPosition);
                intentCharts.putExtra("currentChart",4);
                startActivityForResult(intentCharts, REQUEST_EXIT);
            }
        });

        mChart6Card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCharts = new Intent(mContext, ParserChartActivity.class);
                intentCharts.putExtra("currentPosition",currentPosition);
                intentCharts.putExtra("currentChart",5);
                startActivityForResult(intentCharts, REQUEST_EXIT);
            }
        });

        //List groups
        ArrayList<LineChart> chartsList = new ArrayList<>();
        // The order of each list must follow the numbering of the view ids, so the loop index i
        // selects matching chart, card, title and data.
        chartsList.add(mChart1);
        chartsList.add(mChart2);
        chartsList.add(mChart3);
        chartsList.add(mChart4);
        chartsList.add(mChart5);
        chartsList.add(mChart6);

        ArrayList<CardView> cardViewList = new ArrayList<>();
        cardViewList.add(mChart1Card);
        cardViewList.add(mChart2Card);
        cardViewList.add(mChart3Card);
        cardViewList.add(mChart4Card);
        cardViewList.add(mChart5Card);
        cardViewList.add(mChart6Card);

        ArrayList<TextView> textViewList = new ArrayList<>();
        textViewList.add(mChart1Text);
        textViewList.add(mChart2Text);
        textViewList.add(mChart3Text);
        textViewList.add(mChart4Text);
        textViewList.add(mChart5Text);
        textViewList.add(mChart6Text);

        // The fixed bound assumes sampledDatas[currentPosition] has at least six entries. A null
        // entry leaves its chart without data and title, and its chart and card visibility is left
        // as the layout sets it, because the loop only ever sets views to VISIBLE.
        for (int i = 0; i < 6; i++) {
            chartsList.get(i).getDescription().setEnabled(false);
            if(ParsingActivity.sampledDatas[currentPosition][i]!= null) {

                chartsList.get(i).setData(ParsingActivity.sampledDatas[currentPosition][i]);
                chartsList.get(i).setVisibility(View.VISIBLE);
                cardViewList.get(i).setVisibility(View.VISIBLE);

                // Title is the quantity name, a space, then the unit name. channels is read only
                // when the data slot is non-null.
                textViewList.get(i).setText(ParsingActivity.channels[currentPosition][i].getQuantity_name() +" "+ ParsingActivity.channels[currentPosition][i].getQuantity_unit_name());

            }
            // Thumbnails take no touch input, so zooming is done by opening the card's detail
            // screen.
            chartsList.get(i).setTouchEnabled(false);
            chartsList.get(i).setDragDecelerationFrictionCoef(1f);
            chartsList.get(i).setDragEnabled(true);
            chartsList.get(i).setScaleEnabled(false);
            chartsList.get(i).setDrawGridBackground(true);
            chartsList.get(i).setHighlightPerDragEnabled(false);

            // Each chart gets its own CustomXAxisRenderer, built from that chart's viewport
            // handler, X axis and left transformer, to draw the two-line date labels.
            chartsList.get(i).setXAxisRenderer(new CustomXAxisRenderer(chartsList.get(i).getViewPortHandler(), chartsList.get(i).getXAxis(),
                    chartsList.get(i).getTransformer(YAxis.AxisDependency.LEFT)));

            chartsList.get(i).setExtraBottomOffset(50f);

            // Four evenly spaced labels, the same as the detail screen.
            chartsList.get(i).getXAxis().setLabelCount(4,true);

            // Sampled data: each X index covers samplingStepValue recorded steps
            chartsList.get(i).getXAxis().setValueFormatter(new IAxisValueFormatter() {
                SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss");

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String string = "";
                    if((int) value >= 0){
                        // Each sampled index spans samplingStepValue recorded steps. Example: step
                        // 2 s, samplingStepValue 10, value 3 gives 3 * 2 * 1000 * 10 = 60000 ms,
                        // so the label is one minute after the start.
                        Date date = new Date(ParsingActivity.fileStructures[currentPosition].session.getmStartDate().getTime() + ParsingActivity.fileStructures[currentPosition].session.getmStep() * (int) value * 1000L * ParsingActivity.samplingStepValue);
                        string += mFormat.format(date);
                    }
                    return string;
                }
            });

            final DisplayMetrics d = getResources().getDisplayMetrics();
            int SPACE = (int)(6f * d.density + 0.5f);

            // Zero offsets let the plot fill the card; labels are drawn inside the chart.
            chartsList.get(i).setViewPortOffsets(0f, 0f, 0f, 0f);

            chartsList.get(i).getLegend().setEnabled(false);

            XAxis xAxis = chartsList.get(i).getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            xAxis.setTextSize(8f);
            xAxis.setTextColor(Color.WHITE);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);


            // Overrides the white set just above; the last call wins.
            xAxis.setTextColor(Color.GRAY);

            xAxis.setCenterAxisLabels(true);

            // The left axis puts gray labels inside the chart with grid lines. The right axis is
            // turned off, so values are read from one scale only.
            YAxis leftAxis = chartsList.get(i).getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            leftAxis.setTextColor(ColorTemplate.getHoloBlue());
            leftAxis.setDrawGridLines(true);
            leftAxis.setGranularityEnabled(false);
            leftAxis.setTextColor(Color.GRAY);

            YAxis rightAxis = chartsList.get(i).getAxisRight();
            rightAxis.setEnabled(false);

        }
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
            if(mCallback!=null) {
                showDisconnectPopupOnly();
            }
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

        // A granted storage permission repeats the screenshot of the whole layout with the same
        // arguments given to Gen_SetSnapshotIcon. A denial shows a toast, and other request codes
        // are ignored.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshotClick(null,false,R.id.activity_multiple_chart,true);
                } else {
                    Toast.makeText(getApplicationContext(),R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by ParserChartActivity to close this screen as well
        if(exit){
            // The flag is cleared before finishing, so a later instance of this screen is not
            // closed as soon as it resumes.
            exit = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Result code 1 from a detail, report or settings screen is passed back up, and this
        // screen closes.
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
