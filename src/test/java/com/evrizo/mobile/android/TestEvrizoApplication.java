package com.evrizo.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.provider.ContactsContract;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.evrizo.mobile.android.api.request.RequestQueueProvider;

import devicehost.DeviceContactsProvider;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The app as the test host runs it (Robolectric takes Test + the manifest's application class):
 * the host's package manager also holds the system packages a device has that the app asks for,
 * the download provider (com.android.providers.downloads), and the contacts provider (com.android.contacts,
 * the stand-in devicehost.DeviceContactsProvider); its audio manager has the ring volume a device starts
 * with (5 of 7; Robolectric's starts at 0, which silences every ring tone). When a test ends (Robolectric
 * terminates the app), the screens it left open are paused and stopped, the ones in front last, as on a device
 * the user leaves, so that the app goes to the background and stops what it runs only in front (the live-call
 * stream, which reconnects while the app is in front); then the app's thread pools end.
 */
public class TestEvrizoApplication extends EvrizoApplication {

    @Override
    public void onCreate() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        downloads.applicationInfo.enabled = true;
        shadowOf(getPackageManager()).installPackage(downloads);
        Robolectric.buildContentProvider(DeviceContactsProvider.class).create(ContactsContract.AUTHORITY);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The app's thread pools outlive it in the test's sandbox (their singletons are static): the former
        // test's app ended them, they run again for this one.
        Schedulers.start();
        RequestQueueProvider.getInstance(this).getRequestQueue().start();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        List<Activity> screens = new ArrayList<>();
        for (Stage stage : new Stage[] {Stage.STARTED, Stage.PAUSED, Stage.RESUMED}) {
            screens.addAll(monitor.getActivitiesInStage(stage));
        }
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : screens) {
            if (monitor.getLifecycleStageOf(screen) == Stage.RESUMED) {
                device.callActivityOnPause(screen);
            }
            device.callActivityOnStop(screen);
        }
        RequestQueueProvider.getInstance(this).getRequestQueue().stop();
        Schedulers.shutdown();
        super.onTerminate();
    }
}
