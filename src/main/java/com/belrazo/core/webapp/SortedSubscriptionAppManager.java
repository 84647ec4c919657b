/*
 * Keeps subscription apps in a set ordered newest-first by last activity, and turns each add,
 * remove or update event from the base manager into one argument-less notification for its own
 * listeners. It registers itself as a base-manager listener when built, and cleanup unregisters it
 * and drops its listeners. Both listener lists are copy-on-write, so each notification loop
 * iterates a snapshot.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class SortedSubscriptionAppManager extends SubscriptionAppManager
        implements SubscriptionAppManager.SubscriptionAppListener {
    private static final String TAG = SortedSubscriptionAppManager.class.getSimpleName();

    @SuppressWarnings("unchecked")
    private final CopyOnWriteArrayList<OnSubscriptionAppUpdatedListener> updatedListeners =
            new CopyOnWriteArrayList();

    /**
     * Uses the last article's timestamp when the app has a feed, otherwise the app's updated time;
     * this value drives the set ordering.
     */
    public static long getLastTimeStamp(SubscriptionApp app) {
        SubscriptionArticle article = app.getLastArticle();
        return article != null ? article.getTimestamp() : app.getUpdatedTime();
    }

    public void addOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        updatedListeners.add(listener);
    }

    /**
     * After this the manager stops forwarding base events, so listeners added later receive
     * nothing.
     */
    public void cleanup() {
        removeSubscriptionAppListener(this);
        updatedListeners.clear();
    }

    public boolean hasSubscribedApps() {
        List<SubscriptionApp> subscriptions = getSubscribedApps();
        return !subscriptions.isEmpty();
    }

    @Override
    public void onSubscriptionAppAdded(List<SubscriptionApp> apps) {
        Log.d(TAG, "onSubscriptionAppAdded");
        // Every event type forwards the same no-argument callback, so listeners must re-read the
        // app list to learn what changed.
        for (OnSubscriptionAppUpdatedListener listener : updatedListeners) {
            listener.onSubscriptionAppUpdated();
        }
    }

    @Override
    public void onSubscriptionAppRemoved(List<SubscriptionApp> apps) {
        Log.d(TAG, "onSubscriptionAppRemoved");
        for (OnSubscriptionAppUpdatedListener listener : updatedListeners) {
            listener.onSubscriptionAppUpdated();
        }
    }

    @Override
    public void onSubscriptionAppUpdated(List<SubscriptionApp> apps) {
        Log.d(TAG, "onSubscriptionAppUpdated");
        for (OnSubscriptionAppUpdatedListener listener : updatedListeners) {
            listener.onSubscriptionAppUpdated();
        }
    }

    public void removeOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        updatedListeners.remove(listener);
    }

    SortedSubscriptionAppManager(MyProfileInteractor interactor,
                                 GroupBindersInteractor groupBindersInteractor) {
        this(interactor, groupBindersInteractor, COMPARATOR);
    }

    private SortedSubscriptionAppManager(MyProfileInteractor interactor,
                                         GroupBindersInteractor groupBindersInteractor,
                                         Comparator<SubscriptionApp> comp) {
        // The TreeSet becomes the base manager's app collection, so apps added there are kept in
        // comparator order.
        super(interactor, groupBindersInteractor, new TreeSet(comp));
        addSubscriptionAppListener(this);
    }

    /**
     * Orders equal timestamps the same way both ways: ties are broken by hash code, so
     * equal-time apps both stay in the set instead of being merged as duplicates.
     */
    private static final Comparator<SubscriptionApp> COMPARATOR = new Comparator() {
        // Returns 0 only for equal apps, which the set then keeps as one entry; otherwise newer
        // times sort first, e.g. l=200, r=100 gives -1 so lhs comes first. If hash codes also tie,
        // identity hash codes decide.
        public int compareSubscriptionApps(SubscriptionApp lhs, SubscriptionApp rhs) {
            if (lhs.equals(rhs)) {
                return 0;
            }
            long l = SortedSubscriptionAppManager.getLastTimeStamp(lhs);
            long r = SortedSubscriptionAppManager.getLastTimeStamp(rhs);
            if (l != r) {
                return l > r ? -1 : 1;
            }
            int h = Integer.compare(lhs.hashCode(), rhs.hashCode());
            return h != 0 ? h
                    : Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSubscriptionApps((SubscriptionApp) lhs, (SubscriptionApp) rhs);
        }
    };

    public interface OnSubscriptionAppUpdatedListener {
        void onSubscriptionAppUpdated();
    }
}
