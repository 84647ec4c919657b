/*
 * Drives the live meeting screen by wiring the header and footer controls, a panel flipper,
 * retained child fragments for sharing, video and chat, and the popup menus and dialogs for audio,
 * camera, sharing, recording and ending the meet. In the flipper, children 0 and 1 serve as meet
 * control, 2 as sharing and 3 as video. User actions go through small helpers to the
 * LiveMeetPresenter in mPresenter, while most meet state is read from the LiveMeetManager
 * singleton; presenter callbacks come back here through the LiveMeetView and listener interfaces
 * to switch panels and refresh buttons. Call state updates are posted through mHandler, so the UI
 * work runs on its looper. The lifecycle order matters: onCreate looks up the controller,
 * onViewCreated builds views and child fragments, and onActivityCreated runs the auto-join and
 * auto-share steps only on a fresh start.
 */
package com.belrazo.binder.ui.meet.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actions.sheet.ActionSheetDialog;
import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.model.SdkErrors;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.AbsLiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenter;
import com.belrazo.binder.ui.meet.LiveMeetView;
import com.belrazo.binder.ui.meet.LiveSharingFragment;
import com.belrazo.binder.ui.meet.LiveSharingPauseFragment;
import com.belrazo.binder.ui.meet.ShareFileHelper;
import com.belrazo.binder.ui.meet.VideoFragment;
import com.belrazo.binder.ui.meet.chat.LiveChatFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantListFragment;
import com.belrazo.binder.ui.meet.telephony.DialInFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.LocalSMSClient;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession.RecordingStatus;
import com.belrazo.meetsdk.Participant.VoipStatus;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider.MxRecordingStatus;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import icepick.Icepick;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Acts as the single listener for its own child pieces (the keypad, the sharing container's touch
 * events, the video fragment, the chat fragment and the participant grid) and for the LiveMeetView
 * and file-share callbacks, so events from all of them converge on the same fields. The only
 * abstract member here is onPostQuitMeet, which quitMeet calls after the meet service is stopped.
 */
public abstract class AbsMeetFragment extends MXFragment implements View.OnClickListener,
        KeypadView.OnKeypadListener,
        LiveMeetFragmentContainer.onMotionEventListener,
        LiveMeetView,
        ShareFileHelper.OnShareFileCallback,
        VideoFragment.OnVideoFragmentActionListener,
        LiveChatFragment.OnLiveChatEventListener,
        ParticipantGridFragment.OnSingleTapListener {
    private static final String logTag = AbsMeetFragment.class.getSimpleName();

    /**
     * Request codes for results from the image picker and from the adaptive UI screens;
     * onActivityResult dispatches on them. The audio bubble code is shared by the create-bubble
     * and edit-bubble screens, because either one returns a BubbleTagData extra that
     * saveAudioBubble handles the same way.
     */
    private static final int REQUEST_CODE_IMAGE_ANNOT_ADD = 201;
    private static final int REQUEST_CODE_SIGNATURE_ANNOT_ADD = 202;
    private static final int REQUEST_CODE_AUDIO_BUBBLE_ADD = 203;
    /**
     * Only logged in onActivityResult, and only on API levels where Settings.canDrawOverlays
     * exists; the result does not change any state here.
     */
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;

    /**
     * Message codes for mHandler: MSG_QUIT_MEET is posted with a delay by finish(),
     * MSG_UPDATE_CALL_STATE carries a CallStatus in msg.obj, and MSG_CALL_DURATION runs the
     * updateCallDuration hook.
     */
    protected static final int MSG_QUIT_MEET = 2;
    protected static final int MSG_UPDATE_CALL_STATE = 1002;
    protected static final int MSG_CALL_DURATION = 1004;

    /**
     * Action ids for the more-options dialog; they are keys of a SparseIntArray and come back
     * through adapter.getItemId in handleMoreOption. Values only need to be distinct within this
     * one menu, which is why ID_MUTE_ALL can be 2 and why the share ids below can reuse 3 and 4.
     */
    protected static final int ID_INVITE = 0;
    protected static final int ID_PARTICIPANTS = 1;
    protected static final int ID_LOCK_MEET = 3;
    protected static final int ID_UNLOCK_MEET = 4;
    protected static final int ID_START_RECORDING = 5;
    protected static final int ID_STOP_RECORDING = 6;
    protected static final int ID_RESUME_RECORDING = 7;
    protected static final int ID_COPY_MEET_LINK = 8;
    protected static final int ID_SMS_MEET_LINK = 9;
    protected static final int ID_MUTE_ALL = 2;
    protected static final int ID_LEAVE_AUDIO = 10;

    /**
     * Share menu ids. ID_SHARE_EXISTING_FILES and ID_SHARE_DEVICE_SCREEN equal ID_LOCK_MEET and
     * ID_UNLOCK_MEET without conflict, because share options go to onShareOptionItemClick and
     * never appear in the more-options dialog; the ids from 104 to 106 feed handleShareMenuItem
     * and handleSharingMenuItem.
     */
    protected static final int ID_SHARE_EXISTING_FILES = 3;
    protected static final int ID_SHARE_DEVICE_SCREEN = 4;
    protected static final int ID_STOP_SHARING = 104;
    protected static final int ID_SHARE_FILE = 105;
    protected static final int ID_FORCE_STOP_SHARING = 106;

    /**
     * The audio-join ids and the camera ids share the values 101 and 102. They are told apart only
     * by which menu raised them, handleAudioMenu for the voice dialog and handleCameraMenu for the
     * camera menu, so a new item must be routed to the matching handler.
     */
    protected static final int ID_JOIN_AUDIO_USING_VOIP = 101;
    protected static final int ID_JOIN_AUDIO_USING_TELEPHONE = 102;
    protected static final int ID_FRONT_CAMERA = 101;
    protected static final int ID_BACK_CAMERA = 102;

    /**
     * Ids handled by handleAudioAction. The more-options ID_LEAVE_AUDIO item is translated to
     * ID_LEAVE_AUDIO_CONF there, so both routes log and leave the same way.
     */
    protected static final int ID_UNMUTE_AUDIO_USING_VOIP = 107;
    protected static final int ID_MUTE_AUDIO_USING_VOIP = 108;
    protected static final int ID_MUTE_ALL_AUDIO = 109;
    protected static final int ID_LEAVE_AUDIO_CONF = 110;

    /**
     * Permission request codes matched in onRequestPermissionsResult, where a grant re-runs the
     * action that asked for it. Every result, matched or not, is then also forwarded to
     * mShareHelper.
     */
    protected static final int REQUEST_PERMISSIONS_FOR_ADD_ANNOTATION_IMAGE = 2;
    protected static final int REQUEST_PERMISSIONS_FOR_REQUEST_CAMERA = 110;
    protected static final int REQUEST_PERMISSIONS_FOR_RECORD_AUDIO = 104;
    protected static final int REQUEST_PERMISSIONS_FOR_READING_PHONE_STATE = 116;
    protected static final int REQUEST_PERMISSIONS_FOR_SAVING_SNAPSHOT = 134;

    /**
     * Offered only by the camera menu, and only while my video is running.
     */
    private static final int ID_STOP_MY_VIDEO = 103;

    /**
     * Argument key whose mere presence marks a fragment reopened from the floating view;
     * isBackFromFloating checks it so the automatic voice dialog is not shown a second time.
     */
    public static final String EXTRA_PANEL_ID = "panel_id";

    /**
     * Session events that checkToSwitchPanel maps to a panel change; getValue exposes the numbers
     * 0 to 3 given in the constructor calls.
     */
    protected enum E_SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        private int value;

        E_SessionStateChange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Set through setMeetLink; while it is null or empty, copying the link and sending it by SMS
     * both do nothing.
     */
    String mMeetLink;

    /**
     * Parent view for both the inflated call layout and the participant grid fragment (the
     * meet_control_container id); removing the call layout from it is what makes isCallUi false
     * again.
     */
    protected ViewGroup mMeetContainer;
    protected TextView mTvMeetTime;

    /**
     * Call UI views; they stay null until onCallViewCreated inflates the call layout, so each
     * setter that touches them checks for null first.
     */
    private ViewGroup callContainer;
    private TextView calleeNameView;
    private MXAvatarImageView avatarView;
    protected TextView mTvStatus;
    protected MeetBgCallButton mBtnKeypad;
    private ViewFlipper callFlipper;
    private KeypadView keypadView;
    private MXRippleView rippleView;
    /**
     * Created on the first playRingbackTone and released and cleared by stopRingbackTone, so the
     * next play builds a fresh player.
     */
    private MediaPlayer ringbackPlayer;
    protected ImageButton mBtnSpeaker;
    protected TextView mTvDuration;

    /**
     * Most helpers below check this for null and then skip the action; onDestroy nulls it after
     * cleanup so callbacks that arrive late turn into no-ops.
     */
    protected LiveMeetPresenter mPresenter;  //Presenter in the MVP
    protected boolean mIsEndBySelf;
    private boolean finishing;
    /**
     * Looked up from ActionListenerManager by meet id in onCreate. When the host app registered
     * listeners on it, those take over invite, adding files, end or leave, the floating view, and
     * the audio and speaker buttons. It stays null if onCreate returned early.
     */
    protected MeetSessionControllerImpl mMeetController;
    /**
     * Inflated from the title ViewStub in initHeaderViews and may remain null if inflation fails.
     * setBarsVisible shows it only when the bars are visible and no call is in progress.
     */
    private View titleStubView;

    private View headerBar;
    private View footerBar;
    /**
     * Last visibility requested through setBarsVisible. Tap handlers flip this flag instead of
     * reading the header's actual visibility; only toggleBars reads the header.
     */
    private boolean barsVisible;

    private ImageButton moreButton;
    private ImageButton endMeetButton;

    /**
     * Both indicators start INVISIBLE in initHeaderViews and are driven by refreshMeetState,
     * setRecordingState and showLockIndication.
     */
    private View recIndicator;
    private View lockIndicator;

    /**
     * Unread-count badge set by setChatBadge; it is hidden when the count is zero.
     */
    private TextView chatBadge;
    private TextView meetIdView;
    protected ImageButton mBtnAudio;
    /**
     * Spinner shown next to the audio button while joining audio, toggled by showAudioProgress and
     * hideAudioProgress.
     */
    private ProgressBar audioProgress;
    protected ImageButton mBtnVideo;
    protected ImageButton mBtnSharing;

    private View titleLayout;
    private ViewFlipper panelFlipper;
    /**
     * Retained child fragments, each found by container id or created once in onViewCreated.
     */
    private LiveSharingFragment sharingFragment;
    private LiveSharingPauseFragment sharingPauseFragment;
    private VideoFragment videoFragment;

    private LiveChatFragment chatFragment;
    /**
     * Overlay that holds the chat fragment; a click on the overlay itself closes the chat.
     */
    private View chatHolder;
    private ImageButton chatButton;
    private View chatButtonContainer;

    /**
     * True while the chat overlay is shown; setChatBadge rejects a positive count while it is set.
     */
    private boolean chatOpen;

    /**
     * recordingUrl caches the recording's public view link once fetched. recording records that a
     * Started status was seen; it is sent with the quit broadcast and reset afterwards.
     */
    private String recordingUrl = null;
    private boolean recording = false;

    // for saving instance state
    int mPanelId;

    /**
     * Created in onCreate with this fragment as both owner and callback. It receives every
     * activity result and permission result after the local handling, and it is cleaned up and
     * nulled in onDestroy.
     */
    protected ShareFileHelper mShareHelper;

    // Audio action bar
    private RelativeLayout speakerLayout;

    /**
     * Popup for a selected annotation. It is nulled whenever it is dismissed, so the next show
     * builds a new popup anchored at the new selection rectangle.
     */
    private TooltipPopupWindow annotContextMenu;
    /**
     * True from annotation start or tool selection until the annotation ends; while it is set,
     * single taps on the sharing panel do not toggle the bars.
     */
    private boolean annotating;
    /**
     * Inflated once and reused across popups; the edit and bring-to-front buttons and their
     * separators are shown or hidden for each selection.
     */
    private View annotContextView;
    private Button editButton;
    private View editSplit;
    private Button bringToFrontButton;
    private View bringToFrontSplit;

    /**
     * Lazily built popup holding an animated image, shown over an audio bubble while it plays.
     */
    private PopupWindow playIndicatorPopup;
    private ImageView playIndicatorView;

    // Camera id waiting for the CAMERA permission
    private int pendingCameraAction = 0;

    /**
     * Kept so quitMeet can dismiss a dialog that is still open when the meet ends.
     */
    private AlertDialog moreOptionsDialog;
    private AlertDialog voiceOptionDialog;
    /**
     * Prevents a second image picker from opening while one is pending; it is cleared when the
     * picker result arrives.
     */
    private boolean pickingImage;

    /**
     * Set when the signature editor opens with no saved signature, so the newly drawn signature is
     * placed on the page when the editor returns.
     */
    private boolean signatureRequested;
    /**
     * Zero until the first CONNECTED state, then set once to the connection time in milliseconds.
     */
    protected long mStartTime;

    /**
     * Set by the first quitMeet so later calls return at once; onPause also checks it to skip the
     * floating view after the meet has ended.
     */
    private boolean meetEnded = false;
    protected User mPeer;

    /**
     * Bound to the looper of the thread that constructs the fragment, so calls such as
     * onCallStateChanged can arrive from any thread while the UI work still runs there.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A delayed MSG_QUIT_MEET or a late call-state message can arrive after the fragment
            // is detached; without an activity the message is dropped.
            if (getActivity() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_QUIT_MEET:
                    finishAtOnce();
                    break;
                case MSG_UPDATE_CALL_STATE:
                    updateCallState((CallStatus) msg.obj);
                    break;
                case MSG_CALL_DURATION:
                    updateCallDuration();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Empty hook, run for a MSG_CALL_DURATION message and after the first CONNECTED state; a
     * subclass can override it to refresh mTvDuration.
     */
    protected void updateCallDuration() {

    }

    /**
     * Shown whenever someone else is presenting. Its positive listener is this fragment, but
     * onClickPositive has no branch for this tag, so pressing OK performs no further action.
     */
    private void showSharingWarning() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.create(), "start_sharing_warning_dlg");
    }

    private void showShareMenu() {
        if (isFileSharing()) {
            showSharingMenu();
        } else if (isScreenSharing()) {
            showStopSharingMenu();
        }
    }

    /**
     * Both entries depend on the same document-sharing feature; if it is off the list stays empty
     * and no menu appears.
     */
    private void showSharingMenu() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        if (MXUIFeatureConfig.hasShareDocument()) {
            actions.add(new ActionItem(ID_SHARE_FILE, R.string.Add_File)); // Add file
        }
        if (MXUIFeatureConfig.hasShareDocument()) {
            actions.add(new ActionItem(ID_STOP_SHARING, R.string.Stop_Sharing)); // Stop sharing
        }
        if (actions.size() <= 0) {
            return;
        }

        // Phones with the action-sheet flag get a bottom action sheet; tablets, or phones without
        // the flag, get a PopupMenu anchored at the share button. The ActionItem ids are copied
        // into the menu items, so both routes pass the same id to the handler.
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())
                && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetDialog.Builder dlg = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
            dlg.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            dlg.setCancelableOnTouchOutside(true);
            dlg.setListener(new ActionSheetDialog.Listener() {
                @Override
                public void onOtherButtonClick(ActionSheetDialog sheet, int itemId) {
                    handleShareMenuItem(mBtnSharing, itemId);
                }

                @Override
                public void onDismiss(ActionSheetDialog sheet, boolean cancelled) {

                }
            });
            dlg.setItems(actions);
            dlg.setTag("action_sheet");
            dlg.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), mBtnSharing);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem item = actions.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    handleShareMenuItem(mBtnSharing, item.getItemId());
                    return false;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Offers a single forced stop; handleSharingMenuItem then calls stopSharing with force set to
     * true.
     */
    private void showStopSharingMenu() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(ID_FORCE_STOP_SHARING, R.string.Stop_Sharing)); // Force Stop sharing
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())
                && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetDialog.Builder dlg = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
            dlg.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            dlg.setCancelableOnTouchOutside(true);
            dlg.setListener(new ActionSheetDialog.Listener() {
                @Override
                public void onOtherButtonClick(ActionSheetDialog sheet, int itemId) {
                    handleSharingMenuItem(mBtnSharing, itemId);
                }

                @Override
                public void onDismiss(ActionSheetDialog sheet, boolean cancelled) {

                }
            });
            dlg.setItems(actions);
            dlg.setTag("action_sheet");
            dlg.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), mBtnSharing);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem item = actions.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    handleSharingMenuItem(mBtnSharing, item.getItemId());
                    return false;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * The positive answer is handled in onClickPositive under the force_stop_sharing_dlg tag,
     * which ends the other person's sharing and then opens the share options.
     */
    private void showForceStopSharingDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButton(R.string.Continue, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "force_stop_sharing_dlg");
    }

    /**
     * The assignment inside the test flips chatOpen first, so the branch runs on the new state.
     * Closing also hides the soft keyboard; opening marks messages read before showing the
     * overlay.
     */
    private void toggleChat() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnChat");
        if (!(chatOpen = !chatOpen)) {
            chatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), chatHolder);
        } else {
            markChatRead();
            chatHolder.setVisibility(View.VISIBLE);
        }
    }

    private void markChatRead() {
        if (mPresenter != null) {
            mPresenter.markChatMessagesAsRead();
        }
    }

    /**
     * False when there is no presenter; otherwise the presenter decides whether the meet has files
     * to save.
     */
    private boolean canSaveFile() {
        if (mPresenter == null) return false;
        return mPresenter.hasFileToSave();
    }

    /**
     * Opens the binder picker in save mode, with folders only and without the current binder, and
     * allows binder creation per the feature flag. It returns early while the activity is
     * finishing, so no screen opens during teardown.
     */
    private void showSelectBinderToSave() {
        if (getActivity().isFinishing()) return;
        Bundle args = new Bundle();
        args.putInt("action_id", 139);
        args.putString("action_type", "action_save");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_create_binder",
                Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Fetches the recording's public link only while none is cached. On failure the cache stays
     * null, so the next STARTED or RESUMED refresh tries again.
     */
    private void fetchRecordingUrl() {
        if (recordingUrl == null) {
            LiveMeetManager.getInst().fetchMeetRecordingPublicViewUrl(new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String publicViewUrl, String scopeType, String scopeId) {
                    recordingUrl = publicViewUrl;
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {

                }
            });
        }
    }

    @Override
    public void enableVoice(boolean enable) {
        if (enable && !MXUIFeatureConfig.hasVOIP()) {
            MXUIFeatureConfig.hasTelephony();
        }
    }

    /**
     * Any call that reaches this implementation throws UnsupportedOperationException.
     */
    @Override
    public void callDtmf(String number) {
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    private void turnOffCamera() {
        if (mPresenter != null) {
            mPresenter.turnoffCamera();
        }
    }

    private void leaveAudio() {
        if (mPresenter != null) {
            mPresenter.leaveAudioConf();
        }
    }

    private void unmuteSelf() {
        if (mPresenter != null) {
            mPresenter.unmuteMyself();
        }
    }

    private void muteSelf() {
        if (mPresenter != null) {
            mPresenter.muteMyself();
        }
    }

    private void shareExistingFiles() {
        if (mPresenter != null) {
            mPresenter.startShareExistFiles();
        }
    }

    /**
     * Opens the dial-in screen with empty arguments, started from the application context, after
     * checking that the fragment is still attached.
     */
    private void showDialIn() {
        if (getActivity() == null) {
            Log.w(logTag, "showDialInDialog(), the current fragment is detached!");
            return;
        }

        Bundle args = new Bundle();
        UIDevice.showAdaptiveUI(
                ApplicationDelegate.getContext(),
                Navigator.getActivity(8),
                DialInFragment.class.getName(),
                args);
    }

    /**
     * The call flipper's child 1 is the keypad and child 0 is the call view. The bars are hidden
     * while the keypad is up and shown again when it closes, and hideKeypad only switches when the
     * keypad is actually displayed.
     */
    private void showKeypad() {
        setBarsVisible(false);
        if (callFlipper != null) {
            callFlipper.setDisplayedChild(1);
        }
    }

    private void hideKeypad() {
        setBarsVisible(true);
        if (callFlipper != null && callFlipper.getDisplayedChild() != 0) {
            callFlipper.setDisplayedChild(0);
        }
    }

    private void unlockMeet() {
        if (mPresenter != null) {
            mPresenter.unLockMeet();
        }
    }

    private void muteAllParticipants() {
        if (mPresenter != null) {
            mPresenter.muteAll();
        }
    }

    /**
     * Copies the link and shows a toast only when a link was provided; otherwise nothing happens.
     */
    private void copyMeetLink() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), mMeetLink);
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        }
    }

    private void sendMeetLinkBySms() {
        if (!TextUtils.isEmpty(mMeetLink)) {
            LocalSMSClient.send(getContext(), mMeetLink);
        }
    }

    /**
     * Opens the participant list with no arguments.
     */
    private void showParticipants() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnParticipants");
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                ParticipantListFragment.class.getName(),
                null);
    }

    /**
     * Resume uses the same presenter call as start; only the logged action differs.
     */
    private void startRecordingFromMenu() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnStartRec");
        startRecording();
    }

    private void resumeRecordingFromMenu() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnResumeRec");
        startRecording();
    }

    private void stopRecordingFromMenu() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnStopRec");
        stopRecording();
    }

    private void startRecording() {
        if (mPresenter != null) {
            mPresenter.startRecording();
        }
    }

    private void stopRecording() {
        if (mPresenter != null) {
            mPresenter.stopRecording();
        }
    }

    /**
     * With my video running in a joined session, the button shows the enabled icon. Otherwise it
     * shows the muted icon and is enabled only if the presenter reports video support. The first
     * branch leaves the enabled state as it was.
     */
    private void refreshVideoButton() {
        if (LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().isMyVideoStarted()) {
            mBtnVideo.setImageResource(R.drawable.meet_video_enabled);
        } else {
            mBtnVideo.setImageResource(R.drawable.meet_video_muted);
            mBtnVideo.setEnabled(mPresenter != null && mPresenter.isVideoSupported());
        }
    }

    /**
     * Returns at once when the video feature is off, leaving the current panel in place. Otherwise
     * it shows child 3, hides the bars for full screen, attaches the video window and resets the
     * window mode to normal.
     */
    private void switchToVideoPanel() {
        Log.d(logTag, "switchToVideoPanel()");

        // Return directly if user doesn't have video feature
        if (!MXUIFeatureConfig.hasVideo())
            return;

        // Panel 3: video
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != 3) {
            panelFlipper.setDisplayedChild(3);
        }

        setBarsVisible(false);

        if (videoFragment != null) {
            videoFragment.attachVideoWindow();
        }

        // Set to normal mode when enter video
        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    private void switchToSharingPanel() {

        if (LiveMeetManager.getInst().isPresenter()) {
            setSharingButtonSelected(true);
        }

        // Panel 2: sharing
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != 2) {
            panelFlipper.setDisplayedChild(2);
        }

        sharingFragment.refreshAnnotationToolbar();

        // Re-layout the video when sharing resumed.
        sharingFragment.checkVideoPresentMode();

    }

    /**
     * Ignored while an annotation is in progress, so a tap on the canvas does not bring the bars
     * up over the drawing.
     */
    private void onSharingSingleTap() {
        if (annotating) {
            Log.d(logTag, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }

        setBarsVisible(!barsVisible);
    }

    /**
     * Reads the header's real visibility instead of barsVisible, so it resyncs the two if they
     * drift apart.
     */
    private void toggleBars() {
        setBarsVisible(!isHeaderVisible());
    }

    private boolean isHeaderVisible() {
        return headerBar != null && headerBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches the panel first, then removes the page fragment from the pager holder, then clears
     * the sharing button selection.
     */
    private void onSharingLeft() {

        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingLeft);

        // Remove the sharing page fragment
        Fragment fragment = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        if (fragment != null) {
            FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        }

        setSharingButtonSelected(false);
    }

    /**
     * The panel switches even without a screen-share provider. With one, any old page fragment is
     * removed before the new screen-share fragment is added, so the holder never contains two.
     */
    private void onSharingJoined() {

        // Present page
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);

        // Create screen share fragment.
        if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
            Fragment fragment = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            if (fragment != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }

            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), LiveMeetManager.getInst().getScreenShareProvider().createScreenShareFragment(), R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    /**
     * Returns a copy shifted down by the sharing fragment's screen y so popups line up with the
     * page. Example: a rectangle with top 50 and bottom 150 inside a fragment placed at y 200
     * becomes 250 to 350. The x values are unchanged, and without a sharing fragment the offset
     * stays 0.
     */
    protected RectF adjustRectF(RectF rect) {
        RectF ret = new RectF(rect);
        int[] location = new int[2];
        if (sharingFragment != null) {
            sharingFragment.getLocationOnScreen(location);
        }
        ret.top += location[1];
        ret.bottom += location[1];
        return ret;
    }

    /**
     * Switches the visible panel according to a session state change.
     *
     * @param stateChange the session state change
     */
    protected void checkToSwitchPanel(E_SessionStateChange stateChange) {

        if (stateChange == null) {
            return;
        }
        switch (stateChange) {
            case KSessionStateChangeSharingJoined:
                switchToPanel(2);
                break;
            case KSessionStateChangeSharingLeft:
                // After sharing ends, the video panel is shown if a video session is joined;
                // otherwise meet control is shown.
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    switchToPanel(3);
                } else {
                    switchToPanel(1);
                }
                break;
            case kSessionStateChangeVideoJoined:
                // A video join while sharing is on screen keeps the sharing panel and only re-lays
                // out the video; in any other case it moves to the video panel.
                if (panelFlipper.getDisplayedChild() == 2) {
                    sharingFragment.checkVideoPresentMode();
                } else {
                    switchToPanel(3);
                }

                break;
            case kSessionStateChangeVideoLeft:
                // A video leave while the video panel is shown returns to meet control; on the
                // control panel nothing changes.
                if (panelFlipper.getDisplayedChild() == 2) {
                    sharingFragment.checkVideoPresentMode();
                } else if (panelFlipper.getDisplayedChild() == 3) {
                    switchToPanel(1);
                }
                break;
            default:
                break;
        }
    }

    protected void clickOnMuteAll() {
        LiveMeetManager.postMeetLog("[UserAction]clickOnMuteAll");
        muteAllParticipants();
    }

    /**
     * Builds the more-options list as an id-to-string map. A duplicate put replaces the earlier
     * entry, but the two mute-all puts sit in exclusive branches. The parameters are not read in
     * the body.
     */
    protected ArrayAdapter<String> createMoreOptions(View moreButton, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();

        // 1. Invite
        final boolean isHost = LiveMeetManager.getInst().isHost();
        // Invite is offered only during a call: to hosts when host invite is enabled, and to
        // attendees when attendee invite is enabled.
        boolean hasHostInvite = MXUIFeatureConfig.hasInviteParticipant() && isHost;
        boolean hasAttendeeInvite = MXUIFeatureConfig.hasInviteForAttendee() && !isHost;
        if (LiveMeetManager.getInst().isInCall() && (hasHostInvite || hasAttendeeInvite)) {
            options.put(ID_INVITE, R.string.Invite);
        }

        // 2. Participants
        if (MXUIFeatureConfig.hasParticipantsList()) {
            options.put(ID_PARTICIPANTS, R.string.Participants);
        }

        // 3. Mute all
        SessionRoster me = getMyself();
        // Mute-all is offered to presenters and hosts in either audio channel; leave-audio is
        // offered only in the VoIP channel. Without a roster entry, neither is added.
        if (me != null) {
            if (me.isInTelephonyChannel()) {
                if (me.isPresenter() || me.isHost()) {
                    options.put(ID_MUTE_ALL, R.string.Mute_All);
                }
            } else if (me.isInVoipChannel()) {
                if (me.isPresenter() || me.isHost()) {
                    options.put(ID_MUTE_ALL, R.string.Mute_All);
                }
                options.put(ID_LEAVE_AUDIO, R.string.Leave_Audio);

            }
        } else {
            Log.i(logTag, "createMoreOptions(), <SessionRoster> me cannot be null!!");
        }

        // Uses the presenter's host state, while the invite check above asks LiveMeetManager.
        if (isHost()) {
            // 4. Lock meet
            BinderObject binder = LiveMeetManager.getInst().getBinderObject();
            // Locking applies only to personal rooms, and the label offers the opposite of the
            // current lock state.
            if (binder != null && binder.isPersonalRoom()) {
                if (isMeetLocked())
                    options.put(ID_UNLOCK_MEET, R.string.UnLock_meet_access);
                else
                    options.put(ID_LOCK_MEET, R.string.Lock_meet_access);
            }

            // 5. Start/Resume/Stop record
            if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording)) {

                if (MXUIFeatureConfig.hasMeetRecording()) {

                    if (Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_control)) {

                        // Recording controls appear for one specific user-agent string, or for any
                        // client when automatic recording is off.
                        if ("Acme Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent()) ||
                                !MXUIFeatureConfig.isAutoRecordingEnabled()) {
                            // PAUSED offers Resume, STARTED or RESUMED offer Stop, and any other
                            // status offers Start, including null when there is no presenter.
                            MxRecordingStatus status = this.getRecordingStatus();
                            if (status == MxRecordingStatus.PAUSED) {
                                options.put(ID_RESUME_RECORDING, R.string.Resume_Record);
                            } else if (status == MxRecordingStatus.RESUMED
                                    || status == MxRecordingStatus.STARTED) {
                                options.put(ID_STOP_RECORDING, R.string.stop_record);
                            } else {
                                options.put(ID_START_RECORDING, R.string.Start_Record);
                            }
                        }
                    }
                }
            }

        }

        // Copy meet link
        if (MXUIFeatureConfig.hasMeetLink()) {
            options.put(ID_COPY_MEET_LINK, R.string.Copy_Meet_Link);
        }

        // Send sms
        if (MXUIFeatureConfig.hasInviteViaSMS()) {
            options.put(ID_SMS_MEET_LINK, R.string.SMS_Meet_Link);
        }

        return AndroidUtils.createArrayAdapter(getActivity(), options, 10);
    }

    /**
     * Offers VoIP when that feature is on, and dial-in only when the feature is on and the current
     * meet has telephony. With both off the adapter is empty, and showVoiceOptionDialog then shows
     * nothing.
     */
    private ArrayAdapter<String> createAudioOptions(View audioButton, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();

        // 1. Join audio conf using VOIP
        if (MXUIFeatureConfig.hasVOIP()) {
            options.put(ID_JOIN_AUDIO_USING_VOIP, R.string.Call_using_Internet_Audio);
        }

        // 2. Join audio using telephone call
        boolean hasTelephone = MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony();
        if (hasTelephone) {
            options.put(ID_JOIN_AUDIO_USING_TELEPHONE, R.string.Dial_in);
        }

        return AndroidUtils.createArrayAdapter(getActivity(), options, 0);
    }

    /**
     * Runs on every creation, but the automatic sharing, audio and video steps are limited to a
     * fresh start (no saved state) with a presenter, so a recreation does not repeat them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LiveMeetManager.getInst().initWakeLock();
        // Check for <Draw over other app> permission
        AndroidUtils.requestSystemAlertPermission(getActivity());

        // The helper returns true when the permission is not yet held, so the request is made only
        // in that case.
        if (AndroidUtils.checkSelfPermission(
                ApplicationDelegate.getContext(), Manifest.permission
                        .READ_PHONE_STATE)) {
            Log.i(logTag, "Request PHONE_STATE permission.");
            ActivityCompat.requestPermissions(this.getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_PERMISSIONS_FOR_READING_PHONE_STATE
            );
        }

        if (savedInstanceState == null) {
            if (mPresenter != null) {

                // Auto-sharing the host's location requires the host role, no sharing in progress,
                // no pages, and a session config that allows it. In that case the automatic
                // screen, file and whiteboard sharing is skipped.
                if (LiveMeetManager.getInst().isHost() && !LiveMeetManager.getInst().isSharingInProgress() && (LiveMeetManager.getInst().getAllPages() == null || LiveMeetManager.getInst().getAllPages().isEmpty()) && mMeetController != null && mMeetController.getMeetSessionConfig().isAutoShareHostLocation()) {
                    mShareHelper.autoShareLoction();
                } else {
                    if (LiveMeetManager.getInst().dsNeedAutoStart()) {
                        Log.i(logTag, "auto start screen sharing.");
                        startScreenSharing();
                    }

                    if (MXUIFeatureConfig.hasAutoShareFile()) {
                        onShareOptionItemClick(ID_SHARE_EXISTING_FILES);
                    }

                    if (MXUIFeatureConfig.hasAutoShareWhiteboard()) {
                        onShareWhiteboard();
                    }
                }

                if ("Acme Android".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
                    MeetCall call = MXAudioCallManager.getInstance().getCallSession();
                    if (call == null) call = PBXCallManager.getInstance().getCallSession();
                    Log.i(logTag,"onActivityCreated: callsession={}",call);
                    if (!LiveMeetManager.getInst().audioNeedAutoJoin() && !mPresenter.isInAudio() && call == null) {
                        showVoiceOptionDialog(true);
                    }
                } else {
                    MeetCall call = MXAudioCallManager.getInstance().getCallSession();

                    // Other clients join VoIP automatically when that feature is set, and
                    // otherwise see the voice dialog; either way this needs no audio and no active
                    // call. Auto-start video uses the front camera and may ask for the camera
                    // permission first.
                    if (!mPresenter.isInAudio() && call == null) {
                        if (MXUIFeatureConfig.hasAutoJoinVOIP()) {
                            startVoIP();
                        } else {
                            showVoiceOptionDialog(true);
                        }
                    }

                    if (!LiveMeetManager.getInst().isVideoSessionJoined() && MXUIFeatureConfig.hasAutoStartVideo()) {
                        requestCamera(MXCamerasUtil.getFrontCameraId());
                    }

                    // Update meet tags
                    if (LiveMeetManager.getInst().isHost()) {
                        LiveMeetManager.getInst().updateMeetTags();
                    }
                }

            }
        }
    }

    /**
     * Each request code is handled first, then the same result is always passed on to
     * mShareHelper; the helper's own request codes fall into the default case here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_ANNOT_ADD:
                // Cleared before the result check, so a cancelled picker also allows the next
                // pick.
                pickingImage = false;
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    String resPath = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                    if (resPath != null) {
                        sharingFragment.addImageAnnotation(resPath);
                    } else {
                        Log.e(logTag, "The image path is null when add image annotation.");
                    }
                }
                break;
            case REQUEST_CODE_SIGNATURE_ANNOT_ADD:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // Add the signature first if it's new
                    if (signatureRequested) {
                        String sigPath = GlobalSettings.read("KEY_SIGNATURE_PATH", null);
                        if (sigPath != null) {
                            sharingFragment.addImageAnnotation(sigPath);
                            signatureRequested = false;
                        }
                    }
                    sharingFragment.saveSignature();
                }
                break;
            case REQUEST_CODE_AUDIO_BUBBLE_ADD:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    sharingFragment.saveAudioBubble((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                }
                break;
            case REQUEST_CODE_OVERLAY_PERMISSION:
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(logTag, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        Log.w(logTag, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null error produces no alert; any other error is shown through onSessionError.
     */
    @Override
    public void onAudioLeft(SessionError sessionError) {
        if (sessionError == null) {
            return;
        }
        onSessionError(sessionError);
    }

    /**
     * Posts the status to mHandler instead of acting here, so updateCallState runs on the
     * handler's thread; Message.obtain takes a pooled message.
     */
    @Override
    public void onCallStateChanged(CallStatus status) {
        Message m = Message.obtain(mHandler, MSG_UPDATE_CALL_STATE);
        m.obj = status;
        m.sendToTarget();
    }

    /**
     * Leaves the one-to-one call layout. It removes the call view if attached, enables chat, adds
     * the participant grid to the control container unless one is already there, listens for its
     * taps, and shows the title overlay again.
     */
    @Override
    public void onCallUserExceed() {
        if (getActivity() == null) {
            return;
        }
        if (mMeetContainer != null && isCallUi()) {
            mMeetContainer.removeView(callContainer);
        }
        setChatButtonEnabled(true);
        FragmentManager fm = getRetainedChildFragmentManager();
        ParticipantGridFragment participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(fm, R.id.meet_control_container);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(fm, participantGridFragment, null, R.id.meet_control_container);
        }
        participantGridFragment.setOnSingleTapListener(this);

        if (titleStubView != null) {
            titleStubView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the title overlay, inflates the call layout and adds it to mMeetContainer, which makes
     * isCallUi true. The keypad button starts disabled, and the duration text starts hidden at
     * 00:00.
     */
    protected void onCallViewCreated() {
        if (titleStubView != null) {
            titleStubView.setVisibility(View.GONE);
        }
        this.callContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);
        this.callFlipper = (ViewFlipper) callContainer.findViewById(R.id.call_flipper);
        // Child 1 of the call flipper is expected to be the KeypadView; its hide and end buttons
        // report to onClick.
        this.keypadView = (KeypadView) callFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }
        mBtnKeypad = (MeetBgCallButton) callContainer.findViewById(R.id.btn_keypad);
        if (mBtnKeypad != null) {
            mBtnKeypad.setEnabled(false);

            mBtnKeypad.setIcon(R.drawable.selector_tel_keypad_line);
            mBtnKeypad.setText(R.string.UC_keypad);
            mBtnKeypad.setTextColor(ApplicationDelegate.getColor(R.color.color_black));
            mBtnKeypad.setOnClickListener(this);
        }

        Log.d(logTag, "onViewCreated====");

        this.rippleView = (MXRippleView) callContainer.findViewById(R.id.ripple_view);
        this.calleeNameView = (TextView) callContainer.findViewById(R.id.tv_callee_name);
        this.mTvStatus = (TextView) callContainer.findViewById(R.id.tv_status);
        this.avatarView = (MXAvatarImageView) callContainer.findViewById(R.id.iv_avatar);

        this.mTvDuration = (TextView) callContainer.findViewById(R.id.tv_duration);
        mTvDuration.setText(DateUtils.formatElapsedTime(0));
        mTvDuration.setVisibility(View.GONE);

        mMeetContainer.addView(callContainer);

    }

    /**
     * A page is resolved to its file; null and any other entity type are ignored.
     */
    @Override
    public void copyCurrentPageTo(EntityBase source) {
        if (source == null) {
            return;
        }

        if (source instanceof BinderFile) {
            this.snapFileToBinder((BinderFile) source);
        } else if (source instanceof BinderPage) {
            BinderPage page = (BinderPage) source;
            BinderFile file = page.getFile();
            this.snapFileToBinder(file);
        }
    }

    /**
     * Opens the binder picker in snap-screen mode with the paths of the captured screen and its
     * thumbnail.
     */
    @Override
    public void copyCurrentScreenTo(String screenBMP, String screenBMPThumb) {
        Bundle data = new Bundle();
        data.putBoolean("only_show_folders", true);
        data.putBoolean("show_create_binder", true);
        data.putBoolean("show_current_binder", false);
        data.putString("action_type", "action_snap_screen");
        data.putInt("action_id", 142);
        data.putInt("action_module", 1);
        data.putString("screen_bmp_path", screenBMP);
        data.putString("screen_bmp_thumb_path", screenBMPThumb);
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(),
                data,
                "select_binder_fragment");
    }

    @Override
    public void onCameraClosed() {
        refreshVideoButton();
    }

    @Override
    public void onCameraOpened() {
        refreshVideoButton();
    }

    /**
     * Called by the chat fragment and by a click on the overlay holder. It only ever closes the
     * chat, and it hides the keyboard as well.
     */
    @Override
    public void onChatWindowClosed(View v) {
        chatOpen = false;
        if (chatHolder != null) {
            chatHolder.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getContext(), chatHolder);
        }
    }

    /**
     * The dialpad action button ends the call the same way as the footer end button.
     */
    @Override
    public void onClick(View btn) {
        int btnId = btn.getId();
        if (btnId == R.id.btn_keypad) {
            showKeypad();
        } else if (btnId == R.id.hideKeypadButton) {
            hideKeypad();
        } else if (btnId == R.id.dialpad_floating_action_button) {
            endMeetClick(btn);
        }
    }

    /**
     * For the force-stop dialog, screen sharing is ended first and file presenting second, each
     * only if it is running, and the share options open once both have finished. A failure at
     * either step ends the chain with no message. With nothing running, the share options open at
     * once.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("force_stop_sharing_dlg".equals(tag)) {
            if (isScreenSharing()) {
                forceEndSharing(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (isFileSharing()) {
                            forceEndFileSharing(new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    showShareOptions(mBtnSharing);
                                }

                                @Override
                                public void onFailed(SessionError error) {

                                }
                            });
                        } else {
                            showShareOptions(mBtnSharing);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            } else if (isFileSharing()) {
                forceEndFileSharing(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        showShareOptions(mBtnSharing);
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            } else {
                showShareOptions(mBtnSharing);
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            startScreenSharing();
        }
    }

    protected void startScreenSharing() {
        if (mPresenter != null)
            mPresenter.startScreenSharing();
    }

    /**
     * Only taps on the sharing panel (child 2) toggle the bars.
     */
    @Override
    public void onClickUp() {
        if (panelFlipper == null) {
            return;
        }

        if (panelFlipper.getDisplayedChild() == 2) {
            onSharingSingleTap();
        }
    }

    /**
     * Returns right after super when the application is not initialized, leaving mShareHelper and
     * mMeetController null; most later uses check both for null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ApplicationDelegate.isInitialized()) return;

        // Restore the saved instance state
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Create the file share helper, and set the callback to handle the result.
        mShareHelper = new ShareFileHelper(this, this);
        // The controller is stored under the meet id with the key MeetSessionController;
        // handleMoreOption repeats the same lookup for invites.
        mMeetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");

    }

    /**
     * Opens the bubble editor for a result with the page's BubbleTagData; the result comes back
     * under REQUEST_CODE_AUDIO_BUBBLE_ADD.
     */
    @Override
    public void onCreateBubble(Object pageObj) {

        // Popup dialog to create bubble
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", (BubbleTagData) pageObj);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_AUDIO_BUBBLE_ADD, Navigator.getActivity(8),
                BubblesFragment.class.getName(), bundle, BubblesFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (getActivity().isFinishing()) {
            if (mPresenter != null && mPresenter.isPresenter()) {
                if (mPresenter.isScreenShareStarted()) {
                    mPresenter.resumeScreenShare(true);
                }
            }
        }

        stopRingbackTone();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }

        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }

        super.onDestroy();
    }

    /**
     * Removes this fragment's listeners from the retained sharing fragment before the view goes,
     * so that fragment holds no listeners pointing back here.
     */
    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }

        if (null != sharingFragment) {
            sharingFragment.setOnLiveSharingEventListener(null);
            sharingFragment.setMotionEventListener(null);
        }

        super.onDestroyView();
    }

    /**
     * The mIsBubble flag selects the bubble editor or the tag editor; both report under the same
     * request code.
     */
    @Override
    public void onEditBubble(Object pageObj) {

        // Popup dialog to edit bubble
        Bundle bundle = new Bundle();
        BubbleTagData data = (BubbleTagData) pageObj;
        bundle.putParcelable("BubbleTagData", data);
        Class<?> fragmentClass = data.mIsBubble ? BubblesEditFragment.class : TagsEditFragment.class;
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_AUDIO_BUBBLE_ADD, Navigator.getActivity(8),
                fragmentClass.getName(), bundle, fragmentClass.getName());
    }

    /**
     * Marks that a new signature is expected when none is saved yet, then opens the signature
     * editor for a result.
     */
    @Override
    public void onEditSignature() {
        // Popup dialog to create signature
        if (GlobalSettings.read("KEY_SIGNATURE_PATH", null) == null) {
            signatureRequested = true;
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_SIGNATURE_ANNOT_ADD,
                Navigator.getActivity(8),
                SignatureFragment.class.getName(), null);
    }

    /**
     * File sharing ending is treated the same as screen sharing ending.
     */
    @Override
    public void onFileShareEnded() {
        Log.d(logTag, "onFileShareEnded");
        onScreenShareEnded();
    }

    /**
     * Mirrors onSharingJoined but uses the file-presenting provider; without that provider only
     * the panel changes.
     */
    @Override
    public void onFileShareStarted() {
        // Present page
        checkToSwitchPanel(E_SessionStateChange.KSessionStateChangeSharingJoined);

        // Create file presenting fragment.
        if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
            Fragment fragment = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            if (fragment != null) {
                FragmentUtil.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }

            FragmentUtil.addFragmentById(getRetainedChildFragmentManager(), LiveMeetManager.getInst().getFilePresentingProvider().createFilePresentingFragment(), R.id.fl_pager_holder);
            onSharingPageSwitched();
        }
    }

    /**
     * Dismisses and clears the popup so the next show uses a new anchor rectangle.
     */
    @Override
    public void onHideAnnotSelectContextMenu() {
        if (annotContextMenu != null && annotContextMenu.isShowing()) {
            Log.d(logTag, "hideSelectContextMenu()");
            annotContextMenu.dismiss();
            annotContextMenu = null;
        }
    }

    /**
     * The argument is not read. The presenter's isHost() is passed to setLeaveButton, which is
     * empty here, and the indicators are refreshed.
     */
    @Override
    public void onHostChanged(boolean isHost) {
        this.setLeaveButton(isHost());
        refreshMeetState();
    }

    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    @Override
    public void onMeetLeft() {
        quitMeet();
    }

    /**
     * When the activity is closing while the meet is still running, the meet moves into the
     * floating view and keeps the current panel index. The keep-screen-on flag is cleared in every
     * case.
     */
    @Override
    public void onPause() {
        if (getActivity().isFinishing()) {
            LiveMeetManager.getInst().setMeetUIActive(false);

            if (!meetEnded) {
                MeetFloatingViewMgr.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), this.getActivity());
            }
        }

        super.onPause();

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Skipped when the action panel's last active tool is the image tool. The permission request
     * returns early, and onRequestPermissionsResult calls this method again on a grant.
     */
    @Override
    public void onPickImage() {

        if (sharingFragment != null && sharingFragment.getActionPanel().isLastActiveImage()) {
            return;
        }

        if (!pickingImage) {

            if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.i(logTag, "Request <READ_EXTERNAL_STORAGE> permission");
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                        , REQUEST_PERMISSIONS_FOR_ADD_ANNOTATION_IMAGE);
                return;
            }

            pickingImage = true;
            Intent newIntent = new Intent(Intent.ACTION_GET_CONTENT);
            newIntent.setType("image/*");
            startActivityForResult(newIntent, REQUEST_CODE_IMAGE_ANNOT_ADD);
        }
    }

    @Override
    public void onPresenterChanged(SessionRoster newPresenter) {

        if (mBtnSharing != null) {

            // Example: a meet that is not flexible with someone else presenting gives false; the
            // same meet with me presenting gives true; a flexible meet gives true for anyone.
            boolean enabled = MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen();

            boolean isMe = newPresenter != null && newPresenter.isMyself();

            // <1> free mode (allow anyone start sharing)
            // <2> flexible mode (user confirm anyone start sharing)
            enabled = enabled && (!LiveMeetManager.getInst().isFlexible() && isMe
                    || LiveMeetManager.getInst().isFlexible());

            mBtnSharing.setEnabled(enabled);

            if (!isMe) {
                setSharingButtonSelected(false);
            } else if (isFileSharing() || isScreenSharing()) {
                setSharingButtonSelected(true);
            }
        }

        if (sharingFragment != null) {
            sharingFragment.refreshAnnotationToolbar();
        }

        showPresenterToast(newPresenter);
    }

    /**
     * Called from quitMeet only when the activity is a LiveMeetActivity, after the meet service
     * has stopped and before the quit broadcast is sent.
     */
    protected abstract void onPostQuitMeet();

    /**
     * Each grant re-runs the action that asked for it: picking an image, turning on the pending
     * camera, joining VoIP, or saving a screenshot. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_FOR_ADD_ANNOTATION_IMAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPickImage();
                }
                break;
            }
            case REQUEST_PERMISSIONS_FOR_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCamera(pendingCameraAction);
                }
                break;
            }
            case REQUEST_PERMISSIONS_FOR_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVoIP();
                }
                break;
            }
            case REQUEST_PERMISSIONS_FOR_SAVING_SNAPSHOT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveScreenshot();
                }
                break;
            }
            default:
                break;
        }

        if (mShareHelper != null) {
            mShareHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Marks the meet UI active, removes any floating view and keeps the screen on; the speaker
     * icon is synced to the audio manager's current state before super runs.
     */
    @Override
    public void onResume() {
        if (mPresenter != null) {
            mPresenter.checkVideoStatus();
        }

        LiveMeetManager.getInst().setMeetUIActive(true);
        MeetFloatingViewMgr.getInstance().destroyFloatView();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MXAudioManager aManager = LiveMeetManager.getInst().getMXAudioManager();
        if (aManager != null) {
            boolean enable = aManager.isSpeakerphoneOn();
            setSpeakerButtonChecked(enable);
        }

        super.onResume();
    }

    /**
     * Records the displayed panel index before Icepick writes the fields; panelFlipper must
     * already exist.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current panel id
        mPanelId = panelFlipper.getDisplayedChild();

        // Save the annotated fields
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Only the listed codes show an alert and all other codes are ignored. The retry choice for
     * 1031 rejoins audio unmuted.
     */
    @Override
    public void onSessionError(SessionError sessionError) {
        int errorCode = sessionError.getErrorCode();
        switch (errorCode) {
            case 1030:
                MXAlertDialog.showAlert(getActivity(), getString(R.string.Action_failed_as_another_operation_is_in_progress), null);
                break;
            case 3:
                MXAlertDialog.showAlert(getActivity(), getString(R.string.Proxy_Error_Please_contact_your_admin), null);
                break;
            case 1031:
                MXAlertDialog.showConfirmDialog(getActivity(), "", getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network),
                        R.string.Retry, new MXAlertDialog.OnConfirmDialogListener() {
                            @Override
                            public void onConfirmed() {
                                joinAudio(false);
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
                break;
            case 1033:
            case 1034:
                MXAlertDialog.showAlert(getActivity(), getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio), null);
                break;
            default:
                break;
        }

    }

    /**
     * Each share entry point first checks isSharingBlocked and shows the warning, instead of
     * starting, when another participant is presenting.
     */
    @Override
    public void onShareBinderFiles(String binderId, List<BinderFile> fileList) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareBinderFiles(binderId, fileList);
        }
    }

    @Override
    public void onShareFile(String id) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareFile(id);
        }
    }

    @Override
    public void onShareGeoLocation(ImageProcessor.BitmapInfo info, String address) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareGeoLocation(info, address);
        }
    }

    @Override
    public void onShareVideoFile(ImageProcessor.VideoInfo info) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareVideoFile(info);
        }
    }

    @Override
    public void onShareWebNote(String title, String html) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareWebNote(title, html);
        }
    }

    @Override
    public void onShareRemoteDesktopFile(XeAgent agent, Entry file) {

        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareAgentFiles(agent, file);
        }

    }

    @Override
    public void onShareWebUrl(String title, String url) {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            mPresenter.startShareUrlFile(title, url);
        }
    }

    /**
     * The whiteboard title is the Whiteboard string resource joined by an underscore to the local
     * date and time.
     */
    @Override
    public void onShareWhiteboard() {
        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }
        if (mPresenter != null) {
            String title = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            mPresenter.startWhiteBoard(title);
        }
    }

    /**
     * Runs its work at most once, guarded by meetEnded. A cached recording URL is handed to the
     * customizer callback, the start timestamp is reset, and open dialogs are dismissed; only
     * inside LiveMeetActivity is the service stopped and the quit broadcast sent with the
     * recording flag.
     */
    protected void quitMeet() {
        if (meetEnded) {
            Log.w(logTag, "quitMeet: already ended!");
            return;
        }

        if (!meetEnded
                && MXUICustomizer.getOnRequestMeetRecordingUrlCallback() != null
                && recordingUrl != null) {
            MXUICustomizer.getOnRequestMeetRecordingUrlCallback().onRequestUrlSuccess(recordingUrl);
        }

        meetEnded = true;

        LiveMeetManager.getInst().setMeetStartedTimestamp(0);

        if (moreOptionsDialog != null && moreOptionsDialog.isShowing()) {
            moreOptionsDialog.dismiss();
        }

        if (voiceOptionDialog != null && voiceOptionDialog.isShowing()) {
            voiceOptionDialog.dismiss();
        }

        if (getActivity() instanceof LiveMeetActivity) {

            Log.i(logTag, "quitMeet(), finishing...");
            LiveMeetManager.getInst().stopMeetService();
            onPostQuitMeet();

            Intent intent = new Intent(SdkIntent.ACTION_QUIT_MEET);
            intent.putExtra("key_is_recording", recording);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        // Cleared after the broadcast, so the flag is reported only once.
        recording = false;
    }

    @Override
    public void onScreenShareEnded() {
        onSharingLeft();
    }

    @Override
    public void onScreenShareStarted() {
        onSharingJoined();
    }

    /**
     * Blocked when someone else is presenting. Adding files prefers the host app's listener, then
     * a 2FA listener that opens the file selector once it completes, and otherwise opens the
     * selector directly.
     */
    protected void onShareOptionItemClick(int actionID) {

        Log.d(logTag, "onShareOptionItemClick(), actionId = {}", actionID);

        if (isSharingBlocked()) {
            showSharingWarning();
            return;
        }

        switch (actionID) {
            case ID_SHARE_EXISTING_FILES:
                if (mMeetController != null && mMeetController.getAddSharingFilesActionListener() != null) {
                    mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
                } else if (mMeetController != null && mMeetController.get2FAActionListener() != null) {
                    mMeetController.get2FAActionListener().onAction(mBtnSharing, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(logTag, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                            showImportFileDialog();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(logTag, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
                } else {
                    Log.i(logTag, "AbsMeetFragment add file 2FA: no 2FA required");
                    showImportFileDialog();
                }

                // Runs independently of the branch above, so when there are files to save the
                // existing files are shared in addition to opening the selector.
                if (canSaveFile()) {
                    shareExistingFiles();
                }
                break;
            case ID_SHARE_DEVICE_SCREEN:
                startScreenSharing();
                break;
            default:
                break;
        }

    }

    private void onMeetIdClicked(View hostTextView) {
    }

    /**
     * Refreshes the annotation toolbar for the newly shown page.
     */
    @Override
    public void onSharingPageSwitched() {
        if (sharingFragment != null) {
            sharingFragment.refreshAnnotationToolbar();
        }
    }

    /**
     * The buttons are wired once, when the view is first inflated; each one forwards to the
     * sharing fragment only if it still exists.
     */
    @Override
    public void onShowAnnotContextMenu(RectF selectedAnnotationRect, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {

        if (annotContextView == null) {
            annotContextView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.popup_annotation_select_context_control, null);
            annotContextView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.deleteSelectedElement();
                    }
                }
            });

            annotContextView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.doneSelectedElement();
                    }
                }
            });

            bringToFrontSplit = annotContextView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = annotContextView.findViewById(R.id.btnEditSplit);

            bringToFrontButton = (Button) annotContextView.findViewById(R.id.btnBringToFront);
            editButton = (Button) annotContextView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.bringSelectedElementToFront();
                    }
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelectedElement();
                    }
                }
            });
        }

        // A second call while the popup is showing is ignored, even with a changed style or
        // rectangle.
        if (annotContextMenu != null && annotContextMenu.isShowing()) {
            return;
        }

        Log.d(logTag,
                "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                selectedAnnotationRect, shapeDrawStyle, isMultipleSelect);
        // Set the buttons' visibility by the shape style
        if (shapeDrawStyle == ShapeDrawStyle.Signature ||
                shapeDrawStyle == ShapeDrawStyle.Text ||
                shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
            // Signature, text and audio bubble selections get both edit and bring-to-front. Other
            // shapes never get edit, and they also lose bring-to-front when several are selected.
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplit.setVisibility(View.VISIBLE);
        } else {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplit.setVisibility(View.GONE);
        }

        // The anchor rectangle is set only when the popup is created, which is why hiding the
        // popup clears the reference.
        if (annotContextMenu == null) {
            annotContextMenu = new TooltipPopupWindow(annotContextView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            annotContextMenu.setPosition(4);
            annotContextMenu.setAnchorRect(this.adjustRectF(selectedAnnotationRect));
            annotContextMenu.setTipColor(Color.BLACK);
        }

        annotContextMenu.show(getActivity().getWindow().getDecorView());

    }

    /**
     * Shows or hides a looping animation centred on the bubble. Its size comes from a dimension
     * resource, and the popup is created once and reused.
     */
    @Override
    public void onShowBubblePlayIndicator(boolean isShow, RectF rect) {
        Log.d(logTag, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rect + "]");
        int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (playIndicatorPopup == null) {
            this.playIndicatorView = new ImageView(getContext());
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(size, size);
            playIndicatorView.setLayoutParams(l);
            playIndicatorView.getLayoutParams().height = size;
            playIndicatorView.getLayoutParams().width = size;
            playIndicatorView.setImageResource(R.drawable.audio_play_indicator);
            playIndicatorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playIndicatorPopup = new PopupWindow(playIndicatorView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Assumes the image resource is an AnimationDrawable.
        AnimationDrawable audioPlayAnim = (AnimationDrawable) playIndicatorView
                .getDrawable();
        if (isShow) {
            // Centring example: with size 48 the offset is 24, so a bubble centred at 200,300
            // after adjustRectF places the popup's top-left corner at 176,276.
            int offset = size / 2;
            RectF newRect = this.adjustRectF(rect);
            playIndicatorPopup.showAtLocation(
                    getActivity().getWindow().getDecorView(),
                    Gravity.TOP | Gravity.LEFT, (int) newRect.centerX() - offset,
                    (int) newRect.centerY() - offset);
            audioPlayAnim.start();
        } else {
            audioPlayAnim.stop();
            playIndicatorPopup.dismiss();
        }
    }

    /**
     * Taps from the participant grid toggle the bars through the barsVisible flag.
     */
    @Override
    public void onSingleTapConfirmed() {
        setBarsVisible(!barsVisible);
    }

	@Override
	public void onSnapFailed(int errorCode, String errorMessage) {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed);
	}

	@Override
	public void onSnapSuccess() {
		UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Saved_successfully);
	}

    @Override
    public void onUndoRedoChanged(boolean isUndoEnabled, boolean isRedoEnabled) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(isUndoEnabled);
            sharingFragment.setRedoEnabled(isRedoEnabled);
        }
    }

    /**
     * The session's error message is shown as is.
     */
    @Override
    public void onVideoSessionJoinFailed(int errorCode, String errorMsg) {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), errorMsg);
    }

    /**
     * The panel and the video button are updated after a join or leave; checkToSwitchPanel holds
     * the cases.
     */
    @Override
    public void onVideoSessionJoinSuccess() {
        checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoJoined);
        refreshVideoButton();
    }

    @Override
    public void onVideoSessionLeaveSuccess() {
        // Switch to sharing panel or control panel
        this.checkToSwitchPanel(E_SessionStateChange.kSessionStateChangeVideoLeft);
        refreshVideoButton();
    }

    @Override
    public void onVideoSingleTapped() {
        toggleBars();
    }

    /**
     * The order matters: header and footer views are created before refreshMeetState uses them,
     * and the flipper and child fragments exist before restorePanel picks a panel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initHeaderViews(view);
        initFooterViews(view);

        refreshMeetState();

        // Init panels.
        barsVisible = true;
        panelFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        // Sharing panel start
        FragmentManager fm = super.getRetainedChildFragmentManager();
        mMeetContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);
        // Each child fragment is looked up by container id first and created only if absent, so a
        // recreated view reuses the retained fragments instead of adding duplicates.
        sharingFragment = (LiveSharingFragment) FragmentUtil.findFragmentById(fm, R.id.sharing_container);
        if (sharingFragment == null) {
            sharingFragment = new LiveSharingFragment();
            FragmentUtil.addFragmentById(fm, sharingFragment, null, R.id.sharing_container);
        }

        sharingFragment.setMotionEventListener(this);

        // View event listener
        sharingFragment.setOnLiveSharingEventListener(new AbsLiveSharingFragment.OnLiveSharingEventListener() {
            // Returns null when no page fragment is in the pager holder; a fragment found there is
            // assumed to be a SharingPageFragment.
            @Override
            public BinderPage getCurrentPage() {
                BinderPage page = null;
                Fragment fragment = FragmentUtil.findFragmentById(fm, R.id.fl_pager_holder);
                if (fragment != null) {
                    SharingPageFragment pageFragment = (SharingPageFragment) fragment;
                    page = pageFragment.getSharingPage();
                }
                return page;
            }

            // Ending an annotation brings the bars back and lets taps toggle them again.
            @Override
            public void onAnnotationEnded() {
                setBarsVisible(true);
                annotating = false;
            }

            // Starting an annotation, like choosing a tool, hides the bars and stops taps from
            // toggling them.
            @Override
            public void onAnnotationStarted() {
                setBarsVisible(false);
                annotating = true;
            }

            @Override
            public void onAnnotationToolSelected() {
                // Hide the title/header bar if it was shown
                setBarsVisible(false);
                annotating = true;
            }

            @Override
            public void onSnapClick() {
                Log.d(logTag, "onSnapClick");
                saveScreenshot();
            }
        });

        // Sharing paused panel
        sharingPauseFragment = (LiveSharingPauseFragment) FragmentUtil.findFragmentById(fm, R.id.meet_sharing_pause);
        if (sharingPauseFragment == null) {
            sharingPauseFragment = new LiveSharingPauseFragment();
            FragmentUtil.addFragmentById(fm, sharingPauseFragment, null, R.id.meet_sharing_pause);
        }

        // Video panel start
        videoFragment = (VideoFragment) FragmentUtil.findFragmentById(fm, R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            FragmentUtil.addFragmentById(fm, videoFragment, null, R.id.video_container);
        }

        // Chat panel
        this.chatFragment = (LiveChatFragment) FragmentUtil.findFragmentById(fm, R.id.livechat_container);
        if (chatFragment == null) {
            chatFragment = new LiveChatFragment();
            FragmentUtil.addFragmentById(fm, chatFragment, null, R.id.livechat_container);
        }
        this.chatFragment.setOnLiveChatEventListener(this);
        chatHolder = view.findViewById(R.id.livechat_holder);
        chatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatWindowClosed(v);
            }
        });

        // Show the panel for the current meet state.
        restorePanel(savedInstanceState);

        // Dismiss an action sheet left over from a previous instance
        Fragment f = getFragmentManager().findFragmentByTag("action_sheet");
        // Every action sheet in this class is shown with the action_sheet tag, so this finds a
        // sheet left over from an earlier instance and closes it.
        if (f instanceof ActionSheetDialog) {
            ((ActionSheetDialog) f).dismiss();
        }

    }

    /**
     * Builds the camera choices. While my video runs, it offers a switch to the other camera (only
     * with more than one camera) and stop; otherwise it offers front, plus back when more than one
     * camera exists.
     */
    private void showCameraMenu(View cameraView) {
        ArrayList<ActionItem> options = new ArrayList<ActionItem>();
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            if (LiveMeetManager.getInst().isMyVideoStarted()) {
                // Add switch camera first, then stop video.
                if (MXCamerasUtil.getCameraCount() > 1) {
                    // The switch option names the camera that is not currently capturing.
                    if (LiveMeetManager.getInst().getVideoProvider()
                            .getCameraCapture().getCaptureSource() == CameraCapture.VideoCaptureSource.Front)
                        options.add(new ActionItem(ID_BACK_CAMERA, R.string.Back_Camera));
                    else
                        options.add(new ActionItem(ID_FRONT_CAMERA, R.string.Front_Camera));
                }
                options.add(new ActionItem(ID_STOP_MY_VIDEO, R.string.stop_my_video));
            } else {
                options.add(new ActionItem(ID_FRONT_CAMERA, R.string.Front_Camera));
                if (MXCamerasUtil.getCameraCount() > 1) {
                    options.add(new ActionItem(ID_BACK_CAMERA, R.string.Back_Camera));
                }
            }
        } else {

            options.add(new ActionItem(ID_FRONT_CAMERA, R.string.Front_Camera));

            if (MXCamerasUtil.getCameraCount() > 1) {
                options.add(new ActionItem(ID_BACK_CAMERA, R.string.Back_Camera));
            }

        }

        if (!AndroidUtils.isTablet(getContext())
                && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheetDialog.Builder dlg = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
            dlg.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            dlg.setCancelableOnTouchOutside(true);
            dlg.setListener(new ActionSheetDialog.Listener() {
                @Override
                public void onOtherButtonClick(ActionSheetDialog sheet, int itemId) {
                    handleCameraMenu(itemId);
                }

                @Override
                public void onDismiss(ActionSheetDialog sheet, boolean cancelled) {

                }
            });
            dlg.setItems(options);
            dlg.setTag("action_sheet");
            dlg.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), cameraView);
            for (int i = 0; i < options.size(); i++) {
                ActionItem item = options.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    handleCameraMenu(itemId);
                    return false;
                }
            });

            popupMenu.show();
        }

    }

    /**
     * Returns when the video fragment is missing. Front falls back to the back camera when no
     * front camera id is found (-1).
     */
    private void handleCameraMenu(int itemId) {
        if (videoFragment == null) return;
        switch (itemId) {
            case ID_FRONT_CAMERA: {
                int id = MXCamerasUtil.getFrontCameraId();
                if (id == -1)
                    id = MXCamerasUtil.getBackCameraId();
                requestCamera(id);
                break;

            }
            case ID_BACK_CAMERA:
                requestCamera(MXCamerasUtil.getBackCameraId());
                break;
            case ID_STOP_MY_VIDEO:
                turnOffCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the header. The bar colour comes from org branding, and controller listeners can take
     * over individual buttons.
     */
    private void initHeaderViews(View view) {
        this.headerBar = view.findViewById(R.id.action_bar_header);
        headerBar.setBackgroundColor(OrgBranding.getInstance().getMeetNavBgColor());

        // More option button, such as invite People and Leave audio
        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View moreButton) {
                // A new dialog is built on each click from the current meet state and is kept in
                // moreOptionsDialog so quitMeet can dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MXAlertDialog);
                final ArrayAdapter<String> adapter = createMoreOptions(moreButton, builder);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int actionID = (int) adapter.getItemId(which);
                        handleMoreOption(actionID);
                    }
                });
                moreOptionsDialog = builder.create();
                moreOptionsDialog.show();
            }
        });

        // Switch to floating
        ImageButton switchToFloatingButton = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        // With a host listener, the listener is notified and the meet moves into the floating view
        // with the current panel; without one, the activity simply finishes.
        switchToFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trigger switch action
                if (mMeetController != null && mMeetController.getSwitchToFloatingViewActionListener() != null) {
                    mMeetController.getSwitchToFloatingViewActionListener().onAction(view, null);
                    MeetFloatingViewMgr.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), getActivity());
                } else {
                    getActivity().finish(); // Just go back
                }
            }
        });
        // Hidden with INVISIBLE rather than GONE, so the button keeps its space in the header
        // layout.
        if (mMeetController != null && !mMeetController.getMeetSessionConfig().isMinimizeViewEnabled()) {
            switchToFloatingButton.setVisibility(View.INVISIBLE);
        }

        // Title view
        titleLayout = view.findViewById(R.id.title_layout);

        // Call title overlay
        ViewStub stub = (ViewStub) view.findViewById(R.id.vsTitle);
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_meet_title);
            // Inflation errors are logged and leave titleStubView null, and each later use checks
            // for that.
            try {
                titleStubView = stub.inflate();
            } catch (RuntimeException e) {
                Log.w(logTag, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }

        if (titleStubView != null) {
            titleStubView.setVisibility(View.GONE);
        }


        meetIdView = (TextView) view.findViewById(R.id.tv_call_id);
        if (meetIdView != null) {
            meetIdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbsMeetFragment.this.onMeetIdClicked(v);
                }
            });
        }

        // Recording indicator
        recIndicator = view.findViewById(R.id.iv_rec_indication);
        if (recIndicator != null) {
            recIndicator.setVisibility(View.INVISIBLE);
        }

        lockIndicator = view.findViewById(R.id.iv_lock_indication);
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.INVISIBLE);
        }

        // Meeting time
        mTvMeetTime = (TextView) view.findViewById(R.id.meet_info_time);

        // Chat button
        chatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbsMeetFragment.this.toggleChat();
            }
        });

        // The chat button container is hidden when the session config disables chat.
        chatButtonContainer = view.findViewById(R.id.chat_btn_container);
        if (chatButtonContainer != null) {
            chatButtonContainer.setVisibility(isChatEnabled() ? View.VISIBLE : View.GONE);
        }
        chatBadge = (TextView) view.findViewById(R.id.tv_badge);
    }

    /**
     * Chat is on by default when there is no controller or no session config.
     */
    private boolean isChatEnabled() {
        if (mMeetController != null && mMeetController.getMeetSessionConfig() != null) {
            return mMeetController.getMeetSessionConfig().isChatEnabled();
        }
        return true;
    }

    /**
     * Builds the footer. When host callbacks exist, they receive the audio and speaker buttons
     * after the listeners are set, and their presence also stops the icon updates in
     * setSpeakerIcon and setAudioButtonStatus.
     */
    private void initFooterViews(View view) {
        footerBar = view.findViewById(R.id.action_bar_footer);

        // Audio button at the left bottom corner
        mBtnAudio = (ImageButton) view.findViewById(R.id.btn_voice);
        audioProgress = (ProgressBar) view.findViewById(R.id.progress_voice);
        mBtnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View audioButton) {
                showAudioMenu(audioButton);
            }
        });

        // Speaker button at the left
        speakerLayout = (RelativeLayout) view.findViewById(R.id.layout_speaker);
        mBtnSpeaker = (ImageButton) view.findViewById(R.id.btn_speaker);
        // The speaker icon starts from the audio manager's state when a manager exists.
        if (LiveMeetManager.getInst().getMXAudioManager() != null) {
            boolean enable = LiveMeetManager.getInst().getMXAudioManager().isSpeakerphoneOn();
            setSpeakerButtonChecked(enable);
        }
        setSpeakerIcon();

        // Flips the speaker on the audio manager; the click does not change the icon itself.
        mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View speakerButton) {
                LiveMeetManager.postMeetLog("[UserAction]mSpeakerToggleBtn clicked");
                MXAudioManager aManager = LiveMeetManager.getInst().getMXAudioManager();
                if (aManager != null) {
                    boolean enable = !aManager.isSpeakerphoneOn();
                    Log.i(logTag, "onClick: changed to {}", enable);
                    aManager.forceSpeakerOn(enable);
                }
            }
        });

        // Video button at the right bottom corner
        mBtnVideo = (ImageButton) view.findViewById(R.id.btn_video);
        mBtnVideo.setImageResource(R.drawable.meet_video_muted);
        mBtnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View videoButton) {
                AbsMeetFragment.this.showCameraMenu(mBtnVideo);
            }
        });

        // Share button at the significant position
        mBtnSharing = (ImageButton) view.findViewById(R.id.btn_sharing);
        // With no sharing running, the share options open; otherwise onSharingClick picks a menu
        // or a warning by role.
        mBtnSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sharingButton) {
                // Check whether sharing is on before showing the share options or the sharing menu
                LiveMeetManager.postMeetLog("[UserAction]onClickSharing");
                if (!isFileSharing() && !isScreenSharing()) {
                    showShareOptions(mBtnSharing);
                } else {
                    onSharingClick(sharingButton);
                }
            }
        });

        // Leave meet button at the right bottom corner
        endMeetButton = (ImageButton) view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View endCallOrMeetButton) {
                endMeetClick(endCallOrMeetButton);
            }
        });

        // Callback
        if (mMeetController != null && mMeetController.getOnAudioButtonCreatedCallback() != null) {
            mMeetController.getOnAudioButtonCreatedCallback().onCompleted(mBtnAudio);
        }

        if (mMeetController != null && mMeetController.getOnSpeakerButtonCreatedCallback() != null) {
            mMeetController.getOnSpeakerButtonCreatedCallback().onCompleted(mBtnSpeaker);
        }
    }

    /**
     * Header and footer slide by their own heights, which are read before the animation starts.
     * The video margin follows the footer height when the bars are shown and drops to 0 when
     * hidden. The title overlay appears only with the bars visible and no call in progress.
     */
    private void setBarsVisible(boolean visible) {
        barsVisible = visible;

        if (titleStubView != null) {
            titleStubView.setVisibility(visible && !LiveMeetManager.getInst().isInCall() ? View.VISIBLE : View.GONE);
        }

        if (visible) {
            AnimationHelper.translateY(headerBar, 0, View.VISIBLE);
            AnimationHelper.translateY(footerBar, 0, View.VISIBLE);
            updateVideoMargin(footerBar.getHeight());
            setSpeakerIcon();
        } else {
            int headerHeight = headerBar.getHeight();
            int footerHeight = footerBar.getHeight();
            AnimationHelper.translateY(headerBar, -headerHeight, View.GONE);
            AnimationHelper.translateY(footerBar, footerHeight, View.GONE);
            updateVideoMargin(0);
        }
    }

    /**
     * Adds a gap of 10 to the given height: a 120 px footer gives a 130 px margin, and hidden bars
     * give 10. Nothing happens without a video screen view.
     */
    private void updateVideoMargin(int height) {
        if (LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().onUIContainerChanged(height + 10); // 10: extra gap

            if (sharingFragment != null) {
                sharingFragment.refreshVideoUIByBottomMargin(height + 10);
            }

        }
    }

    private void restorePanel(Bundle savedInstanceState) {

        // Panels: 1 meet control, 2 sharing, 3 video
        int panelDisplay;
        if (LiveMeetManager.getInst().isFileSharingStarted()) {
            // File panel
            panelDisplay = 2;
        } else if (LiveMeetManager.getInst().isScreenSharingStarted()) {
            // Screen panel
            if (!LiveMeetManager.getInst().isPresenter()) {
                panelDisplay = 2;
            } else {
                if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                    panelDisplay = 1;
                } else {
                    panelDisplay = 3;
                }
            }
        } else {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                panelDisplay = 1;
            } else {
                panelDisplay = 3;
            }
        }

        switchToPanel(panelDisplay);

        // Flags the video fragment to attach the video window when the video panel is shown, and
        // flags the sharing fragment when the sharing panel is shown and a video session is
        // joined.
        if (panelFlipper.getDisplayedChild() == 3) {
            videoFragment.setNeedAttachVideoWindow(true);
        }

        if (panelFlipper.getDisplayedChild() == 2 &&
                LiveMeetManager.getInst().isVideoSessionJoined()) {
            sharingFragment.setNeedAttachVideoWindow(true);
        }
    }

    private void joinAudio(boolean mute) {
        if (mPresenter != null)
            mPresenter.joinAudioConf(mute);
    }

    /**
     * Each action goes to the presenter through a null-checked helper; mute-all also logs through
     * clickOnMuteAll.
     */
    private void handleAudioAction(int actionId) {
        Log.d(logTag, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case ID_UNMUTE_AUDIO_USING_VOIP:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick unmuteSelf");
                unmuteSelf();
                break;
            case ID_MUTE_AUDIO_USING_VOIP:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick muteSelf");
                muteSelf();
                break;
            case ID_MUTE_ALL_AUDIO:
                clickOnMuteAll();
                break;
            case ID_LEAVE_AUDIO_CONF:
                LiveMeetManager.postMeetLog("[UserAction]onAudioOptionItemClick leaveAudio");
                leaveAudio();
                break;
            default:
                break;
        }
    }

    /**
     * The button acts directly on the current state. In telephony nothing happens. In VoIP it
     * toggles mute, and unmuting is allowed for hosts always and for attendees only with the
     * unmute feature. With no audio, it starts VoIP when that is the only option and otherwise
     * shows the voice dialog. It returns early when there is no roster entry.
     */
    private void showAudioMenu(View audioButton) {
        SessionRoster me = this.getMyself();

        if (me == null) {
            return;
        }

        ArrayList<ActionItem> options = new ArrayList<ActionItem>();

        if (me.isInTelephonyChannel()) {
            // Nothing to do for telephony
        } else if (me.isInVoipChannel()) {
            if (me.isVoipMuted()) {
                if (me.isHost() || (MXUIFeatureConfig.hasUnmuteForAttendee() && !me.isHost())) {
                    handleAudioAction(ID_UNMUTE_AUDIO_USING_VOIP);
                }
            } else
                handleAudioAction(ID_MUTE_AUDIO_USING_VOIP);
        } else {
            //show dialog to start either voip or telephony
            boolean voipSupported = MXUIFeatureConfig.hasVOIP();
            boolean telephonySupported = MXUIFeatureConfig.hasTelephony() && LiveMeetManager.getInst().hasTelephony();
            if (voipSupported && !telephonySupported)
                startVoIP();
            else
                showVoiceOptionDialog(false);
        }

        // Create menu
        if (options.size() > 0) {
            if (!AndroidUtils.isTablet(getContext())
                    && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                ActionSheetDialog.Builder dlg = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
                dlg.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                dlg.setCancelableOnTouchOutside(true);
                dlg.setListener(new ActionSheetDialog.Listener() {
                    @Override
                    public void onOtherButtonClick(ActionSheetDialog sheet, int itemId) {
                        handleAudioAction(itemId);
                    }

                    @Override
                    public void onDismiss(ActionSheetDialog sheet, boolean cancelled) {

                    }
                });
                dlg.setItems(options);
                dlg.setTag("action_sheet");
                dlg.show();
            } else {
                PopupMenu popupMenu = new PopupMenu(getContext(), audioButton);
                for (int i = 0; i < options.size(); i++) {
                    ActionItem item = options.get(i);
                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        handleAudioAction(item.getItemId());
                        return false;
                    }
                });
                popupMenu.show();
            }
        }
    }

    protected void setSpeakerIcon() {
        if (mMeetController != null && mMeetController.getOnSpeakerButtonCreatedCallback() != null) {
            // Use 3rd part control icon.
            return;
        }

        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster != null && myRoster.isInVoipChannel()) {
            mBtnSpeaker.setEnabled(true);
        } else {
            mBtnSpeaker.setEnabled(false);
        }
    }

    /**
     * Dispatches the more-options ids produced by createMoreOptions; unknown ids are ignored.
     */
    private void handleMoreOption(int id) {
        switch (id) {
            case ID_INVITE: {
                // Notify caller "Invite" button has been pressed
                String meetId = LiveMeetManager.getInst().getMeetId();
                // Invite goes to the host app's listener when one is registered; otherwise a local
                // ACTION_INVITE_PEOPLE broadcast is sent with invite_type 5.
                MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
                if (controller != null && controller.getInviteMemberActionListener() != null) {
                    controller.getInviteMemberActionListener().onAction(null, null);
                } else {
                    Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
                    intent.putExtra("invite_type", 5);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            }
            case ID_PARTICIPANTS:
                showParticipants();
                break;
            case ID_MUTE_ALL:
                clickOnMuteAll();
                break;
            case ID_LOCK_MEET:
                lockMeet();
                break;
            case ID_UNLOCK_MEET:
                unlockMeet();
                break;
            case ID_START_RECORDING:
                startRecordingFromMenu();
                break;
            case ID_STOP_RECORDING:
                stopRecordingFromMenu();
                break;
            case ID_RESUME_RECORDING:
                resumeRecordingFromMenu();
                break;
            case ID_COPY_MEET_LINK:
                copyMeetLink();
                break;
            case ID_SMS_MEET_LINK:
                sendMeetLinkBySms();
                break;
            case ID_LEAVE_AUDIO:
                handleAudioAction(ID_LEAVE_AUDIO_CONF);
                break;
            default:
                break;
        }
    }

    private void lockMeet() {
        if (mPresenter != null) {
            mPresenter.lockMeet();
        }
    }

    /**
     * False without a presenter.
     */
    protected boolean isHost() {
        return mPresenter != null && mPresenter.isHost();
    }

    /**
     * The presenter gets the share menu, a host who is not presenting gets the force-stop dialog,
     * and anyone else gets the warning.
     */
    private void onSharingClick(View shareButton) {

        if (LiveMeetManager.getInst().isPresenter()) {
            showShareMenu();
        } else {
            if (LiveMeetManager.getInst().isHost()) {
                showForceStopSharingDialog();
            } else {
                showSharingWarning();
            }
        }

    }

    private boolean isScreenSharing() {
        return mPresenter != null && mPresenter.isScreenShareStarted();
    }

    /**
     * True only when someone else is presenting a file or a screen; my own sharing never blocks
     * me.
     */
    private boolean isSharingBlocked() {
        return mPresenter != null && !mPresenter.isPresenter() && (mPresenter.isFileShareStarted() || mPresenter.isScreenShareStarted());
    }

    private boolean isFileSharing() {
        return mPresenter != null && mPresenter.isFileShareStarted();
    }

    protected boolean isMeetLocked() {
        return mPresenter != null && mPresenter.isMeetLocked();
    }

    /**
     * Returns when neither sharing feature is on. Both routes offer the same items, and a chosen
     * item goes to onShareOptionItemClick.
     */
    private void showShareOptions(View shareButton) {

        if (!MXUIFeatureConfig.hasShareScreen() && !MXUIFeatureConfig.hasShareDocument()) {
            // If we do not have Share Screen and Share Pages
            return;
        }

        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext())
                && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {

            ArrayList<ActionItem> options = new ArrayList<>();
            if (MXUIFeatureConfig.hasShareDocument()) {
                options.add(new ActionItem(ID_SHARE_EXISTING_FILES, R.string.Share_Pages)); //Share pages
            }

            if (MXUIFeatureConfig.hasShareScreen()) {
                options.add(new ActionItem(ID_SHARE_DEVICE_SCREEN, R.string.Share_Screen));//Share screen
            }

            ActionSheetDialog.Builder dlg = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
            dlg.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            dlg.setCancelableOnTouchOutside(true);
            dlg.setListener(new ActionSheetDialog.Listener() {
                @Override
                public void onOtherButtonClick(ActionSheetDialog sheet, int itemId) {
                    onShareOptionItemClick(itemId);
                }

                @Override
                public void onDismiss(ActionSheetDialog sheet, boolean cancelled) {

                }
            });
            dlg.setItems(options);
            dlg.setTag("action_sheet");
            dlg.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), shareButton);
            if (MXUIFeatureConfig.hasShareDocument()) {
                popupMenu.getMenu().add(0, ID_SHARE_EXISTING_FILES, 0, R.string.Share_Pages);
            }

            if (MXUIFeatureConfig.hasShareScreen()) {
                popupMenu.getMenu().add(0, ID_SHARE_DEVICE_SCREEN, 0, R.string.Share_Screen);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionItemClick(item.getItemId());
                    return false;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * The tablet path uses MXAlertDialog with a confirm dialog or a two-item menu; the phone path
     * uses an AlertDialog with positive, neutral and negative buttons.
     */
    private void showEndMeetDialog(View endCallOrMeetButton) {
        final int ID_END_MEET = R.string.End;
        final int ID_LEAVE_MEET = R.string.Leave;
        final int ID_END_AND_SAVE_MEET = R.string.End_and_Save;
        int firstBtnText;
        int secondeBtnText = -1;
        int msgTextId;
        int titleTextID;
        boolean canSaveFile = canSaveFile() && MXUIFeatureConfig.hasSaveMeetFile();

        if (AndroidUtils.isTablet(ApplicationDelegate.getContext())) {
            firstBtnText = ID_END_MEET;
            msgTextId = R.string.Do_you_want_to_end_your_Meet;
            titleTextID = firstBtnText;
            getString(msgTextId);

            // Non-hosts always get Leave. Hosts get a second End and Save item only when there are
            // files to save and saving is enabled.
            if (!isHost()) {
                firstBtnText = ID_LEAVE_MEET;
                titleTextID = firstBtnText;
                msgTextId = R.string.Do_you_want_to_leave_meet_room;
                getString(msgTextId);

            } else {
                if (canSaveFile) {
                    secondeBtnText = ID_END_AND_SAVE_MEET;
                }
            }

            if (secondeBtnText == -1) {
                MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(msgTextId), titleTextID, new MXAlertDialog.OnConfirmDialogListener() {

                    @Override
                    public void onConfirmed() {
                        endOrLeaveMeet();
                    }

                    @Override
                    public void onCancelled() {
                        // Do nothing.
                    }

                });

            } else {

                final ArrayList<Integer> options = new ArrayList<>();
                options.add(firstBtnText);
                options.add(secondeBtnText);

                MXAlertDialog.showMenuDialog(ApplicationDelegate.getContext(), getString(R.string.Ending_Meet),
                        options, new MXAlertDialog.OnMenuDialogListener() {
                            @Override
                            public void onItemClicked(int id) {
                                // The menu ids are the string resource ids of the labels, so they
                                // are compared with the stored option values.
                                if (id == options.get(0)) {
                                    endOrLeaveMeet();
                                } else if (id == options.get(1)) {
                                    showSelectBinderToSave();
                                }
                            }

                            @Override
                            public void onCancelled() {
                                // Do nothing.
                            }
                        }
                );
            }

        } else {
            if (getActivity() == null) {
                return;
            }
            DialogInterface.OnClickListener onPopupClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Positive means End and Save only while the save conditions still hold;
                    // otherwise it ends or leaves. Neutral always ends, and negative only
                    // dismisses.
                    if (which == DialogInterface.BUTTON_POSITIVE) {// End meet or plus Save
                        if (canSaveFile() && isHost() && MXUIFeatureConfig.hasSaveMeetFile()) {
                            showSelectBinderToSave();
                        } else {
                            endOrLeaveMeet();
                        }
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {//Only end meet
                        endOrLeaveMeet();
                    }
                    dialog.dismiss();
                }
            };

            DialogInterface.OnCancelListener onPopupCalcelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            };

            //Create a Dialog Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MXAlertDialog);
            //Init the Builder
            if (isHost()) {
                builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                if (canSaveFile) {
                    builder.setPositiveButton(R.string.End_and_Save, onPopupClickListener);
                    builder.setNeutralButton(R.string.End, onPopupClickListener);
                } else {
                    builder.setPositiveButton(R.string.End, onPopupClickListener);
                }
            } else {
                builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                builder.setPositiveButton(R.string.Leave, onPopupClickListener);
            }
            builder.setNegativeButton(R.string.Cancel, onPopupClickListener);
            builder.setOnCancelListener(onPopupCalcelListener);
            //Build the dialog
            builder.create().show();
        }
    }

    /**
     * force is false when stopping my own sharing and true when it comes from the force-stop menu.
     */
    private void stopPresenting(boolean force) {
        Log.d(logTag, "stopSharing()");
        if (mPresenter != null) {
            mPresenter.stopSharing(force);
        }
    }

    private void forceEndSharing(ApiCallback<Void> callback) {
        if (mPresenter != null) {
            mPresenter.forceEndScreenSharing(callback);
        }
    }

    private void forceEndFileSharing(ApiCallback<Void> callback) {
        if (mPresenter != null) {
            mPresenter.forceEndFilePresenting(callback);
        }
    }

    /**
     * Only the force-stop id is handled.
     */
    private void handleSharingMenuItem(View shareButton, int itemId) {
        switch (itemId) {
            case ID_FORCE_STOP_SHARING: // Force stop sharing
                stopPresenting(true);
                break;
            default:
                break;
        }
    }

    /**
     * Add File follows the same order as onShareOptionItemClick: the host listener first, then
     * 2FA, then the selector directly.
     */
    private void handleShareMenuItem(View shareButton, int itemId) {
        switch (itemId) {
            case ID_STOP_SHARING: // Stop sharing
                stopPresenting(false);
                break;
            case ID_SHARE_FILE: // Add File when sharing.
                if (mMeetController != null && mMeetController.getAddSharingFilesActionListener() != null) {
                    mMeetController.getAddSharingFilesActionListener().onAction(mBtnSharing, null);
                } else if (mMeetController != null && mMeetController.get2FAActionListener() != null) {
                    mMeetController.get2FAActionListener().onAction(mBtnSharing, new com.belrazo.sdk.common.ApiCallback<Boolean>() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(logTag, "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }

                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(logTag, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                            showImportFileDialog();
                        }
                    });
                } else {
                    Log.i(logTag, "AbsMeetFragment add file 2FA: no 2FA required");
                    showImportFileDialog();
                }
                break;
            default:
                break;
        }
    }

    protected void showImportFileDialog() {
        if (mShareHelper != null) {
            mShareHelper.showFileSelector(getRetainedChildFragmentManager());
        }
    }

    /**
     * The display name is built from the first name, last name, email and name fields.
     */
    private void showPresenterToast(SessionRoster presenter) {
        if (presenter != null) {
            String name = CoreStringUtil.getFullName(presenter.getFirstName(), presenter.getLastName(),
                    presenter.getEmail(), presenter.getName());
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.is_presenter_now, name));
        }
    }

    /**
     * A host listener takes over the exit entirely. During a call, the dialog appears only when
     * there are files to save; otherwise the ringback stops and the meet is ended or left at once.
     * Outside a call, the dialog always appears.
     */
    private void endMeetClick(View endCallOrMeetButton) {
        LiveMeetManager.postMeetLog("[UserAction] Exit button is clicked");

        if (mMeetController != null && mMeetController.getEndOrLeaveMeetActionListener() != null) {
            mMeetController.getEndOrLeaveMeetActionListener().onAction(endCallOrMeetButton, null);
            return;
        }

        if (LiveMeetManager.getInst().isInCall()) {
            if (canSaveFile() && MXUIFeatureConfig.hasSaveMeetFile()) {
                showEndMeetDialog(endCallOrMeetButton);
            } else {
                // Stop the ringback tone if playing.
                stopRingbackTone();
                endOrLeaveMeet();
            }
        } else {
            showEndMeetDialog(endCallOrMeetButton);
        }
    }

    /**
     * Asks for storage permission first, and the grant calls this method again. It then reads the
     * current page from the page fragment, if there is one.
     */
    private void saveScreenshot() {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_FOR_SAVING_SNAPSHOT);
        } else {
            SharingPageFragment pageFragment = (SharingPageFragment) FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                    R.id.fl_pager_holder);
            EntityBase source = null;
            if (pageFragment != null) {
                source = pageFragment.getCurrentPage();
            }
            boolean isPage = source instanceof BinderPage;
            // Gallery file names use the page's updated time: IMG_Screen_<time> here, and
            // IMG_<base name>_<time> below.
            if (isPage && ((BinderPage) source).getType() == 80) {
                // Screen sharing page: save the monitor bitmap
                GalleryUtil.saveImageToGallery(getActivity(), LiveMeetManager.getInst().getMonitorBitmap(),
                        String.format("IMG_Screen_%s", ((BinderPage) source).getUpdatedTime()));
                UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
            } else {
                if (isPage) {
                    BinderPage page = (BinderPage) source;
                    // For these page types with a file-presenting provider, a web container is
                    // saved through saveAsBitMap, and any other container is cast to a location
                    // container and saved as a map bitmap, after which the method returns.
                    // Everything else falls through to saveToAlbum.
                    if ((page.getType() == 20 || page.getType() == 90)
                            && LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                        Fragment fragment = FragmentUtil.findFragmentById(getRetainedChildFragmentManager(),
                                R.id.fl_pager_holder);
                        if (fragment instanceof SharingPageFragment) {
                            SharingPageFragment sharingPage = (SharingPageFragment) fragment;
                            if (sharingPage.getPrimaryFragment().getPageContainer() instanceof WebPageContainer) {
                                Bitmap bitmap = ((WebPageContainer) sharingPage.getPrimaryFragment().getPageContainer())
                                        .saveAsBitMap();
                                GalleryUtil.saveImageToGallery(getActivity(), bitmap,
                                        String.format("IMG_%s_%s", BinderFileUtil.getFileBaseName(source),
                                                page.getUpdatedTime()));
                            } else {
                                Bitmap bitmap = ((AbsLocationPageContainer) sharingPage.getPrimaryFragment()
                                        .getPageContainer()).saveMapAsBitmap();
                                GalleryUtil.saveImageToGallery(getActivity(), bitmap,
                                        String.format("IMG_%s_%s", BinderFileUtil.getFileBaseName(source),
                                                page.getUpdatedTime()));
                            }
                            UIDevice.showLongToast(getActivity(), R.string.Saved_successfully);
                            return;
                        }
                    }
                }
                saveToAlbum(source);
            }
        }
    }

    /**
     * The helper is a shared singleton, so it is cleaned up before being set up with this
     * fragment's presenter, activity and source. The presenter must also be a
     * PageElementsDataProvider for the cast to succeed.
     */
    private void saveToAlbum(EntityBase source) {
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(source);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    /**
     * Wraps the file id and object id in a BinderFileVO through Parcels and opens the picker in
     * snap-page mode; a null file does nothing.
     */
    private void snapFileToBinder(BinderFile file) {
        if (file == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putBoolean("only_show_folders", true);
        data.putBoolean("show_create_binder", true);
        data.putBoolean("show_current_binder", false);
        data.putString("action_type", "action_snap_page");
        data.putInt("action_id", 124);
        data.putInt("action_module", 1);
        EntityVO entity = new BinderFileVO();
        entity.setItemId(file.getId());
        entity.setObjectId(file.getObjectId());
        data.putParcelable("entity", Parcels.wrap(entity));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), data,
                "select_binder_fragment");
    }

    @Override
    public void playTone(int tone, int loopCount) {

    }

    @Override
    public void stopTone() {

    }

    private void turnOnCamera(int cameraID) {
        if (mPresenter != null) {
            mPresenter.turnOnCamera(cameraID);
        }
    }

    /**
     * The camera id is stored before asking, so onRequestPermissionsResult can retry with it; a
     * later request overwrites it.
     */
    private void requestCamera(int cameraID) {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)) {
            pendingCameraAction = cameraID;
            Log.i(logTag, "Request CAMERA permission.");
            requestPermissions(new String[]{Manifest.permission.CAMERA}
                    , REQUEST_PERMISSIONS_FOR_REQUEST_CAMERA);
            return;
        }
        turnOnCamera(cameraID);
    }

    /**
     * Does nothing until the header is built; the id is formatted by BinderUtil before display.
     */
    @Override
    public void setMeetId(String meetId) {
        if (meetIdView != null) {
            meetIdView.setText(BinderUtil.formatSessionNumber(meetId));
        }
    }

    /**
     * Started shows the indicator, sets recording and fetches the link; Paused and None hide it;
     * any other status leaves it unchanged. recording is not cleared here.
     */
    @Override
    public void setRecordingState(RecordingStatus status) {
        Log.d(logTag, "setRecordingStatus(), status={}", status);
        if (recIndicator == null) return;
        if (status == RecordingStatus.Started) {
            recIndicator.setVisibility(View.VISIBLE);
            recording = true;
            fetchRecordingUrl();
        } else if (status == RecordingStatus.Paused
                || status == RecordingStatus.None) {
            recIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLockIndication(boolean report) {
        if (report) {
            if (lockIndicator != null)
                lockIndicator.setVisibility(View.VISIBLE);
        } else {
            if (lockIndicator != null)
                lockIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skipped when the host supplies its own audio button. In VoIP the icon shows muted or on by
     * VoipStatus, in telephony it shows muted or phone-on, and with no audio it shows muted and
     * disabled when VoIP is unsupported, or the none icon otherwise.
     */
    @Override
    public void setAudioButtonStatus(SessionRoster me) {
        Log.d(logTag, "setAudioButtonStatus roster=" + me);
        if (mBtnAudio == null || me == null) {
            return;//no button
        }

        setSpeakerIcon();

        if (mMeetController != null && mMeetController.getOnAudioButtonCreatedCallback() != null) {
            // We use the 3rd party's control process.
            return;
        } else if (me.isInVoipChannel()) {
            VoipStatus mode = me.getVoipStatus();
            if (mode == VoipStatus.Mute) {

                mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                mBtnAudio.setContentDescription("muted");
            } else if (mode == VoipStatus.Unmute) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_on);
                mBtnAudio.setContentDescription("unmuted");
            }
        } else if (me.isInTelephonyChannel()) {
            if (me.isTelephonyMuted()) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                mBtnAudio.setContentDescription("muted");
            } else {
                mBtnAudio.setImageResource(R.drawable.liveshare_phone_on);
                mBtnAudio.setContentDescription("unmuted");
            }
        } else {
            // If VoIP is not supported, show the audio button as muted and disable it
            if (mPresenter != null && !mPresenter.isVoIPSupported()) {
                mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
                mBtnAudio.setEnabled(false);
            } else {
                mBtnAudio.setImageResource(R.drawable.audio_state_none);
                mBtnAudio.setContentDescription("audio_off");
            }
        }
    }

    @Override
    public void setLeaveButton(boolean isHost) {
    }

    @Override
    public void setMeetLink(String link) {
        this.mMeetLink = link;
    }

    @Override
    public void setSharingButton(boolean enabled) {
        if (mBtnSharing != null) {
            mBtnSharing.setEnabled(enabled);
        }
    }

    @Override
    public void setSpeakerButtonChecked(boolean isOn) {
        if (mBtnSpeaker != null) {
            mBtnSpeaker.setImageResource(isOn ? R.drawable.speak_on : R.drawable.speak_off);
        }

    }

    /**
     * Callers must handle the exception, which rejects a positive count while the chat is open.
     * Counts above 99 show "..." (150 shows "..."), 5 shows "5", and 0 hides the badge.
     */
    @Override
    public void setChatBadge(int count) throws ChatWindowAlreadyShownException {
        if (chatOpen && count > 0) {
            throw new ChatWindowAlreadyShownException("The chat window is already shown!");
        }
        if (chatBadge != null) {
            chatBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 99) {
                chatBadge.setText("...");
            } else {
                chatBadge.setText(String.valueOf(count));
            }
        }
    }

    protected void setChatButtonEnabled(boolean enabled) {
        if (chatButton != null) {
            chatButton.setEnabled(enabled);
        }
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMessage) {

        // Only the unsupported-file-type error produces a dialog; other upload errors are ignored.
        if (errorCode == SdkErrors.SDK_ERROR_FILE_TYPE_NOT_SUPPORTED) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        }
    }

    @Override
    public void onMeetLeftFailed(int errorCode, String errorMessage) {
        // Do not care about it.
    }

    @Override
    public void onReclaimHostSuccess() {
        this.setLeaveButton(true);
        refreshMeetState();
    }

    @Override
    public void onReclaimHostFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onInviteFailed(int errorCode, String errorMessage) {
        // Do not care about this.
    }

    @Override
    public void showFileConvertFailed() {
        UIDevice.showShortToast(getContext(), R.string.Preview_not_available);
    }

    /**
     * Returns when detached, when neither audio feature exists, or when shown automatically after
     * coming back from the floating view. Nothing is shown when the adapter has no items.
     */
    @Override
    public void showVoiceOptionDialog(boolean autoShow) {
        Log.i(logTag, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(logTag, "showVoiceOptionDialog: activity destroyed!");
            return;
        }

        if (!MXUIFeatureConfig.hasTelephony() && !MXUIFeatureConfig.hasVOIP()) {
            return;
        }

        if (autoShow && isBackFromFloating()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createAudioOptions(mBtnAudio, builder);
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int itemID = (int) adapter.getItemId(which);
                    // handleAudioMenu maps the adapter item id back to VoIP or dial-in.
                    handleAudioMenu(itemID);
                }
            });
            voiceOptionDialog = builder.create();
            voiceOptionDialog.show();
        }
        Log.i(logTag, "showVoiceOptionDialog end");
    }

    /**
     * True when the fragment's arguments contain EXTRA_PANEL_ID, whatever its value.
     */
    protected boolean isBackFromFloating() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.containsKey(EXTRA_PANEL_ID);
        }
        return false;
    }

    private void handleAudioMenu(int itemID) {
        if (itemID == ID_JOIN_AUDIO_USING_VOIP) {
            startVoIP();
        } else if (itemID == ID_JOIN_AUDIO_USING_TELEPHONE) {
            showDialIn();
        }
    }

    protected void startVoIP() {
        if (getActivity() == null) {
            Log.w(logTag, "startVoIP(), the current fragment is detached!");
            return;
        }

        // The check returns true when the permission still has to be requested, as in the other
        // permission checks here. The join is retried in onRequestPermissionsResult after the
        // permission is granted.
        if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(),
                Manifest.permission.RECORD_AUDIO)) {
            Log.i(logTag, "Request RECORD_AUDIO permission.");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS_FOR_RECORD_AUDIO);
            return;
        }
        // Joins muted or unmuted according to joinMeetWithMuted.
        joinAudio(MXUIFeatureConfig.joinMeetWithMuted());
    }

    @Override
    public void showAudioProgress() {
        if (audioProgress != null) {
            audioProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPeerAvatar(String picture, String picture2x) {
        if (avatarView != null) {
            avatarView.setAvatarPicture2x(picture, picture2x);
        }
    }

    /**
     * An empty or null name shows the Unknown string; nothing happens before the call layout
     * exists.
     */
    @Override
    public void showPeerName(String name) {
        if (calleeNameView != null) {
            if (!TextUtils.isEmpty(name)) {
                calleeNameView.setText(name);
            } else {
                calleeNameView.setText(R.string.Unknown);
            }
        }
    }

    @Override
    public void setSharingButtonSelected(boolean selected) {
        boolean previousSelect = mBtnSharing.isSelected();

        if (mBtnSharing != null) {
            mBtnSharing.setImageResource(selected ? R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
        }

        if (previousSelect && !selected
                && !LiveMeetManager.getInst().isPresenter()) {
            UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity(), false);
    }

    @Override
    public void hideAudioProgress() {
        if (audioProgress != null) {
            audioProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToastMessage(int res) {
        Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Works when nothing is playing, since each step checks for null first; the released player is
     * dropped so the next play creates a new one.
     */
    protected void stopRingbackTone() {
        if (this.ringbackPlayer != null) {
            this.ringbackPlayer.release();
            this.ringbackPlayer = null;
        }
        if (this.rippleView != null) {
            this.rippleView.stopRipple();
        }
    }

    /**
     * The player is created once and loops until stopRingbackTone releases it; the ripple
     * animation runs alongside it.
     */
    protected void playRingbackTone() {
        if (ringbackPlayer == null) {
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }
        ringbackPlayer.start();
        if (rippleView != null) {
            rippleView.startRipple();
        }
    }

    @Override
    public void selectTelephony() {
        showDialIn();
    }

    @Override
    public void selectVoIP() {
        startVoIP();
    }

    protected void endOrLeaveMeet() {
        if (mPresenter != null) {
            mPresenter.leaveMeet();
        }
    }

    /**
     * Same as the header floating button, except that the listener receives a null view.
     */
    @Override
    public void switchToFloating() {
        if (mMeetController != null && mMeetController.getSwitchToFloatingViewActionListener() != null) {
            mMeetController.getSwitchToFloatingViewActionListener().onAction(null, null);
            MeetFloatingViewMgr.getInstance().switchToFloating(panelFlipper.getDisplayedChild(), getActivity());
        } else {
            getActivity().finish();
        }
    }

    protected void switchToMeetControl() {
        Log.d(logTag, "switchToMeetControl()");
        if (LiveMeetManager.getInst().isScreenSharingStarted() && LiveMeetManager.getInst().isPresenter()) {
            if (panelFlipper != null && panelFlipper.getDisplayedChild() != 0) {
                panelFlipper.setDisplayedChild(0);
            }
        } else {
            if (panelFlipper != null && panelFlipper.getDisplayedChild() != 1) {
                panelFlipper.setDisplayedChild(1);
            }
        }
        setBarsVisible(true);
    }

    /**
     * Panel 2 falls back to meet control when no sharing is in progress, and unknown values change
     * nothing. The video button is refreshed after every call.
     */
    @Override
    public void switchToPanel(int panel) {
        switch (panel) {
            case 1:
                switchToMeetControl();
                break;
            case 2:
                if (LiveMeetManager.getInst().isSharingInProgress()) {
                    switchToSharingPanel();
                } else {
                    switchToMeetControl();
                }
                break;
            case 3:
                switchToVideoPanel();
                break;
            default:
                break;
        }
        refreshVideoButton();
    }

    @Override
    public void toggleAutoScreenOff(boolean isOn) {
        LiveMeetManager.getInst().toggleAutoScreenOff(isOn);
    }

    /**
     * Sets the activity result, then finishes immediately or after the delay through
     * MSG_QUIT_MEET. Example: a delay of 500 posts the message for 500 ms later, while 0 or less
     * finishes at once. A detached fragment does nothing.
     */
    protected void finish(int resultCode, long delay) {
        Log.i(logTag, "finish(resultCode = " + resultCode + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(logTag, "finish: activity finished");
            return;
        }

        Log.i(logTag, "finish");

        finishing = true;
        getActivity().setResult(resultCode);
        if (delay > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_QUIT_MEET, delay);
        } else {
            finishAtOnce();
        }
    }

    /**
     * Meet activities on top are cleared first; a task root finishes together with its task, and
     * any other activity just finishes.
     */
    protected void finishAtOnce() {
        if (getActivity() instanceof LiveMeetActivity) {
            Navigator.clearTopActivitiesInMeet();
        }
        if (getActivity().isTaskRoot()) {
            Navigator.finishAndClearTask(getActivity());
        } else {
            getActivity().finish();
        }
    }

    /**
     * True only while the inflated call layout is attached to a parent.
     */
    protected boolean isCallUi() {
        return callContainer != null && callContainer.getParent() != null;
    }

    /**
     * Null without a presenter, which createMoreOptions treats as not recording.
     */
    protected MxRecordingStatus getRecordingStatus() {
        return mPresenter != null ? mPresenter.getRecordingStatus() : null;
    }

    protected SessionRoster getMyself() {
        if (mPresenter != null) {
            return mPresenter.getMyself();
        }
        return null;
    }

    /**
     * Syncs the header indicators and the icons for unsupported features with the presenter's
     * state; a live recording also triggers the link fetch.
     */
    private void refreshMeetState() {
        if (meetIdView != null) {
            if (!MXUIFeatureConfig.hasMeetID()) {
                meetIdView.setVisibility(View.INVISIBLE);
            } else {
                meetIdView.setVisibility(View.VISIBLE);
            }
        }

        if (recIndicator != null) {
            MxRecordingStatus status = this.getRecordingStatus();
            if (status == MxRecordingStatus.RESUMED
                    || status == MxRecordingStatus.STARTED) {
                recIndicator.setVisibility(View.VISIBLE);
                fetchRecordingUrl();
            } else {
                recIndicator.setVisibility(View.INVISIBLE);
            }
        }

        if (lockIndicator != null) {
            lockIndicator.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }

        if (mPresenter != null && !mPresenter.isVoIPSupported()) {
            mBtnAudio.setImageResource(R.drawable.liveshare_audio_muted);
        }
        if (mPresenter != null && !mPresenter.isVideoSupported()) {
            mBtnVideo.setImageResource(R.drawable.meet_video_muted);
        }
    }

    /**
     * Sharing and video depend on both the flag and presenter support, the more button on the flag
     * alone, and the audio button only on VoIP support.
     */
    protected void updateCallButtons(boolean enabled) {
        Log.i(logTag, "updateCallButtons: enabled={}", enabled);
        mBtnSharing.setEnabled(enabled && mPresenter != null && mPresenter.isSharingSupported());
        mBtnVideo.setEnabled(enabled && mPresenter != null && mPresenter.isVideoSupported());
        mBtnAudio.setEnabled(mPresenter != null && mPresenter.isVoIPSupported());
        moreButton.setEnabled(enabled);
    }

    @Override
    public void onInviteDone() {

    }

    @Override
    @Deprecated
    public void onSoundDevReleased() {
    }

    @Override
    public void onChronometerTick(long startTime, long currentTime, long elapsedTime) {

    }

    /**
     * CONNECTING shows Joining. The first CONNECTED stores the start time in mStartTime and on
     * LiveMeetManager; later ones keep that time and only refresh the duration. Other states are
     * ignored.
     */
    protected void updateCallState(CallStatus state) {
        if (state == null) {
            return;
        }
        switch (state) {
            case CONNECTING:
                // Audio connecting
                if (this.mTvStatus != null) {
                    mTvStatus.setText(R.string.Joining);
                }
                break;
            case CONNECTED:
                if (mStartTime == 0L) {
                    long startTime = System.currentTimeMillis();
                    LiveMeetManager.getInst().setMeetStartedTimestamp(startTime);
                    mStartTime = startTime;
                }
                updateCallDuration();
                break;
            default:
                break;
        }
    }

}
