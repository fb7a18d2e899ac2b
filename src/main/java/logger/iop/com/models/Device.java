/*
 * Carries one scanned logger as a Parcelable, so it can go into Intents or binder calls such as
 * the service's connect. The name and address are copied from the BluetoothDevice once, at
 * construction. Only the status changes afterwards.
 */
package logger.iop.com.models;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A logger found by the scan. Its status is the one CommunicationService gives the link:
 * 0 disconnected, 1 connecting, 2 connected.
 */
public class Device implements Parcelable {

    private final BluetoothDevice mBTDevice;
    private final String mName;
    private final String mAddress;
    private int mStatus;

    public Device(BluetoothDevice device) {
        mBTDevice = device;
        mName = device.getName();
        mAddress = device.getAddress();
        // A freshly scanned device starts as disconnected.
        mStatus = 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other garbles every field after the change.
     */
    protected Device(Parcel in) {
        mBTDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mName = in.readString();
        mAddress = in.readString();
        mStatus = in.readInt();
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public BluetoothDevice getBTDevice() {
        return mBTDevice;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBTDevice, flags);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeInt(mStatus);
    }
}
