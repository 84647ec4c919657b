/*
 * Acts as a process-wide singleton that connects the Android application to the binder SDK and
 * serves context, resource and preference lookups to the UI layer. A host sets the application and
 * factories, then calls initialize(), which sets up fonts, the data folder, branding, foreground
 * tracking and proxy watching. It then calls initInternalSDK(), which builds a BinderSdkConfig
 * from the server provider and starts the SDK once. Afterwards the instance reacts to SDK
 * connection, user, org and storage callbacks by posting bus events, showing dialogs, writing
 * preferences and cleaning up. Proxy state is shared between the connection callback and the proxy
 * change handlers: the failure count, the warning flag and a one-shot reconnect callback.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.lifecycle.ActivityLifecycleTracker;
import com.belrazo.binder.model.SdkErrors;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.MobileContactsDataMgr;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.IRemoteNotificationService;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.provider.PushNotificationProvider;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.ZipFileUtil;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.BinderSdkProxyConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.IcalParser;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.meetsdk.util.ProxyChangeListener;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * One instance, created lazily by getInstance(), receives the SDK listener callbacks once
 * initInternalSDK registers it. It also receives proxy change notifications from the
 * ProxyChangeListener started in initialize(Application).
 */
public class ApplicationDelegate implements MxBinderSdk.OnConnectionStateListener, MxBinderSdk.OnStorageUsageListener, MxBinderSdk.OnUserOrgStateListener, MxBinderSdk.OnUserStateListener, ProxyChangeListener.Delegate {
    /**
     * Action of the local broadcast sent by onUserStateChanged after it updates forceUpgrading, so
     * receivers can then read isForceUpgrading().
     */
    public static final String ACTION_CHECK_UPDATE = "com.belrazo.action.ACTION_CHECK_UPDATE";
    public static final String PREF_KEY_PORTAL_URL = "portal_url";
    public static final String PREF_KEY_USER_ID = "userId";
    /**
     * Name of the preferences file that holds both the last user id and the portal URL;
     * clearLastUserPrefs wipes the whole file, so both keys go together.
     */
    public static final String PREF_LAST_USER = "last_user";
    /**
     * Name of a separate preferences file for org branding key/value pairs, so clearing the
     * last-user file leaves branding untouched.
     */
    public static final String PREF_ORG_BRANDING = "org_branding";
    private static ApplicationDelegate sInstance;
    /**
     * Fallback for getForegroundContext when the lifecycle tracker reports no current activity; it
     * is read and written only through the synchronized static accessors.
     */
    private static Activity sTopActivity;
    /**
     * Flag stored and returned as is by its static setter and getter; nothing in this class sets
     * it on its own.
     */
    private static boolean sOnUserGroupStatesChanged;
    /**
     * Absolute path filled by createAppDataFolder; getAppDataFolder throws until it is set, and it
     * becomes the SDK cache path and the folder scanned for crash files.
     */
    private String appDataFolder;
    private Application application;
    private BizServerFactory bizServerFactory;
    /**
     * Set at the end of a successful initialize(Application) and cleared by cleanup(true); it
     * guards against running initialize twice.
     */
    private boolean initialized;
    /**
     * Tracks whether initInternalSDK has completed; it gates a second SDK init and makes
     * reconnectWithProxySettings a no-op before the SDK exists.
     */
    private boolean isdkInitialized = false;
    /**
     * Derived from the detail code of the last NONE or ONLINE user state and read by receivers of
     * ACTION_CHECK_UPDATE.
     */
    private boolean forceUpgrading;
    private MxBinderSdk.OnUserOrgStateListener onUserOrgStateListener;
    private Navigator.OnViewMeetListener viewMeetListener;
    private IcalParser icalParser;
    private OnAppKilledListener onAppKilledListener;
    private AppVersionFactory versionFactory;
    private PartnerServiceFactory partnerServiceFactory;
    private String notificationChannelId;
    private IcalFactory icalFactory;
    private ProxyNotificationObserver proxyStateObserver;
    /**
     * Set once the proxy credentials dialog is shown and cleared by either dialog button, so
     * repeated PROXY_PASSWD disconnects do not stack dialogs.
     */
    private boolean authorizationDialogShowing = false;
    private ProxyChangeListener proxyChangeListener;
    /**
     * This flag and proxyFailureCount throttle the proxy warning to at most one per run of proxy
     * failures; see onConnectionStateChanged.
     */
    private boolean canShowProxyWarning = true;
    private int proxyFailureCount = 0;
    private List<Uri> openInUris;
    private UserBinder openedBinder;
    /**
     * One-shot hook run and cleared on the next CONNECTED state; reconnectWithProxySettings sets
     * it so that a reconnect posts ACTION_PROXY_CHANGE.
     */
    private ConnectedCallback connectedCallback = null;
    /**
     * Application cache directory captured in initialize, used by getPicturesFolder when the SDK
     * temp folder is empty.
     */
    private File cacheFolder;
    private LocationServiceFactory locationServiceFactory;
    private static final String TAG = ApplicationDelegate.class.getSimpleName();
    /**
     * Id of the last known user, loaded from preferences by readUserIdFromLocal, refreshed from
     * the SDK on user state changes and cleared by cleanup(false).
     */
    private static String sLastUserId;
    private static String sInvitedOrgId;
    private static String sInvitedOrgName;
    private static boolean sFromSignUp;

    /**
     * Runs from the one-shot connectedCallback so bus subscribers learn that the connection came
     * back after a proxy change.
     */
    private void postReconnectedEvent() {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_PROXY_CHANGE);
        BusProvider.getInstance().post(event);
    }

    /**
     * Resolves the context in this order: the activity reported by ActivityLifecycleTracker, then
     * the stored top activity, then the application. Resource lookups through it therefore use an
     * activity's configuration when one exists.
     */
    private static Context getForegroundContext() {
        ContextWrapper context = ActivityLifecycleTracker.getInstance().getCurrentActivity();
        if (context == null) {
            context = getTopActivity();
        }

        return context == null ? sInstance.application : context;
    }

    /**
     * Builds a slash-separated agent string: provider user agent, a fixed version segment,
     * provider version code, device model and OS release. With no bizServerFactory the provider
     * parts stay empty, giving for example "/5.2.33//MODEL/RELEASE".
     */
    private String buildUserAgent() {
        StringBuffer sb = new StringBuffer();
        if (null != this.bizServerFactory) {
            sb.append(this.bizServerFactory.getProvider().getUserAgent());
        }
        sb.append("/");
        sb.append("5.2.33");
        sb.append("/");
        if (null != this.bizServerFactory) {
            sb.append(this.bizServerFactory.getProvider().getVersionCode());
        }
        sb.append("/");
        sb.append(Build.MODEL);
        sb.append("/");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * Like the other static helpers below, this throws until the application is set, through
     * setApplication or initialize, whether or not initialize has finished.
     */
    public static String getApplicationName() {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return sInstance.application.getApplicationInfo().loadLabel(sInstance.application.getPackageManager()).toString();
    }

    /**
     * Reads from the application's resources rather than the foreground activity, so
     * activity-level configuration does not apply here.
     */
    public static int getColor(int resId) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.application.getResources().getColor(resId);
    }

    public static ContentResolver getContentResolver() {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.application.getContentResolver();
    }

    /**
     * Returns the application itself, never an activity, so callers that need an activity window
     * must use other means.
     */
    public static Context getContext() {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.application;
    }

    public static int getDimen(int resId) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.application.getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        Drawable drawable = sInstance.application.getResources().getDrawable(resId);

        return drawable;
    }

    /**
     * Lazily creates the singleton inside a class-level lock; the second null check stops two
     * threads that both saw null from creating two instances.
     */
    public static ApplicationDelegate getInstance() {
        if (sInstance == null) {
            synchronized (ApplicationDelegate.class) {
                if (sInstance == null) {
                    sInstance = new ApplicationDelegate();
                }
            }
        }

        return sInstance;
    }

    public static int getInteger(int resId) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.application.getResources().getInteger(resId);
    }

    /**
     * The invited org id and name and the sign-up flag are plain static slots set and read by
     * other screens; this class only stores them.
     */
    public static String getInvitedOrgId() {
        return sInvitedOrgId;
    }

    public static String getInvitedOrgName() {
        return sInvitedOrgName;
    }

    /**
     * Takes the locale from the foreground context's configuration, so an activity with its own
     * configuration determines the result.
     */
    public static String getLanguage() {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        Context context = getForegroundContext();
        Configuration config = context.getResources().getConfiguration();
        return config.locale.getLanguage();
    }

    public static String getLastUserId() {
        return sLastUserId;
    }

    /**
     * Inflates with the application context, so views built through it do not carry an activity
     * theme.
     */
    public static LayoutInflater getLayoutInflater() {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        LayoutInflater inflater = (LayoutInflater) sInstance.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater;
    }

    /**
     * Formats the current time with the month-day-year, hour-minute-second pattern using dots and
     * dashes only, so the result can sit inside a crash file name.
     */
    private static String getCrashTimestamp() {
        return DateFormatUtils.format(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Returns the raw resource string without OrgBranding substitution, unlike getString.
     */
    public static String getOrigString(int resId) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        Context context = getForegroundContext();
        return context.getString(resId);
    }

    public static String getPackageName() {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return sInstance.application.getPackageName();
    }

    /**
     * Picks the SDK temp folder, or the cache folder when the temp path is empty, and returns its
     * "pictures" subfolder, creating it when missing. It returns null when the chosen base folder
     * is null or does not exist.
     */
    public static String getPicturesFolder() {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        File auxCacheDir = null;
        String tmpFolder = getTempFolder();
        if (StringUtils.isEmpty(tmpFolder)) {
            auxCacheDir = sInstance.cacheFolder;
        } else {
            auxCacheDir = new File(tmpFolder);
        }
        if (auxCacheDir != null && auxCacheDir.exists()) {
            File picturesDir = new File(auxCacheDir, "pictures");
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }
            return picturesDir.getAbsolutePath();
        }

        return null;
    }

    /**
     * Delegates to the application; name and mode go straight to Context.getSharedPreferences.
     */
    public static SharedPreferences getPrefs(String name, int mode) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return sInstance.application.getSharedPreferences(name, mode);
    }

    /**
     * Plural strings come from the foreground context, so the quantity rules of that context's
     * locale pick the form.
     */
    public static String getQuantityString(int stringId, int quantity, Object... formatArgs) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        Context context = getForegroundContext();
        return context.getResources().getQuantityString(stringId, quantity, formatArgs);
    }

    /**
     * Resolves the text through the foreground context and then passes it through
     * OrgBranding.getBrandingString, so branded replacements apply to everything fetched here.
     */
    public static String getString(int resId) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        Context context = getForegroundContext();
        return OrgBranding.getInstance().getBrandingString(context.getString(resId));
    }

    /**
     * Delegates to the SDK, so the value is only as reliable as the SDK's state; getPicturesFolder
     * handles an empty result.
     */
    public static String getTempFolder() {
        return SdkFactory.getBinderSdk().getResourceTempFolder();
    }

    public static synchronized Activity getTopActivity() {
        return sTopActivity;
    }

    /**
     * Uploads crash artifacts left in the app data folder, but only while Wi-Fi is connected, and
     * does the file work on an AsyncTask. Each ".dmp" or "lastcrash.exception" file is renamed
     * into the temp folder and uploaded with any matching logs. Other files are left alone.
     */
    private void uploadCrashLogs() {
        ConnectivityManager connManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // <1> connected to WIFI
        if (netInfo != null && netInfo.isConnected()) { // connected to wifi
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    File logFolder = new File(ApplicationDelegate.this.getAppDataFolder());
                    File[] files = logFolder.listFiles();
                    // listFiles returns null when the folder is missing or unreadable, so there is
                    // nothing to process.
                    if (files == null) {
                        return null;
                    }
                    // lastlogs.zip
                    File logfiles = new File(logFolder, "lastlogs.zip");

                    // iterate for dump file or exception file under log
                    // folder.
                    int length = files.length;
                    // The try wraps the whole loop, so an IOException on one file stops processing
                    // of every remaining file in this pass.
                    try {
                        for (int i = 0; i < length; i++) {
                            File file = files[i];
                            String s = file.getName();

                            // native crash
                            boolean dumpFile = s.indexOf(".dmp") != -1;
                            boolean exceptionFile = s.indexOf("lastcrash.exception") != -1;
                            if (!dumpFile && !exceptionFile) {
                                continue;
                            }

                            // The target base name is the fixed prefix, the app version, "-native"
                            // and the encoded device info for dumps only, then ".crash." and a
                            // timestamp. An exception file yields e.g.
                            // "android.xeshare.<version>.crash.<time>".
                            StringBuffer dumpfileBuffer = new StringBuffer();
                            dumpfileBuffer.append("android.xeshare.");
                            String appVersion = ApplicationDelegate.this.getVersionFactory().getVersionProvider().getVersionName();
                            // When the version provider reports no name, a fixed version string is
                            // used instead so the name keeps the same shape.
                            if (StringUtils.isEmpty(appVersion)) {
                                appVersion = "5.2.16";
                            }

                            dumpfileBuffer.append(appVersion);
                            File textFile = null;
                            if (dumpFile) {
                                dumpfileBuffer.append("-native");
                                String originalDeviceInfo = String.format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                                Log.i(TAG, "originalDeviceInfo={}", originalDeviceInfo);
                                try {
                                    // URL-safe Base64 without padding or line breaks keeps the
                                    // OS/model text free of slashes and newlines, which a file
                                    // name cannot hold.
                                    String encodedDeviceInfo = new String(Base64.encode(originalDeviceInfo.getBytes("utf-8"), Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP), "utf-8");
                                    Log.i(TAG, "encodedDeviceInfo={}", encodedDeviceInfo);
                                    dumpfileBuffer.append(".").append(encodedDeviceInfo);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // append deviceinfo
                                textFile = new File(file.getParent(), "crash.log");
                                if (textFile.exists()) {
                                    String deviceInformation = String.format("\r\n(Device: %s/%s)", Build.VERSION.RELEASE, Build.MODEL);
                                    FileUtils.writeStringToFile(textFile, deviceInformation, "utf-8", true);
                                }
                            }

                            dumpfileBuffer.append(".crash.").append(getCrashTimestamp());
                            // Any stale file with the same target name is deleted first, since
                            // FileUtils.moveFile fails when the destination exists.
                            File dumpfileTarget = new File(getTempFolder(), String.format("%s.exception", dumpfileBuffer));
                            if (dumpfileTarget.exists()) {
                                dumpfileTarget.delete();
                            }

                            Log.v(TAG, "uploadCrashLogs(), stack trace file: {}", dumpfileTarget.getAbsolutePath());
                            // Moving rather than copying removes the source, so the same crash is
                            // not found and uploaded again on the next scan.
                            FileUtils.moveFile(file, dumpfileTarget);

                            // upload dump
                            SdkFactory.getBinderSdk().uploadCrashReport(dumpfileTarget.getAbsolutePath());
                            // if exception file again, upload the logs.
                            if (logfiles.exists() && exceptionFile) {
                                Log.v(TAG, "upload all logs");
                                File logFiles = new File(getTempFolder(), String.format("%s.zip", dumpfileBuffer));
                                Log.v(TAG, "uploadCrashLogs(), log file: {}", logFiles.getAbsolutePath());

                                if (logFiles.exists()) {
                                    logFiles.delete();
                                }

                                FileUtils.moveFile(logfiles, logFiles);

                                SdkFactory.getBinderSdk().uploadCrashReport(logFiles.getAbsolutePath());
                            }

                            // For native dumps the annotated crash.log is zipped under the crash's
                            // base name, deleted, and the zip uploaded.
                            if (textFile != null && textFile.exists() && dumpFile) {
                                Log.v(TAG, "upload all logs");
                                File logFiles = new File(getTempFolder(), String.format("%s.zip", dumpfileBuffer));
                                Log.v(TAG, "uploadCrashLogs(), log file: {}", logFiles.getAbsolutePath());

                                // An empty zip file is created first when absent; compressFiles
                                // then writes the crash log into it.
                                if (!logFiles.exists()) {
                                    logFiles.createNewFile();
                                }

                                ZipFileUtil.compressFiles(new File[]{textFile}, logFiles);

                                FileUtils.deleteQuietly(textFile);

                                SdkFactory.getBinderSdk().uploadCrashReport(logFiles.getAbsolutePath());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }
    }

    /**
     * The sign-up flag is kept under this spelling in both its getter and setter; callers must use
     * these exact names.
     */
    public static boolean isFromSingUp() {
        return sFromSignUp;
    }

    /**
     * True only after initialize(Application) has run to completion; an early return for a missing
     * BizServerFactory leaves it false.
     */
    public static boolean isInitialized() {
        return sInstance != null && sInstance.initialized;
    }

    /**
     * Throws only when no instance exists; the answer itself comes from the SDK.
     */
    public static boolean isLoggedIn() {
        if (sInstance == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return SdkFactory.getBinderSdk().isLoggedIn();
    }

    public static boolean isOnUserGroupStatesChanged() {
        return sOnUserGroupStatesChanged;
    }

    /**
     * Looks up the directory of the "mxisdkcore" native library through the class loader; null
     * means the loader could not find it, and initInternalSDK then uses
     * ApplicationInfo.nativeLibraryDir.
     */
    private String getNativeLibraryDir() {
        String mxServerSoName = "mxisdkcore";
        String path = this.findLibraryPath(mxServerSoName);
        if (path == null) {
            return null;
        } else {
            File auxFile = new File(path);
            return auxFile.getParent();
        }
    }

    /**
     * Returns null when the context is null or the key was never written.
     */
    public static String readPortalURLFromLocal(Context context) {
        if (null == context) {
            Log.w(TAG, "readPortalURLFromLocal(), no context!");
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (null != prefs) {
            return prefs.getString(PREF_KEY_PORTAL_URL, null);
        }
        return null;
    }

    /**
     * Loads the stored user id into sLastUserId; a missing key sets it to null.
     */
    public static void readUserIdFromLocal(Context context) {
        if (null == context) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        if (null != prefs) {
            sLastUserId = prefs.getString(PREF_KEY_USER_ID, null);
            Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", sLastUserId);
        }
    }

    public static void setFromSingUp(boolean val) {
        sFromSignUp = val;
    }

    public static void setInvitedOrgId(String val) {
        sInvitedOrgId = val;
    }

    public static void setInvitedOrgName(String val) {
        sInvitedOrgName = val;
    }

    public static void setOnUserGroupStatesChanged(boolean onUserGroupStatesChanged) {
        sOnUserGroupStatesChanged = onUserGroupStatesChanged;
    }

    public static synchronized void setTopActivity(Activity activity) {
        sTopActivity = activity;
    }

    /**
     * Passes null for all domains, so the service intent carries null https and wss extras and no
     * base domain.
     */
    public static void startRemoteService(Context context, String intentService) {
        startRemoteService(context, intentService, null, null, null);
    }

    /**
     * Binds to and starts the notification service. A non-empty base domain is sent alone;
     * otherwise the https and wss domains are both sent, even when null. Binding uses
     * BIND_AUTO_CREATE, and startForegroundService also starts it where foreground-service rules
     * apply.
     */
    public static void startRemoteService(Context context, String intentService, String baseDomain, String httpsDomain, String wssDomain) {
        if (null == context) {
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
            return;
        }

        Log.d(TAG, "startRemoteService()");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected(), component name: {}", name);
                // On connection the service proxy receives a new local Binder object; a
                // RemoteException there is printed and otherwise ignored.
                IRemoteNotificationService notify = IRemoteNotificationService.Stub.asInterface(service);
                if (null != notify) {
                    try {
                        notify.setBinder(new Binder());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected(), component name: {}", name);
            }
        };

        Intent intent = new Intent(context, MXRemoteNotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        if (!StringUtils.isEmpty(intentService)) {
            intent.putExtra("belrazo.push.intentservice", intentService);
        }
        if (!StringUtils.isEmpty(baseDomain)) {
            intent.putExtra("belrazo.push.base_domain", baseDomain);
        } else {
            intent.putExtra("belrazo.push.https_domain", httpsDomain);
            intent.putExtra("belrazo.push.wss_domain", wssDomain);
        }
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Empty or null URLs are skipped, so this cannot erase a stored URL; commit writes
     * synchronously before returning.
     */
    public static void writePortalURLToLocal(Context context, String portalURL) {
        if (null == context) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!StringUtils.isEmpty(portalURL)) {
            editor.putString(PREF_KEY_PORTAL_URL, portalURL);
            editor.commit();
        }
    }

    /**
     * Skips empty ids for the same reason; onUserStateChanged calls this with whatever id the SDK
     * reports.
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (null == context) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!StringUtils.isEmpty(userId)) {
            editor.putString(PREF_KEY_USER_ID, userId);
            editor.commit();
        }
    }

    /**
     * true tears down the SDK itself and resets both init flags, so initialize and initInternalSDK
     * can run again. false ends the user session instead: it clears user data, posts logout,
     * cleans branding, call, contact and meet state, unregisters push, and wipes the last-user
     * preferences while the SDK stays initialized.
     */
    public void cleanup(boolean isDestroy) {
        Log.i(TAG, "cleanup: releaseCoreSdkInstance={}", isDestroy);
        if (isDestroy) {
            this.initialized = false;
            this.isdkInitialized = false;
            InteractorFactory.getInstance().makeMyProfileInteractor().release();
            SdkFactory.getBinderSdk().cleanup();
        } else {
            // Clearing the in-memory id here matches clearLastUserPrefs below, which removes the
            // persisted copy.
            this.sLastUserId = null;
            MXProxyInfoUtil.getInstance().clearPreference();
            this.logout();
            OrgBranding.getInstance().cleanup();
            Branding.getInstance().cleanup();
            PBXCallManager.getInstance().cleanup();
            MobileContactsDataMgr.getInstance().clear();
            MxSessionManager.getInstance().clearGhostMeets();
            // Push unregistration happens only when both a partner service factory and its push
            // provider are present.
            PartnerServiceFactory pf = ApplicationDelegate.this.getPartnerServiceFactory();
            if (pf != null) {
                PushNotificationProvider pnp = pf.getPushNotificationProvider();
                if (pnp != null) {
                    pnp.unregistered();
                }
            }

            clearLastUserPrefs(this.application);
        }
    }

    /**
     * Places "binder.data" on external app storage when the enable_write_external_storage flag is
     * on and external storage is available. Otherwise it uses internal files, then records the
     * absolute path.
     */
    public void createAppDataFolder(Context context) {
        File appDataFolder = null;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_write_external_storage)) {
            if (context.getExternalFilesDir(null) == null) {
                appDataFolder = new File(context.getFilesDir(), "binder.data");
            } else {
                appDataFolder = new File(context.getExternalFilesDir(null), "binder.data");
            }
        } else {
            appDataFolder = new File(context.getFilesDir(), "binder.data");
        }

        if (!appDataFolder.exists()) {
            appDataFolder.mkdirs();
        }
        this.appDataFolder = appDataFolder.getAbsolutePath();
    }

    /**
     * Throws IllegalStateException rather than returning null, so callers fail early if initialize
     * never created the folder.
     */
    public String getAppDataFolder() {
        if (this.appDataFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }
        return this.appDataFolder;
    }

    /**
     * Reads through sInstance rather than this, which is the same object once getInstance has run.
     */
    public Application getApplication() {
        return sInstance.application;
    }

    public BizServerFactory getBizServerFactory() {
        return this.bizServerFactory;
    }

    /**
     * Returns null when no server factory is set; the URL builders below call the provider
     * directly and need the factory set.
     */
    public String getDomainUrl() {
        if (bizServerFactory != null) {
            return bizServerFactory.getProvider().getDomainUrl();
        }
        return null;
    }

    /**
     * Appends the web app portal route to the provider's domain URL; this requires a
     * BizServerFactory.
     */
    public String getEmbeddedAppHomeUrl() {
        String domainUrl = getBizServerFactory().getProvider().getDomainUrl();
        return domainUrl + "/latest/webapp/#/appPortal";
    }

    public IcalFactory getIcalFactory() {
        return this.icalFactory;
    }

    public LocationServiceFactory getLocationServiceFactory() {
        return this.locationServiceFactory;
    }

    public String getNotificationChannelID() {
        return this.notificationChannelId;
    }

    public OnAppKilledListener getOnAppKilledListener() {
        return this.onAppKilledListener;
    }

    public List<Uri> getOpenInUris() {
        return this.openInUris;
    }

    public UserBinder getOpenedBinder() {
        return this.openedBinder;
    }

    public PartnerServiceFactory getPartnerServiceFactory() {
        return this.partnerServiceFactory;
    }

    /**
     * A malformed URL is logged and null is returned, so callers must check for null. The same
     * holds for the other URL getters below.
     */
    public URL getPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    /**
     * Built from the provider's domain URL plus the simple-view reset path; this requires a
     * BizServerFactory.
     */
    public URL getResetPasswordUrl() {
        URL url = null;
        try {
            url = new URL(bizServerFactory.getProvider().getDomainUrl() + "/resetpassword?view_model=simple");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    /**
     * The target parameter carries the app's custom scheme so the browser flow can return to the
     * app after SSO.
     */
    public URL getSSOLoginUrl() {
        URL url = null;
        try {
            url = new URL(bizServerFactory.getProvider().getDomainUrl() + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    /**
     * appId is appended as is, without encoding, after the subscription route.
     */
    public String getSubscriptionAppHomeUrl(String appId) {
        String domainUrl = getBizServerFactory().getProvider().getDomainUrl();
        return domainUrl + "/latest/webapp/#/subscription/" + appId;
    }

    public URL getTermsOfServiceAndPrivacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.terms_of_service_and_privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getTermsOfServiceUrl() {
        URL url = null;
        try {
            url = new URL(getString(R.string.terms_of_service_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public AppVersionFactory getVersionFactory() {
        return versionFactory;
    }

    public Navigator.OnViewMeetListener getViewMeetListener() {
        return this.viewMeetListener;
    }

    /**
     * Starts the SDK with no certificate configuration.
     */
    public void initInternalSDK() {
        initInternalSDK(null);
    }

    /**
     * Requires setApplication first; it then delegates, so the usual initialize guards apply.
     */
    public void initialize() {
        if (this.application == null) {
            throw new IllegalStateException("You must call setApplication() first!");
        }
        this.initialize(this.application);
    }

    public boolean isForceUpgrading() {
        return this.forceUpgrading;
    }

    /**
     * Reports true when no application is set, so callers treat an unset delegate as foreground.
     */
    public boolean isForeground() {
        if (null != application) {
            return Foreground.get(application).isForeground();
        }
        return true;
    }

    /**
     * Reports whether initInternalSDK has run and not since been undone by cleanup(true).
     */
    public boolean isISDKInitialized() {
        return isdkInitialized;
    }

    /**
     * Clears the launcher badge count and posts ACTION_LOGOUT; cleanup(false) calls this as part
     * of ending a session.
     */
    public void logout() {
        ShortcutBadger.removeCount(getContext());
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_LOGOUT);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState, MxBinderSdk.ConnectionErrorReason errorReason, MxBinderSdk.ConnectionErrorType errorType) {
        if (connectionState == MxBinderSdk.ConnectionState.CONNECTED) {
            if (this.connectedCallback != null) {
                this.connectedCallback.onConnected();
                // Clearing the callback makes it fire on the first reconnect only.
                this.connectedCallback = null;
            }

            canShowProxyWarning = true;
            proxyFailureCount = 0;
        } else if (connectionState == MxBinderSdk.ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connection disconnected and errorType:errorReason=" + errorType + ":" + errorReason);
            if (errorType == MxBinderSdk.ConnectionErrorType.ERROR_TYPE_PROXY) {
                if (errorReason == MxBinderSdk.ConnectionErrorReason.PROXY_PASSWD) {
                    showAuthorizationDialog();
                } else {
                    // alert
                    if (canShowProxyWarning && proxyFailureCount == 5) {
                        showProxyConnectionWarning();
                        proxyFailureCount = 0;
                        canShowProxyWarning = false;
                    }

                    proxyFailureCount++;
                }
            } else {
                proxyFailureCount = 0;
                canShowProxyWarning = true;
            }
        }
    }

    @Override
    public void onResourceUploadExceedMonthlyLimitation(Bundle bundle) {
    }

    @Override
    public void onResourceUploadExceedSizeLimitation(int errorCode, String filename) {
        if (null != MXUICustomizer.getUserActionExceededCallback()) {
            // These two codes are handled; any other code, or having no callback registered,
            // does nothing.
            if (errorCode == SdkErrors.SDK_EXCEED_UPLOAD_CLIENT_BODY_MAX) {
                // post event for file too large.
                MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(filename, UserCapUtil.getClientFileSizeMax());

                // The bus event is posted after the customizer callback, so bus subscribers also
                // learn of the oversized file.
                ActionEvent event = new ActionEvent(ActionEvent.ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX);
                BusProvider.getInstance().post(event);
            } else if (errorCode == SdkErrors.SDK_EXCEED_USER_CLOUD_MAX) {
                // post event for no storage to upload.
                MXUICustomizer.getUserActionExceededCallback().onStorageExceeded();

                ActionEvent event = new ActionEvent(ActionEvent.ACTION_EXCEED_USER_CLOUD_MAX);
                BusProvider.getInstance().post(event);
            }
        }

    }

    @Override
    public void onUserOrgStateChanged(String orgId, String orgName) {
        // empty
        if (StringUtils.isEmpty(orgId) || StringUtils.isEmpty(orgName)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        if (this.onUserOrgStateListener != null) {
            this.onUserOrgStateListener.onUserOrgStateChanged(orgId, orgName);
        }
    }

    @Override
    public void onUserStateChanged(MxBinderSdk.UserState userState, int detailCode) {
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        if (userState == null) {
            // error
        } else if (userState == MxBinderSdk.UserState.NONE) {
            cleanup(false);
        } else {
            Log.e("onUserStateChanged", "User State changes:" + userState);
            if (userState == MxBinderSdk.UserState.ONLINE) {
                UserCapInteractorImpl.getInstance().fetchUserCap(null);
            }

            // The id is read after any capability fetch is started, and is persisted below so
            // readUserIdFromLocal can restore it next launch.
            sLastUserId = SdkFactory.getBinderSdk().getUserId();

            PBXCallManager.getInstance().initialize();

            if (userState == MxBinderSdk.UserState.ONLINE) {
                MxSessionManager.getInstance().checkGhostMeets();
                PartnerServiceFactory pf = ApplicationDelegate.this.getPartnerServiceFactory();
                if (pf != null) {
                    PushNotificationProvider pnp = pf.getPushNotificationProvider();
                    if (pnp != null) {
                        pnp.registered();
                    }
                }
            }

            writeUserIdToLocal(application, sLastUserId);
        }

        if (userState == MxBinderSdk.UserState.NONE || userState == MxBinderSdk.UserState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", detailCode);
            // Only detail code 10 turns force upgrading on; any other code on NONE or ONLINE turns
            // it off.
            if (detailCode == 10) {
                forceUpgrading = true;
            } else {
                forceUpgrading = false;
            }
            // The broadcast goes through LocalBroadcastManager, so only receivers inside this
            // process see it.
            Intent intent = new Intent(ACTION_CHECK_UPDATE);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(application);
            lbm.sendBroadcast(intent);

            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", forceUpgrading);
        }
    }

    @Override
    public void proxySettingsChanged() {
        NetworkProxy mProxy = MXProxyInfoUtil.getInstance().getProxy();
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        NetworkProxy cProxy = MXProxyInfoUtil.getInstance().getProxy();
        if (mProxy == null) {
            if (cProxy == null) {
                return;
            }
        } else {
            if (cProxy != null) {
                if (StringUtils.equals(mProxy.proxy + mProxy.port, cProxy.proxy + cProxy.port)) {
                    return;
                }
            }
        }

        reconnectWithProxySettings();

        canShowProxyWarning = true;
        proxyFailureCount = 0;
    }

    /**
     * Returns null when the application is unset or the key is absent in the branding preferences.
     */
    public String readOrgBrandingFromLocal(String key) {
        if (null == application) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
            return null;
        }

        Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);

        SharedPreferences prefs = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
        if (null != prefs) {
            String value = prefs.getString(key, null);
            Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, value);
            return value;
        }
        return null;
    }

    /**
     * Must run before the no-argument initialize() and before any static helper that needs the
     * application.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Must be set before initialize(Application); without it initialize returns early and
     * initInternalSDK does nothing.
     */
    public void setBizServerFactory(BizServerFactory bizServerFactory) {
        this.bizServerFactory = bizServerFactory;
    }

    public void setIcalFactory(IcalFactory icalFactory) {
        this.icalFactory = icalFactory;
    }

    /**
     * The parser is stored here and handed to the SDK inside initInternalSDK, so it must be set
     * before that call to take effect.
     */
    public void setIcalParserImpl(IcalParser icalParser) {
        this.icalParser = icalParser;
    }

    public void setLocationServiceFactory(LocationServiceFactory locationServiceFactory) {
        this.locationServiceFactory = locationServiceFactory;
    }

    public void setNotificationChannelID(String notificationChannelId) {
        this.notificationChannelId = notificationChannelId;
    }

    public void setOnAppKilledListener(OnAppKilledListener onAppKilledListener) {
        this.onAppKilledListener = onAppKilledListener;
    }

    public void setOnUserOrgStateListener(MxBinderSdk.OnUserOrgStateListener onUserOrgStateListener) {
        this.onUserOrgStateListener = onUserOrgStateListener;
    }

    public void setOnViewMeetListener(Navigator.OnViewMeetListener viewMeetListener) {
        this.viewMeetListener = viewMeetListener;
    }

    public void setOpenInUris(List<Uri> uris) {
        this.openInUris = uris;
    }

    public void setOpenedBinder(UserBinder binder) {
        this.openedBinder = binder;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory partnerServiceFactory) {
        this.partnerServiceFactory = partnerServiceFactory;
    }

    /**
     * Stores the observer; the rest of the proxy flow here runs through dialogs and the connection
     * callback.
     */
    public void setProxyStateObserver(ProxyNotificationObserver observer) {
        this.proxyStateObserver = observer;
    }

    public void setVersionFactory(AppVersionFactory versionFactory) {
        this.versionFactory = versionFactory;
    }

    /**
     * Does nothing while a dialog is already up or when there is no proxy host. Otherwise it shows
     * host:port with masked password input, and on Done it stores the credentials and reconnects.
     * Either button clears the showing flag.
     */
    public void showAuthorizationDialog() {
        if (this.authorizationDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }

        if (MXProxyInfoUtil.getInstance().getProxy() == null || StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
            return;
        }

        // The layout is inflated with the application context, matching the context given to the
        // dialog helper.
        final View v = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.fragment_userpass, null);
        final EditText edtPwd = (EditText) v.findViewById(R.id.edt_password);
        final EditText edtUserName = (EditText) v.findViewById(R.id.edt_user_name);
        TextView tvComment = (TextView) v.findViewById(R.id.tv_comment);

        String serverInfo = MXProxyInfoUtil.getInstance().getProxy().proxy + ":" + MXProxyInfoUtil.getInstance().getProxy().port;
        tvComment.setText(serverInfo);
        edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        MXProxyAuthorizationDialog.showCustomizedDialog(getContext(), getString(R.string.proxy_authorization), v, R.string.Done, new MXProxyAuthorizationDialog.OnCustomizedDialogListener() {
            @Override
            public void onCancelled() {
                UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), edtPwd);
                authorizationDialogShowing = false;
            }

            @Override
            public void onConfirmed() {
                UIDevice.hideSoftKeyboard(ApplicationDelegate.getContext(), edtPwd);
                String pwd = edtPwd.getText().toString();
                String name = edtUserName.getText().toString();
                setProxyCredentials(name, pwd);
                authorizationDialogShowing = false;
            }
        });

        authorizationDialogShowing = true;
    }

    /**
     * Shows the alert only when the foreground context is an Activity, since a dialog needs an
     * activity window. Bytes become whole megabytes by integer division: 104857600 gives 100, and
     * 1572864 gives 1.
     */
    public void showFileLimitationAlertDialog(long maxFileSize) {
        if (ApplicationDelegate.getForegroundContext() instanceof Activity) {
            int maxFileSizeMB = (int) (maxFileSize / 1024 / 1024);
            MXAlertDialog.showAlert(ApplicationDelegate.getForegroundContext(), getString(R.string.reach_max_upload_file_no_upgrade, "" + maxFileSizeMB), R.string.OK, null);
        }
    }

    /**
     * Uses apply, so the write finishes in the background, unlike the commit calls used for the
     * last-user file.
     */
    public void writeOrgBrandingToLocal(String key, String value) {
        if (null == application) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
            return;
        }

        Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);

        // Save to shared preferences.
        SharedPreferences prefs = application.getSharedPreferences(PREF_ORG_BRANDING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Only a BaseDexClassLoader exposes findLibrary; with any other loader this returns null.
     */
    private String findLibraryPath(String mxServerSoName) {
        ClassLoader classLoader = application.getClassLoader();
        if (classLoader instanceof BaseDexClassLoader) {
            BaseDexClassLoader dex = (BaseDexClassLoader) classLoader;
            return dex.findLibrary(mxServerSoName);
        }

        return null;
    }

    /**
     * Runs only when a server factory is set and the SDK is not yet initialized, so repeat calls
     * are no-ops until cleanup(true). It registers this object's listeners, fills a
     * BinderSdkConfig from the provider, native library folder, optional certificates and current
     * proxy, then inits the SDK, uploads crash logs and initializes branding.
     */
    public void initInternalSDK(BinderSdkCertConfig certificationConfig) {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}", bizServerFactory, isdkInitialized, appDataFolder);
        if (bizServerFactory != null && !isdkInitialized) {
            // The listeners are attached before init(config), so they are in place from the moment
            // the SDK starts.
            SdkFactory.getBinderSdk().setOnUserOrgStateListener(this);
            SdkFactory.getBinderSdk().setOnStorageUsageListener(this);
            SdkFactory.getBinderSdk().addConnectionStateListener(this);
            SdkFactory.getBinderSdk().addUserStateListener(this);
            SdkFactory.getBinderSdk().setIcalParserImpl(icalParser);

            BinderSdkConfig config = new BinderSdkConfig();
            config.appName = buildUserAgent();

            // The SDK cache lives in the app data folder; if createAppDataFolder never ran this is
            // null.
            config.cachePath = appDataFolder;
            BizServerProvider bizServiceProvider = bizServerFactory.getProvider();
            config.domainUrl = bizServiceProvider.getDomainUrl();
            config.domainWss = bizServiceProvider.getWssUrl();
            config.isCrossDCEnable = bizServiceProvider.isCrossDCEnabled();
            config.domainResourceURL_CN = bizServiceProvider.getResourceServerCN();
            config.domainResourceURL_US = bizServiceProvider.getResourceServerUS();
            config.domainEmail = bizServiceProvider.getDomainEmail();
            config.isLongConnectionPushNotificationOff = true;

            String nativeLibraryDir = this.getNativeLibraryDir();
            if (nativeLibraryDir == null) {
                config.nativeLibraryDir = application.getApplicationInfo().nativeLibraryDir;
            } else {
                config.nativeLibraryDir = nativeLibraryDir;
            }

            config.certConfig = certificationConfig;

            logNativeLibs(config.nativeLibraryDir);

            if (certificationConfig != null) {
                config.certConfig = certificationConfig;
            }

            // A proxy block is added only when a proxy exists with a non-empty host; otherwise
            // hasProxy is left unset.
            if (MXProxyInfoUtil.getInstance().getProxy() != null && !StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
                NetworkProxy sdkProxy = MXProxyInfoUtil.getInstance().getProxy();
                config.hasProxy = true;
                BinderSdkProxyConfig binderSdkProxyConfig = new BinderSdkProxyConfig();
                config.proxyConfig = binderSdkProxyConfig;
                binderSdkProxyConfig.authentication = sdkProxy.authorization;
                binderSdkProxyConfig.httpEnabled = sdkProxy.httpEnabled;
                binderSdkProxyConfig.httpsEnabled = sdkProxy.httpsEnabled;
                binderSdkProxyConfig.socket5Enabled = sdkProxy.socket5Enabled;
                binderSdkProxyConfig.name = sdkProxy.name;
                binderSdkProxyConfig.pass = sdkProxy.pass;
                binderSdkProxyConfig.proxy = sdkProxy.proxy;
                binderSdkProxyConfig.port = sdkProxy.port;
            }

            SdkFactory.getBinderSdk().init(config);
            SdkFactory.getBinderSdk().setLogLevel(MxBinderSdk.LogLevel.DEBUG);
            // Crash upload runs after init because it relies on the SDK for the temp folder path
            // and the upload call.
            uploadCrashLogs();


            OrgBranding.getInstance().initializeWithISDK();

            // Set last, so a failure thrown earlier leaves the flag false and a later call may try
            // again.
            isdkInitialized = true;
        }
        Log.i(TAG, "initInternalSDK: end");
    }

    /**
     * The formatting variant applies the arguments before branding substitution, like
     * getString(int).
     */
    public static String getString(int resId, Object... formatArgs) {
        if (sInstance == null || sInstance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        Context context = getForegroundContext();
        return OrgBranding.getInstance().getBrandingString(context.getString(resId, formatArgs));
    }

    /**
     * Returns at once if already initialized. Otherwise it stores the application, starts feature
     * flags and the default font, and returns early, with initialized still false, when no
     * BizServerFactory is set. It then creates the data folder, branding, meet manager, crash
     * logger, foreground listener and proxy watcher.
     */
    public void initialize(Application application) {
        if (this.initialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }

        Log.i(TAG, "initialize() begin");
        this.application = application;
        Flaggr.getInstance().initialize(application);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        if (bizServerFactory == null) {
            Log.e(TAG, "initialize: no BizServerFactory implementation!");
            return;
        }

        // The folder is created only once; an earlier createAppDataFolder call by the host is
        // kept.
        if (appDataFolder == null) {
            createAppDataFolder(application);
        }

        cacheFolder = this.application.getCacheDir();

        OrgBranding.getInstance().initialize();

        // A failure creating the meet manager is printed and startup continues.
        try {
            LiveMeetManager.createInst(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getAppDataFolder is safe to call here because the folder was created just above.
        MXNativeCrashLogger.initializeLogger(getContext(), getAppDataFolder());

        Foreground.init(application).addListener(new Foreground.Listener() {
            @Override
            public void onBecameBackground() {
                Log.i(TAG, "onBecameBackground");
                if (!LiveMeetManager.isMeetInProgress()) {
                    SdkFactory.getBinderSdk().setAppBackground();
                } else {
                    Log.w(TAG, "onBecameBackground: meet in progress!");
                }
                SdkFactory.getBinderSdk().saveCacheToDisk();

                int currentPid = android.os.Process.myPid();
                SharedPreferences.Editor editor = getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE).edit();
                editor.putInt("key_trim_memory_pud", currentPid);
                editor.putBoolean("key_trim_memory", true);
                editor.commit();

            }

            @Override
            public void onBecameForeground() {
                Log.i(TAG, "onBecameForeground");
                SdkFactory.getBinderSdk().statisticUserEnterForground();
                int currentPid = android.os.Process.myPid();
                SharedPreferences prefs = getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                boolean memTrim = prefs.getBoolean("key_trim_memory", false);
                if (memTrim) {
                    int saved = prefs.getInt("key_trim_memory_pud", 0);
                    Log.d(TAG, "onBecameForeground oldPid:{} newPid:{}", saved, currentPid);
                    if (saved != currentPid) {
                        if (ApplicationDelegate.getInstance().getOnAppKilledListener() != null) {
                            ApplicationDelegate.getInstance().getOnAppKilledListener().onAppKilled();
                        }
                    }
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("key_trim_memory_pud", 0);
                editor.putBoolean("key_trim_memory", false);
                editor.commit();
            }
        });

        // The proxy helper is pointed at the board domain, and the current system proxy is read
        // before the listener starts, so later changes compare against a known value.
        MXProxyInfoUtil.getInstance().initWithTargetUrl(SDKConstant.BOARD_DOMAIN_URL, getString(R.string.Encoder));
        MXProxyInfoUtil.getInstance().resetProxyInfo();
        // create proxy listener
        proxyChangeListener = ProxyChangeListener.create(this.application, this);
        proxyChangeListener.start();

        // Marked initialized before EmojiCompat setup; a failure after this point still leaves
        // initialized true.
        initialized = true;
        EmojiCompat.init(new BundledEmojiCompatConfig(this.application));
        Log.i(TAG, "initialize() end");
    }

    /**
     * Logs each file in the native library folder; an empty path or unreadable folder logs
     * nothing.
     */
    private void logNativeLibs(String nativeLibraryDir) {
        if (!StringUtils.isEmpty(nativeLibraryDir)) {
            File[] files = new File(nativeLibraryDir).listFiles();
            Log.i(TAG, "printNativeLibs: files under nativeLibraryDir: \n");
            if (files != null) {
                for (File file : files) {
                    Log.i(TAG, "\t{}\n", file);
                }
            }
        }
    }

    /**
     * Clears every key of the last-user file, both user id and portal URL, and commits
     * synchronously.
     */
    private static void clearLastUserPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_LAST_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Does nothing before the SDK is initialized. Otherwise it pushes the current proxy settings
     * to the SDK, then arms the one-shot callback so the next CONNECTED state posts
     * ACTION_PROXY_CHANGE.
     */
    private void reconnectWithProxySettings() {
        if (!isdkInitialized) {
            return;
        }

        updateProxySettings();

        connectedCallback = new ConnectedCallback() {
            @Override
            public void onConnected() {
                postReconnectedEvent();
            }
        };
    }

    /**
     * Ignored when there is no proxy host; otherwise it saves the credentials in the proxy helper
     * and reconnects so they take effect.
     */
    private void setProxyCredentials(String userName, String pwd) {
        if (MXProxyInfoUtil.getInstance().getProxy() == null || StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            return;
        }

        MXProxyInfoUtil.getInstance().setUserNamePass(userName, pwd);

        reconnectWithProxySettings();
    }

    /**
     * Shown only while the app is in foreground; called from onConnectionStateChanged when the
     * sixth consecutive proxy failure is seen.
     */
    private void showProxyConnectionWarning() {
        if (this.application == null) {
            return;
        }

        if (!Foreground.get(this.application).isForeground()) {
            return;
        }

        MXProxyAuthorizationDialog.showAlert(getContext(), getString(R.string.proxy_connection_warning), R.string.OK, new MXProxyAuthorizationDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * With no proxy, or an empty host, the SDK reconnects with a null config. Otherwise every
     * proxy field, credentials included, is copied into a new BinderSdkProxyConfig.
     */
    private void updateProxySettings() {
        if (MXProxyInfoUtil.getInstance().getProxy() == null || StringUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            SdkFactory.getBinderSdk().reconnectWithProxy(null);
        } else {
            NetworkProxy networkProxy = MXProxyInfoUtil.getInstance().getProxy();
            BinderSdkProxyConfig proxyConfig = new BinderSdkProxyConfig();
            proxyConfig.proxy = networkProxy.proxy;
            proxyConfig.port = networkProxy.port;
            proxyConfig.name = networkProxy.name;
            proxyConfig.pass = networkProxy.pass;
            proxyConfig.httpEnabled = networkProxy.httpEnabled;
            proxyConfig.httpsEnabled = networkProxy.httpsEnabled;
            proxyConfig.socket5Enabled = networkProxy.socket5Enabled;
            proxyConfig.authentication = networkProxy.authorization;
            SdkFactory.getBinderSdk().reconnectWithProxy(proxyConfig);
        }
    }

    /**
     * Called from onBecameForeground when the saved pid differs from the current process id.
     */
    public interface OnAppKilledListener {
        void onAppKilled();
    }

    public interface ProxyNotificationObserver {
        void onProxyAuthorization();
    }

    /**
     * Held in connectedCallback and run at most once, on the next CONNECTED state.
     */
    private interface ConnectedCallback {
        void onConnected();
    }
}
