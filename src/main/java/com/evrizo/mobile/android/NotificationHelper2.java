/*
 * Builds and posts the app's status-bar notifications through one lazily created instance. That
 * instance holds the NotificationManager, a sound channel and a silent channel, a list of muted
 * types, an optional avatar cache and a call-log history kept in SharedPreferences.
 * showNotification maps an integer type to a channel, an icon and a notification id. Types 7 and 8
 * fold the static missed-call and voicemail counters into the summary and the badge, and
 * cancelNotification clears the matching id and resets those counters. buildCallNotification
 * returns an ongoing call notification whose actions broadcast to a receiver, using avatars stored
 * through cacheBitmap.
 */
package com.evrizo.mobile.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class NotificationHelper2 {

    /**
     * Built once when the class loads, from the application package name. It is the sound of the
     * sound channel and is also set directly on IM notifications.
     */
    public static Uri notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
            + "://" + EvrizoApplication.getInstance().getPackageName() + "/raw/" + "message");

    public static final String EvrizoChatAppChannelSound = "evrizo_app_notifications_with_sound_channel";

    public static final String EvrizoChatAppChannelSilent = "evrizo_app_notifications_without_sound_vibration_channel";

    /**
     * Default id kept by types 2 and 4, so a notification of either type replaces the current one
     * of the other.
     */
    private static final int NOTIFICATION_ID = 123886;

    private static final int IM_ID = 123888;

    public static final int PRESENCE_ID = 123887;

    public static final int ACT_SIM_ID = 123885;

    public static final int WARNING_ID = 123889;

    public static final int MISSED_CALL_ID = 123884;

    public static final int MISSED_CALL_GROUP_ID = 123882;

    public static final int TRANSFER_CALL_ID = 123890;

    public static final int VOICE_MAIL_ID = 123883;

    public static final int MISSED_VOICE_MAIL_GROUP_ID = 123881;

    public static final int CALL_STATE_ID = 123880;

    /**
     * Static, so the count is shared across all instances. Only cancelNotification for type 7 or 8
     * resets it, together with voiceMailCount.
     */
    private static int missedCallCount = 0;

    private static int voiceMailCount = 0;

    private NotificationManager notificationManager;

    private Context context;

    private static NotificationHelper2 instance;

    private NotificationChannel soundChannel;

    private NotificationChannel silentChannel;


    /**
     * showNotification drops any type listed here, after the global notification toggle has been
     * checked.
     */
    private Vector<Integer> mutedTypes;

    /**
     * Stays null until the first cacheBitmap call, so readers must handle a missing map.
     */
    private HashMap<String, Bitmap> imageCache = null;

    private NotificationHistory history = null;

    /**
     * Channels are created here, so every caller of getInstance gets an instance whose channels
     * exist on API 26 and later.
     */
    private NotificationHelper2(Context context) {
        super();
        this.context = context;
        this.notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        history = new NotificationHistory(this.context);
        mutedTypes = new Vector<>();

        createNotificationChannels();
    }


    /**
     * The first caller's context is kept for the life of the instance; contexts passed on later
     * calls are ignored.
     */
    public static NotificationHelper2 getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper2(context);
        }

        return instance;
    }


    /**
     * Builds text from the static counters. For example, 2 missed calls and 1 voicemail give "2
     * <missed text> & 1 <voicemail text>". 3 missed calls and 0 voicemails give "3 <missed text>".
     * With 1 missed call and no voicemail, the argument comes back unchanged. The argument is cast
     * to String, so it must be a String or null.
     */
    private String buildMissedSummary(CharSequence summary) {
        String summaryText = (String) summary;
        Resources r = context.getResources();
        if ((missedCallCount > 0) && (voiceMailCount > 0)) {
            String missedCallText = missedCallCount + " " + r.getString(R.string.missed_call_multiple_notification_text);
            String voiceMailText = voiceMailCount + " " + r.getString(R.string.voice_mail_multiple_notification_text);
            summaryText = missedCallText + " & " + voiceMailText;
        } else if (missedCallCount > 1) {
            summaryText = missedCallCount + " " + r.getString(R.string.missed_call_multiple_notification_text);
        } else if (voiceMailCount > 1) {
            summaryText = voiceMailCount + " " + r.getString(R.string.voice_mail_multiple_notification_text);
        }
        return summaryText;
    }

    /**
     * Adds both amounts to the counters, then posts with empty text so that type 7 or 8 builds its
     * text from the counters without counting again. For example, with counters at 0 and 0,
     * notifyMissedCalls(2, 0) sets the missed count to 2 and posts type 7 with text "2 <missed
     * text>". Any voicemail switches the post to type 8.
     */
    public void notifyMissedCalls(int unresponded, int voiceMailCount) {

        if (unresponded <= 0 && voiceMailCount <= 0)
            return;
        // The parameter voiceMailCount hides the static field of the same name, which is why the
        // next line reaches the field through this.
        missedCallCount = missedCallCount + unresponded;
        this.voiceMailCount = this.voiceMailCount + voiceMailCount;
        int type = 7;
        String title = context.getString(R.string.missed_call_notification_title, context.getString(R.string.app_name));
        if (voiceMailCount > 0) {
            type = 8;
            title = context.getString(R.string.voice_mail_notification_title, context.getString(R.string.app_name));
        }
        showNotification(type, "", title, "", System.currentTimeMillis(), null);
    }


    /**
     * The type picks the channel, icon and id, and session is used as the tag for IM posts and as
     * an "error" marker for type 3. Returning early at any check means nothing is posted and the
     * counters are left as they are.
     */
    public void showNotification(int type, CharSequence text, CharSequence title, CharSequence summaryText, long when, String session) {
        // The global toggle and the muted list are checked first. Any IllegalArgumentException
        // thrown by these lookups drops the notification silently.
        try {
            if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.Notification, true))
                return;

            if (mutedTypes.contains(type))
                return;
        } catch (IllegalArgumentException e) {
            return;
        }
        NotificationCompat.Builder notification = null;
        // An empty Notification stays in use if no builder is created (the default branch). The
        // missed-call badge is applied to the builder result once it replaces this object.
        Notification build = new Notification();
        int notificationIcon = R.drawable.ic_stat_notify_log;
        int notificationId = NOTIFICATION_ID;

        switch (type) {
            case 1: {
                if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.NotificationIM, true))
                    return;

                // Type 1 is the only type posted on the sound channel. Because it is posted with
                // the session as its tag, each session keeps its own IM entry.
                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSound);
                notificationIcon = R.drawable.ic_stat_notify_chat;
                notificationId = IM_ID;

                break;
            }
            case 2:
                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
                notificationIcon = R.drawable.ic_stat_notify_chat;
                break;
            case 3: {
                if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.NotificationPresence, true))
                    return;


                notificationId = PRESENCE_ID;
                // A session value of "error" switches the presence notification to the warning
                // icon.
                notificationIcon = ("error".equals(session)) ? R.drawable.ic_stat_notify_warning : R.drawable.ic_stat_notify_presence_expired;

                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);

                break;
            }
            case 4:
                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
                notificationIcon = R.drawable.ic_stat_notify_warning;
                break;
            case 5:
                if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.NotificationActSIM, true))
                    return;

                notificationId = ACT_SIM_ID;

                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
                notificationIcon = R.drawable.ic_stat_notify_chat;

                break;
            case 6:
                notificationId = WARNING_ID;
                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
                notificationIcon = R.drawable.ic_stat_notify_warning;
                break;
            case 7:
                // The missed-call notification needs both the user preference and the
                // showMissedCallCounter resource flag.
                if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.NotificationLogEntries, true)
                        || !context.getResources().getBoolean(R.bool.showMissedCallCounter))
                    return;

                notificationId = MISSED_CALL_ID;

                // Here voiceMailCount is the static field. When voicemails are pending, the
                // missed-call post uses the voicemail title and keeps the default log icon.
                if (voiceMailCount > 0) {
                    title = context.getString(R.string.voice_mail_notification_title, context.getString(R.string.app_name));
                } else {
                    notificationIcon = R.drawable.ic_stat_notify_missed_call;
                }


                // Empty text means the caller has already added to the counters, as
                // notifyMissedCalls does. Non-empty text counts one new missed call here. For
                // example, with 1 missed call and text "X", the count becomes 2, the summary
                // becomes "2 <missed text>", and "X" stays as the ticker.
                if (TextUtils.isEmpty(text)) {
                    text = buildMissedSummary(summaryText);
                    summaryText = text;


                } else {
                    missedCallCount += 1;
                    summaryText = buildMissedSummary(summaryText);
                }
                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
                break;
            case 8:

                if (!PreferenceStore.getInstance().getBoolean(PreferenceKey.NotificationLogEntries, true))
                    return;

                notificationId = VOICE_MAIL_ID;
                // The voicemail icon is used only when there are no missed calls; otherwise the
                // default log icon signals the mixed case.
                if (missedCallCount <= 0) {
                    notificationIcon = R.drawable.ic_stat_notify_voicemail;

                }


                if (TextUtils.isEmpty(text)) {
                    text = buildMissedSummary(summaryText);
                    summaryText = text;
                } else {
                    voiceMailCount += 1;
                    summaryText = buildMissedSummary(summaryText);
                }
                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
                break;

            case 9:
                notificationId = TRANSFER_CALL_ID;
                notificationIcon = R.drawable.ic_stat_notify_transfer;

                notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
                break;
            // No builder is created, so the bare Notification declared above is posted under id 0.
            default:
                notificationIcon = R.drawable.ic_stat_notify_chat;
                notificationId = 0;
                break;
        }
        Intent launchIntent = new Intent(context, MainFragmentActivity.class);
        // The data URI is unique on every call, so intents that share request code 0 do not match
        // an earlier PendingIntent that would be returned with its old extras.
        launchIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (notificationId == IM_ID && session != null) {
            launchIntent.putExtra("session", session);
        }
        launchIntent.putExtra("ntype", type);


        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

        if (null != notification) {
            notification.setContentIntent(pendingIntent);
            notification.setSmallIcon(notificationIcon);
            notification.setTicker(text);
            notification.setWhen(when);
            notification.setAutoCancel(true);
            notification.setContentTitle(title);
            notification.setSmallIcon(notificationIcon);
            notification.setContentText(summaryText);
            build = notification.build();
            // The badge is applied only to missed-call and voicemail posts. applyBadgeCount
            // cancels both of their ids before posting, so one combined entry remains.
            if (type == 7 || type == 8) {
                applyBadgeCount(build);
            }
        }


        // IM posts carry the session tag, and cancelSessionNotification and cancelNotification(1)
        // rely on it. The sound set on the Notification matters only before API 26; from then on
        // the channel's sound applies.
        if (notificationId == IM_ID) {
            build.sound = notificationSound;
            notificationManager.notify(session, notificationId, build);

        } else {

            notificationManager.notify(notificationId, build);
        }


    }

    public void clearImageCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    /**
     * Each channel is created only while its field is null and the API level is 26 or higher, so
     * repeated calls do nothing. Both channels share one visible name: the sound channel uses
     * default importance with the message sound, and the silent channel uses low importance with
     * vibration off.
     */
    public void createNotificationChannels() {
        if (null == soundChannel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ApplicationDelegate.getString(R.string.settings_notifications_title);
            String description = "";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            soundChannel = new NotificationChannel(EvrizoChatAppChannelSound, name, importance);
            soundChannel.setDescription(description);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build();
            soundChannel.setSound(notificationSound, audioAttributes);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(soundChannel);
            }
        }

        if (null == silentChannel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = ApplicationDelegate.getString(R.string.settings_notifications_title);
            String description = "";
            int importance = NotificationManager.IMPORTANCE_LOW;
            silentChannel = new NotificationChannel(EvrizoChatAppChannelSilent, name, importance);
            silentChannel.setDescription(description);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build();
            silentChannel.enableVibration(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(silentChannel);
            }
        }
    }

    /**
     * The soundChannel and silentChannel fields are not cleared here, so
     * createNotificationChannels will not recreate a deleted channel in the same process.
     */
    public void deleteNotificationChannel(String channel) {
        NotificationManager notificationManager;
        notificationManager = EvrizoApplication.getInstance().getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.deleteNotificationChannel(channel);
        }
    }

    /**
     * Recreates the history if the field is null, so the result is never null.
     */
    public NotificationHistory getHistory() {
        if (history == null)
            history = new NotificationHistory(context);
        return history;
    }

    /**
     * Stores one string set under a single key in a private "notifications_history" preferences
     * file.
     */
    public class NotificationHistory {
        private SharedPreferences prefs = null;

        private static final String CALL_LOG_NOTIFICATIONS = "call_log_notifications";

        public NotificationHistory(Context context) {
            prefs = context.getApplicationContext().getSharedPreferences("notifications_history", Context.MODE_PRIVATE);
        }

        public Set<String> getCallLogNotifications() {
            // Returns a copy, because the set returned by SharedPreferences must not be modified.
            // Callers may edit the result freely.
            return new HashSet<>(prefs.getStringSet(CALL_LOG_NOTIFICATIONS, new HashSet<String>()));
        }

        /**
         * Replaces the whole stored set with the given set, which must not be null. commit writes
         * synchronously.
         */
        public void setCallLogNotifications(Set<String> callLogNotfications) {
            SharedPreferences.Editor editor = prefs.edit();
            Set<String> notifications = getCallLogNotifications();
            notifications.clear();
            notifications.addAll(callLogNotfications);
            editor.putStringSet(CALL_LOG_NOTIFICATIONS, new HashSet<>(notifications));
            editor.commit();
        }
    }

    /**
     * Type 100 builds an answer action with the call icon, 101 a decline action and 102 a hang-up
     * action, both with the decline icon. The type is also the request code, so the three actions
     * keep separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes their callId extra. Callers
     * in this class pass only 100, 101 or 102.
     */
    private NotificationCompat.Action createCallAction(String callId, int type) {
        Intent callIntent = new Intent(this.context, MainFragmentActivity.VoipNotificationsActionReceiver.class);
        callIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra("ntype", 10);
        callIntent.putExtra("voipActionType", type);
        callIntent.putExtra("callId", callId);
        int icon = R.drawable.ic_s_content_decline;
        int id = 0;
        if (type == 100) {
            icon = R.drawable.ic_s_content_call;
            id = R.string.answer;
        } else if (type == 101) {
            id = R.string.decline;
        } else if (type == 102) {
            id = R.string.hang_up;
        } else {
            icon = 0;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action(icon, this.context.getResources().getString(id), pendingIntent);
    }

    /**
     * Returns null when the call is unknown or is terminated, disconnecting or disconnected.
     * Otherwise it builds, but does not post, an ongoing notification.
     */
    public Notification buildCallNotification(CharSequence text, String callID) {
        Call call = CallManager2.getInstance().getCallById(callID);
        if (call != null && (call.getCallState() == Call.CallStates.Terminated
                || call.getCallState() == Call.CallStates.Disconnecting
                || call.getCallState() == Call.CallStates.Disconnected)) {
            return null;
        }

        if (call != null) {
            CharSequence title = call.getRemotePartyDisplayName();
            if (CallManager2.getInstance().isAnonymous(call))
                title = EvrizoApplication.getInstance().getString(R.string.anonymous);

            Call.CallStates state = call.getCallState();

            // For a connected call, the chronometer starts at the call's start time. For example,
            // a duration of 90 gives now − 90000 ms, which shows 1:30. Any other state uses 0.
            long when = (call.getCallState() == Call.CallStates.Connected) ? System.currentTimeMillis() - call.getDuration() * 1000L : 0;
            Bitmap picture = getCachedBitmap(callID);
            // Without a cached avatar for this call id, the default avatar is cut to a circle.
            if (picture == null) {
                picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
                picture = ViewHelper.toCircleBitmap(picture);
            }

            Intent launchIntent = new Intent(context, MainFragmentActivity.class);
            launchIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("ntype", 10);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, EvrizoChatAppChannelSilent);
            notification.setContentTitle(title);
            notification.setContentText(text);
            notification.setTicker(text);
            notification.setSmallIcon(R.drawable.ic_stat_notify_call);
            notification.setContentIntent(pendingIntent);
            notification.setOngoing(true);
            notification.setWhen(when);
            notification.setUsesChronometer(true);
            // 2 is the maximum notification priority.
            notification.setPriority(2);
            notification.setLargeIcon(picture);



            // Connecting calls and connected calls offer hang up, and ringing calls offer answer
            // and decline. Other states get no actions.
            if (state == Call.CallStates.Connecting) {
                notification.addAction(createCallAction(callID, 102));
            } else if (state == Call.CallStates.Ringing) {
                notification.addAction(createCallAction(callID, 100));
                notification.addAction(createCallAction(callID, 101));
            } else if (CallManager2.getInstance()
                    .isConnectedState(call)) {
                notification.addAction(createCallAction(callID, 102));
            }

            // Reposting an update for the same call then does not sound or vibrate again.
            notification.setOnlyAlertOnce(true);

            return notification.build();
        } else {
            return null;
        }
    }

    /**
     * Type 0 cancels everything. Types 7 and 8 cancel their own id and reset both counters. Types
     * 10, 11 and 12 cancel the group ids and the call-state id. Any unlisted type is treated as a
     * raw notification id.
     */
    public void cancelNotification(int type) {
        if (type != 0) {
            switch (type) {
                case 8:
                    notificationManager.cancel(VOICE_MAIL_ID);
                    voiceMailCount = missedCallCount = 0;
                    break;
                case 7:
                    notificationManager.cancel(MISSED_CALL_ID);
                    voiceMailCount = missedCallCount = 0;
                    break;
                case 10:

                    notificationManager.cancel(MISSED_CALL_GROUP_ID);

                    break;
                case 11:

                    notificationManager.cancel(MISSED_VOICE_MAIL_GROUP_ID);

                    break;
                case 12:

                    notificationManager.cancel(CALL_STATE_ID);

                    break;
                case 1:

                    // IM entries were posted with session tags, so each active session id is
                    // cancelled separately once the asynchronous load returns.
                    ActiveCptLoader.loadActiveLocalCpts(context, new ActiveCptLoader.ActiveCptCallback() {
                        @Override
                        public void onCptsLoaded(ArrayList<String> cptList) {
                            if (cptList != null && cptList.size() > 0) {
                                for (int i = 0; i < cptList.size(); i++) {
                                    notificationManager.cancel(cptList.get(i), IM_ID);
                                }
                            }
                        }
                    });

                    break;
                case 5:
                    notificationManager.cancel(ACT_SIM_ID);
                    break;
                case 6:
                    notificationManager.cancel(WARNING_ID);
                    break;
                default:
                    notificationManager.cancel(type);
            }
        } else {
            notificationManager.cancelAll();
        }
    }

    /**
     * Only type 1 has per-session entries; other types are ignored.
     */
    public void cancelSessionNotification(final String cptId, final int notificationType) {
        if (notificationType == 1)
            notificationManager.cancel(cptId, IM_ID);
    }

    public void removeCachedBitmap(String id) {
        if (imageCache != null &&  !TextUtils.isEmpty(id)) {
            imageCache.remove(id);
        }
    }
    /**
     * Stores the picture when the id has no entry, or when the new picture is the same image as
     * the stored one. A different picture for an existing id is ignored, so replacing an avatar
     * needs removeCachedBitmap first.
     */
    public void cacheBitmap(String id, Bitmap picture) {
        if (imageCache == null) {
            imageCache = new HashMap<>();
        }

        Bitmap imgCache = imageCache.get(id);
        if (imgCache == null || picture != null && picture.sameAs(imgCache)) {
            this.imageCache.put(id, picture);
        }
    }

    /**
     * Returns null for a null id, an unknown id or a cache that has not been created yet.
     */
    private Bitmap getCachedBitmap(final String id) {
        Bitmap avatar = null;
        if (id != null && imageCache != null && imageCache.containsKey(id)) {
            avatar = imageCache.get(id);
        }

        return avatar;
    }

    /**
     * The badge number is the sum of both counters. For example, 2 missed calls and 1 voicemail
     * show 3.
     */
    private Notification applyBadgeCount(Notification build) {

        notificationManager.cancel(MISSED_CALL_ID);
        notificationManager.cancel(VOICE_MAIL_ID);

        build.number = missedCallCount + voiceMailCount;
        return build;
    }
}
