/*
 * Marker interface that adds no members of its own to ViewDelegate.
 */
package com.belrazo.binder.ui.provider;

import com.belrazo.binder.ui.base.ViewDelegate;

public interface ContactServiceProvider extends ViewDelegate {

}
