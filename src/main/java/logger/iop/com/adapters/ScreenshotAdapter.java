/*
 * Lists screenshots in a RecyclerView where each DataModel is either a section header or a
 * screenshot card. onBindViewHolder picks which of the two views is visible and fills the card
 * with name, time, comment and an image loaded by Picasso. In delete mode it also shows a checkbox
 * whose state is kept in checkedDataModelsArray. updateData and showDeleteCheckboxs only change
 * fields, so the caller must request a redraw for them to show. Card taps go to the
 * OnItemClickListener given at construction.
 */
package logger.iop.com.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import logger.iop.com.R;
import logger.iop.com.models.DataModel;
import logger.iop.com.models.Screenshot;

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder>  {


    private List<DataModel> allData;
    Context context;
    private final OnItemClickListener listener;
    boolean showDeleteCheckboxs;
    /**
     * Items the user ticked for deletion; getCheckedDataModelsArray hands out this same list, so
     * callers see and change the live selection.
     */
    ArrayList<DataModel> checkedDataModelsArray;

    public interface OnItemClickListener {
        void onItemClick(DataModel item);
    }

    public ScreenshotAdapter(List<DataModel> allData, Context context, OnItemClickListener listener)
    {
        this.allData = allData;
        this.context = context;
        showDeleteCheckboxs = false;
        this.listener = listener;
        checkedDataModelsArray = new ArrayList<>();
    }

    @Override
    public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_screenshot_list_item, parent, false);
        return new ScreenshotViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ScreenshotViewHolder holder, int position)
    {
        final DataModel dataModel = allData.get(position);
        // Fetched for every row but only read in the non-header branch.
        Screenshot screenshot = allData.get(position).getScreenshot();

        // Checkboxes appear only in delete mode and never on header rows.
        if ( this.showDeleteCheckboxs && !allData.get(position).isHeader()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.checkbox.setTag(dataModel);
            // The listener is removed before setChecked, so restoring a recycled box's state does
            // not add anything to or remove anything from the selection.
            holder.checkbox.setOnCheckedChangeListener(null);

            if (checkedDataModelsArray.contains(holder.checkbox.getTag()) ) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }

            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if( isChecked ) {
                        checkedDataModelsArray.add(dataModel);
                    }  else {
                        // Unchecking removes the item only when the tag's screenshot name equals
                        // this row's name.
                        if (((DataModel) buttonView.getTag()).getScreenshot().getScreenshotName().equals(dataModel.getScreenshot().getScreenshotName())) {
                            checkedDataModelsArray.remove(dataModel);
                        }
                    }
                }
            });
        }
        else {
            holder.checkbox.setVisibility(View.GONE);
            // Detached first, as above, so unchecking a recycled box changes no selection.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(false);
        }

        if (!allData.get(position).isHeader() ) {
            // Shows the time of day only, e.g. 14:05:09.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            holder.mCardView.setVisibility(View.VISIBLE);
            holder.headerTxt.setVisibility(View.GONE);
			for (int i= 0; i < allData.size(); i++) {
                holder.nameTxt.setText(screenshot.getScreenshotName());
                holder.dateTxt.setText( mSimpleDateFormat.format(screenshot.getDate()));
                holder.contentTxt.setText( screenshot.getComment());
                // The image is loaded from the local file path; ic_menu_block fills in while
                // loading and when the load fails.
                Picasso.with(context).load("file://" + screenshot.getImagepath()).error(R.drawable.ic_menu_block).placeholder(R.drawable.ic_menu_block).into(holder.imgSnapshot);
			}
        } else {
            holder.headerTxt.setVisibility(View.VISIBLE);
            // Header rows hide the card, so they never reach the card click listener set in bind.
            holder.mCardView.setVisibility(View.GONE);
            holder.headerTxt.setText(allData.get(position).getHeaderTitle());
        }

        holder.bind(dataModel, listener);
    }

    public void updateData(List<DataModel> list)
    {
        // Replaces the list reference without notifying; getItemCount and binding read the new
        // list from the next layout pass.
        this.allData = list;
    }

    public void showDeleteCheckboxs(boolean isVisible)
    {
        this.showDeleteCheckboxs = isVisible;
    }

    public ArrayList<DataModel> getCheckedDataModelsArray()
    {
        return this.checkedDataModelsArray;
    }

    public void setCheckedDataModelsArray(ArrayList<DataModel> checkedDataModelsArray)
    {
        // Swaps in another list; later checks and the getter use that object.
        this.checkedDataModelsArray = checkedDataModelsArray;
    }

    @Override
    public int getItemCount()
    {
        return allData.size();
    }

    public static class ScreenshotViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkbox;
        CardView mCardView;
        TextView headerTxt, nameTxt, dateTxt, contentTxt;
        ImageView imgSnapshot;

        ScreenshotViewHolder(View v)
        {
            super(v);
            checkbox = ((CheckBox) v.findViewById(R.id.checkDelete));
				mCardView = ((CardView) v.findViewById(R.id.card_view));
                headerTxt = ((TextView) v.findViewById(R.id.headerNameTxt));
                nameTxt = ((TextView) v.findViewById(R.id.txtScreenshotName));
                dateTxt = ((TextView) v.findViewById(R.id.txtScreenshotDate));
                contentTxt = ((TextView) v.findViewById(R.id.txtContent));
                imgSnapshot = ((ImageView) v.findViewById(R.id.imgSnapshot));
        }

        /**
         * Called on every bind, so a recycled holder's click listener always points to its current
         * item.
         */
        public void bind(final DataModel item, final OnItemClickListener listener) {
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public void clearAdapterSelectorList()
    {
        // Clears the selection without redrawing; visible boxes keep their tick until they are
        // rebound.
        checkedDataModelsArray.clear();
    }
}
