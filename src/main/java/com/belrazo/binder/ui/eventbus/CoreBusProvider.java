/*
 * Shares a second, separate process-wide Otto Bus usable from any thread; posts here never reach
 * BusProvider's subscribers.
 */
package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class CoreBusProvider {
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    private CoreBusProvider() {

    }

    public static Bus getInstance() {
        return bus;
    }
}
