/*
 * Manages screenshot files on external storage and reports outcomes as status strings. snapShot
 * first calls checkAvailableSpaceScreenshot, which requires a writable mount (isSDCardMounted with
 * checkFsWritable) and enough free kilobytes. It then writes the bitmap as a PNG under DIR_PATH
 * and passes the screenshot to insertScreenShot for a database insert. The other helpers test
 * whether a file exists, delete files, trigger a media rescan and report free space in bytes,
 * kilobytes or megabytes.
 */
package logger.iop.com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import logger.iop.com.database.AbstractDatabaseLoader;
import logger.iop.com.database.DatabaseOperation;
import logger.iop.com.database.ResponseReceiver;
import logger.iop.com.models.Screenshot;

public class SDCardManager {
    private static final String TAG = "SDCardManager";
    private static final boolean DEBUG = false; // Set to true to enable logging

    /**
     * Each threshold is in the unit of the check that reads it; checkAvailableSpaceScreenshot
     * compares the screenshot threshold with free kilobytes, so 25 means 25 KB.
     */
    public static final long MIN_SDCARD_SPACE_SCREENSHOT = 25;
    public static final long MIN_SDCARD_SPACE_DATABASE = 2;
    public static final long MIN_SDCARD_SPACE_IMAGE = 5;
    public static final long SIZE_GB = 1024 * 1024 * 1024;
    public static final long SIZE_KB = 1024;
    public static final long SIZE_MB = 1024 * 1024;

    /**
     * snapShot compares the space check's result with these using equalsIgnoreCase, and it may
     * return one of them in place of an image path.
     */
    public static String ERROR_SDCARD_MOUNTED = "sdcard_mounted";
    public static String ERROR_SDCARD_SPACE = "sdcard_space";
    public static String ERROR_DATABASE = "database";
    public static String RESULT_OK = "ok";
    public static String DIR_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    private static String EXT = ".png";

    /**
     * For a screenshot named shot1 this gives DIR_PATH followed by /shot1.png, so the same name
     * always maps to the same file.
     */
    public static String generateImagepath(Screenshot screenshot) {
        return DIR_PATH + "/" + screenshot.getScreenshotName() + EXT;
    }

    /**
     * Static synchronized, so concurrent calls run one at a time. Returns ERROR_SDCARD_MOUNTED or
     * ERROR_SDCARD_SPACE when the check fails, the written file's path on success, or
     * ERROR_DATABASE if anything in the write or insert throws.
     */
    public static synchronized String snapShot(Context ctx, Screenshot screenshot, Bitmap bitmap) {
        String imagePath = null;
        String checkSpace = checkAvailableSpaceScreenshot();
        if (checkSpace.equalsIgnoreCase(ERROR_SDCARD_MOUNTED))
            imagePath = ERROR_SDCARD_MOUNTED;
        else if (checkSpace.equalsIgnoreCase(ERROR_SDCARD_SPACE))
            imagePath = ERROR_SDCARD_SPACE;
        else {
            Log.e("getBluetoothName", screenshot.getBluetoothName());
            File sdImageMainDirectory = new File(DIR_PATH);
            File f = new File(generateImagepath(screenshot));
            FileOutputStream ostream = null;
            try {
                Log.e("path file", f.getPath());
                // createNewFile returns false when the file already exists; the FileOutputStream
                // then truncates it, so an earlier image with the same name is overwritten.
                f.createNewFile();
                ostream = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream); //quality 0 - 100
                Log.e("path file", f.getPath());
                ostream.flush();
                ostream.close();
                imagePath = f.getPath();
                // The path is set on the screenshot before the insert so that the stored record
                // carries it; the string insertScreenShot returns does not change imagePath, and
                // only an exception does.
                screenshot.setImagepath(imagePath);
                insertScreenShot(ctx, screenshot);
            } catch (Exception e) {
                e.printStackTrace();
                imagePath = ERROR_DATABASE;
            }
        }
        return imagePath;
    }

    /**
     * Checks if there is enough Space on SDCard
     *
     * @return RESULT_OK if there is enough space, ERROR_SDCARD_SPACE if not,
     * ERROR_SDCARD_MOUNTED if the card is not writable
     */
    public static String checkAvailableSpaceScreenshot() {
        if (!isSDCardMounted(true))
            return ERROR_SDCARD_MOUNTED;
        // A failed byte count of -1 becomes 0 KB after integer division, which is below 25, so an
        // unreadable card reports ERROR_SDCARD_SPACE.
        if (getExternalAvailableSpaceInKB() < MIN_SDCARD_SPACE_SCREENSHOT)
            return ERROR_SDCARD_SPACE;
        return RESULT_OK;
    }

    /**
     * Is the SDCard mounted
     *
     * @return true if mounted, false if not
     */
    public static boolean isSDCardMounted(boolean requireWriteAccess) {
        // When write access is required, only MEDIA_MOUNTED passes, and only if checkFsWritable
        // agrees; without that requirement, MEDIA_MOUNTED or MEDIA_MOUNTED_READ_ONLY returns true,
        // and every other state returns false.
        String state = Environment.getExternalStorageState();
        boolean retval = false;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (DEBUG)
                Log.d(TAG, "External storage card is mounted with read/write access.");
            if (requireWriteAccess) {
                retval = checkFsWritable();
            } else {
                retval = true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            if (DEBUG)
                Log.d(TAG, "External storage card is mounted read only.");
            retval = true;
        } else {
            if (DEBUG)
                Log.d(TAG, "External storage card is not mounted.");
        }

        return retval;
    }

    /**
     * Creates the DCIM folder under the external storage root when it is missing; a failed mkdirs
     * returns false before canWrite is asked.
     */
    private static boolean checkFsWritable() {
        // Make sure the DCIM directory exists and can be written to.
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }

        return directory.canWrite();
    }

    /**
     * Returns the number of available bytes on the card
     *
     * @return long representing the number of available bytes or -1 if an exception occurs while
     * accessing the device
     */
    public static long getExternalAvailableSpaceInBytes() {
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both factors are widened to long before multiplying, so 1000000 free blocks of 4096
            // bytes give 4096000000 instead of an overflowed int.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();

            if (DEBUG)
                Log.d(TAG, "Availible space on sdcard:" + availableSpace / SIZE_MB + " MB (" + availableSpace + " Bytes)");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableSpace;
    }

    /**
     * Returns the number of available kilobytes on the card
     *
     * @return long representing the number of available kilobytes
     */
    public static long getExternalAvailableSpaceInKB() {
        // Integer division truncates, so 2047 bytes gives 1 KB and the -1 error value gives 0.
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }

    /**
     * Returns the number of available megabytes on the card
     *
     * @return long representing the number of available megabytes
     */
    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    /**
     * Returns false without touching the file unless the card is mounted writable.
     */
    public static boolean deleteFile(Context ctx, String imagepath) {
        if (!isSDCardMounted(true))
            return false;
        File file = new File(imagepath);
        boolean deleted = file.delete();
        // The scan is requested whether or not the delete succeeded, so the media index rechecks
        // the path; its callback only logs.
        MediaScannerConnection.scanFile(ctx, new String[]{imagepath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
        if (DEBUG && !deleted)
            Log.e(TAG, "unable to delete : " + imagepath);
        return deleted;
    }

    public static boolean fileExists(String path) {
        boolean exists = false;
        if (isSDCardMounted(false)) {
            File file = new File(path);
            exists = file.exists();
        }
        if (DEBUG && !exists)
            Log.e(TAG, "file not found : (fileExists)" + path);
        return exists;
    }

    /**
     * Deletes each path in order, ignoring individual results; a null list throws
     * NullPointerException.
     */
    public static void deleteImages(Context ctx, List<String> imagepaths) {
        for (String path :
                imagepaths) {
            deleteFile(ctx, path);
        }
    }

    public static String insertScreenShot(Context context, final Screenshot screenshot) {
        // A one-element array lets the anonymous receiver write the status back into this method's
        // local variable.
        final String[] response = {" "};
        AbstractDatabaseLoader screenshotDatabaseLoader = new AbstractDatabaseLoader(context, new ResponseReceiver() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponseReceived(List result) {
                if (result != null && !result.isEmpty()) {
                    Log.e(TAG, "SUCCESS : " + screenshot);
                    response[0] = SDCardManager.RESULT_OK;
                } else {
                    Log.e(TAG, "failed");
                    response[0] = SDCardManager.ERROR_DATABASE;
                }
            }
        });
        DatabaseOperation dbOp = new DatabaseOperation(AbstractDatabaseLoader.BDD_INSERT_SCREENSHOT, screenshot);
        screenshotDatabaseLoader.doExecute(dbOp);
        // Returns whatever the receiver stored by the time doExecute returns: RESULT_OK for a
        // non-empty result, ERROR_DATABASE for a null or empty one, or the initial single space if
        // the receiver has not run yet.
        return response[0];
    }

}
