/*
 * Downloads a zip archive over HTTP into app-private storage on a background thread and updates a
 * progress dialog as it goes. It then extracts the archive into a subdirectory of the files
 * directory before reporting back. doInBackground writes the archive under mZipFileName and
 * extractZipFile reads that same name from the files directory, so it must be a plain file name
 * there. On failure the user sees an alert. Its retry button starts a fresh task with the same
 * settings, and cancelling it tells the listener.
 */
package com.sylanix.apps.tamil.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.sylanix.apps.tamil.AppConstants;
import com.sylanix.apps.tamil.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileDownloader extends AsyncTask<String, String, String> {

    private Context mContext;
    /**
     * Runs on the background thread from doInBackground; false when the archive can't be extracted.
     */
    private boolean extractZipFile() {

        // Entries are copied in 2048-byte chunks. An entry's stream ends when read returns -1, and
        // the next getNextEntry call moves on to the following entry.
        final int BUFFER = 2048;
        ZipInputStream zip = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            try {
                fis = new FileInputStream(mContext.getFilesDir().getAbsolutePath() + "/" + mZipFileName);
                zip = new ZipInputStream(new BufferedInputStream(fis));
                ZipEntry entry;
                byte data[] = new byte[BUFFER];
                int count;
                File targetDir = new File(mContext.getFilesDir() + "/" + mTargetDir);
                targetDir.mkdirs();
                // Entries are flattened into the target directory
                while ((entry = zip.getNextEntry()) != null) {
                    // Example: an entry "images/cover.png" is written as "images_cover.png"
                    // directly in the target directory, replacing any file of that name.
                    File file = new File(targetDir.getAbsolutePath() + "/" + entry.getName().replaceAll("/", "_"));
                    fos = new FileOutputStream(file);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, data.length);
                    while ((count = zip.read(data, 0, data.length)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
                zip.close();
                fis.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        } finally {
            // Runs on both the success and the failure path, so streams left open by an exception
            // are closed too.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (zip != null) {
                    zip.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private IZipFileDownloader mEventListener;
    /**
     * Expected archive size in bytes, supplied by the caller; progress is computed from it rather
     * than from the server response.
     */
    private int mLengthOfFile;
    private ProgressDialog mProgressDialog;
    private String mTargetDir;
    private String mZipFileName;
    private String mUrl;

    public ZipFileDownloader(Context context, String zipFileName, int fileSize, String targetDir, ProgressDialog progressDialog, IZipFileDownloader eventListener) {
        this.mContext = context;
        this.mZipFileName = zipFileName;
        this.mTargetDir = targetDir;
        this.mProgressDialog = progressDialog;
        this.mEventListener = eventListener;
        this.mLengthOfFile = fileSize;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        int count;
        String returnCode = "FAILURE";
        FileOutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        // Kept so that a retry from the failure alert can reuse the same URL.
        mUrl = params[0];
        try {
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                double progressFactor = 100.00 / mLengthOfFile;
                // download the file
                input = new BufferedInputStream(url.openStream());
                output = mContext.openFileOutput(mZipFileName, Context.MODE_PRIVATE);
                // Reads up to 512 KiB per call. A read may return fewer bytes, which is why count,
                // not the buffer size, is written and added to the total.
                byte data[] = new byte[524288];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // Example: with a 2,000,000-byte file the factor is 0.00005, so after
                    // 1,000,000 bytes the progress is 50; values are truncated toward zero.
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) (total * progressFactor));
                    output.write(data, 0, count);
                }

                output.flush();
                // Extraction runs here, still on the background thread, after all bytes are
                // flushed to the archive file. Only a successful extraction turns the result into
                // SUCCESS.
                if (extractZipFile())
                    returnCode = "SUCCESS";
            } catch (Exception e) {
                // The listener hears of the failure from onPostExecute's alert when the user
                // cancels it.
            }
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
            }
        }
        return returnCode;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Progress travels as a string because the AsyncTask's progress type is String, so it is
        // parsed back to an int here on the main thread.
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String code) {

        if (code.equals("SUCCESS")) {
            // Extraction ran in doInBackground, so the files exist when the listener is told.
            mEventListener.zipFileDownloadCompleted();
        } else
            displayDownloadInterruptionAlert();
    }

    /**
     * Shown on the main thread from onPostExecute, and shown again from its own retry button while
     * the device is offline.
     */
    private void displayDownloadInterruptionAlert() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        mBuilder.setTitle("பதிவிறக்கம் தோல்வியடைந்தது !");
        mBuilder.setMessage("தயவு செய்து உங்கள் நெட்ஒர்க்கை சரி பார்க்கவும்.");
        mBuilder.setPositiveButton("மீண்டும் முயற்சிக்கவும் ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A retry builds a new task because an AsyncTask instance can be executed only
                // once.
                dialog.dismiss();
                // The retry button re-shows this alert while offline, else restarts the download.
                if (!AppConstants.isOnline(mContext))
                    displayDownloadInterruptionAlert();
                else
                    new ZipFileDownloader(mContext, mZipFileName, mLengthOfFile, mTargetDir, mProgressDialog, mEventListener).execute(mUrl);
            }
        });

        // Cancelling the alert, for example with the back key, ends the retry loop; the retry
        // button never calls zipFileFailed.
        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                mEventListener.zipFileFailed();
            }
        });
        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
    }
}
