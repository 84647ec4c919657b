/*
 * Binder pager for meeting file sharing that swaps in the meeting presenter and joins the core
 * event bus. The base class calls initPresenter, and it calls the register and unregister hooks
 * that subscribe this instance to the CoreBusProvider singleton.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.fileshare.MeetPagerPresenterImpl;
import com.squareup.otto.Subscribe;

/**
 * This class implements a binder pager which support common file sharing functions
 */
public class MeetBinderPager extends BinderPager {

    /**
     * Class constructor.
     *
     * @param context
     */
    public MeetBinderPager(Context context) {
        super(context);
    }

    /**
     * Class constructor.
     *
     * @param context
     * @param attrs
     */
    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPresenter() {
        // The meeting presenter replaces the default one chosen by the base class.
        mPresenter = new MeetPagerPresenterImpl();
    }

    @Subscribe
    @Override
    public void onSubscribeEvent(CoreEvent event) {
        super.onSubscribeEvent(event);
    }

    @Override
    protected void registerCoreBusEvent() {
        // The hooks register and unregister this same instance, so each registration needs the
        // matching unregister call.
        CoreBusProvider.getInstance().register(this);
    }

    @Override
    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }

}
