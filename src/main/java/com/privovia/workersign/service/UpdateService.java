/*
 * Downloads the file at the URL from the start intent into update.apk in the app's external files
 * directory, then opens it with the package installer through a FileProvider URI.
 * startServiceWithIntent is the entry point; IntentService runs onHandleIntent on its worker
 * thread, one intent at a time. Each download overwrites the previous file, and any IO error ends
 * the work without starting the installer.
 */
package com.privovia.workersign.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.privovia.workersign.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK into the app's storage and hands it to the package installer.
 */
public class UpdateService extends IntentService {
    private static final String EXTRA_URL = "url";

    public UpdateService() {
        super("UpdateService");
    }

    public static void startServiceWithIntent(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File apk = new File(getExternalFilesDir(null), "update.apk");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA_URL)).openConnection();
            // Copies in 8 KB chunks, so the whole APK is never held in memory.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The connection is closed even when reading or writing throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The authority must match the FileProvider the app declares; a content URI with read
        // permission lets the installer read the file.
        Uri uri = FileProvider.getUriForFile(this, BuildConfig.AUTHORITIESPROVIDER, apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service context.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}
