/*
 * Keeps a collection of subscription apps in step with the group binders of the user's
 * organization, and tells registered listeners when apps are added, removed or updated.
 * Construction registers a profile callback and, if the user has subscription enabled, starts
 * sync: the group-binder interactor is given a change callback and asked for the full list, whose
 * result replaces the collection. syncState is 0 before sync or after an error or reset, 1 once
 * the request is sent, and 2 after the list arrives. Query methods filter the collection on each
 * call.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SubscriptionAppManager extends WebAppManager {
    private static final String TAG = SubscriptionAppManager.class.getSimpleName();

    private final AtomicInteger syncState = new AtomicInteger(0);
    private final CopyOnWriteArrayList<SubscriptionAppListener> listeners =
            new CopyOnWriteArrayList();
    private final GroupBindersInteractor.OnGroupBinderCallback groupBinderCallback =
            new GroupBindersInteractor.OnGroupBinderCallback() {

                @Override
                public void onGroupBindersCreated(List<GroupBinder> groupBinders) {
                    Log.d(TAG, "onGroupBindersCreated, " + groupBinders);
                    List<SubscriptionApp> apps = toSubscriptionApps(groupBinders);
                    // New apps go into the shared collection before notifying, so listeners that
                    // re-read it see them.
                    SubscriptionAppManager.this.apps.addAll(apps);
                    for (SubscriptionAppListener listener : listeners) {
                        listener.onSubscriptionAppAdded(apps);
                    }
                }

                @Override
                public void onGroupBindersDeleted(List<GroupBinder> groupBinders) {
                    Log.d(TAG, "onGroupBindersDeleted, " + groupBinders);
                    List<SubscriptionApp> apps = toSubscriptionApps(groupBinders);
                    // Deleted binders arrive as fresh wrappers, so removal matches by
                    // SubscriptionApp equality, and the iterator's own remove edits the collection
                    // while scanning.
                    Iterator<SubscriptionApp> iter = SubscriptionAppManager.this.apps.iterator();
                    while (iter.hasNext()) {
                        SubscriptionApp that = iter.next();
                        for (SubscriptionApp e : apps) {
                            if (that.equals(e)) {
                                iter.remove();
                                break;
                            }
                        }
                    }
                    for (SubscriptionAppListener listener : listeners) {
                        listener.onSubscriptionAppRemoved(apps);
                    }
                }

                @Override
                public void onGroupBindersUpdated(List<GroupBinder> groupBinders) {
                    Log.d(TAG, "onGroupBindersUpdated, " + groupBinders);
                    // Updates leave the collection as it is; listeners just get fresh wrappers for
                    // the updated binders.
                    List<SubscriptionApp> apps = toSubscriptionApps(groupBinders);
                    for (SubscriptionAppListener listener : listeners) {
                        listener.onSubscriptionAppUpdated(apps);
                    }
                }

                @Override
                public void onLastFeedUpdated(GroupBinder binder) {
                    Log.d(TAG, "onLastFeedUpdated, " + binder);
                }

            };
    private final Interactor.Callback<List<GroupBinder>> retrieveCallback =
            new Interactor.Callback<List<GroupBinder>>() {

                @Override
                public void onCompleted(List<GroupBinder> groupBinders) {
                    Log.d(TAG, "retrieve GroupBinders, " + groupBinders);
                    // A full retrieve replaces the collection rather than merging with it, then
                    // every listener is told the whole list was added.
                    apps.clear();
                    List<SubscriptionApp> latestApps = toSubscriptionApps(groupBinders);
                    apps.addAll(latestApps);
                    syncState.set(2);
                    for (SubscriptionAppListener listener : listeners) {
                        listener.onSubscriptionAppAdded(latestApps);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Going back to 0 lets a later initSubscriptions call send the request again.
                    syncState.set(0);
                    Log.w(TAG, "Failed to retrieve GroupBinders, code={}, message={}", errorCode,
                            errorMsg);
                }
            };
    private final MyProfileInteractor.OnMyProfileCallback profileCallback =
            new MyProfileInteractor.OnMyProfileCallback() {

                @Override
                public void onEmailVerified() {
                }

                @Override
                public void onMeetRoomUpdated(BinderObject binder) {
                }

                @Override
                public void onOrgUpToDate() {
                }

                @Override
                public void onProfileUpdated() {
                }

                @Override
                public void onTagUpdated(MxTag tag) {
                }

                @Override
                public void onUserOrgUpdated() {
                    // An org change stops sync and restarts it for the new org id, without
                    // checking whether subscription is enabled. The reset also clears every
                    // listener, so a listener must register again to keep getting events.
                    Log.d(TAG, "onUserOrgUpdated, reset...");
                    resetSubscriptions();
                    initSubscriptions();
                }

                @Override
                public void onUserUpgradeCompleted() {
                }

                @Override
                public void onUserUpgrading() {
                }

            };
    private final GroupBindersInteractor groupBindersInteractor;
    private final Collection<SubscriptionApp> apps;

    public List<SubscriptionApp> getFreeSubscribeApps() {
        // Filters by free subscription without checking whether subscription is enabled, unlike
        // getSubscribedApps.
        List<SubscriptionApp> subscriptions = new ArrayList(apps.size());
        for (SubscriptionApp app : apps) {
            if (app.isFreeSubscription()) {
                subscriptions.add(app);
            }
        }
        return subscriptions;
    }

    public List<SubscriptionApp> getSubscribedApps() {
        // Gives an empty list when the current user has no subscription, otherwise only the apps
        // whose binder reports being subscribed.
        List<SubscriptionApp> subscriptions = new ArrayList(isSubscriptionEnabled() ? apps.size() : 0);
        if (isSubscriptionEnabled()) {
            for (SubscriptionApp app : apps) {
                if (app.isSubscribed()) {
                    subscriptions.add(app);
                }
            }
        }
        return subscriptions;
    }

    public List<SubscriptionApp> getSubscriptionApps() {
        // Copies the collection in its own order, so callers can't change the managed collection
        // through the result.
        return new ArrayList(apps);
    }

    public boolean hasUnreadArticles() {
        // True as soon as one app has unread articles; false when subscription is disabled or the
        // collection is empty.
        if (!isSubscriptionEnabled()) {
            return false;
        }
        for (SubscriptionApp app : apps) {
            if (app.hasUnreadArticles()) {
                return true;
            }
        }
        return false;
    }

    public void subscribe(SubscriptionApp app, SubscriptionActionListener listener) {
        GroupBinder groupBinder = app.getBinder();
        groupBindersInteractor.subscribeGroupBinder(groupBinder, toCallback(listener));
    }

    public void unsubscribe(SubscriptionApp app, SubscriptionActionListener listener) {
        GroupBinder groupBinder = app.getBinder();
        groupBindersInteractor.unsubscribeGroupBinder(groupBinder, toCallback(listener));
    }

    private boolean isSubscriptionEnabled() {
        // Read on each call, so the answer follows the current user's state; each check also logs.
        boolean ret = interactor.getCurrentUser().hasSubscription();
        Log.d(TAG, "isEnabled: " + ret);
        return ret;
    }

    private void initSubscriptions() {
        // Sync starts only from state 0, so calls made while a request is pending or already
        // loaded do nothing.
        if (syncState.get() == 0) {
            groupBindersInteractor.init(interactor.getOrgId(), groupBinderCallback);
            groupBindersInteractor.subscribe(retrieveCallback);
            // Runs after the request, and compareAndSet only moves 0 to 1, so a retrieve that
            // already set 2 or 0 is not overwritten.
            syncState.compareAndSet(0, 1);
        }
    }

    private void resetSubscriptions() {
        // Clears the listeners and interactor state but leaves the apps collection untouched until
        // the next retrieve replaces it.
        syncState.set(0);
        listeners.clear();
        groupBindersInteractor.cleanup();
    }

    SubscriptionAppManager(MyProfileInteractor profileInteractor,
                           GroupBindersInteractor groupBindersInteractor,
                           Collection<SubscriptionApp> apps) {
        super(profileInteractor);
        this.groupBindersInteractor = groupBindersInteractor;
        this.apps = apps;
        // Empties the collection passed in so it starts with no apps; its type decides the
        // ordering, e.g. a TreeSet keeps it sorted.
        apps.clear();
        // The profile callback is added whether or not subscription is enabled, so a later org
        // change can still start sync.
        interactor.addMyProfileCallback(profileCallback);
        if (isSubscriptionEnabled()) {
            initSubscriptions();
        }
    }

    void addSubscriptionAppListener(SubscriptionAppListener listener) {
        listeners.add(listener);
    }

    void removeSubscriptionAppListener(SubscriptionAppListener listener) {
        listeners.remove(listener);
    }

    private List<SubscriptionApp> toSubscriptionApps(List<GroupBinder> in) {
        // Builds a new wrapper, each with its own tag store, for each binder in input order.
        List<SubscriptionApp> out = new ArrayList(in.size());
        for (GroupBinder e : in) {
            out.add(new SubscriptionApp(e, interactor));
        }
        return out;
    }

    /**
     * Maps interactor completion to onSuccess and any error to onFailure, dropping the code and
     * message; a null listener gives a null callback.
     */
    private static Interactor.Callback<Void> toCallback(final SubscriptionActionListener listener) {
        if (listener != null) {
            return new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void arg0) {
                    listener.onSuccess();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    listener.onFailure();
                }

            };
        }
        return null;
    }

    interface SubscriptionAppListener {

        void onSubscriptionAppAdded(List<SubscriptionApp> apps);

        void onSubscriptionAppUpdated(List<SubscriptionApp> apps);

        void onSubscriptionAppRemoved(List<SubscriptionApp> apps);

    }

    public interface SubscriptionActionListener {

        void onSuccess();

        void onFailure();

    }

}
