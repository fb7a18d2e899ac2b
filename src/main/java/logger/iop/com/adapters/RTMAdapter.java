/*
 * Draws one card per measurement channel with its live value, unit, label and a small line chart
 * that grows by one point each time the row is drawn. Chart data for each position is kept in the
 * datas array, so a recycled view shows the history of its own channel. The static addEntry
 * overloads append rounded values to the first data set, creating it with createSet on first use.
 * Status flags from the channel can replace the label and hide the number, and tapping a card
 * opens SingleChartActivity for that position.
 */
package logger.iop.com.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;

import logger.iop.com.R;
import logger.iop.com.activities.GeneralActivity;
import logger.iop.com.activities.SingleChartActivity;
import logger.iop.com.models.Channel;

public class RTMAdapter extends ArrayAdapter<Channel>
{

    /**
     * Same list as the one given to the superclass; getView reads channels from it directly by
     * position.
     */
    ArrayList<Channel> channelArray;
    int dataCount = 0;
    /**
     * Per-position chart history, created lazily in getView; its fixed length of 6 means only
     * positions 0 to 5 can be shown.
     */
    public LineData[] datas = new LineData[6];
    int pixels;
    static class ViewHolderItem
    {
        LineChart mChart;
        TextView rtm;
        TextView quantityName;
        CardView cardItem;
    }

    public RTMAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public RTMAdapter(Context context, int resource, ArrayList<Channel> items) {
        super(context, resource, items);
        channelArray = items;
        final float scale =getContext().getResources().getDisplayMetrics().density;
        // Converts six density-independent pixels to device pixels, rounded to nearest: at density
        // 2.0, 6*2+0.5 = 12.5 truncates to 12.
        pixels = (int) (6 * scale + 0.5f);


    }

    @Override
    public  View getView(final int position, View convertView, ViewGroup parent)
    {

        final LineData data = new LineData();
        final Channel channel = channelArray.get(position);
        View v = convertView;
        ViewHolderItem holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            v = inflater.inflate(R.layout.rtm_layout, null);
            holder = new ViewHolderItem();
            v.setTag(holder);
        } else {
            holder = (ViewHolderItem) v.getTag();
        }

        holder.mChart = (LineChart)v.findViewById(R.id.rtmChart);
        holder.cardItem = (CardView)v.findViewById(R.id.rtm_card_text);
        holder.rtm = (TextView)v.findViewById(R.id.rtmValue);
        holder.quantityName = (TextView)v.findViewById(R.id.quantityName);
        holder.rtm.setVisibility(View.VISIBLE);

        // Only the first LineData made for a position is kept; later calls reuse it, so points
        // accumulate across redraws instead of restarting.
        if (datas[position]==null){
            datas[position] = data;
        }
        holder.mChart.setVisibleXRangeMaximum(100);
        // no description text
        holder.mChart.getDescription().setEnabled(false);

        data.setValueTextColor(Color.BLACK);

        // Binds the stored history rather than the freshly created local object, so the chart
        // shows every point added so far.
        holder.mChart.setData(datas[position]);


        holder.mChart.setTouchEnabled(false);
        holder.mChart.setDragEnabled(false);
        holder.mChart.setScaleEnabled(false);
        holder.mChart.setDrawGridBackground(false);
        holder.mChart.setPinchZoom(true);

        holder.mChart.setBackgroundColor(Color.WHITE);

        Legend l = holder.mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.WHITE);

        XAxis xl = holder.mChart.getXAxis();
        xl.setTextColor(Color.WHITE);
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(false);
        xl.setEnabled(false);

        YAxis leftAxis = holder.mChart.getAxisLeft();
        leftAxis.setTextColor(Color.DKGRAY);


        YAxis rightAxis = holder.mChart.getAxisRight();
        rightAxis.setEnabled(false);

        if (channel != null) {
            Log.e("RTMAdapter", "RTMAdapter channel "  + channel.toString());
            // Two decimals in the default locale, e.g. 3.14159 becomes "3.14"; the unit is
            // appended with no space.
            String rtmValue = String.format("%.02f",channel.getRtmValue());
            String unit =  channel.getQuantityUnitName() ;
            String quantityName = channel.getQuantityName();
            if(channel.getRtmStatus() != null){
                // status flag 0: over range
                if(channel.getRtmStatus().charAt(0) == '1'){
                    holder.rtm.setVisibility(View.INVISIBLE);
                    quantityName = "Over Range";
                }
                // status flag 4: sensor disconnected
                if(channel.getRtmStatus().length() > 4 ){
                    // A length above 4 is needed for index 4 to exist. This check runs after the
                    // over-range one, so with both flags set, e.g. "10001", the label becomes
                    // "Disconnected Sensor".
                    if(channel.getRtmStatus().charAt(4)  == '1'){
                        holder.rtm.setVisibility(View.INVISIBLE);
                        quantityName = "Disconnected Sensor";
                    }
                }
            }

            holder.rtm.setText(rtmValue + unit) ;
            holder.quantityName.setText(quantityName) ;
            // Every getView call appends one point, so the chart grows each time the list redraws
            // this row.
            addEntry(holder.mChart, channel.getRtmValue());

            holder.mChart.notifyDataSetChanged();
        } else {
            Log.e("RTMAdapter", "channel is empty");
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SingleChartActivity.class);
                Bundle bundle = new Bundle();
                // The position is sent to SingleChartActivity with request code REQUEST_EXIT.
                bundle.putInt("position",position);
                // The channel name is the quantity name and the unit joined by a space.
                bundle.putString("channelName",channel.getQuantityName() + " " +channel.getQuantityUnitName());
                intent.putExtra("bundle",bundle);
                ((Activity)getContext()).startActivityForResult(intent, GeneralActivity.REQUEST_EXIT);
            }
        });

        return v;
    }

    /**
     * Rounds through the decimal text of the float so the result matches the printed digits: 2.45f
     * reads as "2.45", and half-up gives 2.5 at one place.
     */
    public static float round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }


    public static void addEntry(LineChart  mChart, float f) {
        LineData data = mChart.getData();


        try {
            float p = round(f,1);
            // Nothing is added when the chart has no data yet; any exception inside is caught and
            // ignored, dropping that point.
            if (data != null) {

                ILineDataSet set = data.getDataSetByIndex(0);

                if (set == null) {
                    set = createSet();
                    data.addDataSet(set);
                }
                // The x value is the set's current entry count, so points sit at x = 0, 1, 2 and
                // so on in arrival order.
                data.addEntry(new Entry(set.getEntryCount(), p), 0);
                YAxis leftAxis = mChart.getAxisLeft();
                // Pads the left axis by 10 units beyond the data extremes: values from 20 to 25
                // give an axis from 10 to 35.
                leftAxis.setAxisMaximum(mChart.getLineData().getYMax()+10);
                leftAxis.setAxisMinimum(mChart.getLineData().getYMin()-10);

                data.notifyDataChanged();


                // let the chart know it's data has changed
                mChart.notifyDataSetChanged();

                // move to the latest entry
                mChart.moveViewToX(data.getEntryCount());
            }
        } catch (Exception ex){
        }
    }

    /**
     * Same append as the chart overload, but only on the data object; no axis or chart is
     * refreshed, so the caller must notify the chart itself.
     */
    public static void addEntry(LineData  data, float f) {
        try {
            float p = round(f,1);
            if (data != null) {

                ILineDataSet set = data.getDataSetByIndex(0);

                if (set == null) {
                    set = createSet();
                    data.addDataSet(set);
                }
                data.addEntry(new Entry(set.getEntryCount(), p), 0);

            }
        } catch (Exception ex){
        }
    }
    /**
     * Style for a channel's single data set: a grey line with tiny points and a filled area under
     * it, with point values not drawn.
     */
    public static LineDataSet createSet() {

        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(Color.GRAY);
        set.setCircleColor(Color.GRAY);
        set.setLineWidth(1.2f);
        set.setCircleRadius(1f);
        set.setDrawFilled(true);
        set.setFillAlpha(65);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setValueTextColor(Color.BLACK);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

}
