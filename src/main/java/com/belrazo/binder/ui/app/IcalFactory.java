/*
 * Supplies the IcalProvider through its single getter method.
 */
package com.belrazo.binder.ui.app;

public interface IcalFactory {

    IcalProvider getProvider();

}
