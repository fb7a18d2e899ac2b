/*
 * Fills each list row with a device's name and a status indicator: getView inflates itemlistrow
 * when no recycled view is given, then sets the title text and switches the LoaderImageView
 * between hidden, image and spinner drawables according to the device's status code.
 */
package logger.iop.com.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import logger.iop.com.R;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.models.Device;
import logger.iop.com.views.LoaderImageView;

public class DeviceAdapter extends ArrayAdapter<Device>
{
    /**
     * Holds the item of the row last bound by getView; every call overwrites it, so it only
     * reflects the most recent row.
     */
    private Device device;
    private int rtmIcon = R.drawable.more_gris;
    private Context ctx;

    /**
     * @param context context of the activity
     * @param textViewResourceId id of the UI view
     */
    public DeviceAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.ctx =  context;
    }

    /**
     *
     * @param context context of the activity
     * @param resource id of the UI view
     * @param items list of devices
     */
    public DeviceAdapter(Context context, int resource, List<Device> items) {
        super(context, resource, items);
        this.ctx =  context;
    }

    public  View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.itemlistrow, null);
        }
        device = getItem(position);
        if (device != null) {
            TextView deviceName = (TextView) v.findViewById(R.id.txtTitle);
            LoaderImageView loaderImageView = (LoaderImageView) v.findViewById(R.id.loaderImageView);
            // Keeps the image view from taking focus, so focus and clicks stay with the list row.
            loaderImageView.setFocusable(false);
            loaderImageView.setFocusableInTouchMode(false);
            deviceName.setVisibility(View.VISIBLE);
            deviceName.setText(device.getName());
            // Status 3 is handled like STATE_DISCONNECTED and hides every drawable; a status
            // matching none of the checks leaves the drawables as the recycled row had them.
            if (device.getStatus() == CommunicationService.STATE_DISCONNECTED || device.getStatus() == 3) {
                loaderImageView.hideAllDrawable();
            }
            else if (device.getStatus() == CommunicationService.STATE_CONNECTED){
                loaderImageView.setImageDrawable();
            } else {
                if (device.getStatus() == CommunicationService.STATE_CONNECTING) {
                    loaderImageView.setSpinnerDrawable();
                }
            }
        }
            return v;
    }

}
