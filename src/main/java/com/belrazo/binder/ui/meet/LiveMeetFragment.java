package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;

/**
 * The screen of an online meet (not a one-to-one or phone call): the meet's controls over the
 * participant grid, the shared pages or screen, video and chat, driven by a LiveMeetPresenterImpl
 * on the running meet.
 */
public class LiveMeetFragment extends AbsMeetFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ApplicationDelegate.isInitialized()) {
            getActivity().finish();
            return;
        }
        mPresenter = new LiveMeetPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCallUserExceed();
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    protected void onPostQuitMeet() {
        super.finishAtOnce();
    }
}
