/*
 * Runs license setup off the main thread. onPreExecute shows a non-cancelable progress dialog, and
 * doInBackground copies the license file and initializes the face library license with it.
 * onPostExecute closes the dialog and calls the listener. The background step returns null on
 * success or a localized error message, and that choice picks the callback.
 */
package com.privovia.workersign.facetrackutils;

import android.content.Context;
import android.os.AsyncTask;

import com.sensetime.faceapi.CvFaceLicense;
import com.privovia.workersign.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PrepareLicenseAyncTask extends AsyncTask<Void, Void, String> {

    private Context mContext = null;
    private LicenseResultListener mListener = null;

    private ProgressDialogUtil mProgressDialog = null;

    public PrepareLicenseAyncTask(Context context, LicenseResultListener listener){
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialogUtil();
        // mContext must be able to host a dialog, which normally means an Activity.
        mProgressDialog.show(mContext, mContext.getString(R.string.license_initing));

    }

    @Override
    protected String doInBackground(Void... voids) {
        return prepareLicense();

    }

    @Override
    protected void onPostExecute(String errorMsg) {
        super.onPostExecute(errorMsg);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Without a listener the result is dropped once the dialog is closed.
        if (mListener != null) {
            if (errorMsg != null) {
                mListener.onLicenseInitFailed(errorMsg);
            } else {
                mListener.onLicenseInitSuccess();
            }
        }
    }

    private String prepareLicense() {
        String errorMsg = null;

        String licenseFileFullPath = null;
        try {
            licenseFileFullPath = LicenseUtils.copyLicenseFile(mContext);
            // Passes the copied file's full path and the directory that holds it.
            int errCode = CvFaceLicense.initPublicLicense(licenseFileFullPath,
                    LicenseUtils.getLicenseFilePath(mContext));
            // both 0 and -1002 are treated as success
            if (errCode != 0 && errCode != -1002) {
                errorMsg = mContext.getString(R.string.license_error_hint) + String.format(mContext.getString(R.string.error_code_hint), errCode);
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException because FileNotFoundException is its subclass; a throw
            // from copyLicenseFile leaves the path null, which gives the missing-license message.
            if (licenseFileFullPath == null) {
                errorMsg =  mContext.getString(R.string.no_licensefile_hint);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any other I/O failure during the copy maps to the file error message.
            errorMsg =  mContext.getString(R.string.file_error_hint);
        }
        return errorMsg;
    }




}
