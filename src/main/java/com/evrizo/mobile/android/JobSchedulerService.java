/*
 * Runs scheduled cache-purge jobs. onStartJob hands each job to a Handler as a message whose what
 * is the job id. The handler purges the request, database and file caches, then calls jobFinished.
 * Purging needs a network connection, and a completed purge records the current time in
 * preferences.
 */
package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.PreferenceStore.PreferenceKey.CachePurgedTime;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.database.DatabaseHelper;
import com.evrizo.mobile.android.logging.Logger2;

public class JobSchedulerService extends JobService {
    public JobSchedulerService() {
    }

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * service.
     */
    private Handler jobHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only ids 100 and 101 do work; a message with any other id is consumed without
            // calling jobFinished.
            switch (msg.what) {
                // cache purge job ids
                case 100:
                case 101:
                    purgeCaches();
                    // false tells the scheduler not to reschedule, even when purgeCaches did
                    // nothing for lack of a network.
                    jobFinished((JobParameters) msg.obj, false);
                    break;
            }
            return true;
        }
    });

    private boolean hasNetworkConnection() {
        if (getApplicationContext() == null)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void purgeCaches() {
        if (hasNetworkConnection()) {
            Logger2.log("JobSchedulerService", "Purged volley: " + RequestQueueProvider.getInstance(getApplicationContext()).purgeCache());
            Logger2.log("JobSchedulerService", "Purged sql: " + new DatabaseHelper(getApplicationContext()).deleteExpired());
            Logger2.log("JobSchedulerService", "Purged files: " + FileCache.getInstance(getApplicationContext()).purgeFiles());

            PreferenceStore.getInstance().putLong(CachePurgedTime, System.currentTimeMillis());
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobHandler.sendMessage(Message.obtain(jobHandler, params.getJobId(), params));

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removes a still-queued message for this job so no purge starts after the stop; returning
        // false asks for no reschedule.
        jobHandler.removeMessages(params.getJobId());
        return false;
    }
}
