/*
 * Feeds a list of Measurement rows to a RecyclerView. onCreateViewHolder inflates one row layout,
 * and the holder looks up its date view and six value views once. onBindViewHolder then fills
 * those cached views from the measurement at that position. It shows a value block only when its
 * string is non-empty and puts each space-separated part of the date on its own line. getItemCount
 * tells the RecyclerView how many rows to request.
 */
package logger.iop.com.parser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import logger.iop.com.R;

public class MeasurementAdapter extends RecyclerView.Adapter<MeasurementAdapter.CustomViewHolder> {

    private List<Measurement> measurements;
    private Context mContext;

    /**
     * Keeps the given list itself rather than a copy, so rows reflect the caller's later edits to
     * it.
     */
    public MeasurementAdapter(Context context, ArrayList<Measurement> feedItemList) {
        this.measurements = feedItemList;
        this.mContext = context;

    }

    /**
     * The second argument is the view type that RecyclerView passes, not a row position; it is
     * ignored, so every row uses the same layout.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflated with no parent, so the view is not attached here; RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.measurement_adapter, null);

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {

        // Each value row is visible only when its text is non-empty, so a recycled row shows no
        // value of the measurement it held before.
        Measurement measurement = measurements.get(position);


        // The check calls equals on the field, so a Value set to null throws NullPointerException;
        // Measurement starts each field as the empty string.
        if (!measurement.Value1.equals("")) {
            customViewHolder.value1.setText(measurement.Value1);
            customViewHolder.layoutValue1.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.layoutValue1.setVisibility(View.GONE);
        }

        if (!measurement.Value2.equals("")) {
            customViewHolder.value2.setText(measurement.Value2);
            customViewHolder.layoutValue2.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.layoutValue2.setVisibility(View.GONE);
        }

        if (!measurement.Value3.equals("")) {
            customViewHolder.value3.setText(measurement.Value3);
            customViewHolder.layoutValue3.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.layoutValue3.setVisibility(View.GONE);
        }

        if (!measurement.Value4.equals("")) {
            customViewHolder.value4.setText(measurement.Value4);
            customViewHolder.layoutValue4.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.layoutValue4.setVisibility(View.GONE);
        }

        if (!measurement.Value5.equals("")) {
            customViewHolder.value5.setText(measurement.Value5);
            customViewHolder.layoutValue5.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.layoutValue5.setVisibility(View.GONE);
        }

        if (!measurement.Value6.equals("")) {
            customViewHolder.value6.setText(measurement.Value6);
            customViewHolder.layoutValue6.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.layoutValue6.setVisibility(View.GONE);
        }

        // measurement date
        if (!measurement.Date.equals("")) {
            // Each space becomes a line break, so a date and time separated by one space show on
            // two lines.
            customViewHolder.date.setText((measurement.Date).replace(" ", "\n"));
            customViewHolder.layoutMeasurementDate.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.layoutMeasurementDate.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return (measurements != null ? measurements.size() : 0);
    }


    /**
     * Caches the row's views so findViewById runs once per inflated row, not on every bind; each
     * value TextView is paired with the LinearLayout that onBindViewHolder shows or hides.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView value1;
        LinearLayout layoutValue1;

        TextView value2;

        LinearLayout layoutValue2;
        TextView value3;
        LinearLayout layoutValue3;

        TextView value4;

        LinearLayout layoutValue4;
        TextView value5;
        LinearLayout layoutValue5;
        TextView value6;
        LinearLayout layoutValue6;

        TextView date;
        LinearLayout layoutMeasurementDate;


        public CustomViewHolder(View view) {
            super(view);

            // These ids must exist in measurement_adapter with matching view types; otherwise the
            // casts fail, or the fields stay null and binding throws.
            date = (TextView) view.findViewById(R.id.measurement_date);
            layoutMeasurementDate = (LinearLayout) view.findViewById(R.id.layoutMeasurementDate);

            value1 = (TextView) view.findViewById(R.id.value1);
            layoutValue1 = (LinearLayout) view.findViewById(R.id.layoutValue1);

            value2 = (TextView) view.findViewById(R.id.value2);
            layoutValue2 = (LinearLayout) view.findViewById(R.id.layoutValue2);

            value3 = (TextView) view.findViewById(R.id.value3);
            layoutValue3 = (LinearLayout) view.findViewById(R.id.layoutValue3);

            value4 = (TextView) view.findViewById(R.id.value4);
            layoutValue4 = (LinearLayout) view.findViewById(R.id.layoutValue4);

            value5 = (TextView) view.findViewById(R.id.value5);
            layoutValue5 = (LinearLayout) view.findViewById(R.id.layoutValue5);

            value6 = (TextView) view.findViewById(R.id.value6);
            layoutValue6 = (LinearLayout) view.findViewById(R.id.layoutValue6);

        }
    }
}
