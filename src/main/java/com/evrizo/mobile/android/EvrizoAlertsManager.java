/*
 * Keeps a priority queue of alerts keyed by string and broadcasts whichever alert is at its head,
 * so a listener can show one alert at a time. Each add method first drops any queued alert with
 * the same key, then queues the new one and calls updateDisplayedAlert. That method broadcasts the
 * new head, or a remove signal once the queue is empty. Broadcasts go out only after setContext
 * has supplied a context. Action alerts also register a callback under their key, which
 * dispatchCallback later runs with the response Bundle.
 */
package com.evrizo.mobile.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PriorityQueue;

public class EvrizoAlertsManager {

    /**
     * Created by getInstance on first use and shared through this static field afterwards.
     */
    private static EvrizoAlertsManager instance;
    public static String alertAction = "com.evrizo.android." + "alertsmanager";
    private Alert currentAlert;
    private PriorityQueue<Alert> alertQueue;
    private Context context;
    private HashMap<String, AlertCallback> callbacks = new HashMap<>();

    private EvrizoAlertsManager() {
        alertQueue = new PriorityQueue<>(10, new AlertComparator());
    }

    public static EvrizoAlertsManager getInstance() {
        if (instance == null) {
            instance = new EvrizoAlertsManager();
        }
        return instance;
    }

    /**
     * currentAlert is compared to the head by reference, so an alert broadcast goes out only when
     * the head object changes. An empty queue sends a remove broadcast every time, even if nothing
     * was shown.
     */
    private void updateDisplayedAlert() {
        if (alertQueue.size() == 0) {
            currentAlert = null;
            broadcastRemove();
        } else if (alertQueue.peek() != currentAlert) {
            currentAlert = alertQueue.peek();
            broadcastAlert(currentAlert);
        }
    }

    private void broadcastAlert(Alert alert) {
        Intent intent = new Intent(alertAction);
        intent.putExtra("Alert", alert);
        if (context != null) {
            context.sendBroadcast(intent);
        }

    }

    private void broadcastRemove() {
        Intent intent = new Intent(alertAction);
        intent.putExtra("remove", true);
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Matching is by exact key, so every queued alert needs a non-null key. Any callback stored
     * under the key stays registered.
     */
    public void removeAlert(String key) {
        Iterator<Alert> iterator = alertQueue.iterator();
        while (iterator.hasNext()) {
            Alert a = iterator.next();
            if (a.key.equals(key)) {
                iterator.remove();
            }
        }

        updateDisplayedAlert();
    }

    /**
     * Clears currentAlert without removing it from the queue, so an alert still at the head is
     * broadcast again.
     */
    public void dismissCurrentAlert() {
        currentAlert = null;
        updateDisplayedAlert();
    }

    /**
     * The new alert always gets priority 0 and stores setResultCode as its requestCode. The
     * callback for the key is replaced even when no earlier alert was queued.
     */
    public void addInfoActionAlert(String key, String text, boolean dismissable, String extra, int setResultCode, AlertCallback callback) {
        Iterator<Alert> iterator = alertQueue.iterator();
        while (iterator.hasNext()) {
            Alert a = iterator.next();
            if (a.key.equals(key)) {
                iterator.remove();
                callbacks.remove(key);
            }
        }
        alertQueue.add(new Alert(AlertType.TYPE_INFO_DUBBLE_ACTION, text, key, 0, dismissable, extra, setResultCode));
        callbacks.put(key, callback);

        updateDisplayedAlert();
    }

    public void addErrorAlert(String key, String text, boolean dismissable) {
        // Priority orders alerts of the same type, lower first: WARNING_702 gets 2, WARNING_701
        // gets 1, and WARNING_NETWORK or any other key stays 0. A network error therefore shows
        // ahead of a 701 error.
        int priority = 0;
        if (!WarningCode.WARNING_NETWORK.name().equals(key)) {
            if (WarningCode.WARNING_701.name().equals(key)) {
                priority = 1;
            } else if (WarningCode.WARNING_702.name().equals(key)) {
                priority = 2;
            }
        }
        Iterator<Alert> iterator = alertQueue.iterator();
        while (iterator.hasNext()) {
            Alert a = iterator.next();
            if (a.key.equals(key)) {
                iterator.remove();
            }
        }
        alertQueue.add(new Alert(AlertType.TYPE_ERROR, text, key, priority, dismissable, null, -1));

        updateDisplayedAlert();
    }

    public void addInfoAlert(String key, String text, boolean dismissable) {
        Iterator<Alert> iterator = alertQueue.iterator();
        while (iterator.hasNext()) {
            Alert a = iterator.next();
            if (a.key.equals(key)) {
                iterator.remove();
            }
        }
        alertQueue.add(new Alert(AlertType.TYPE_INFO, text, key, 0, dismissable, null, -1));

        updateDisplayedAlert();
    }

    public void showToastResource(int res, int duration) {
        showToast(EvrizoApplication.getInstance().getString(res), duration);
    }

    @SuppressLint("InflateParams")
    public void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public void showToast(String message, int duration) {
        Toast.makeText(EvrizoApplication.getInstance(), message, duration).show();
    }

    public void addWarningAlert(String key, String text, boolean dismissable) {

        Iterator<Alert> iterator = alertQueue.iterator();
        while (iterator.hasNext()) {
            Alert a = iterator.next();
            if (a.key.equals(key)) {
                iterator.remove();
            }
        }
        alertQueue.add(new Alert(AlertType.TYPE_WARNING, text, key, 0, dismissable, null, -1));

        updateDisplayedAlert();

    }

    /**
     * The callback is looked up by key and stays registered after it runs; an unknown key does
     * nothing.
     */
    public void dispatchCallback(String key, Bundle response) {
        if (callbacks != null && callbacks.size() > 0) {
            AlertCallback callback = callbacks.get(key);
            if (callback != null) {
                callback.onResult(response);
            }
        }
    }

    public interface AlertCallback {
        void onResult(Bundle data);
    }

    public class AlertComparator implements Comparator<Alert> {

        @Override
        public int compare(Alert lhs, Alert rhs) {
            // A higher type ordinal sorts first, so TYPE_INFO_DUBBLE_ACTION outranks TYPE_ERROR,
            // which outranks TYPE_WARNING and TYPE_INFO. Within one type, the smaller priority
            // wins. Example: an error with priority 1 and a warning with priority 0 put the error
            // at the head.
            if (lhs.type.ordinal() < rhs.type.ordinal()) {
                return 1;
            } else if (lhs.type.ordinal() > rhs.type.ordinal()) {
                return -1;
            } else {
                if (lhs.priority < rhs.priority) {
                    return -1;
                } else if (lhs.priority > rhs.priority) {
                    return 1;
                }
            }
            return 0;
        }

    }

    public static class Alert implements Parcelable {

        public AlertType type;
        public String message;
        public String key;
        public int priority;
        public boolean dismissable;
        public String extra;
        public int requestCode = -1;

        public Alert(AlertType type, String message, String key, int priority, boolean dismissable, String extra, int requestCode) {
            this.type = type;
            this.message = message;
            this.key = key;
            this.priority = priority;
            this.dismissable = dismissable;
            this.extra = extra;
            this.requestCode = requestCode;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes type, message, key, extra, dismissable and requestCode but not priority, so
            // an Alert rebuilt from a Parcel has priority 0.
            dest.writeStringArray(new String[]{type.name(), message, key, extra}); // Type, Message, Key, Extra
            dest.writeBooleanArray(new boolean[]{dismissable});
            dest.writeIntArray(new int[]{requestCode});

        }

        public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {

            public Alert createFromParcel(Parcel in) {
                return new Alert(in);
            }

            public Alert[] newArray(int size) {
                return new Alert[size];
            }
        };

        public Alert(Parcel source) {
            // The sizes 4, 1 and 1 must match the arrays writeToParcel writes.
            String[] strings = new String[4];
            source.readStringArray(strings);
            extra = strings[3];
            key = strings[2];
            message = strings[1];
            type = AlertType.fromName(strings[0]);
            boolean[] booleans = new boolean[1];
            source.readBooleanArray(booleans);
            dismissable = booleans[0];
            int[] ints = new int[1];
            source.readIntArray(ints);
            requestCode = ints[0];


        }
    }


    /**
     * Constant order matters: AlertComparator ranks by ordinal, so reordering or inserting
     * constants changes which alert is shown first.
     */
    public enum AlertType {
        TYPE_TOAST,
        TYPE_INFO,
        TYPE_INFO_ACTION,
        TYPE_CONFIRMATION,
        TYPE_WARNING,
        TYPE_ERROR,
        TYPE_INFO_DUBBLE_ACTION;

        /**
         * A name with no matching constant falls back to TYPE_INFO.
         */
        public static AlertType fromName(String value) {
            AlertType type;

            try {
                type = AlertType.valueOf(value);
            } catch (IllegalArgumentException ex) {
                type = TYPE_INFO;
            }

            return type;
        }

    }

    /**
     * Their name() strings serve as alert keys, and addErrorAlert maps them to priorities.
     */
    public enum WarningCode {
        WARNING_701,
        WARNING_702,
        WARNING_NETWORK
    }

}
