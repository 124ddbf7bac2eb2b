/*
 * Finds the first asset whose name ends in .lic and copies it once into the app's external files
 * directory. It returns the copy's full path, and later calls reuse an existing copy without
 * copying again.
 */
package com.privovia.workersign.facetrackutils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LicenseUtils {
    public static String getLicenseFilePath(Context context) {
        // getExternalFilesDir can return null when shared storage is unavailable, and then this
        // call throws NullPointerException.
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * 从 assets拷贝Licenese
     * @param context
     * @throws IOException
     */
    public static String copyLicenseFile(Context context) throws IOException {
        String licenseFileName = null;

        // Lists only the top level of assets, and the first .lic name in listing order wins.
        String[] files = context.getAssets().list("");
        for (int i = 0; i < files.length; i++) {
            if (files[i].endsWith(".lic")) {
                licenseFileName = files[i];
                break;
            }
        }

        if (licenseFileName == null) {
            throw new FileNotFoundException("No suitable License File ends with .lic in assets dir");
        }

        String licenseFilePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + licenseFileName;
        File licenseFile = new File(licenseFilePath);

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // An existing copy is returned as it is, so a newer license in assets does not replace
            // it; finally still runs, with both streams null.
            if (licenseFile.exists()) {
                // 如果需要覆盖，先删除或者注释掉下列几行搂空。
                return licenseFilePath;
            }
            licenseFile.createNewFile();
            inputStream = context.getApplicationContext().getAssets().open(licenseFileName);
            outputStream = new FileOutputStream(licenseFile);
            byte[] buffer = new byte[4096];  // n*1024(n = 1,2,3...)
            int num = 0;
            // read returns -1 at end of stream, so the loop copies up to 4096 bytes per pass until
            // the asset is used up.
            while ((num = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, num);
            }
        } catch (IOException e) {
            // Deleting the half-written file stops the existence check from returning a broken
            // license on the next call.
            licenseFile.delete();
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }

        return licenseFilePath;
    }
}
