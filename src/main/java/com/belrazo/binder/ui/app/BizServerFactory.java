/*
 * Supplies the BizServerProvider through its single getter method.
 */
package com.belrazo.binder.ui.app;

public interface BizServerFactory {

    BizServerProvider getProvider();

}
