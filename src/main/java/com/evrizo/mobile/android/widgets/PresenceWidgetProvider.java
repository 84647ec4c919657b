/*
 * Renders the home-screen presence widget. onReceive routes broadcasts, and update-type actions
 * lead to onUpdate. When a server config exists, onUpdate fetches the activity config, the user's
 * presence and the user's contact details together on an I/O thread, then rebuilds every widget
 * instance on the main thread. Between the zip function and the completion callback, results wait
 * in fields: activity names and the UserActivity list are static, while presence and the photo
 * belong to the instance. Each rendered widget gets click targets for the note dialog, the
 * activity dialog, the main screen and a refresh broadcast back to this provider, and its rows are
 * shown or hidden by network state. Without a server config, or when a fetch fails, only the logo
 * link to the main screen is set.
 */
package com.evrizo.mobile.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RemoteViews;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.activityconfig.ActivityConfigRepository;
import com.evrizo.mobile.android.activityconfig.model.ActivityDto;
import com.evrizo.mobile.android.activityconfig.model.UserConfigResponse;
import com.evrizo.mobile.android.contacts2.ContactsLoader;
import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDetails;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.List;

public class PresenceWidgetProvider extends AppWidgetProvider {

    /**
     * Set in the zip function and read in onComplete of the same update.
     */
    private PresenceDTO presence;
    /**
     * Static activity list from the last config fetch, used to turn an activity id into its name;
     * it stays null until the first successful fetch.
     */
    private static List<ActivityDto> contactList;
    /**
     * A single shared 1x1 bitmap used as the contact-details fallback; it is compared by reference
     * to detect that no real photo arrived.
     */
    private static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * Null means the bundled default avatar is drawn instead.
     */
    private Bitmap contactBitmap;
    /**
     * Static list handed to the activity dialog and the refresh broadcast. It is replaced by any
     * incoming acts extra in onReceive and refilled from the config on each successful update.
     */
    private static ArrayList<UserActivity> activities = new ArrayList<>();

    private boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connection that is still being set up counts as available, so it shows the online
        // layout.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Searches the list linearly by activity id. When the list is missing or no entry matches, the
     * id itself is returned as the label.
     */
    private String resolveContactName(String id) {
        if (contactList != null) {
            for (ActivityDto activity : contactList) {
                if (activity.activityId.equals(id)) {
                    return activity.activityName;
                }
            }
        }
        return id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("AppWidget", "onReceive " + intent.getAction());
        // Refresh broadcasts built in onComplete carry the current list under acts, and it is
        // restored here before routing.
        if (intent.hasExtra("acts")) {
            activities = intent.getParcelableArrayListExtra("acts");
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = intent.getIntArrayExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Broadcasts without explicit ids, such as the custom actions and boot, update every
        // placed instance of this provider.
        if (intent.getIntArrayExtra(
                AppWidgetManager.EXTRA_APPWIDGET_IDS) == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PresenceWidgetProvider.class));
        }
        // The standard update, the app's config and orientation actions and boot all trigger a
        // full redraw.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                || "USER_CONFIG_UPDATE".equals(intent.getAction()) || "ORIENTATION_CHANGE".equals(intent.getAction())
                || "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            onDeleted(context, appWidgetIds);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
            onDisabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
            onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())
                || AppWidgetManager.ACTION_APPWIDGET_PICK.equals(intent.getAction())) {
        } else if ("PRESENCE_SYNC_STATE".equals(intent.getAction())) {
            if (intent.hasExtra("state")) {
                intent.getIntExtra("state", -1);
            }
            // A sync-state change also redraws all resolved widgets.
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Logger2.debug("AppWidget", "onUpdate");
        // With no widgets placed there is nothing to draw, so no fetch is started.
        if (appWidgetIds.length == 0) {
            return;
        }
        // Without a server config no fetch is made, and each widget falls back to the logo-only
        // layout in the else branch.
        if (PreferenceStore.getInstance().hasServerConfig()) {
            String address = PreferenceStore.getInstance().getUserAddress();

            Observable presenceObservable = ContactsRepository.getInstance(context).fetchPresence(address, true);
            // zip waits for one item from each of the three sources. Contact-detail failures
            // become a placeholder item so they cannot fail the zip, while a failure in the
            // activities or presence source goes to onError.
            Observable.zip(ActivityConfigRepository.getInstance(context).fetchActivities(), presenceObservable, ContactsLoader.loadContactDetails(context, PreferenceStore.getInstance().getUserAddress(), true).onErrorReturnItem(new ContactDetails(null, null, placeholderBitmap)),
                    new Function3() {
                        @Override
                        public Object apply(Object o, Object o1, Object o2) throws Exception {
                            UserConfigResponse userConfigResponse = (UserConfigResponse) o;
                            PresenceDTO presenceDTO = (PresenceDTO) o1;
                            combine(userConfigResponse, presenceDTO, (ContactDetails) o2);
                            return presenceDTO;
                        }

                        public PresenceDTO combine(UserConfigResponse userConfigResponse, PresenceDTO presenceDTO,
                                                   ContactDetails contactDetails) throws Exception {
                            // Replaces the static name list with the freshly fetched activities,
                            // then rebuilds the UserActivity list in the same order.
                            contactList = userConfigResponse.userConfig.activities.activity;
                            if (activities != null) {
                                activities.clear();
                            }

                            for (ActivityDto activity : contactList) {
                                UserActivity group = new UserActivity(activity.activityId, activity.activityName, activity.available);
                                activities.add(group);
                            }
                            presence = presenceDTO;
                            // Only a real photo of a known contact is shown; otherwise the default avatar is used
                            if (contactDetails.contact != null && contactDetails.contact.getImage() != -1 && contactDetails.contact.getImage() != 0) {
                                // This is a reference check: the fallback item from
                                // onErrorReturnItem carries the shared placeholder, which must not
                                // be drawn as a photo.
                                if (contactDetails.photo != placeholderBitmap) {
                                    contactBitmap = contactDetails.photo;
                                } else {
                                    contactBitmap = null;
                                }
                            } else {
                                contactBitmap = null;
                            }
                            return presenceDTO;
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            // On a failed fetch, each widget is reset to a layout whose only click
                            // target is the logo that opens the main screen.
                            Logger2.debug("AppWidget", "onError " + e.getMessage());
                            for (int i = 0; i < appWidgetIds.length; i++) {

                                RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);
                                Intent intent = new Intent(context, MainFragmentActivity.class);
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                views.setOnClickPendingIntent(R.id.PresenceWidgetLogo, pendingIntent);

                                // Tell the AppWidgetManager to perform an update on the current app widget
                                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onComplete() {
                            // Runs on the main thread after the zip item and reads the presence,
                            // contactBitmap and activities that combine set.
                            Logger2.debug("AppWidget", "onComplete");
                            // There may be multiple widgets active, so update all of them
                            for (int i = 0; i < appWidgetIds.length; i++) {

                                RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);
                                // Either the fetched photo or the bundled avatar is cropped to a
                                // circle before display.
                                if (contactBitmap != null) {
                                    views.setImageViewBitmap(R.id.PresenceWidgetContactImage, toCircleBitmap(contactBitmap));
                                } else {
                                    views.setImageViewBitmap(R.id.PresenceWidgetContactImage, toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar)));
                                }
                                views.setTextViewText(R.id.textView2, presence.getNote());

                                // Shows the name of the presence's activity, or the raw id when no
                                // config entry matches.
                                views.setTextViewText(R.id.textView1, resolveContactName(presence.getActivity().getId()));

                                views.setImageViewBitmap(R.id.PresenceWidgetActivityIcon, ((BitmapDrawable) context.getResources().getDrawable(presence.getActivity().isAvailable() ? R.drawable.ic_presence_green : R.drawable.ic_presence_red)).getBitmap());

                                Intent noteIntent = new Intent(context, NoteDialog.class);
                                // With flags 0, an existing matching PendingIntent is reused as it
                                // is; this intent carries no extras.
                                PendingIntent notePendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, noteIntent, 0);
                                views.setOnClickPendingIntent(R.id.noteRow, notePendingIntent);

                                Intent actIntent = new Intent(context, ActivityDialogNew.class);
                                actIntent.putParcelableArrayListExtra("acts", activities);
                                // FLAG_UPDATE_CURRENT swaps in the latest acts list when a
                                // matching PendingIntent already exists, so the dialog opens with
                                // this update's activities.
                                PendingIntent actPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                views.setOnClickPendingIntent(R.id.activityRow, actPendingIntent);

                                Intent serviceIntent = new Intent(context, MainFragmentActivity.class);
                                PendingIntent servicePendingIntent = PendingIntent.getActivity(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                views.setOnClickPendingIntent(R.id.PresenceWidgetLogo, servicePendingIntent);


                                // Tapping refresh sends a standard update broadcast straight to
                                // this provider with the current ids and activity list, and
                                // onReceive routes it back to onUpdate.
                                Intent refreshIntent = new Intent(context.getApplicationContext(), PresenceWidgetProvider.class);
                                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                                refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                                refreshIntent.putExtra("acts", activities);

                                PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(
                                        context.getApplicationContext(), 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                views.setOnClickPendingIntent(R.id.widget_refresh, pendingIntentRefresh);


                                // Only view visibility differs between the two layouts; the texts
                                // and click targets set above stay in place.
                                if (isNetworkAvailable(context)) {
                                    setOnlineLayout(views);
                                } else {
                                    setOfflineLayout(views);
                                }

                                // Tell the AppWidgetManager to perform an update on the current app widget
                                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
                            }
                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        }
                    });
        } else {
            for (int i = 0; i < appWidgetIds.length; i++) {

                RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);
                Intent intent = new Intent(context, MainFragmentActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.PresenceWidgetLogo, pendingIntent);

                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }
    }

    /**
     * Crops to a circle whose diameter is the shorter side. The output is square, an opaque circle
     * is painted on it, and SRC_IN then keeps source pixels only inside that circle. The source is
     * drawn unscaled from the top-left, so a 100x60 bitmap gives a 60x60 output with radius 30,
     * and only the left 60x60 area survives.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        int color = 0xFF424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float roundPx;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            // The division is done on integers before conversion to float, so an odd side of 61
            // gives a radius of 30.
            roundPx = bitmap.getHeight() / 2;
        } else {
            roundPx = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so the corners outside the circle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The grey serves only as an opaque mask; SRC_IN replaces it with the source's pixels.
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Hides the activity, note and label views and shows the offline text; exceptions from the two
     * label views are caught and ignored.
     */
    public static void setOfflineLayout(RemoteViews views) {
        views.setViewVisibility(R.id.PresenceWidgetActivityButton, View.INVISIBLE);
        views.setViewVisibility(R.id.PresenceWidgetActivityIcon, View.INVISIBLE);

        views.setViewVisibility(R.id.PresenceWidgetNoteButton, View.INVISIBLE);

        try {
            views.setViewVisibility(R.id.textView1, View.INVISIBLE);
            views.setViewVisibility(R.id.contactActivity, View.INVISIBLE);
        } catch (Exception e) {
        }

        views.setViewVisibility(R.id.PresenceWidgetOfflineText, View.VISIBLE);
    }

    /**
     * Mirrors setOfflineLayout, except that the offline text is set to GONE rather than INVISIBLE,
     * so it takes up no space.
     */
    public static void setOnlineLayout(RemoteViews views) {
        views.setViewVisibility(R.id.PresenceWidgetActivityButton, View.VISIBLE);
        views.setViewVisibility(R.id.PresenceWidgetActivityIcon, View.VISIBLE);

        views.setViewVisibility(R.id.PresenceWidgetNoteButton, View.VISIBLE);
        try {
            views.setViewVisibility(R.id.textView1, View.VISIBLE);
            views.setViewVisibility(R.id.contactActivity, View.VISIBLE);
        } catch (Exception e) {
        }

        views.setViewVisibility(R.id.PresenceWidgetOfflineText, View.GONE);
    }

}
