package com.evrizo.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.provider.ContactsContract;

import devicehost.DeviceContactsProvider;

import org.robolectric.Robolectric;

/**
 * The app as the test host runs it (Robolectric takes Test + the manifest's application class):
 * the host's package manager also holds the system packages a device has that the app asks for,
 * the download provider (com.android.providers.downloads), and the contacts provider (com.android.contacts,
 * the stand-in devicehost.DeviceContactsProvider); its audio manager has the ring volume a device starts
 * with (5 of 7; Robolectric's starts at 0, which silences every ring tone).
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
        super.onCreate();
    }
}
