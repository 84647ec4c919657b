/*
 * A single process-wide factory that lazily builds and caches one embedded manager and one sorted
 * subscription manager, both over the shared profile interactor. It registers a user-state
 * listener when built. When the state becomes NONE or ONLINE it drops both cached managers, so the
 * next getter call builds fresh ones.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.GroupBindersInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;

public class WebAppManagerFactory {
    private static final String TAG = WebAppManagerFactory.class.getSimpleName();
    private static final WebAppManagerFactory INSTANCE = new WebAppManagerFactory();
    /**
     * This one group-binder interactor is passed to every subscription manager the factory
     * creates, including ones rebuilt after a reset.
     */
    private static GroupBindersInteractor groupBindersInteractor = new GroupBindersInteractorImpl();

    private EmbeddedAppManager embeddedAppManager = null;
    private SortedSubscriptionAppManager sortedSubscriptionAppManager = null;

    private final MxBinderSdk.OnUserStateListener userStateListener =
            new MxBinderSdk.OnUserStateListener() {

                @Override
                public void onUserStateChanged(MxBinderSdk.UserState state, int error) {
                    // Other user states leave the cached managers in place.
                    if (state == MxBinderSdk.UserState.NONE ||
                            state == MxBinderSdk.UserState.ONLINE) {
                        Log.d(TAG, "User state changed to {}, reset local instances...", state);
                        embeddedAppManager = null;
                        sortedSubscriptionAppManager = null;
                    }
                }

            };

    public static WebAppManagerFactory getInstance() {
        return  INSTANCE;
    }

    private WebAppManagerFactory() {
        SdkFactory.getBinderSdk().addUserStateListener(userStateListener);
    }

    public final EmbeddedAppManager getEmbeddedAppManager() {
        // Built on the first call, and again on the first call after a user-state reset.
        if (embeddedAppManager == null) {
            embeddedAppManager = new EmbeddedAppManager(MyProfileInteractorImpl.getInstance());
        }
        return  embeddedAppManager;
    }

    public final SortedSubscriptionAppManager getSortedSubscriptionAppManager() {
        if (sortedSubscriptionAppManager == null) {
            // The new manager starts sync in its constructor when the user has subscription
            // enabled, so this first call can trigger a network request.
            sortedSubscriptionAppManager = new SortedSubscriptionAppManager(MyProfileInteractorImpl.getInstance(), groupBindersInteractor);
        }
        return sortedSubscriptionAppManager;
    }
}
