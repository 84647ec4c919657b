/*
 * Lets an anonymous user type a name and join a meet, or wait in a waiting room until admitted,
 * with a WaitingRoomPresenter doing the work and calling back through the WaitingRoomView methods.
 * onViewCreated picks one of three screens from the arguments: host not available (type 2),
 * waiting (a BinderObjectVO was passed), or name entry (only a session code, state 3). While
 * waiting, the shared MeetWaitingBarManager runs a ten-minute timer that calls waitingJoinTimeOut
 * here. Minimizing hands the arguments to that manager, which can reopen this fragment from an
 * overlay bubble. The cached action bar is updated as waitingState changes.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.SdkErrors;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class AnonymousWaitingRoomFragment extends MXFragment implements TextWatcher, View.OnClickListener, SimpleBarConfigurationFactory, MeetWaitingBarManager.WaitingJoinTimeOutListener, WaitingRoomView {
    public static final int TYPE_WAITING = 1;
    public static final int TYPE_HOST_NOT_AVAILABlE = 2;
    private TextView waitingRoomTitle;
    private LinearLayout waitingLayout;
    private LinearLayout anonymousJoinLayout;
    private EditText nameEdit;
    private Button enterButton;
    private WaitingRoomPresenter presenter;
    private Bundle arguments;
    private ActionBarView actionBarView;
    private BinderObjectVO binderObjectVO;
    private String sessionCode;
    private ImageView statusImage;
    private TextView joinStatusText;
    private TextView waitText;
    /**
     * Holds TYPE_WAITING, TYPE_HOST_NOT_AVAILABlE or the bare value 3 for the name-entry screen.
     * If no branch in onViewCreated sets it, it stays 0, which the bar configuration treats like
     * waiting.
     */
    private int waitingState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_anonymous_waiting_room, container, false);
        // The presenter is created with the view, so the later presenter null checks only skip
        // calls made before onCreateView.
        presenter = new WaitingRoomPresenterImpl();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();
        anonymousJoinLayout = (LinearLayout) mRootView.findViewById(R.id.anonymous_join_layout);
        waitingLayout = (LinearLayout) mRootView.findViewById(R.id.waiting_layout);
        waitingRoomTitle = (TextView) mRootView.findViewById(R.id.waiting_room_title);
        nameEdit = (EditText) mRootView.findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(this);
        enterButton = (Button) mRootView.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);
        joinStatusText = (TextView) mRootView.findViewById(R.id.tx_join_status);
        statusImage = (ImageView) mRootView.findViewById(R.id.status_img);
        waitText = (TextView) mRootView.findViewById(R.id.tx_wait);
        // The singleton keeps this reference and calls it when the waiting timer fires, so the
        // most recently created fragment gets the timeout.
        MeetWaitingBarManager.getInstance().setWaitingJoinTimeOutListener(this);
        // A BinderObjectVO in the arguments means the user is already in a waiting room, for
        // example when the fragment is reopened from the minimized bubble.
        binderObjectVO = Parcels.unwrap(super.getArguments().getParcelable("BinderObjectVO"));
        sessionCode = arguments.getString("sessioncode");
        // A missing "type" reads as 1, so only an explicit 2 selects the host-not-available
        // screen. That screen is filled at once by the same code the timer runs.
        if (arguments.getInt("type", 1) == TYPE_HOST_NOT_AVAILABlE) {
            waitingState = TYPE_HOST_NOT_AVAILABlE;
            waitingLayout.setVisibility(View.VISIBLE);
            anonymousJoinLayout.setVisibility(View.GONE);
            waitingJoinTimeOut();
        } else {
            if (binderObjectVO != null) {
                waitingState = TYPE_WAITING;
                if (actionBarView != null) {
                    actionBarView.showRightButton();
                }
                waitingLayout.setVisibility(View.VISIBLE);
                anonymousJoinLayout.setVisibility(View.GONE);
                joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), binderObjectVO.toBinderObject().getOwner().getName()));
                // handlerTimeOut does nothing while a timer is pending, so reopening from the
                // bubble keeps the original ten-minute deadline rather than restarting it.
                MeetWaitingBarManager.getInstance().handlerTimeOut();
            } else if (arguments != null && !TextUtils.isEmpty(sessionCode)) {
                waitingState = 3;
                waitingRoomTitle.setText(arguments.getString("topic", ""));
                anonymousJoinLayout.setVisibility(View.VISIBLE);
                waitingLayout.setVisibility(View.GONE);
            }
        }
        if (presenter != null) {
            // In the name-entry case the presenter is initialized with a null meet.
            presenter.initialize(binderObjectVO == null ? null : binderObjectVO.toBinderObject());
            presenter.onViewCreate(this);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Enter is enabled only when the text has a non-whitespace character: "  " trims to empty and
     * disables it, while " Ann" enables it.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (TextUtils.isEmpty(text)) {
            enterButton.setEnabled(false);
        } else {
            String inputString = text.toString().trim();
            if (!TextUtils.isEmpty(inputString)) {
                if (!enterButton.isEnabled()) {
                    enterButton.setEnabled(true);
                }
            } else {
                enterButton.setEnabled(false);
            }
        }
    }

    @Override
    public void showJoinError() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
    }

    @Override
    public void showJoinErrorLimit() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo), R.string.OK, null);
    }

    @Override
    public void enterWaitingRoom(BinderObject binderObject, String sessionCode) {
        // Called once the user has been placed in the waiting room. A VO taken from the arguments
        // is kept, and the presenter's object is copied only when none exists.
        waitingState = TYPE_WAITING;
        if (binderObjectVO == null) {
            binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(binderObject);
        }
        // Starts the shared timeout, unless one is already pending.
        MeetWaitingBarManager.getInstance().handlerTimeOut();
        if (actionBarView != null) {
            actionBarView.showRightButtonAsImage(R.drawable.video_thumbs_minimize);
        }
        waitingLayout.setVisibility(View.VISIBLE);
        joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), binderObjectVO.toBinderObject().getOwner().getName()));
        anonymousJoinLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNotAvailable() {
        waitingJoinTimeOut();
    }

    @Override
    public void leaveMeetingRoom() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void joinMeet(String sessionCode) {
        if (presenter != null) {
            // The name is passed untrimmed, so leading or trailing spaces reach the presenter.
            String name = nameEdit.getText().toString();
            presenter.joinMeet(sessionCode, name);
        }
    }

    @Override
    public void joinMeetSuccess() {
        // Both the bubble and the timer are removed first, so a timer that is still pending cannot
        // later report a timeout for a meet that was joined.
        MeetWaitingBarManager.getInstance().removeWaitingBar();
        MeetWaitingBarManager.getInstance().removeWaitingTimer();
        if (arguments != null) {
            // Missing audio or video flags read as off.
            boolean audioOn = arguments.getBoolean("isAudioOn", false);
            boolean videoOn = arguments.getBoolean("isVideoOn", false);
            LiveMeetManager.getInst().setMeetFlags(audioOn, videoOn);
        }
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AndroidUtils.requestSystemAlertPermission(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MeetFloatingViewMgr.getInstance().destroyFloatView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    /**
     * Handles the Enter button and the action-bar buttons, which are wired to this listener in
     * configure. Cancel leaves the room, stops the timer and closes. The minimize image keeps the
     * timer running and shows the bubble. Close, shown after a timeout, stops the timer and
     * closes.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_enter) {
            checkJoinMeet();
        } else if (view.getId() == R.id.btn_left_text) {
            if (presenter != null) {
                presenter.leaveMeetRoom();
            }
            MeetWaitingBarManager.getInstance().removeWaitingTimer();
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (view.getId() == R.id.btn_right_image) {
            if (binderObjectVO != null) {
                // This writes into the fragment's own arguments bundle, so tapping the bubble
                // restores the waiting screen rather than the name entry.
                arguments.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
            }
            MeetWaitingBarManager.getInstance().showWaitingBar(arguments);
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
            MeetWaitingBarManager.getInstance().removeWaitingTimer();
        }
    }

    private void checkJoinMeet() {
        if (arguments != null && presenter != null) {
            // The session code is read again from the arguments rather than from the field. Both
            // come from the same key.
            String sessionCode = arguments.getString("sessioncode");
            presenter.checkJoin(sessionCode);
        }
    }

    @Override
    public void joinMeetRoom(String key, BinderObject meet) {
        if (presenter != null) {
            presenter.createRoomUser(key, meet, nameEdit.getText().toString());
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean hasPrevious) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                // The bar view is cached so that enterWaitingRoom and waitingJoinTimeOut can
                // change its buttons after it has been built.
                actionBarView = barView;
                barView.showLeftButtonAsNormal(R.string.Cancel);
                // State 3 is name entry: no right button, title Join. Host not available hides
                // Cancel and offers Close. Any other state, including 0, shows the minimize image.
                if (waitingState == 3) {
                    barView.hideRightButton();
                    barView.setTitle(R.string.Join);
                } else if (waitingState == TYPE_HOST_NOT_AVAILABlE) {
                    barView.setTitle(R.string.waiting_room);
                    if (barView != null) {
                        barView.hideLeftButton();
                        barView.showRightButtonAsNormal(R.string.Close);
                    }
                } else {
                    barView.setTitle(R.string.waiting_room);
                    barView.showRightButtonAsImage(R.drawable.video_thumbs_minimize);
                }
                barView.setOnClickListener(AnonymousWaitingRoomFragment.this);
            }
        };
    }

    @Override
    public void autoJoinMeet() {
        // With no typed name the presenter joins on its own terms; otherwise the typed name is
        // used. Nothing happens without a session code.
        if (presenter != null && !TextUtils.isEmpty(sessionCode)) {
            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                presenter.autoJoinMeet(sessionCode);
            } else {
                presenter.joinMeet(sessionCode, name);
            }
        }
    }

    @Override
    public void showJoinError(int resultCode, String msg) {
        String tips = null;
        // Maps SDK result codes to user messages. Any other code sets no message, and no alert is
        // shown.
        if (resultCode == SdkErrors.SDK_ERROR_NOT_FOUND || resultCode == SdkErrors.SDK_ERROR_INVALID_OBJECT) {
            // invalid sessionKey
            tips = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (resultCode == SdkErrors.SDK_ERROR_SESSION_NOT_STARTED) {
            // session not started yet
            tips = ApplicationDelegate.getString(R.string.The_Meet_has_not_started);
        } else if (resultCode == SdkErrors.SDK_ERROR_SESSION_ENDED) {
            // session stopped
            tips = ApplicationDelegate.getString(R.string.Meet_ended);
        } else if (resultCode == SdkErrors.CONNECTION_ERROR_DISCONNECTED) {
            // connection lost
            tips = ApplicationDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
        } else if (resultCode == SdkErrors.SDK_ERROR_PERMISSION) {
            // meet is locked
            tips = ApplicationDelegate.getString(R.string.meet_is_locked);
        }
        if (tips != null) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), tips, null);
        }
    }

    /**
     * Reached from the manager's timer, from showNotAvailable, and from onViewCreated for type 2.
     * It marks the host unavailable, swaps Cancel for Close and leaves the room through the
     * presenter.
     */
    @Override
    public void waitingJoinTimeOut() {
        waitingState = TYPE_HOST_NOT_AVAILABlE;
        if (actionBarView != null) {
            actionBarView.hideLeftButton();
            actionBarView.showRightButtonAsNormal(R.string.Close);
        }
        if (presenter != null) {
            presenter.leaveMeetRoom();
        }
        statusImage.setImageResource(R.drawable.host_not_available);
        // The owner's name is needed for both texts, so without a VO only the status image
        // changes.
        if (binderObjectVO != null) {
            waitText.setText(String.format(ApplicationDelegate.getString(R.string.host_not_available), binderObjectVO.toBinderObject().getOwner().getName()));
            joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_may_be_busy_at_the_moment), binderObjectVO.toBinderObject().getOwner().getName()));
        }
    }

}
