package logger.iop.com.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its session files and reports.
 */
public class ExternalStorage {

    /**
     * The root of the external storage.
     */
    public static File getSdCardFile() {
        return Environment.getExternalStorageDirectory();
    }
}
