/*
 * Shows string choices in CheckedTextView rows and checks only the row whose position equals
 * selectedItem.
 */
package logger.iop.com.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import logger.iop.com.R;

/**
 * The choices of a popup list, one of them shown as selected.
 */
public class PopupAdapter extends ArrayAdapter<String> {

    /**
     * -1 matches no position, so no row is checked until setSelectedItem is called.
     */
    private int selectedItem = -1;

    public PopupAdapter(Context context, String[] objects) {
        super(context, R.layout.popup_list_item, objects);
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        // Redraws the rows, so the old check mark clears and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        // Rows are recycled, so the checked state is set on every bind; a reused view would
        // otherwise keep its old check mark.
        view.setChecked(position == selectedItem);
        return view;
    }
}
