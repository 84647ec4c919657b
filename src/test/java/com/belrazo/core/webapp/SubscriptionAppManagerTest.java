package com.belrazo.core.webapp;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionAppManagerTest {

    /** The user's org changes while the manager lives: it syncs the new org's apps. */
    @Test
    public void anOrgChangeSyncsTheNewOrgsApps() {
        final List<MyProfileInteractor.OnMyProfileCallback> profileCallbacks = new ArrayList<>();
        final List<String> synced = new ArrayList<>();
        MyProfileInteractor profile = (MyProfileInteractor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MyProfileInteractor.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addMyProfileCallback":
                            return profileCallbacks.add((MyProfileInteractor.OnMyProfileCallback) args[0]);
                        case "getCurrentUser":
                            return new Me();
                        case "getOrgId":
                            return "org2";
                        default:
                            return null;
                    }
                });
        GroupBindersInteractor groups = (GroupBindersInteractor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GroupBindersInteractor.class}, (proxy, method, args) -> {
                    if ("init".equals(method.getName())) {
                        synced.add((String) args[0]);
                    }
                    return null;
                });
        new SubscriptionAppManager(profile, groups, new ArrayList<SubscriptionApp>());
        for (MyProfileInteractor.OnMyProfileCallback callback : profileCallbacks) {
            callback.onUserOrgUpdated();
        }
        assertEquals("[org2]", synced.toString());
    }
}
