/*
 * Holds the details of one saved screenshot and moves them between Android components as a
 * Parcelable. Those details are the comment, image path, file name, device Bluetooth name, serial
 * number and creation date. generateScreenshot builds a new record stamped with the current time,
 * naming it from the device name. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package logger.iop.com.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Screenshot implements Parcelable {
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Defaults to "----" until set; the Parcel constructor replaces it with whatever was written
     * to the Parcel.
     */
    private String comment ="----";
    private String imagepath;
    private String screenshotName;
    private String bluetoothName="----";
    private String serialNumber;
    private Date date;

    public Screenshot() {
    }

    /**
     * Reads in the exact order writeToParcel writes: comment, image path, Bluetooth name,
     * screenshot name, serial number, then the date as a Serializable.
     */
    protected Screenshot(Parcel in) {
        comment = in.readString();
        imagepath = in.readString();
        bluetoothName =in.readString();
        screenshotName =in.readString();
        serialNumber =in.readString();
        date = (Date)in.readSerializable();


    }

    public Screenshot(String comment, String date, Context mcontext) {
        this.comment = comment;

    }

    public String getComment() {
        return comment;
    }

    public void setComment(String description) {
        this.comment = description;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getScreenshotName() {
        return screenshotName;
    }

    public void setScreenshotName(String screenshotName) {
        this.screenshotName = screenshotName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public static Screenshot generateScreenshot(String comment, String deviceName, String deviceSerialNumber){
        // Unlike the static formatter, this pattern uses dashes only, so the generated name holds
        // no slashes, spaces or colons.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // The same Calendar instant feeds both the name string and the stored date, so the two
        // match to the second.
        Calendar c = Calendar.getInstance();
        String date = dateFormatter.format(c.getTime());
        Screenshot screenshot = new Screenshot();
        screenshot.setComment(comment);
        screenshot.setDate(c.getTime());
        screenshot.setSerialNumber(deviceSerialNumber);
        screenshot.setBluetoothName(deviceName);
        String ca_ref = "";
        try {
            // Keeps the text before the first dash, e.g. "ABC-123" gives "ABC", and a name without
            // a dash is kept whole. A null device name throws inside the try, and the fallback
            // then sets the prefix to null, so the name contains "null".
            ca_ref = deviceName.split("-")[0];
        } catch (Exception e){
            e.printStackTrace();
            ca_ref = deviceName;
        }
        // Example shape: "CA_Environmental_Loggers_ABC_" followed by the yyyy-MM-dd-HH-mm-ss
        // timestamp.
        screenshot.setScreenshotName("CA_Environmental_Loggers_"+ca_ref+"_"+date);
        return screenshot;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "Screenshot{" +
                "comment='" + comment + '\'' +
                ", imagepath='" + imagepath + '\'' +
                ", screenshotName='" + screenshotName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(comment);
        parcel.writeString(imagepath);
        parcel.writeString(bluetoothName);
        parcel.writeString(screenshotName);
        parcel.writeString(serialNumber);
        parcel.writeSerializable(date);

    }


    public static final Parcelable.Creator<Screenshot> CREATOR = new Parcelable.Creator<Screenshot>() {
        @Override
        public Screenshot createFromParcel(Parcel in) {
            return new Screenshot(in);
        }

        @Override
        public Screenshot[] newArray(int size) {
            return new Screenshot[size];
        }
    };
}
