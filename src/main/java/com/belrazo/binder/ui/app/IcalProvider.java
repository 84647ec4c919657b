package com.belrazo.binder.ui.app;

/**
 * The host app's calendar (iCal) support, as IcalFactory supplies it.
 */
public interface IcalProvider {
}
