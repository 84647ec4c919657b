package com.evrizo.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.ContactsContract;

import devicehost.DeviceContactsProvider;

import org.robolectric.Robolectric;

/**
 * The app as the test host runs it (Robolectric takes Test + the manifest's application class):
 * the host's package manager also holds the system packages a device has that the app asks for,
 * the download provider (com.android.providers.downloads), and the contacts provider (com.android.contacts,
 * the stand-in devicehost.DeviceContactsProvider).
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
        super.onCreate();
    }
}
