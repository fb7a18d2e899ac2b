/*
 * Describes one logging session and estimates its memory use. A session has a name, start and end
 * dates, a sampling step, a duration, an immediate-start flag and an output file name. It is
 * passed between components as a Parcelable. Only the name, dates, step, used memory and immediate
 * flag cross a Parcel, so duration comes back as 0 and the file name as null. setImmediatDate sets
 * a start time relative to now, and updateUsedMemory derives usedMemory from the dates and step.
 */
package logger.iop.com.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Session  implements Parcelable  {

    private static String TAG = Session.class.getSimpleName();
    private static boolean DEBUG = false;

    private String mName = "";
    private Date mStartDate;
    private Date mEndDate;
    private int mStep = 1;
    private int mDuration;
    private boolean immediat = false;

    public Session() {

    }

    public static Creator<Session> CREATOR = new Creator<Session>() {
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
    private String fileName;


    /**
     * Computes (seconds × 6) / step + 1024, divides that by 1024 with integer division, stores the
     * result in usedMemory and returns it. Example: a 3600-second session with step 10 gives 2160
     * + 1024 = 3184, and 3184 / 1024 = 3. A step of 0 returns 0 and leaves usedMemory unchanged.
     * The start date must be set, and a missing end date counts up to now.
     */
    public long updateUsedMemory() {
        if(mStep == 0){
            return 0;
        }
        long seconds = 0;
        long diffInMs = this.getmEndDate().getTime() - this.getmStartDate().getTime();
        long diff = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
        seconds = (diff * 6) / mStep + 1024;
        //Le resultat doit etre en KB
        usedMemory = (seconds) / 1024;

        return usedMemory;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public Date getmStartDate() {
        return mStartDate;
    }

    public Session(Parcel _pa){
        this.readFromParcel(_pa);
    }


    public int getmDuration() {
        return mDuration;
    }

    public void setmDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String mFileName) {
        this.fileName = mFileName;
    }

    public void setmStartDate(Date mStartDate) {
        this.mStartDate = mStartDate;
    }

    public Date getmEndDate() {
        // A session without an end date is treated as ending at the current moment.
        return (mEndDate == null) ? new Date() : mEndDate;
    }

    public void setmEndDate(Date mEndDate) {
        this.mEndDate = mEndDate;
    }

    public int getmStep() {
        return mStep;
    }

    public void setmStep(int mStep) {
        this.mStep = mStep;
    }

    public boolean isImmediat() {
        return immediat;
    }

    public void setImmediat(boolean immediat) {
        this.immediat = immediat;
    }

    private  long usedMemory = 0;
    public long getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeSerializable(mStartDate);
        dest.writeSerializable(mEndDate);
        dest.writeInt(mStep);
        dest.writeLong(usedMemory);
        // The boolean is written as a byte, 1 for true, and read back as true only when that byte
        // is 1.
        dest.writeByte((byte) ( immediat ? 1 : 0 ));
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    private void readFromParcel(Parcel in) {

        mName = in.readString();
        mStartDate = (Date) in.readSerializable();
        mEndDate = (Date) in.readSerializable();
        mStep = in.readInt();
        usedMemory = in.readLong();
        immediat = in.readByte() == 1;

    }

    /**
     * Sets the start to now plus offset seconds plus a further 5 seconds, so an offset of 60
     * starts the session 65 seconds from now. The end date is not touched.
     */
    public void setImmediatDate(long offset) {
        Calendar l_TempCalendar = Calendar.getInstance();
        Date currentDate = new Date();
        // Because offset is a long, the millisecond product is computed in long arithmetic.
        Date currentDateOffset = new Date(currentDate.getTime() + 1000 * (offset));
        l_TempCalendar.setTime(currentDateOffset);

        l_TempCalendar.add(Calendar.SECOND, 5);
        mStartDate = l_TempCalendar.getTime();
    }

    @Override
    public String toString() {
        return "Session{" +
                "mName='" + mName + '\'' +
                ", mStartDate=" + mStartDate +
                ", mEndDate=" + mEndDate +
                ", mStep=" + mStep +
                ", immediat=" + immediat +
                ", usedMemory=" + usedMemory +
                '}';
    }
}
