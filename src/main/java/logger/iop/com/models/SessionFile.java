/*
 * Represents one session file listed from the device, with its attribute bits, index, size as a
 * decimal string, name and raw contents. It formats the size for display and tests attribute
 * flags. It also extracts a timestamp from the file name, so files sort by that time through
 * compareTo.
 */
package logger.iop.com.models;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import logger.iop.com.R;
import logger.iop.com.utils.SDCardManager;

public class SessionFile implements Comparable<SessionFile> {
    private int fileAttributes;
    private int index;
    private String fileSize;
    public String fileName;

    private byte[] buffer;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String mFileName) {
        this.fileName = mFileName;
    }

    /**
     * Parses the size string and picks a unit. At least one SDCardManager.SIZE_MB shows megabytes;
     * otherwise at least one SIZE_KB shows kilobytes; otherwise the remainder modulo SIZE_KB shows
     * as bytes. Megabytes and kilobytes use exactly two decimals, while the byte figure is the raw
     * float, e.g. "512.0". A null or non-numeric size throws.
     */
    public String getStringFileSize(Context ctx) {

        DecimalFormat df = new DecimalFormat(  );
        df.setMaximumFractionDigits( 2 );
        df.setMinimumFractionDigits( 2 );
        // No grouping separator, which the comma replacement below would turn into a second dot.
        df.setGroupingUsed( false );
        float size = Float.parseFloat( fileSize );
        float mo = size / SDCardManager.SIZE_MB;
        float ko = size / SDCardManager.SIZE_KB;
        float o = size % SDCardManager.SIZE_KB;
        String m = ""+df.format(mo);
        String k = ""+df.format(ko);
        // In locales with a comma as decimal mark the formatter gives "1,50", which becomes
        // "1.50".
        m=m.replace(",", ".");
        k=k.replace(",", ".");
        Log.e("SessionFile", "mo "+ mo +"ko"+ko+ "o"+o);
        return  (mo >= 1) ? m +" "+ctx.getString(R.string.MByte) : (ko >= 1) ?  k +" "+ctx.getString(R.string.KByte) : o +" "+ctx.getString(R.string.Byte) ;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String mFileSize) {
        this.fileSize = mFileSize;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] mBuffer) {
        this.buffer = mBuffer;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFileAttributes() {
        return fileAttributes;
    }

    public void setFileAttributes(int mFileAttributes) {
        this.fileAttributes = mFileAttributes;
    }

    @Override
    public String toString() {
        return "SessionFile{" +
                "fileAttributes=" + fileAttributes +
                ", index=" + index +
                ", fileSize='" + fileSize + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }

    public boolean isHidden() {
        return ((fileAttributes & 0x002) != 0);
    }

    public boolean isDeleted_Corrupted() {
        // True when any bit of this mask is set in the attributes.
        return ((fileAttributes & 0x0256) != 0);
    }
    /**
     * Removes "REC", "MAP" and ".icp", splits on underscores and rejoins the first two pieces,
     * e.g. "RECa_b_c.icp" gives "a_b". A name with fewer than two pieces returns "".
     */
    public static String getDate(String  name){

        String id = "";
        try{
            String[] substrings = name.replace("REC","").replace("MAP","").replace(".icp","").split("_");
            id = substrings[0].concat("_"+substrings[1]);

        }catch (ArrayIndexOutOfBoundsException e){

        }
        return id;
    }

    public Date getDateTime(){
        String d = getDate(getFileName());

        Date date ;
        // A name with nothing extractable is dated at the current moment.
        if(d.equals("")){
            date = new Date();
        }else {
            // Every "M" and "H" becomes a dash so the text can match the pattern below.
            d = d.replace("M", "-").replace("H", "-");

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

            try {
                date = formatter.parse(d);
            } catch (ParseException e) {
                e. printStackTrace();
                date = new Date(0);
            }
        }

        return date;
    }

    /**
     * Compares the dates parsed from both file names, so sorting gives chronological order. The
     * dates are parsed again on every comparison.
     */
    @Override
    public int compareTo(SessionFile sessionFile) {
        return this.getDateTime().compareTo(sessionFile.getDateTime());
    }
}
