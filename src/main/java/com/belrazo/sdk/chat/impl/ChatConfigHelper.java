/*
 * Installs the location-service and page-container factories for the chosen map type into
 * ApplicationDelegate and PageContainerProvider. The Tencent implementations are loaded by
 * reflection; every other type gets the directly imported google.map implementations.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.location.google.map.LocationServiceFactoryImpl;
import com.belrazo.binder.ui.location.google.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.page.PageContainerFactory;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.sdk.chat.controller.ChatConfig;

public class ChatConfigHelper {

    public void setMapType(ChatConfig.MapType mapType) {
        // A null mapType makes this switch throw NullPointerException.
        switch (mapType) {
            case TENCENT_MAP:
                Class LocationServiceFactoryCls, PageContainerFactoryCls;
                // Both classes are looked up before anything is set, so a missing class changes
                // nothing. If the page container's newInstance fails, the location factory has
                // already been replaced. Any exception is only printed, with no fallback to the
                // default factories.
                try {
                    LocationServiceFactoryCls = Class.forName("com.belrazo.binder.ui.location.tencent.map.LocationServiceFactoryImpl");
                    PageContainerFactoryCls = Class.forName("com.belrazo.binder.ui.location.tencent.map.PageContainerFactoryImpl");
                    ApplicationDelegate.getInstance().setLocationServiceFactory((LocationServiceFactory) LocationServiceFactoryCls.newInstance());
                    PageContainerProvider.setPageContainerFactory((PageContainerFactory) PageContainerFactoryCls.newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                default:
            ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
            PageContainerProvider.setPageContainerFactory(new PageContainerFactoryImpl());
            break;
        }
    }

}
