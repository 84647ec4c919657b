// Stand-in for com.google.firebase:firebase-crashlytics (FirebaseCrashlytics), which no reachable
// registry serves: it keeps the collection switch and sends nothing. Crashes are recorded by the
// app's own CrashReporter.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
