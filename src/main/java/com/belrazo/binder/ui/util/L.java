/*
 * Gathers the device log into a zip and offers it through a share chooser. sendLogs starts an
 * AsyncTask whose background step dumps logcat to log.txt in the app files folder, zips it into
 * the temp folder with zipLogs, and returns the zip's absolute path. onPostExecute then runs on
 * the main thread and builds an ACTION_SEND intent with that zip attached. If zipping fails or the
 * zip can't be read, the user sees a toast instead.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class L {
    private static final String TAG = L.class.getSimpleName();

    public static void sendLogs(final Context context, final String subject, final String content) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                File logFile = new File(context.getFilesDir(), "log.txt");
                try {
                    // A failed fetch is only printed, and zipping still goes ahead with whatever
                    // log.txt already holds.
                    LogcatUtil.fetch(logFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File logZipFile;
                try {
                    // Returning null here leads sendLogEmail to show "Attachment Error".
                    logZipFile = L.zipLogs(new File(ApplicationDelegate.getTempFolder()), new File[]{logFile});
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // zipLogs returns its target path even when nothing was written, so the zip must
                // be checked for existence and readability before its path is passed on.
                if (logZipFile.exists() && logZipFile.canRead()) {
                    return logZipFile.getAbsolutePath();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String logPath) {
                sendLogEmail(logPath);
            }

            // This runs on the main thread, so it can show the toast and start the chooser. The
            // attachment URI comes from FileUriParser, not from the raw path. If the zip has gone
            // missing since the check, no chooser opens and no message appears.
            protected void sendLogEmail(String logPath) {
                Log.i(TAG, "onPostExecute: logPath={}", logPath);
                if (StringUtils.isEmpty(logPath)) {
                    Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/zip");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, content);

                File logFile = new File(logPath);
                if (logFile.exists()) {
                    Uri uri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), logFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(Intent.createChooser(intent, "Email Logs.."));
                }
            }
        }.execute();
    }

    /**
     * The zip always has the same fixed name in outputFolder. For null or empty logs nothing is
     * compressed, but the File is still returned and may not exist.
     */
    public static File zipLogs(File outputFolder, File[] logs) throws IOException {
        File zipFile = new File(outputFolder, "BelrazoProductionLogs.zip");
        if (logs != null && logs.length > 0) {
            ZipFileUtil.compressFiles(logs, zipFile);
        }
        return zipFile;
    }
}
