package com.velvario.retrocam;

import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Device helpers for screen density and the external storage that photos are saved to.
 */
class DeviceUtils {

    static int dpToPx(int dp, int densityDpi) {
        // Multiplies before dividing so the integer truncation comes last: 10 dp at 240 dpi gives
        // 2400 / 160 = 15 px.
        return dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free megabytes on the storage that photos are saved to; 0 when it is not mounted.
     */
    static float getFreeSpace() {
        if (!isStorageAvailable())
            return 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 262144 free blocks of 4096 bytes give 1024.0 MB.
        return (float) stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }

    static String getSaveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RetroCam").getPath();
    }
}
