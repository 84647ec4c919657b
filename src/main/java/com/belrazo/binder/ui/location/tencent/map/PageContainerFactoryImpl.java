package com.belrazo.binder.ui.location.tencent.map;

import com.belrazo.binder.ui.page.PageContainerFactory;

/**
 * Page containers when the Tencent map is chosen: the default set, with location pages shown as
 * their image.
 */
public class PageContainerFactoryImpl extends PageContainerFactory {
}
