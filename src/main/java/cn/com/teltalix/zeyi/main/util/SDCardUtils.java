/*
 * Checks whether external storage is mounted and supplies a temp folder path on it.
 */
package cn.com.teltalix.zeyi.main.util;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    public static boolean isExistSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's folder for temporary files (photos before upload) on the SD card, created when
     * missing.
     */
    public static String getTempDir() {
        // The folder is <external storage>/hyr/temp; mkdirs creates both levels when neither
        // exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "hyr" + File.separator + "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
