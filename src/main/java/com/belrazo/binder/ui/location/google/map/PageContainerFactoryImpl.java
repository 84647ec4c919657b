package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.page.PageContainerFactoryBase;

/**
 * Page containers for the Google map setting: the base set, with PDF pages on the native or the
 * platform renderer.
 */
public class PageContainerFactoryImpl extends PageContainerFactoryBase {
}
