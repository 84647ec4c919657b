/*
 * Drives the full-screen viewer for a binder's pages and files: a ViewPager wrapped by an action
 * panel for annotation, position comments, screen-clip recording, camera overlays, page menus and
 * e-signature flows. User actions arrive as callbacks from the action panel, dialogs, popups and
 * bound services. They are turned into calls on the PagerPresenter created in onCreate, and the
 * presenter reports back through the PagerView methods implemented here. Sign mode is a numeric
 * stage kept in the shared AnnotationDataMgr singleton; checkButtons, the menus, taps and
 * pagination all read it, and resetSignState puts it back to 0 on close or destroy. The action
 * panel exists from onViewCreated until onDestroy, and full-screen recording needs the
 * RecordService binding made in onPageRecordClick before toggleRecording starts a clip client.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.actions.sheet.ActionSheetDialog;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerListFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeReorderFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;

/**
 * Acts as the listener for many UI sources at once: the action panel, alert dialogs built with
 * setView(this), the floating camera service, the clip recorder, the sign field chooser and the
 * page thumbnail list. Each callback goes either to the presenter or to the current PageFragment
 * returned by getPrimaryFragment().
 */
public class PagerFragmentImpl extends AbsPagerFragment implements PositionCommentLayer.PositionCommentDragListener, BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener, AlertDialogFragment.ViewDelegate, ActionPanelCallback, OnActionPanelListener, PagerView,
        ChooseFieldDialogFragment.ChooseFieldListener, OnRecordStatusListener, AdapterView.OnItemClickListener {

    /**
     * Log tag for the messages this class writes.
     */
    public static final String TAG = "PageView";

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Posted runnables run after the current call returns, which lets work on the
     * primary page fragment wait until the pager has switched or reloaded its pages.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onViewCreated and cleared to null in onDestroy. Many callbacks use it without a null
     * check, so they depend on arriving while the view exists.
     */
    private PageDetailActionPanel actionPanel;
    /**
     * Created anew by toggleRecording(true) for each recording, with its type chosen by the
     * enable_fullscreen_clip flag; onDestroy removes this fragment as its listener before dropping
     * it.
     */
    private BelrazoClipClient clipClient;
    /**
     * True on LOLLIPOP and later, decided in onCreate. When false, toggleRecording returns at
     * once, onPageRecordClick binds no RecordService, and the action panel is told video clips are
     * unavailable.
     */
    private boolean clipSupported = false;
    /**
     * Comment list container looked up in onViewCreated; its visibility is what
     * isCommentsViewShowing reports and what a single tap closes.
     */
    private View commentsView;
    /**
     * Filled by recordConnection once the RecordService bound in onPageRecordClick connects. The
     * screen-capture consent result and the full-screen clip client both need it, and onDestroy
     * unbinds the service only when this is set.
     */
    private RecordService recordService;
    /**
     * Page or file on screen when recording started, captured in onRecordStarted, so that the
     * saved clip is linked to it even if the user pages away while recording.
     */
    private EntityBase recordedPage;
    /**
     * Download target remembered across a WRITE_EXTERNAL_STORAGE request, so
     * onRequestPermissionsResult can resume the download with the same URL and file name.
     */
    private String downloadUrl;
    private String downloadName;
    private PagerPresenter presenter;
    /**
     * Set just before this fragment asks the presenter to delete a file. The next
     * showFileDeleteDialog call consumes it and skips the deleted-file alert, since the user
     * started that deletion.
     */
    private boolean deleteRequested = false;
    private AlertDialogFragment deleteAlertDialog; // the file has been deleted alert dialog
    /**
     * Full name of the sign file creator, set when a sign file is shown, reloaded or declined.
     * When it is non-empty, showFileWasDeletedError names this person in its alert instead of
     * using the generic deleted-file dialog.
     */
    private String signerName;
    /**
     * Bottom popup for anonymous signers with sign-later, decline and cancel buttons. Its clicks
     * arrive in onClick, and onDestroyView dismisses it if it is still showing.
     */
    private PopupWindow signCancelPopup;
    /**
     * Created lazily on the first qualifying tap in a field stage and then reused, so repeated
     * taps do not stack several field choosers.
     */
    private ChooseFieldDialogFragment chooseFieldDialog;

    /**
     * Connection for the RecordService bound in onPageRecordClick. It only stores the service
     * reference, and a connection that arrives after the activity is gone is ignored.
     */
    private ServiceConnection recordConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, "onServiceConnected");
            Activity activity = getActivity();
            if (activity == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }
            // The cast relies on RecordService returning its own RecordBinder from onBind.
            RecordService.RecordBinder binder = (RecordService.RecordBinder) iBinder;
            recordService = binder.getRecordService();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "onServiceDisconnected");
            // With the reference cleared, a later screen-capture consent result no longer starts a
            // recording, because that path checks recordService first.
            recordService = null;
        }
    };

    /**
     * Bound floating camera window service; it is non-null only between onServiceConnected and
     * onServiceDisconnected of floatingConnection, and stopFloatingCamera does nothing while it is
     * null.
     */
    private FloatingWindowService floatingWindowService;
    /**
     * Created once by startFloatingCamera and reused for rebinding; stopFloatingCamera sets it
     * back to null after unbinding, so the next start builds a new connection.
     */
    private ServiceConnection floatingConnection;
    /**
     * Camera preview currently in use, from either the full-screen panel or the floating window.
     * It is kept here so that a clip client created later still receives it in toggleRecording.
     */
    private CameraView cameraView = null;
    /**
     * Set from the VideoCaptureSource value before any permission check, because the CAMERA and
     * overlay permission results do not carry the facing and resume from this field.
     */
    private int cameraId; // current facing for camera
    /**
     * Becomes 1 when the size limit stops a recording and 0 after a manual stop; onRecordStopped
     * adds the size limit message to the save screen only for 1.
     */
    private int clipLimitReached = 0;

    /**
     * Equals 450 × 1024 × 1024 bytes; each timer tick at or above it shows the size alert with the
     * current size.
     */
    private final static long INITIAL_FILE_SIZE = 471859200; // 450MB, size alert is shown from here
    /**
     * Equals 495 × 1024 × 1024 bytes; reaching it pauses and stops the recording and sets
     * clipLimitReached.
     */
    private final static long FILE_SIZE_LIMIT = 519045120; // 495MB, recording is stopped from here

    /**
     * Used both to launch the web note editor in onLockWebEditorSuccess and to recognize its
     * result in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;
    /**
     * Request codes for runtime permissions and activity results. onRequestPermissionsResult and
     * onActivityResult dispatch only on the code, so each must stay distinct; the clip panel's
     * audio request uses REQUEST_CODE_RECORD_CLIP_PERMISSION + 6000, that is 6104, to stay apart
     * from the recording request.
     */
    private final static int REQUEST_CODE_CAMERA_PERMISSION = 110;
    private final static int REQUEST_CODE_RECORD_CLIP_PERMISSION = 104;
    private final static int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    private final static int REQUEST_CODE_DOWNLOAD_PERMISSION = 119;
    private final static int REQUEST_CODE_DOWNLOAD_PDF_PERMISSION = 137;

    /**
     * Code for the MediaProjection consent screen launched by startClipRecording; its result hands
     * the projection to RecordService.
     */
    private final static int REQUEST_CODE_SCREEN_CAPTURE = 129;
    /**
     * Code for DeclineSignReasonFragment, whose OK result carries KEY_DECLINE_REASON.
     */
    private final static int REQUEST_CODE_DECLINE_SIGN = 125;

    /**
     * Menu action ids. PopupMenu items use them as item ids, and onPageMenuAction and
     * onActionMenuItem switch on them, so each value must stay unique. ACTION_PROGRESS is offered
     * only by the sign file menu, and the two sign actions only by the sign option menu.
     */
    private final static int ACTION_INFO = -10;
    private final static int ACTION_SHARE = 0;
    private final static int ACTION_COPY = 1;
    private final static int ACTION_ROTATE_PAGE = 2;
    private final static int ACTION_SAVE_TO_ALBUM = 3;
    private final static int ACTION_DELETE = 4;
    private final static int ACTION_RENAME = 5;
    private final static int ACTION_VIEW_ORIGINAL_IMAGE = 8;
    private final static int ACTION_ADD_TO_DO = 9;
    private final static int ACTION_COPY_ADDRESS = 10;
    private final static int ACTION_DOWNLOAD = 11;
    private final static int ACTION_PROGRESS = 12;
    private final static int ACTION_SELECT_SIGNEE = 112;
    private final static int ACTION_MY_SIGN = 113;

    /**
     * Input for a new position comment. Its tag holds a Bundle with binderId, pageId, x and y that
     * addPositionComment creates, onDragChanged updates and the IME send action reads.
     */
    private EmojiconAutoMentionedTextView positionCommentInput;
    private View positionCommentsLayout;
    private MentionedPeopleAdapter mentionAdapter;
    /**
     * Per-chat feature switches taken from the ChatController registered for this binder. It stays
     * null when no controller is registered, and every check that reads it then falls back to its
     * default.
     */
    private ChatConfig chatConfig;
    /**
     * Tells startCameraWithPermission whether to open the full-screen or the floating camera, so
     * the choice survives the CAMERA permission round trip.
     */
    private boolean fullScreenCamera = false;
    /**
     * Looked up in onCreate from ActionListenerManager under the binder id and the key
     * ChatController; it may be null.
     */
    private ChatControllerImpl chatController;

    @Override
    public void addPositionComment(float x, float y) {
        // While the clip recording panel is shown, a tap to add a position comment is withdrawn by
        // hiding the pending marker instead of opening the input.
        if (actionPanel != null && actionPanel.isClipActionPanelShown()) {
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
            return;
        }

        // When mBinder is null the Bundle stays empty, and the send handler's getFloat calls then
        // return 0 for both coordinates.
        Bundle args = new Bundle();
        if (mBinder != null) {
            args.putString("binderId", mBinder.getObjectId());
            args.putString("pageId", getCurrentPage().getId());
            args.putFloat("x", x);
            args.putFloat("y", y);
        }

        // The input and its layout exist only after initEmojiconAutoMentionedTextView has run from
        // onViewCreated.
        if (positionCommentInput != null && positionCommentsLayout != null) {
            positionCommentsLayout.setVisibility(View.VISIBLE);
            positionCommentInput.requestFocus();
            // The Bundle travels on the view's tag so that marker drags and the send action share
            // one set of coordinates.
            positionCommentInput.setTag(args);
            UIDevice.showSoftKeyboard(getActivity(), positionCommentInput);
        }
    }

    @Override
    public void addSignField(int type) {
        // Delegates to the current page fragment without a null check, so a primary fragment must
        // already exist.
        getPrimaryFragment().addSignField(type);
    }

    @Override
    public boolean canAddPage() {
        // Both write permission and the presenter's add-file capability are required; after
        // onDestroy the presenter is null and the answer is false.
        if (!hasWritePermission()) {
            return false;
        }
        return presenter != null && presenter.hasAddFile();
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canCreateToDo() {
        // Needs write permission and the presenter's to-do capability, with a null presenter
        // giving false.
        if (!hasWritePermission()) {
            return false;
        }
        return presenter != null && presenter.hasTodo();
    }

    @Override
    public boolean canDeletePage() {
        // Deletion follows write permission alone here; the page menu adds the delete time window
        // and delegate rules on top.
        return hasWritePermission();
    }

    @Override
    public boolean canRotatePage() {
        // Only single pages can rotate: without write access, or for a whole-file entry, the
        // answer is false before the cast; any other entity is cast to BinderPage for
        // BinderPageUtil.canRotate.
        if (!hasWritePermission()) {
            return false;
        }

        EntityBase page = getCurrentPage();
        if (page instanceof BinderFile) {
            return false;
        }

        return BinderPageUtil.canRotate((BinderPage) page);
    }

    /**
     * Recomputes which action panel buttons are enabled for the given page or file. A null entity
     * disables annotation, comments, recording and bookmarks. In sign stage 3 on a sign file
     * everything except comments is turned off, and comments depend on a flag and the comment
     * privilege. Otherwise comments are off while a file converts, annotation and crop follow the
     * page's capabilities, recording follows write permission and clip support, and comments on
     * whole files also need the enable_comment_on_non_preview_file flag.
     */
    protected void checkButtons(EntityBase base) {
        if (actionPanel == null) {
            return;
        }
        BinderMemberPrivileges privileges = presenter != null ? presenter.getBinderMemberPrivileges() : null;
        if (base == null) {
            actionPanel.showPageAnnotationButtonEnabled(false, false);
            actionPanel.showPageCommentsButtonEnabled(false);
            actionPanel.showPageRecButtonEnabled(false);
            actionPanel.showBookmarkButton(false);
            return;
        }

        // Asks the presenter to refresh the bookmark state of the current action target; the
        // answer comes back through setBookmarkActivated.
        if (presenter != null)
            presenter.checkBookmarkFlag(getActionTarget());

        // Branch for ordinary content, which is neither a SignatureFile nor viewed while a sign
        // file is active. The sign button is left alone in stage 3, where the sign panel manages
        // it.
        if (!(base instanceof SignatureFile) && presenter.getCurrentSignFile() == null) {
            actionPanel.showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(isSignButtonEnabled());
            }
        } else {
            actionPanel.showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
            // Stage 3 on a sign file turns off every editing button and returns before the general
            // rules below could enable them again.
            if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                actionPanel.showPageAnnotationButtonEnabled(false, false);
                if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file)) {
                    actionPanel.showPageCommentsButtonEnabled(privileges == null ? false : privileges.canCommentFile());
                } else {
                    actionPanel.showPageCommentsButtonEnabled(false);
                }
                actionPanel.showPageRecButtonEnabled(false);
                actionPanel.showSignBtnEnabled(false);
                actionPanel.showCropButton(false);
                return;
            }
        }

        // A file whose resource is still converting gets neither comments nor a bookmark button.
        if (base instanceof BinderFile && ((BinderFile) base).isResourceConverting()) {
            actionPanel.showPageCommentsButtonEnabled(false);
            actionPanel.showBookmarkButton(false);
        } else {
            actionPanel.showPageCommentsButtonEnabled(true);
        }

        // These defaults apply to whole-file entries: without a BinderPage there is no annotation,
        // laser or crop.
        boolean undoEnabled = false;
        boolean shapeEnabled = false;
        boolean hasCrop = false;
        if (base instanceof BinderPage) {
            boolean isAnnotationAvailable = BinderPageUtil.isAnnotationAvailable((BinderPage) base);
            // Undo and annotation need loaded privileges, a page that supports annotation and the
            // annotate right; missing privileges count as having no right.
            boolean permission = privileges != null && isAnnotationAvailable && privileges.canAnnotate();
            undoEnabled = permission;
            shapeEnabled = BinderPageUtil.isLaserAvailable((BinderPage) base);
            hasCrop = BinderPageUtil.isCropAvailable((BinderPage) base);
        }
        actionPanel.showPageAnnotationButtonEnabled(undoEnabled, shapeEnabled);
        actionPanel.showCropButton(hasCrop);
        // show rec button if rec is not working
        boolean isRecStarted = actionPanel.isRecStarted();
        // The rec button is left as it is while a recording runs, so a running clip keeps its
        // controls.
        if (!isRecStarted && !MXUICustomizer.isClipForceInvisible()) {
            actionPanel.showPageRecButtonEnabled(hasWritePermission());
        }
        // Moving to a page that cannot be annotated ends an annotation session that was running in
        // edit mode.
        if (base instanceof BinderPage && !BinderPageUtil.isAnnotationAvailable((BinderPage) base) && isEditingMode()) {
            actionPanel.stopAnnotation();
        }

        // Clip support is checked on the page itself, or for a whole file on its first page. These
        // checks run after the write-permission rule above, so they can only turn the rec button
        // off.
        if (base instanceof BinderPage) {
            if (!presenter.isClipSupported((BinderPage) base)) {
                actionPanel.showPageRecButtonEnabled(false);
            }

        } else if (base instanceof BinderFile) {
            if (!presenter.isClipSupported(((BinderFile) base).getFirstPage())) {
                actionPanel.showPageRecButtonEnabled(false);
            }

            if (!Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file)) {
                actionPanel.showPageCommentsButtonEnabled(false);
                Log.w(TAG, "checkButtons: <enable_comment_on_non_preview_file> flag is disabled!");
            }
        }
    }

    @Override
    public void closeView() {
        // if is anonymous binder, user has declined a sign, close activity
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        this.onPageCloseClick(null);
    }

    /**
     * Asks for confirmation before the assigned fields are committed, because the dialog warns
     * that no changes can be made later. Only the confirm button calls doneAssignFieldsConfirmed,
     * and cancel does nothing. showAssigneeReorder reaches this when there is at most one signee.
     */
    public void confirmAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), getString(R.string.Do_you_want_to_confirm),
                getString(R.string.You_will_not_be_able_to_make_changes_later), R.string.Confirm, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {

                    @Override
                    public void onConfirmed() {
                        doneAssignFieldsConfirmed();
                    }

                    @Override
                    public void onCancelled() {

                    }
                });

    }

    @Override
    public void doneAssignFieldsConfirmed() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField();
        this.onEditMode(false);
    }

    @Override
    public void doneCreatePositionComments() {
        // Acts only when the input is open: it restores the action panel, clears the text, hides
        // the keyboard and removes the pending marker from an image page. Page changes and single
        // taps call this so an open input does not carry over to another page.
        if (positionCommentsLayout != null && positionCommentsLayout.getVisibility() == View.VISIBLE) {
            actionPanel.toggleActionPanelState(true);
            positionCommentInput.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), positionCommentInput);
            positionCommentsLayout.setVisibility(View.GONE);
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
        }
    }

    @Override
    public void doneSign() {
        // The page fragment finishes signing before edit mode is turned off.
        getPrimaryFragment().doneSign();
        onEditMode(false);
    }

    /**
     * Display title of the binder, used in the missing-privilege toast of onPageRecordClick.
     */
    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mBinder.getUserBinder());
    }

    @Override
    public int getBrandingColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    public int getFloatingCameraFacing() {
        // Returns -1 while no floating window service is bound.
        return floatingWindowService != null ? floatingWindowService.getCameraFacing() : -1;
    }

    @Override
    public String getInitialsPath() {
        // Path of the user's saved initials as the presenter reports it.
        return presenter.getMyInitials();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }

    /**
     * Supplies the custom body for dialogs built with setView(this), chosen by the dialog's tag;
     * tags without a custom body get null. The matching onClickPositive branch reads the EditText
     * with id editText from the same layout.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rename_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setSingleLine();
            Bundle args = dialog.getArguments();
            if (args != null) {
                editText.setText(args.getString("defaultText", ""));
            }

            return view;

        } else if ("add_to_do_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView editText = (AutoMentionedTextView) view.findViewById(R.id.editText);
            editText.setAdapter(mentionAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setFilterString(text.toString());
                    }
                }
            });

            final Bundle args = dialog.getArguments();
            if (args != null) {
                editText.setText(args.getString("defaultText", ""));
            }
            // The watcher is attached after any default text is set, and showAddToDoDialog starts
            // with Done disabled, so Done turns on only when the user edits the text to something
            // non-empty and turns off again when the text is cleared.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;

        } else if ("enter_password_dlg".equals(tag)) {
            // The password body only sets a hint; onClickPositive reads what the user entered.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_password, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.Hint_Enter_Password);
            return view;
        }

        return null;
    }

    @Override
    public void hideActionPanel() {
        // Assumes the action panel still exists.
        actionPanel.hideActionPanel();
    }

    @Override
    public void hideCommentsView() {
        // The action panel is restored before the list and keyboard are hidden; with no comments
        // view only the panel changes.
        actionPanel.toggleActionPanelState(true);
        if (commentsView != null) {
            commentsView.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsView);
        }
    }

    /**
     * Wires the position comment input. It must run after mRootView is inflated and after
     * mentionAdapter exists; onCreate creates the adapter before onViewCreated calls this.
     */
    public void initEmojiconAutoMentionedTextView() {
        positionCommentsLayout = mRootView.findViewById(R.id.layout_position_comments_layout);
        positionCommentInput = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        positionCommentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the IME send action with non-empty text, a BinderPage carrying only the
                // binder and page ids is built, and the comment is created at the tag's
                // coordinates truncated to int, so 120.7 becomes 120. Mentioned user ids are
                // pulled from the text against the adapter's full list, and returning false leaves
                // the IME's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND && presenter != null) {
                    Bundle args = (Bundle) v.getTag();
                    BinderPage page = new BinderPage();
                    page.setObjectId(mBinder.getObjectId());
                    page.setId(getCurrentPage().getId());
                    String text = ((EditText) v).getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        presenter.createPositionComments(page, (int) args.getFloat("x"), (int) args.getFloat("y"), text, null, 0L,
                                MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues()));
                        doneCreatePositionComments();
                    }
                }
                return false;
            }
        });

        // Mention suggestions are withheld in public conversations; without a presenter they are
        // attached.
        if (presenter == null || !presenter.isPublicConversation()) {
            positionCommentInput.setAdapter(mentionAdapter);
        }
        positionCommentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(text.toString());
                }
            }
        });

        positionCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextUtils.isEmpty(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean isAllElementSigned(String currentSignInitElementId) {
        // Passes the element id straight to the presenter, which decides whether every sign
        // element counts as signed.
        return presenter.isAllElementSigned(currentSignInitElementId);
    }

    public boolean isCommentsViewShowing() {
        // Visible state of the comment list; false when the view has not been looked up.
        return commentsView != null && commentsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isFloatingCameraOpened() {
        // False while no floating window service is bound.
        return floatingWindowService != null && floatingWindowService.isCameraOpened();
    }

    @Override
    public boolean isPaginationEnabled() {
        // True only for pages whose type is not 1; whole-file entries and empty positions give
        // false, and onPageGroupOpen stops early on false.
        EntityBase page = getCurrentPage();

        if (page instanceof BinderPage) {
            return ((BinderPage) page).getType() != 1;
        }

        return false;
    }

    protected boolean isRecordingStarted() {
        // False before the first recording, when no clip client exists.
        return clipClient != null && clipClient.isRecordingStarted();
    }

    @Override
    public boolean isUrlPage() {
        // Checks for page type 60; isWebNote below checks type 20 in the same way.
        EntityBase page = getCurrentPage();
        return page instanceof BinderPage && ((BinderPage) page).getType() == 60;
    }

    @Override
    public boolean isWebNote() {
        EntityBase page = getCurrentPage();
        return page instanceof BinderPage && ((BinderPage) page).getType() == 20;
    }

    @Override
    protected void onDataSetChanged() {

    }

    @Override
    public void jumpToPage(BinderPage page) {
        // A position of -1 from getPagePosition means the page is not in the adapter, and the
        // pager stays where it is.
        if (mPagerAdapter != null) {
            int position = mPagerAdapter.getPagePosition(page);
            if (position != -1 && mPager != null) {
                mPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void navigateToFileSelector(Bundle args) {
        // Opens the file chooser with the arguments the presenter prepared.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFilesFragment.class.getName(), args,
                SelectFilesFragment.class.getSimpleName());
    }


    @Override
    public void navigateToFlow(BinderFlow flow, Bundle args, boolean isOpen) {
        // A null Bundle is replaced so the navigator receives a non-null one; isOpen picks the
        // half-screen flow view over the full one.
        if (args == null) {
            args = new Bundle();
        }
        if (isOpen) {
            Navigator.navigateToHalfFlow(getActivity(), flow, args);
        } else {
            Navigator.navigateToFlow(getActivity(), flow, args);
        }

    }

    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile doc) {
        // Runs after field assignment finishes. Editing ends with doneEdit(false), then anonymous
        // binders report ACTION_COMPLETE_SIGN and close, while others open the sign file view.
        hideSelectContextMenu();
        PageFragment fragment = getPrimaryFragment();
        if (fragment == null) {
            Log.w(TAG, "navigateToViewSignFileAfterAssignField: cannot get primary fragment!");
        } else {
            fragment.doneEdit(false);
        }

        // if it is anonymous binder, user assign filed done. finish activity
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_COMPLETE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            this.onPageCloseClick(null);

        } else {
            Navigator.navigateToViewSignAtFile(getContext(), mBinder, doc, false);
            // Setting the same adapter again on the next message makes the pager recreate its page
            // fragments for the reloaded content.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    mPager.setAdapter(mPagerAdapter);

                }
            });
        }


    }

    @Override
    public void notifyFileUpdated(BinderFile file) {
        // The open page is refreshed first, then the presenter checks whether the updated file is
        // locked.
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.notifyFileUpdated(file);
        }

        if (presenter != null) {
            presenter.checkLockedFile(file);
        }
    }

    @Override
    public void notifyPagerEmpty() {
        // With nothing left to page through, the viewer closes.
        this.onPageCloseClick(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // In binder-clip mode the clip panel opens as soon as the activity exists, provided clips
        // are supported on this API level.
        super.onActivityCreated(savedInstanceState);
        if (clipSupported && isBinderClip()) {
            actionPanel.showClipActionPanel(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The web note editor returns the page as a wrapped BinderPageVO in the entity extra;
            // a BinderPage with its ids is rebuilt from it, and it stays null when the extra is
            // missing.
            case REQUEST_CODE_CHOOSE_WEB_NOTE:

                if (presenter != null) {
                    BinderPage page = null;
                    if (data != null) {
                        Object des = Parcels.unwrap(data.getParcelableExtra("entity"));
                        if (des instanceof BinderPageVO) {
                            page = new BinderPage();
                            page.setId(((BinderPageVO) des).getItemId());
                            page.setObjectId(((BinderPageVO) des).getObjectId());
                        }

                    }
                    // Repeats the lock call with an empty ticket and false whatever the result
                    // code, whereas openWebEditor passes true before the editor opens.
                    presenter.lockWebEditor(page, "", false);
                    // Only an OK result with the update action saves the note, using the returned
                    // URI copied to a cache file path.
                    if (resultCode == Activity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            presenter.updateWebNote(page, FileUriParser.uriToCacheFilepath(getActivity(), uri));
                        }
                    }
                }
                break;
            // Back from the overlay settings screen: the floating camera starts with the facing
            // kept in cameraId only if drawing over other apps is now allowed.
            case REQUEST_CODE_OVERLAY_PERMISSION:
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                        actionPanel.setFloatingCameraEnabled(true);
                        startFloatingCamera(cameraId);
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                        actionPanel.setFloatingCameraEnabled(false);
                    }
                }
                break;

            // Consent for screen capture hands the MediaProjection to the bound RecordService and
            // starts recording; a declined request only logs, and with no connected service the
            // grant is dropped.
            case REQUEST_CODE_SCREEN_CAPTURE:
                if (resultCode != Activity.RESULT_OK) {
                    Log.w(TAG, "REQUEST_CODE_SCREEN_CAPTURE: request declined");
                    return;
                }

                if (recordService != null) {
                    MediaProjectionManager mediaManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    MediaProjection mediaProjection = mediaManager.getMediaProjection(resultCode, data);
                    recordService.setMediaProject(mediaProjection);
                    toggleRecording(true);
                }
                break;

            // A decline reason from DeclineSignReasonFragment goes to the presenter together with
            // the current sign file.
            case REQUEST_CODE_DECLINE_SIGN:
                if (resultCode == Activity.RESULT_OK) {
                    String title = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), title);
                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void onAnnotationStarted(int shapeDrawStyle) {
        // Stops with a warning when no page fragment is primary. Otherwise the page enters edit
        // mode before the tool is set, and the action panel's button id to ShapeDrawStyle map
        // turns the incoming id into that tool.
        PageFragment fragment = getPrimaryFragment();
        if (fragment == null) {
            Log.w(TAG, "onAnnotationStarted: cannot get primary fragment!");
            return;
        }

        fragment.startEdit();
        fragment.setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(shapeDrawStyle));
        onEditMode(true);
    }

    @Override
    public void onAnnotationStopped() {
        // The page keeps its edits through doneEdit(true) before edit mode ends.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
        onEditMode(false);
    }

    @Override
    public void onAnnotationToolSelected(int shapeDrawStyle) {
        // Switches the drawing tool without leaving edit mode, using the same id to style map.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(shapeDrawStyle));
        }
    }

    @Override
    public void onAssignFieldCancel() {
        // Leaving field assignment discards the sign file: after confirmation the presenter
        // deletes it, then the view closes and edit mode ends.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {

                    @Override
                    public void onConfirmed() {
                        presenter.deleteSignFile();
                        onPageCloseClick(null);
                        onEditMode(false);

                    }

                    @Override
                    public void onCancelled() {

                    }
                });

    }

    @Override
    public void onAssignFieldDone() {
        // A field still being edited is committed first behind a progress indicator, and only
        // success moves on to ordering signees; a failure shows the generic error and stays in
        // assignment.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();

            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                    showAssigneeReorder();
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                    showGenericError();

                }

            });

        } else {
            showAssigneeReorder();
        }

    }

    @Override
    public void onBeforeSignClose() {
        // An anonymous signer whose turn it is gets the sign-later/decline popup instead of
        // closing; everyone else closes, and the page fragment leaves its pre-sign preview before
        // edit mode ends.
        if (mBinder.isAnonymousBinder() && isMySignTurn()) {
            signCancelPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (signCancelPopup != null) {
                signCancelPopup.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        } else {
            this.onPageCloseClick(null);
            PageFragment fragment = getPrimaryFragment();
            if (fragment != null) {
                fragment.donePreviewBeforeSign();
            }

            onEditMode(false);
        }

    }

    @Override
    public void onBeforeSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // After the presenter's initSign succeeds, signing starts on the current sign file and its
        // current signee's actor becomes the active signee. The activity check drops results that
        // arrive after the screen is gone, and errors are only logged.
        presenter.initSign(presenter.getCurrentSignFile(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onBeforeSignConfirm: success");

                if (getActivity() == null) {
                    return;
                }

                showSign(presenter.getCurrentSignFile());
                AnnotationDataMgr.getInstance().setCurrentSignee(presenter.getCurrentSignFile().getCurrentSignee().getActor());
                onEditMode(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onBeforeSignConfirm: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onBinderFileCopyRequestFailed(int status, String errorMsg) {
        // Copy failures only show a toast; the status and message are not used.
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderFileCopyRequestSuccess(UserBinder userBinder) {
        // A successful copy also notifies a registered chat controller through notifyCopyEvent
        // before the toast.
        notifyCopyEvent(userBinder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);

    }

    @Override
    public void onBinderPageCopyRequestFailed(int status, String errorMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderPageCopyRequestSuccess(UserBinder userBinder) {
        notifyCopyEvent(userBinder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);

    }

    @Override
    public void onBinderTodoRequestFailed(int status, String errorMsg) {
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onBookmark(boolean bookmark) {
        // Bookmarks the same target that checkButtons asked about, which in sign stage 3 is the
        // sign file.
        if (presenter != null) {
            presenter.setBookmark(getActionTarget(), bookmark);
        }
    }

    @Override
    public void onCameraMinimized(View v, int cameraId) {
        // Moves the camera from full screen to the floating window with the same facing;
        // stopFullScreenCamera(true) asks the panel to resume its preview.
        Log.i(TAG, "onCameraMinimized: facing={}", cameraId);
        stopFullScreenCamera(true);
        startFloatingCamera(cameraId);
    }

    @Override
    public void onClick(View v) {
        // Handles the three buttons of the anonymous sign popup after the base class has seen the
        // click.
        super.onClick(v);
        if (v.getId() == R.id.btn_close_and_sign_later) {
            this.onPageCloseClick(null);
            this.onEditMode(false);
        } else if (v.getId() == R.id.btn_close_and_decline_to_sign) {

            // Declining opens DeclineSignReasonFragment for a result under
            // REQUEST_CODE_DECLINE_SIGN, carrying the sign file and the binder. signerName is set
            // here so a later deleted-file alert can name the creator.
            SignatureFile doc = presenter.getCurrentSignFile();
            this.signerName = UserNameUtil.getActorFullName(doc.getCreator());
            Bundle bundle = new Bundle(getArguments());
            bundle.putParcelable("KEY_SIGN_FILE", doc);
            BinderObjectVO binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(mBinder);
            bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));

            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_DECLINE_SIGN, Navigator.getActivity(8),
                    DeclineSignReasonFragment.class.getName(), bundle);

            if (signCancelPopup != null && signCancelPopup.isShowing()) {
                signCancelPopup.dismiss();
            }

        } else if (v.getId() == R.id.btn_cancel) {
            if (signCancelPopup != null && signCancelPopup.isShowing()) {
                signCancelPopup.dismiss();
            }
        }

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Dispatches the confirm buttons of dialogs shown with this fragment as listener, by tag.
        // Dialog arguments carry only a wrapped VO with ids, so each branch builds a fresh
        // BinderPage or BinderFile holding just those ids before calling the presenter.
        String tag = dialog.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle arg = dialog.getArguments();
            if (arg != null) {
                Object des = Parcels.unwrap(arg.getParcelable("entity"));
                if (des instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) des).getItemId());
                    page.setObjectId(((BinderPageVO) des).getObjectId());
                    if (presenter != null) {
                        presenter.rotatePageConfirmed(page);
                    }
                }
            }

        } else if ("rename_dlg".equals(tag)) {
            // Renaming reads the text from the dialog body built in getView and ignores an empty
            // name.
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String name = editText.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                Bundle arg = dialog.getArguments();
                if (arg != null) {
                    Object des = Parcels.unwrap(arg.getParcelable("entity"));
                    if (des instanceof BinderPageVO) {
                        BinderPage page = new BinderPage();
                        page.setId(((BinderPageVO) des).getItemId());
                        page.setObjectId(((BinderPageVO) des).getObjectId());
                        if (presenter != null) {
                            presenter.renamePage(page, name);
                        }
                    } else if (des instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        file.setId(((BinderFileVO) des).getItemId());
                        file.setObjectId(((BinderFileVO) des).getObjectId());
                        // A sign file is converted with toSignatureFile so the presenter renames
                        // it as a sign file.
                        if (((BinderFileVO) des).isSignFile()) {
                            file = file.toSignatureFile();
                        }
                        if (presenter != null) {
                            presenter.renameFile(file, name);
                        }
                    }
                }
            }

        } else if ("delete_file_dlg".equals(tag)) {
            Bundle arg = dialog.getArguments();
            if (arg != null) {
                Object des = Parcels.unwrap(arg.getParcelable("entity"));
                if (des instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) des).getItemId());
                    file.setObjectId(((BinderFileVO) des).getObjectId());
                    if (((BinderFileVO) des).isSignFile()) {
                        file = file.toSignatureFile();
                    }
                    if (presenter != null) {
                        // Marks the deletion as started by this user before the request, so the
                        // deleted-file notice that may follow is skipped once.
                        deleteRequested = true;
                        presenter.deleteFile(file);
                    }
                }
            }

        } else if ("add_to_do_dlg".equals(tag)) {
            // The to-do text is sent with the user ids mentioned in it, matched against the
            // adapter's full member list.
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String name = editText.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                Bundle arg = dialog.getArguments();
                if (arg != null) {
                    Object des = Parcels.unwrap(arg.getParcelable("entity"));
                    if (des instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        file.setId(((BinderFileVO) des).getItemId());
                        file.setObjectId(((BinderFileVO) des).getObjectId());
                        if (presenter != null) {
                            presenter.createTodo(name, MentionedPeopleUtil.getMentionedUserIds(name, mentionAdapter.getOriginalValues()), file);
                        }
                    } else if (des instanceof BinderPageVO) {
                        BinderPage page = new BinderPage();
                        page.setId(((BinderPageVO) des).getItemId());
                        page.setObjectId(((BinderPageVO) des).getObjectId());
                        if (presenter != null) {
                            presenter.createTodo(name, MentionedPeopleUtil.getMentionedUserIds(name, mentionAdapter.getOriginalValues()), page);
                        }
                    }
                }
            }
        } else if ("enter_password_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String password = editText.getText().toString();
            // The entity comes from the extras set in showPasswordDialog. An empty password
            // reopens the prompt through onEnterPassword instead of validating.
            Object des = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
            BinderFile file = null;
            if (des instanceof BinderFileVO) {
                file = ((BinderFileVO) des).toBinderFile();
            }
            if (!TextUtils.isEmpty(password)) {
                if (presenter != null) {
                    presenter.validatePassword(file, password);
                }
            } else {
                onEnterPassword(file);
            }

        }
    }

    @Override
    public void onClipClick() {
        // Clip recording is refused while a meeting has its audio running.
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        List<String> permissions = new ArrayList<>();
        // Throughout this class a true result from AndroidUtils.checkSelfPermission is handled as
        // the permission still missing, so here it is added to the request.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        // With microphone access already in place, the clip panel opens at once; otherwise the
        // offset request code makes the grant open the panel rather than start a recording.
        if (permissions.isEmpty()) {
            Log.d(TAG, "onClipClick, all permissions already granted, prepare clip...");
            actionPanel.showClipActionPanel(false);
        } else {
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE_RECORD_CLIP_PERMISSION + 6000);
        }
    }

    @Override
    public void onClipFileSelectorClick() {
        // Lets the presenter open a chooser for an existing clip file.
        presenter.selectClipFile();
    }

    @Override
    public void onColorPicked(int color) {
        // Assumes a primary page fragment exists.
        getPrimaryFragment().setColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clip recording is enabled only from LOLLIPOP, where MediaProjection is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipSupported = true;
        } else {
            clipSupported = false;
        }
        // The presenter is created before the view exists; onViewCreated later attaches this
        // fragment to it through onViewCreate.
        presenter = new PagerPresenterImpl();
        presenter.initialize(mBinder);
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(),
                "ChatController");

        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // After recreation in a sign stage, the pages are reloaded for the sign file of the page
        // that was open and the sign panel is rebuilt. Posting waits until onViewCreated has
        // created the action panel this work uses.
        if (savedInstanceState != null && mOpenedPage != null && AnnotationDataMgr.getInstance().getSignStage() != 0) {
            // have to reload all binder file again for sign file
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SignatureFile signFile = ((BinderPage) mOpenedPage).getSignatureFile();
                    presenter.reloadPages(signFile);
                    mPager.jumpTo(mOpenedPage);
                    actionPanel.showSignPanel(true);
                    updatePagination();
                    actionPanel.hideActionPanel();
                    actionPanel.showActionBarRightButton(false);

                    // In stage 3 the right button appears when the sign status is 20 and the
                    // current signee is this user; in other sign stages it appears once every
                    // element is signed.
                    if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                        if (signFile.getSignStatus() == 20 && signFile.getCurrentSignee() != null
                                && signFile.getCurrentSignee().getActor().isMyself()) {
                            actionPanel.showActionBarRightButton(true);
                        }
                        updateSignActionButtons(signFile);
                        actionPanel.setTitle(signFile.getName());
                    } else {

                        if (isAllElementSigned(null)) {
                            actionPanel.showActionBarRightButton(true);
                        }

                    }

                }
            });

        }

    }

    @Override
    public Bitmap onCreateVideoWatermark(Bitmap frame) {
        // Returns a watermarked copy of a clip frame, or null for no watermark when the flag
        // disables branding or the branding has none.
        if (Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
            return null;
        }

        Bitmap watermark = null;
        try {
            if (!Branding.getInstance().hasClipWatermark()) {
                return null;
            }

            // Without a custom image the bundled logo is used; a custom image is decoded from its
            // path with 320 and 520 passed to ImageResizer.decodeFile, and an empty path leaves no
            // watermark image.
            if (!Branding.getInstance().hasClipWatermarkImage()) {
                watermark = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                        R.drawable.recording_videobackground_logo);

            } else {
                String path = Branding.getInstance().getClipWatermarkImagePath();
                if (!TextUtils.isEmpty(path)) {
                    watermark = ImageResizer.decodeFile(path, 320, 520);
                }
            }

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "onCreateVideoWatermark()", e);
            watermark = null;
        }

        Bitmap result = null;
        try {
            result = ImageUtil.createWatermark(frame, watermark);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "onCreateVideoWatermark()", e);
        }

        // The watermark bitmap is recycled before returning because only the composed frame is
        // handed back.
        ImageRecycler.recycle(watermark);

        return result;
    }

    @Override
    public void onDestroy() {

        // Tear-down order: the presenter leaves local mode and is cleaned up, the RecordService is
        // unbound, both cameras are stopped, the shared sign state is reset, and listeners are
        // removed from the clip client and the action panel before they are dropped.
        if (presenter != null) {
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }

        if (recordService != null) {
            getContext().unbindService(recordConnection);
            recordConnection = null;
        }
        stopFloatingCamera();
        // Runs before actionPanel is cleared below, since stopping the full-screen camera goes
        // through the panel.
        stopFullScreenCamera(false);

        // reset sign stage
        this.resetSignState();

        PageFeedShareHelper.getInstance().cleanup();

        if (clipClient != null) {
            clipClient.setOnRecordListener(null);
            clipClient = null;
        }

        if (actionPanel != null) {
            actionPanel.setOnActionPanelEventListener(null);
            actionPanel = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The popup is tied to this view, so it is dismissed before the view goes away; the
        // presenter and pager adapter are then detached from the view.
        if (signCancelPopup != null && signCancelPopup.isShowing()) {
            signCancelPopup.dismiss();
        }
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        mPagerAdapter.setOnPrimaryItemChangedListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        // Dismissing the deleted-file alert clears deleteAlertDialog so a later deletion can show
        // a new one, then closes the viewer.
        if ("delete_file_alert_dlg".equals(dialog.getTag())) {
            deleteAlertDialog = null;
            closeView(); // the file has been deleted, close view.
        }
    }

    @Override
    public void onDownloadRequested(String url, String fileName, String extension, long fileLength, String description, String mimeType) {
        // The URL and name are saved first so a granted REQUEST_CODE_DOWNLOAD_PDF_PERMISSION can
        // resume the same download.
        downloadUrl = url;
        downloadName = fileName;
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_DOWNLOAD_PDF_PERMISSION);
            return;
        }

        boolean ret = DownloadUtils.download(getContext(), url, fileName);
        Log.i(TAG, "onDownloadRequested: ret={}", ret);
    }

    @Override
    public void onDragChanged(float x, float y) {
        // Follows the dragged marker by updating the tag Bundle that addPositionComment set, so
        // the comment is later created at the final position.
        if (positionCommentInput != null) {
            Bundle args = (Bundle) positionCommentInput.getTag();
            args.putFloat("x", x);
            args.putFloat("y", y);
            positionCommentInput.setTag(args);
        }
    }

    @Override
    public void onEnterPassword(BinderFile file) {
        // A null file only logs; otherwise the password dialog opens with the view prompt.
        if (file == null) {
            Log.w(TAG, "onEnterPassword: no file object!");
            return;
        }

        Log.i(TAG, "onEnterPassword: file={}", file);
        showPasswordDialog(file, ApplicationDelegate.getString(R.string.Password), ApplicationDelegate.getString(R.string.Msg_Enter_Password_to_View));
    }

    @Override
    public void onFloatingWindowMaximized(View v, int cameraId) {
        // Moves the camera from the floating window back to full screen with the same facing.
        stopFloatingCamera();
        startFullScreenCamera(cameraId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap in the horizontal page thumbnail list selects that pager position.
        super.setCurrentItem(position);
    }

    @Override
    public void onLaserPointerClick(View v, boolean selected) {
        // The view id doubles as the key into the action panel's tool map. Deselecting ends
        // annotation only when the laser pointer is the current tool, so turning it off does not
        // stop another drawing tool.
        if (selected) {
            onAnnotationStarted(v.getId());
        } else {
            PageFragment fragment = getPrimaryFragment();
            if (fragment != null) {
                if (fragment.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
                    onAnnotationStopped();
                }
            }
        }
    }

    @Override
    public void onLockWebEditorFailed(int status, String errorMsg) {
        // Someone else holds the web editor lock, so the note is not opened and the user is told.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        builder.setPositiveButton(R.string.Yes, this);
        builder.show(getFragmentManager(), "open_webeditor_confirm");

    }

    @Override
    public void onLockWebEditorSuccess(BinderPage page, String text) {
        // With the lock held, the editor opens with the page name and its current text; its result
        // returns under REQUEST_CODE_CHOOSE_WEB_NOTE with the same VO.
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(page.getId());
        vo.setObjectId(page.getObjectId());
        WEditorFragment.editWebNote(getActivity(), this, REQUEST_CODE_CHOOSE_WEB_NOTE, BinderPageUtil.getPageName(getCurrentPage()), text, vo);
    }

    @Override
    public void onLongTapConfirmed(MotionEvent e) {
        super.onLongTapConfirmed(e);
        // Long taps are handled by the base class first, and this stage check ends the method
        // either way.
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) { // disable long click when in assign filed and sign
            return;
        }
    }

    @Override
    public void onMoreToolsClick(View v) {
        // The chat config's annotation tool setting goes to ToolsFragment when a config exists.
        Bundle args = new Bundle();
        if (chatConfig != null) {
            args.putInt("extra_annotation_config", chatConfig.getAnnotationToolsConfig());
        }

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ToolsFragment.class.getName(), args);
    }

    @Override
    public void onNextPage() {
        // The selected sign or field element on the page being left is committed before moving one
        // position right; on the last position this only logs.
        if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            Log.e(TAG, "onNextPage: No next page available");
        }
    }

    @Override
    public void onNextSign() {
        // The next button doubles as Finish: its label, set by updateUIForSign, decides whether to
        // submit or to move to the element after the current one. A null next element leaves the
        // selection unchanged.
        if (getString(R.string.Finish).equals(actionPanel.getNextSignButtonText())) {
            this.onSignConfirm();
            return;
        }

        PageFragment fragment = getPrimaryFragment();

        if (fragment != null) {
            String id = fragment.getCurrentElementId();
            BinderSignatureElement elmt = presenter.getNextSignElement(id);
            if (elmt == null) {
                return;
            }
            selectSignElement(elmt);
        }
    }

    @Override
    public void onPageCloseClick(View v) {
        // Sign state lives in a shared singleton, so it is reset before the activity finishes.
        this.resetSignState();
        getActivity().finish();
    }

    @Override
    public void onPageCommentsClick(View v) {
        EntityBase actionTarget = getActionTarget();
        if (presenter != null) {
            // Opens the comment flow for the current action target, which in sign stage 3 is the
            // sign file; with no target nothing opens.
            if (actionTarget != null)
                presenter.preNavigateToFlow(actionTarget, null, true);

        }
    }

    @Override
    public void onPageGroupOpen() {
        // Opens the page list for the current file. Outside sign stages a page's regular file is
        // used, in a sign stage its signature file.
        if (!isPaginationEnabled()) {
            Log.w(TAG, "onPageGroupOpen: pagination disabled");
            return;
        }

        EntityBase page = getCurrentPage();
        BinderFile file = null;
        Bundle args = null;
        BinderFileVO vo = new BinderFileVO();
        if (page instanceof BinderPage) {
            args = new Bundle();
            if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
                file = ((BinderPage) page).getFile();
                vo.setSignFile(false);
            } else {
                file = ((BinderPage) page).getSignatureFile();
                vo.setSignFile(true);
            }
            vo.setItemId(file.getId());
            vo.setObjectId(file.getObjectId());
            args.putParcelable("vo", Parcels.wrap(vo));

        } else if (page instanceof BinderFile) {
            file = (BinderFile) page;
            args = new Bundle();
            vo.setItemId(page.getId());
            vo.setObjectId(page.getObjectId());
            args.putParcelable("vo", Parcels.wrap(vo));
        }

        BinderObjectVO boVo = new BinderObjectVO();
        boVo.copyFrom(mBinder);
        args.putParcelable("BinderObjectVO", Parcels.wrap(boVo));

        // The group is shown only when the file has more than one page, so a one-page file opens
        // nothing.
        if (args != null && file != null && file.getPageCount() > 1) { // file has more than one page, list all pages in a group
            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, PageGroupFragment.class, args);
        }
    }

    @Override
    public void onPageMoreClick(View v) {
        // Builds the overflow menu for the current page or file; sign stage 3 shows the sign file
        // menu instead. File Info and Copy To are always present, and the other items depend on
        // write permission, chat config switches, the entity type and the delete time window.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            showSignFileMenu(v);
            return;
        }
        // Idle handling of the action panel is paused while the menu is up and resumed from the
        // dismiss listener of either menu type.
        setIdleHandler(false);
        EntityBase page = getCurrentPage();
        if (page == null) {
            return;
        }

        ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
        actionList.add(new ActionItem(ACTION_INFO, R.string.File_Info));
        boolean shown = hasWritePermission();
        // Share needs the presenter's share option and, when a chat config exists, its share
        // switch; download defaults to on when there is no config.
        boolean hasShareOption = (presenter != null) && presenter.hasShareOption();
        if (chatConfig != null) {
            hasShareOption = hasShareOption && chatConfig.isShareFileEnabled();
        }
        boolean shouldShowDownload = true;
        if (chatConfig != null) {
            shouldShowDownload = chatConfig.isDownloadEnabled();
        }
        boolean deletable = isFileDeletable(page);
        if (shown && hasShareOption && page instanceof BinderPage) {
            actionList.add(new ActionItem(ACTION_SHARE, R.string.Share));
        }
        if (page instanceof BinderPage && hasGeoLocation((BinderPage) page)) {
            actionList.add(new ActionItem(ACTION_COPY_ADDRESS, R.string.copy_address));
        }
        actionList.add(new ActionItem(ACTION_COPY, R.string.Copy_to));
        // For a whole file, Share sits under the download switch; for a page, Download also needs
        // the page to be saveable to the album.
        if (page instanceof BinderFile) {

            if (shouldShowDownload) {
                actionList.add(new ActionItem(ACTION_DOWNLOAD, R.string.Download));
                if (shown && hasShareOption) {
                    actionList.add(new ActionItem(ACTION_SHARE, R.string.Share));
                }
            }

        } else if (page instanceof BinderPage) {
            if (shouldShowDownload && BinderPageUtil.canSaveToAlbum((BinderPage) page)) {
                actionList.add(new ActionItem(ACTION_DOWNLOAD, R.string.Download));
            }
            if (shown && BinderPageUtil.canRotate((BinderPage) page)) { // support rotate page
                actionList.add(new ActionItem(ACTION_ROTATE_PAGE, R.string.Rotate_Page));
            }
        }

        if (shown) { // only for user has write privileges
            if (page instanceof BinderPage && ((BinderPage) page).hasOriginalImage() && Flaggr.getInstance().isEnabled(
                    R.bool.enable_annotation_when_view_original)) {
                actionList.add(new ActionItem(ACTION_VIEW_ORIGINAL_IMAGE, R.string.View_Original_Image));
            }
            if (this.presenter != null && this.presenter.hasTodo()) {
                actionList.add(new ActionItem(ACTION_ADD_TO_DO, R.string.Add_a_To_Do));
            }

            actionList.add(new ActionItem(ACTION_RENAME, R.string.Rename_File));
            // When the owner has a delegate, delete is offered only to the delegate or owner;
            // otherwise any writer within the delete window sees it.
            if (deletable) {
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter.isDelegateOrOwner())
                        actionList.add(new ActionItem(ACTION_DELETE, R.string.Delete_File));
                } else {
                    actionList.add(new ActionItem(ACTION_DELETE, R.string.Delete_File));
                }


            }

        } else {
            if (page instanceof BinderPage && ((BinderPage) page).hasOriginalImage()
                    && Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
                actionList.add(new ActionItem(ACTION_VIEW_ORIGINAL_IMAGE, R.string.View_Original_Image));
            }
        }
        // Phones with the action sheet flag get an ActionSheetDialog tagged action_sheet, which
        // onViewCreated later looks for; tablets and phones without the flag get a PopupMenu
        // anchored on the tapped view, with the action ids as item ids.
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {

            ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetDialog.Listener() {
                @Override
                public void onOtherButtonClick(ActionSheetDialog actionSheet, int index) {
                    onPageMenuAction(index);
                }

                @Override
                public void onDismiss(ActionSheetDialog actionSheet, boolean isCancel) {
                    setIdleHandler(true);
                }
            });
            builder.setItems(actionList);
            builder.setTag("action_sheet");
            builder.show();
        } else {


            PopupMenu popup = new PopupMenu(getActivity(), v);
            for (int i = 0; i < actionList.size(); i++) {
                ActionItem item = actionList.get(i);
                popup.getMenu().add(Menu.NONE, item.getActionId(), Menu.NONE, item.getTitle());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onPageMenuAction(item.getItemId());
                    return false;
                }
            });
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    setIdleHandler(true);
                }
            });
            popup.show();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int status, String errorMsg) {
        if (presenter != null) {
            // Failure handling is left entirely to the presenter.
            presenter.handleShareResourceFailed(status, errorMsg);

        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String shareUrl, String viewUrl, String downloadUrl) {
        if (presenter != null) {
            // A share listener on the chat controller for the page's binder takes over sharing
            // entirely, receiving the share and download URLs.
            ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(page.getBinderId(),
                    "ChatController");
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(shareUrl, downloadUrl));
                return;
            }
            // The share helper is a shared instance, so it is cleaned before being pointed at this
            // presenter, activity and page.
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);

            // Save to binder is offered only when the page has at least one element; with 0
            // elements the flag is false.
            int pageCount = ((PageElementsDataProvider) presenter).getPageElements(page).size();
            boolean shouldShowSaveToBinder = pageCount > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, shouldShowSaveToBinder, shareUrl, 1);
        }

    }

    @Override
    public void onPageRecordClick(View v) {
        // Without write permission a toast names the binder and nothing starts; an active meeting
        // with audio also blocks recording.
        if (!hasWritePermission()) {

            UIDevice.showLongToast(getActivity(),
                    ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                            getBinderName()));

            return;
        }
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }
        // Rotation is locked for the recording. On supported API levels RecordService is bound
        // with BIND_AUTO_CREATE before startClipRecording, and the connection arrives
        // asynchronously in recordConnection.
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (clipSupported) {
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordConnection, Context.BIND_AUTO_CREATE);
        }
        startClipRecording();
    }

    @Override
    public void onPageSelected(final int position) {
        // Runs on every page change. It closes an open position comment input and context menu,
        // refreshes the title and buttons, syncs the thumbnail list and pagination, then defers
        // position comment setup to the handler and splits neighbouring file entries into pages
        // after 300 ms.
        Log.i(TAG, "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);
        doneCreatePositionComments();
        hideSelectContextMenu();
        EntityBase page = null;
        if (mPagerAdapter != null) {
            Log.i(TAG, "onPageSelected: count={}", mPagerAdapter.getCount());
            page = mPagerAdapter.getPage(position);
            // A whole-file entry or empty position has no page comments, so the list closes; for a
            // page with the list open, the comments flow is reopened for the new page.
            if (page == null || page instanceof BinderFile) { // file page selected
                hideCommentsView();

            } else {
                if (isCommentsViewShowing()) {
                    onPageCommentsClick(null);
                }
            }

            updateTitle(page);
            checkButtons(page);

        }

        if (actionPanel != null) {
            final HListView listView = actionPanel.getPageThumbListView();
            if (listView != null && listView.getAdapter() != null) {
                listView.setItemChecked(position, true);
                listView.setSelection(position);
            }

            // Outside stage 3 the sign button is rechecked for the new page.
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(isSignButtonEnabled());
            }
        }

        if (actionPanel != null) {
            int totalPage = 1;
            int currentPage = 1;

            // Outside the sign panel the counter is the page's place within its own file: for the
            // third page of a four-page file it shows 3 of 4. Pages of type 1 and file entries
            // hide the counter and keep 1 of 1.
            if (!actionPanel.hasSignPanel()) { // not in sign mode
                if (page instanceof BinderPage) {
                    if (((BinderPage) page).getType() == 1) {
                        actionPanel.showPaginationView(false);
                    } else {
                        BinderFile fileWrapper = ((BinderPage) page).getFile();
                        if (fileWrapper != null) {
                            totalPage = fileWrapper.getPageCount();
                            currentPage = mPagerAdapter.getPageNumber(page);
                        }
                        actionPanel.showPaginationView(true);
                    }

                    // While a sign file is active its comment count is shown instead of the
                    // page's.
                    if (presenter != null && presenter.getCurrentSignFile() != null)
                        presenter.preShowCommentCount(presenter.getCurrentSignFile());
                    else if (presenter != null)
                        presenter.preShowCommentCount(page);
                } else { // File
                    actionPanel.showPaginationView(false);
                    if (presenter != null)
                        presenter.preShowCommentCount(page);
                }

                // A total of 1 tells the bar there is only a single page.
                actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number, currentPage, totalPage), (totalPage == 1) ? false : true);
            } else { // sign panel

                updatePagination();
            }

        }

        // Deferred until the pager has set the new primary fragment, which the position comment
        // tip and state need; openFlowIfRequested also runs here.
        handler.post(new Runnable() {
            @Override
            public void run() {

                Activity activity = getActivity();
                if (activity == null) {
                    Log.w(TAG, "onPageSelected: activity destroyed!");
                    return;
                }

                PageFragment fragment = getPrimaryFragment();
                if (fragment == null) {
                    Log.w(TAG, "onPageSelected: cannot get primary fragment!");

                } else if (fragment.getPageContainer() instanceof ImagePageContainer) {
                    if (!actionPanel.isClipActionPanelShown()) {
                        showPositionCommentTip();
                    }

                    refreshPositionCommentState();
                }

                openFlowIfRequested();
            }
        });

        // replace neighbouring file entries by their pages
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A neighbouring whole-file entry is replaced by its pages: the pages are inserted
                // just after the entry and then the entry is removed, so positions before it stay
                // put. At position 5 with a three-page file at 4, the pages end at 4 to 6 and the
                // current page moves to 5 + 3 - 1 = 7.
                boolean updated = false;
                int updatePos = position;
                List<BinderPage> splitPages;
                EntityBase pawn;

                if (position - 1 >= 0 && position - 1 < mPagerAdapter.getCount()) {
                    pawn = mPagerAdapter.getPage(position - 1);
                    if (pawn instanceof BinderFile && (splitPages = ((BinderFile) pawn).getPages()) != null && !splitPages.isEmpty()) {
                        mPagerAdapter.getPages().addAll(position - 1 + 1, splitPages);
                        mPagerAdapter.getPages().remove(position - 1);
                        updated = true;
                        updatePos = position + splitPages.size() - 1;
                    }
                }

                // The entry after the current position is split the same way; on its own,
                // inserting after it and then removing it leaves the current index unchanged.
                if (position + 1 >= 0 && position + 1 < mPagerAdapter.getCount()) {
                    pawn = mPagerAdapter.getPage(position + 1);
                    if (pawn instanceof BinderFile && (splitPages = ((BinderFile) pawn).getPages()) != null && !splitPages.isEmpty()) {
                        mPagerAdapter.getPages().addAll(position + 1 + 1, splitPages);
                        mPagerAdapter.getPages().remove(position + 1);
                        updated = true;
                    }
                }

                // Only an actual split refreshes the adapter and moves the pager, without
                // animation, to updatePos.
                if (updated) {
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.setCurrentItemImmediately(updatePos);
                }
            }
        }, 300);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The action panel is paused after the fragment.
        actionPanel.onPause();
    }

    @Override
    public void onPauseRec() {
        // The clip client exists only after a recording has started.
        clipClient.pauseRecording();
    }

    @Override
    public void onPlayAudio(String url) {
        Log.i(TAG, "onPlayAudio(), url={}", url);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    public void onPlayVideo(String url, String videoName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", url, videoName);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    public void onPositionChanged(BinderPositionComment element, float x, float y) {
        // A dragged existing comment is saved with its new coordinates against a BinderPage
        // holding just the binder and current page ids.
        if (presenter != null) {
            BinderPage page = new BinderPage();
            page.setObjectId(mBinder.getObjectId());
            page.setId(getCurrentPage().getId());
            presenter.updatePositionComment(page, element, x, y);
        }
    }

    @Override
    public boolean onPreResumeRec() {
        // Unlike onClipClick, resuming is refused during any meeting, not only while meeting audio
        // is on.
        if (LiveMeetManager.isMeetInProgress()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return false;
        }

        return true;
    }

    @Override
    public void onPrevPage() {
        // Commits the selected element before moving one position left; on position 0 this only
        // logs.
        if (mPager.getCurrentItem() > 0) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onPrevSign() {
        // Mirror of onNextSign without the Finish case; a null previous element leaves the
        // selection unchanged.
        PageFragment fragment = getPrimaryFragment();

        if (fragment != null) {
            String id = fragment.getCurrentElementId();
            BinderSignatureElement elmt = presenter.getPrevSignElement(id);
            if (elmt == null) {
                return;
            }
            selectSignElement(elmt);
        }

    }

    @Override
    public void onRecordError() {
        // A failed recording leaves local mode and unlocks rotation before the failure toast.
        if (presenter != null) {
            presenter.setLocalMode(false);
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRecordPaused() {
        actionPanel.onRecPaused();
    }

    @Override
    public void onRecordResumed() {
        actionPanel.onRecResumed();
    }

    @Override
    public void onRecordStarted() {
        // Rotation stays locked for the whole recording, and the page on screen now is the one the
        // saved clip will refer to.
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecStarted();
        }

        recordedPage = getCurrentPage();
    }

    @Override
    public void onRecordStopped(String filePath, long startTime) {
        // Builds the save screen for a finished clip; an empty path skips straight to hiding the
        // progress.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (!TextUtils.isEmpty(filePath)) {
            long duration = 0;
            int videoWidth = 0, videoHeight = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream inputStream = null;
            try {
                // Duration and video size come from the file's metadata; values that fail to parse
                // stay 0, while any other failure while reading shows the failure toast and
                // returns.
                inputStream = new FileInputStream(filePath);
                retriever.setDataSource(inputStream.getFD());
                String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    duration = Long.parseLong(d);
                    videoWidth = Integer.parseInt(w);
                    videoHeight = Integer.parseInt(h);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                Log.e(TAG, "onRecordStopped() - ", e);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
                return;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    Log.e(TAG, "onRecordStopped() - ", e);
                }
            }

            Bundle args = new Bundle();
            args.putLong("startTime", startTime);
            args.putLong("duration", duration);
            // The clip name comes from the Clip string filled with the current date in MM-dd-yyyy,
            // plus .mp4.
            String name = ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy")) + ".mp4";
            args.putString("recordName", name);
            args.putString("path", filePath);
            args.putInt("video_width", videoWidth);
            args.putInt("video_height", videoHeight);
            EntityVO vo = new EntityVO();
            vo.setObjectId(mBinder.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));

            // The save screen still opens from the application context when the activity is
            // already gone.
            Context context = getActivity();
            if (context == null) {
                context = ApplicationDelegate.getContext();
                Log.d(TAG, "onRecordStopped activity is destroyed!");
            }

            if (recordedPage != null) {
                if (recordedPage instanceof BinderPage) {
                    BinderPageVO pageVO = new BinderPageVO();
                    pageVO.copyFrom((BinderPage) recordedPage);
                    args.putParcelable("BinderPageVO", Parcels.wrap(pageVO));
                } else if (recordedPage instanceof BinderFile) {
                    BinderFileVO fileVO = new BinderFileVO();
                    fileVO.copyFrom((BinderFile) recordedPage);
                    args.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
                }
            }

            // A recording stopped by the size limit adds the limit message, with the limit written
            // as 500MB.
            if (clipLimitReached == 1) {
                String size = String.format("%dMB", 500L);
                args.putString("message", ApplicationDelegate.getString(R.string.Clip_file_size_limit, size));
            }

            if (getFolderArg() != null) {
                args.putParcelable("folder", getFolderArg());
            }

            args.putBoolean("Show_Share",
                    presenter != null && presenter.hasShareOption());
            UIDevice.showAdaptiveUI(context, Navigator.getActivity(8), SaveClipFragment.class, args);

        }
        // Clears the progress shown by toggleRecording(false); in binder-clip mode the activity
        // closes once the clip has gone to the save screen.
        hideProgress();
        if (this.isBinderClip()) {
            getActivity().finish();
        }

    }

    @Override
    public void onRecordTimeTick(int progress) {
        // Polls the file size on each timer tick while recording.
        if (actionPanel == null) {
            return;
        }
        if (actionPanel.isRecStarted()) {
            long fileSize = clipClient.getRecordingFileSize();

            if (fileSize >= INITIAL_FILE_SIZE) {
                // The size is counted in half megabytes and rounded up to whole MB: 472383488
                // bytes / 524288 = 901, and 901 / 2 + 901 % 2 = 451, so the alert says 451MB.
                int sizeInMb = (int) (fileSize / (1024 * 512));
                int size = (sizeInMb / 2) + (sizeInMb % 2);
                String limitMessage = ApplicationDelegate.getString(R.string.Clip_file_size_alert, String.format("%dMB", size), String.format(
                        "%dMB", 500L));
                actionPanel.showRecordAlert(limitMessage);
                Log.d(TAG, "current size = " + fileSize);
            }

            // At the hard limit the clip is paused, buttons refreshed, the limit flag set and
            // recording stopped; the flag is set before the stop so onRecordStopped can report the
            // limit.
            if (fileSize >= FILE_SIZE_LIMIT) {
                onPauseRec();
                checkButtons(getCurrentPage());
                clipLimitReached = 1;
                toggleRecording(false);
            }
        }
    }

    @Override
    public void onRequestDownloadUrlFailed(int status, String errorMsg) {
    }

    @Override
    public void onRequestDownloadUrlSuccess(String url, String fileName) {
        // Starts the download with the URL the presenter resolved for downloadCurrent.
        DownloadUtils.download(getActivity(), Uri.parse(url.toString()), fileName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission request resumes the action that asked for it. Single-permission codes
        // look only at the first result, while the clip panel code requires every result granted;
        // a denial leaves everything as it was.
        if (requestCode == REQUEST_CODE_RECORD_CLIP_PERMISSION) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                toggleRecording(true);
            }
        } else if (requestCode == REQUEST_CODE_RECORD_CLIP_PERMISSION + 6000) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                actionPanel.showClipActionPanel(false);
            } else {
                Log.i(TAG, "onRequestPermissionsResult, do not show clip action panel: permissions={}, results={}", permissions, grantResults);
            }

        } else if (requestCode == REQUEST_CODE_DOWNLOAD_PDF_PERMISSION) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                DownloadUtils.download(getContext(), downloadUrl, downloadName);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.i(TAG, "REQUEST_CODE_CAMERA_PERMISSION: mCameraId={}", cameraId);
                startCameraWithPermission();
            }

        } else if (requestCode == REQUEST_CODE_DOWNLOAD_PERMISSION) {
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                downloadCurrent();
            }

        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int status, String errorMsg) {
        // The presenter gets the first chance to handle the failure; the toast appears only when
        // it does not.
        if (presenter != null && !presenter.handleShareResourceFailed(status, errorMsg)) {

            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String shareUrl, String downloadUrl, String viewUrl) {
        // The presenter may handle the share itself; only when handleShareResource returns false
        // is the shared share helper used. Sign files get no annotation option, while other files
        // offer one when they have annotations.
        if (presenter != null && !presenter.handleShareResource(shareUrl, downloadUrl, viewUrl)) {

            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(binderFile);
            if (binderFile instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, shareUrl, 2);
            } else {
                boolean hasAnnotations = BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, binderFile);
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, shareUrl, 3);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        // The action panel resumes after the fragment.
        actionPanel.onResume();
    }

    @Override
    public void onResumeRec() {
        // Buttons are rechecked before the recording continues.
        checkButtons(getCurrentPage());
        clipClient.resumeRecording();
    }

    @Override
    public void onSignButtonPressed() {
        // Starts signing on the current page or file, telling the presenter whether it already
        // carries annotations.
        if (!presenter.hasAnnotationOnFile(getCurrentPage())) {
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        } else {
            presenter.startSignWithAnnotation(getCurrentPage(), true);
        }
    }

    @Override
    public void onSignCancel() {
        // Anonymous signers get the sign-later/decline popup; others confirm leaving, after which
        // signed elements are reset, the viewer closes and edit mode ends.
        if (mBinder.isAnonymousBinder()) {
            signCancelPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (signCancelPopup != null) {
                signCancelPopup.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        } else {
            MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                    getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                    R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {

                        @Override
                        public void onConfirmed() {
                            presenter.resetSignedElements();
                            onPageCloseClick(null);
                            onEditMode(false);
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
        }
    }

    @Override
    public void onSignConfirm() {

        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        // A text field still being edited is committed before the submit confirmation, and a
        // failure to commit shows the generic error instead.
        if (getPrimaryFragment().isElementSelected()) { // some text field may edited
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                    confirmSubmitSign();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            confirmSubmitSign();
        }

    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        // In sign stages 1 and 4 a tap with no element selected opens the field chooser, unless it
        // is already showing. In other stages a tap closes the position comment input and the
        // comment list and passes the tap to the action panel.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            if (!getPrimaryFragment().isElementSelected()) {
                FragmentManager fm = getChildFragmentManager();
                if (chooseFieldDialog == null) {
                    chooseFieldDialog = new ChooseFieldDialogFragment();
                    chooseFieldDialog.setChooseFieldListener(this);
                }

                if (chooseFieldDialog != null && chooseFieldDialog.getDialog() != null && chooseFieldDialog.getDialog().isShowing()) {
                    // The dialog is displaying, we should not show it again!!!
                } else {
                    chooseFieldDialog.show(fm, "choose_field_dialog");
                }
            }

        } else {


            doneCreatePositionComments();
            if (commentsView.getVisibility() == View.VISIBLE) {
                hideCommentsView();
            }

            if (actionPanel != null) {
                actionPanel.onSingleTap();
            }
        }
    }

    @Override
    public void onStartCamera(CameraCapture.VideoCaptureSource source) {
        Log.i(TAG, "onStartCamera: cameraId={}", source);

        // The facing and mode are stored before the permission check, because a granted CAMERA
        // request resumes from these fields.
        cameraId = source.getValue();
        fullScreenCamera = false;
        startCameraWithPermission();

    }

    @Override
    public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource source) {
        Log.i(TAG, "onStartFullScreenCamera: cameraId={}", source);
        cameraId = source.getValue();
        fullScreenCamera = true;
        startCameraWithPermission();
    }

    @Override
    public void onStopCamera() {
        Log.i(TAG, "onStopCamera");
        // Both camera kinds are stopped, whichever is running.
        stopFloatingCamera();
        stopFullScreenCamera(false);
    }

    @Override
    public void onStopRec(View v) {
        // A manual stop clears the size limit flag so the save screen shows no limit message.
        clipLimitReached = 0;
        checkButtons(getCurrentPage());
        toggleRecording(false);
    }

    @Override
    public void onStrokeSizeChanged(int strokeColor, int strokeWidth) {
        if (getPrimaryFragment() != null) {
            // Only the width is applied; the color argument is not used here.
            getPrimaryFragment().setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void onSwitchCamera(CameraCapture.VideoCaptureSource source) {
        Log.i(TAG, "onSwitchCamera: cameraId={}", source);
        // Only the floating window switches facing here; with no floating service bound nothing
        // changes.
        if (floatingWindowService != null) {
            floatingWindowService.setFacing(source.getValue());
        }
    }

    @Override
    public void onTitleBarClick(View view) {
        // The title bar opens the file info screen for the current target.
        openCurrentFileInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Inflates the action panel from its stub, applies permission and chat config defaults,
        // then wires listeners. Without write permission, annotation, recording and comments start
        // disabled; with it, the rec button follows the clip force-invisible switch.
        super.onViewCreated(view, savedInstanceState);
        commentsView = view.findViewById(R.id.layout_comments_layout);
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        viewStub.setLayoutResource(R.layout.page_detail_action_panel);
        View panelView = viewStub.inflate();
        PageDetailActionPanel actionPanel = (PageDetailActionPanel) panelView.findViewById(R.id.MX_PageDetail_ActionPanel);
        if (!hasWritePermission()) {
            actionPanel.showPageAnnotationButtonEnabled(false, false);
            actionPanel.showPageRecButtonEnabled(false);
            actionPanel.showPageCommentsButtonEnabled(false);
        } else {
            // show rec button in default
            actionPanel.showPageRecButtonEnabled(!MXUICustomizer.isClipForceInvisible());
        }

        // The field is set only after the early button settings, then the panel gets this fragment
        // as both event listener and callback.
        this.actionPanel = actionPanel;
        this.actionPanel.setOnActionPanelEventListener(this);
        this.actionPanel.setCallback(this);

        // Pen, highlight and arrow defaults use sizes 4, 9 and 9 and colors from
        // AnnotationDataMgr.COLORS at indexes 3, 6 and 6.
        this.actionPanel.setDefaultPenSize(4);
        this.actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        this.actionPanel.setDefaultHighlightSize(9);
        this.actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        this.actionPanel.setDefaultArrowSize(9);
        this.actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        this.actionPanel.setOnRecordStatusListener(this);
        // Runs after mRootView exists and before the presenter attaches, so the comment input is
        // ready for presenter callbacks.
        initEmojiconAutoMentionedTextView();

        this.actionPanel.setVideoClipEnabled(clipSupported);

        if (chatConfig != null) {
            this.actionPanel.updateAnnotationTools(chatConfig.getAnnotationToolsConfig());
            this.actionPanel.showPageAnnotationButtonEnabled(chatConfig.isAnnotationEnabled(), false);
        }

        super.getCurrentItem();

        // The presenter starts reporting to this view only now that the action panel exists.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        // A sheet found under the action_sheet tag is dismissed so that no sheet from an earlier
        // view of this fragment stays on screen.
        Fragment actionSheetFragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (actionSheetFragment instanceof ActionSheetDialog) {
            ((ActionSheetDialog) actionSheetFragment).dismiss();
        }

        // Each new primary page refreshes pagination and is put into the mode of the current sign
        // stage through startSignStageAction.
        mPagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {

            @Override
            public void onPrimaryItemChanged() {
                updatePagination();
                startSignStageAction();
            }
        });

    }

    @Override
    public void onWebPageEditStarted() {
        // Only a page can be edited as a web note; file entries are ignored.
        if (presenter != null) {
            EntityBase page = getCurrentPage();
            if (page instanceof BinderPage) {
                presenter.editWebNote((BinderPage) page);
            }
        }
    }

    public void onWebPageEditStarted(BinderPage page) {
        if (presenter != null) {
            if (page != null) {
                presenter.editWebNote(page);
            }
        }
    }

    @Override
    public void openPdf(BinderFile pdfFile, String pdfPath, String password) {
        // Opens PdfViewFragment in a full-screen MXStackActivity with the path and password, and
        // the file name when a file is given.
        Bundle args = new Bundle();
        args.putString("PDFPath", pdfPath);
        args.putString("PDFPwd", password);
        if (pdfFile != null) {
            args.putString("PDFName", pdfFile.getName());
        }

        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void openWebEditor(BinderPage page, String ticket) {
        if (presenter != null) {
            // Locks the editor before opening it; the result comes back in onLockWebEditorSuccess
            // or onLockWebEditorFailed.
            presenter.lockWebEditor(page, ticket, true);
        }
    }

    @Override
    public void pickImage() {
        // The base picker runs only when the last active annotation tool is not the image tool.
        if (!actionPanel.isLastActiveImage()) {
            super.pickImage();
        }
    }

    @Override
    public void redo(View v) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void refreshTitle() {
        updateTitle(getCurrentPage());
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        // Members and bots are added to the same mention adapter used by both comment inputs.
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

    @Override
    public void setBookmarkActivated(boolean bookmark) {
        // A result arriving after the activity is gone is ignored.
        if (getActivity() == null) {
            return;
        }
        if (actionPanel != null) {
            actionPanel.setBookmarkActivated(bookmark);
        }
    }

    @Override
    public void setCommentCount(int count) {
        if (actionPanel != null) {
            actionPanel.setCommentsCount(count);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        actionPanel.setRedoEnabled(enabled);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDraw) {
        actionPanel.setShapeDrawTool(shapeDraw);
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        actionPanel.setUndoEnabled(enabled);
    }

    @Override
    public void sharePage(EntityBase page) {
        shareEntity(page);
    }

    @Override
    public void showActionBarRightButton(boolean finished) {
        // In sign stage 2 the same flag also switches the next button between Next and Finish.
        actionPanel.showActionBarRightButton(finished);
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            updateUIForSign(finished);
        }
    }

    @Override
    public void showActionPanel() {
        actionPanel.showActionPanel();
    }

    @Override
    public void showBinderMemberPrivileges() {
        // After a privilege change the general buttons are rechecked, and the sign buttons too
        // while a sign file is active.
        checkButtons(getCurrentPage());
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            updateSignActionButtons(presenter.getCurrentSignFile());
        }
    }

    @Override
    public void showFile(List<BinderFile> fileWrapperList) {
        // Flattens the pages of the given files in order into the pager and selects the first;
        // files with 2 and 3 pages give five positions, 0 to 4. Auto reload is disabled first, as
        // in showPagesForSign.
        Log.d(TAG, "showFile, count={}", fileWrapperList.size());
        List<EntityBase> pages = new ArrayList<EntityBase>();
        for (BinderFile binderFile : fileWrapperList) {
            pages.addAll(binderFile.getPages());

        }
        mPager.disableAutoReload();
        mPagerAdapter.reload(pages);
        setCurrentItem(0);
        notifyPageSelected(0);
        if (this.isBinderClip()) {
            this.actionPanel.onClipFileOpened();
        }
    }

    @Override
    public boolean showFileDeleteDialog() {
        // Returns false once, consuming deleteRequested, when the user's own delete caused this
        // call. Otherwise it shows the deleted-file alert unless one is already up and returns
        // true; the alert's dismissal reaches onDismiss, which closes the viewer.
        if (deleteRequested) {
            deleteRequested = false;
            return false;
        }

        if (deleteAlertDialog == null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.This_file_has_been_deleted_its_not_available_anymore));
            builder.setPositiveButton(R.string.OK, this);
            builder.setOnDismissListener(this);
            deleteAlertDialog = builder.create();
            super.showDialog(deleteAlertDialog, "delete_file_alert_dlg");
        }

        return true;
    }

    @Override
    public void showFileWasDeletedError(SignatureFile signatureFile) {
        // A known sign file creator is named in the alert, and cancelling it closes the viewer;
        // without a name the generic deleted-file dialog is used.
        if (!TextUtils.isEmpty(this.signerName)) {

            MXAlertDialog.showAlert(this.getContext(), getString(R.string.file_has_deleted, signerName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    closeView();
                }
            });
        } else {
            this.showFileDeleteDialog();
        }
    }

    @Override
    public void showGenericError() {
        Toast.makeText(this.getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInvalidPassword(final BinderFile file) {
        // Posted so the dialog is built after the current callback returns; the page is refreshed
        // with the file before the retry prompt appears.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        Log.w(TAG, "showInvalidPassword: activity destroyed!");
                        return;
                    }

                    PageFragment fragment = getPrimaryFragment();
                    if (fragment != null) {
                        fragment.notifyFileUpdated(file);
                    }

                    showPasswordDialog(file, ApplicationDelegate.getString(R.string.Title_Incorrect_Password),
                            ApplicationDelegate.getString(R.string.Msg_Try_Again));
                }
            });
        }

    }

    @Override
    public void showPagesForSign(List<EntityBase> pages) {
        // Replaces the pager content with the sign pages and selects the first, notifying
        // selection explicitly.
        mPager.disableAutoReload();
        mPagerAdapter.reload(pages);
        setCurrentItem(0);
        notifyPageSelected(0);

    }

    @Override
    public void showPositionComment(BinderPositionComment element) {
        if (presenter != null) {
            presenter.preNavigateToFlow(element, null, false);
        }

    }

    public void showPositionCommentTip() {
        // Shown once, tracked by the ever_show_position_tips setting, and only outside sign stages
        // when position comments are enabled.
        if (!GlobalSettings.read("ever_show_position_tips", false) && AnnotationDataMgr.getInstance().getSignStage() == 0 && isPositionCommentEnabled()) {
            Toast toast_layout = Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG);
            // From API 30 a text toast has no view of its own to center.
            if (toast_layout.getView() != null) {
                TextView msgTextView = (TextView) toast_layout.getView().findViewById(android.R.id.message);
                msgTextView.setGravity(Gravity.CENTER);
            }
            toast_layout.show();
            GlobalSettings.write("ever_show_position_tips", true);
        }
    }

    @Override
    public void showRotatePageConfirm(BinderPage page) {
        // The page ids go into the dialog extras; the rotate_page_dlg branch of onClickPositive
        // rebuilds the page from them.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Rotate_Page_Warning);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        EntityVO vo = new BinderPageVO();
        vo.setItemId(page.getId());
        vo.setObjectId(page.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(args);
        super.showDialog(builder.create(), "rotate_page_dlg");
    }

    @Override
    public void showSignOptionMenu() {
        // Offers choosing a signer or signing now. Phones with the action sheet flag use an
        // ActionSheetDialog; otherwise a PopupMenu is anchored on the sign button, with the action
        // panel shown again so the anchor is visible.
        actionPanel.hideActionPanel();

        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {

            ActionSheetDialog.Builder builder = ActionSheetDialog.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheetDialog.Listener() {
                @Override
                public void onOtherButtonClick(ActionSheetDialog actionSheet, int index) {
                    onSignMenuAction(index);
                }

                @Override
                public void onDismiss(ActionSheetDialog actionSheet, boolean isCancel) {

                }
            });

            ArrayList<ActionItem> actionItems = new ArrayList<>();
            actionItems.add(new ActionItem(ACTION_SELECT_SIGNEE, R.string.Select_Signer));
            actionItems.add(new ActionItem(ACTION_MY_SIGN, R.string.Sign_Now));

            builder.setItems(actionItems);
            builder.setTag("action_sheet");
            builder.show();

        } else {
            PopupMenu popup = new PopupMenu(getContext(), actionPanel.getSignButton());
            popup.getMenu().add(Menu.NONE, ACTION_SELECT_SIGNEE, Menu.NONE, R.string.Select_Signer);
            popup.getMenu().add(Menu.NONE, ACTION_MY_SIGN, Menu.NONE, R.string.Sign_Now);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onSignMenuAction(item.getItemId());
                    return false;
                }
            });
            actionPanel.showActionPanel();
            popup.show();
        }

    }

    @Override
    public void showValidatingPassword(BinderFile file) {
        // Only the progress indicator is shown; the result arrives through showInvalidPassword or
        // a file update.
        super.showProgress();
    }

    @Override
    public void startAssignFields(final SignatureFile doc) {
        // Enters field assignment: network gate, pager pushed below the action bar, edit mode,
        // sign resources prepared and pages reloaded for the document.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        applyTopMargin();
        onEditMode(true);
        prepareSignResources();
        reloadSignPages(doc);

        // The rest is posted so the reloaded pages have a primary fragment. The sign title shows
        // the assignee's display name, falling back to the email when the name is empty, and
        // tapping it opens the signer chooser.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
                getPrimaryFragment().startAssignFields();
                actionPanel.showSignPanel(true);
                updatePagination();
                String signeeName = UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee());
                String showSign = TextUtils.isEmpty(signeeName) ? AnnotationDataMgr.getInstance().getAssigneeEmail() : signeeName;

                actionPanel.setSignTitle(showSign);

                actionPanel.setSignTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showChooseSigner();

                    }
                });

                actionPanel.hideActionPanel();
                actionPanel.showActionBarRightButton(false);
            }
        });

    }

    public void startContinuePrepSign(final SignatureFile doc) {
        // Reloads the document's pages and then enters field assignment for it.
        reloadSignPages(doc);
        startAssignFields(doc);
    }

    public void startMySign(final SignatureFile doc) {
        // Same preparation as startSignNow; after initSign succeeds and the activity still exists,
        // pages are reloaded and showSign selects the first element. Errors are only logged.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        applyTopMargin();
        onEditMode(true);
        prepareSignResources();

        presenter.initSign(doc, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "startMySign: success");
                if (getActivity() == null) {
                    return;
                }
                reloadSignPages(doc);
                showSign(doc);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startMySign: errorCode={}, message={}", errorCode, message);

            }
        });

    }

    @Override
    public void startSignNow(final SignatureFile doc) {

        // After initSign succeeds, pages are reloaded and, on a later message, the primary
        // fragment starts signing with startSign(true) and the sign panel is shown. Both steps
        // check the activity because the work can arrive after the screen is gone.
        Log.i(TAG, "startSignNow() called with: doc = {}", doc);
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        applyTopMargin();
        onEditMode(true);
        prepareSignResources();
        presenter.initSign(doc, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "startSignNow: success");
                if (getActivity() == null) {
                    return;
                }
                reloadSignPages(doc);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }

                        Toast.makeText(getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
                        getPrimaryFragment().startSign(true);
                        actionPanel.showSignPanel(true);
                        updatePagination();
                        actionPanel.hideActionPanel();
                        actionPanel.showActionBarRightButton(false);

                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startSignNow: errorCode={}, message={}", errorCode, message);

            }
        });
    }

    public void startViewSignFile(SignatureFile doc) {
        // Enters sign stage 3 before anything else, so that the checkButtons call below takes its
        // stage 3 branch. Anonymous binders hide the action panel and mark anonymous signing;
        // others keep idle handling on and refresh the buttons.
        AnnotationDataMgr.getInstance().setSignStage(3);
        applyTopMargin();
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousSign(true);
        }
        prepareSignResources();
        reloadSignPages(doc);
        actionPanel.showSignPanel(true);
        actionPanel.showActionBarRightButton(false);
        updatePagination();
        actionPanel.setTitle(doc.getName());

        // support anonymous binder
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            actionPanel.hideActionPanel();
        } else {
            setIdleHandler(true);
            checkButtons(doc);
        }

        updateSignActionButtons(doc);
    }


    public boolean switchToAnnotationTray(boolean autoEnable) {
        // Returns false with no panel, or when autoEnable is false and the annotation bar is not
        // shown.
        if (actionPanel == null) {
            return false;
        }

        if (!autoEnable && !actionPanel.isAnnotationBarShown()) {
            return false;
        }

        // Without a primary fragment the attempt is posted: the fragment enters edit mode and the
        // method calls itself with autoEnable true. A return of true means the switch was done or
        // scheduled.
        if (getPrimaryFragment() != null) { // file has open, start drawing
            actionPanel.selectLastActiveTool();
            actionPanel.switchToAnnotationTray();

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPagerAdapter == null || mPagerAdapter.getPrimaryItem() == null) {
                        return;
                    }
                    PageFragment fragment = (PageFragment) mPagerAdapter.getPrimaryItem();
                    fragment.startEdit();
                    switchToAnnotationTray(true);
                }
            });
        }

        return true;
    }

    @Override
    public void undo(View v) {
        // Undo and redo act on the shared UndoRedoManager, not on a specific page.
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void updateSigner() {
        // Posted after the assignee changes: the title shows the new assignee's name or email,
        // pagination refreshes and the page's SVG layer is redrawn.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    Log.w(TAG, "updateSigner: activity destoryed!");
                    return;
                }
                String signeeName = UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee());
                signeeName = TextUtils.isEmpty(signeeName) ? AnnotationDataMgr.getInstance().getAssigneeEmail() : signeeName;
                Log.i(TAG, "signeeName==" + signeeName);

                actionPanel.setSignTitle(signeeName);
                updatePagination();
                PageFragment fragment = getPrimaryFragment();
                fragment.invalidateSvgLayer();
            }
        });
    }

    @Override
    public void updateUIForSign(boolean isMySignDone) {
        // when all of signed or my sign done.
        Log.i(TAG, "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
        // True shows the right button and turns the next button into Finish, which onNextSign then
        // treats as submit.
        actionPanel.showActionBarRightButton(isMySignDone);
        actionPanel.setNextSignButtonText(isMySignDone ? R.string.Finish : R.string.Next);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        // After a role change the buttons, the position comment state and the right button,
        // enabled by write access, are refreshed.
        checkButtons(getCurrentPage());
        refreshPositionCommentState();
        if (actionPanel != null) {
            actionPanel.showActionBarRightButton(true, canWriteBinder());
        }
    }

    private void refreshPositionCommentState() {
        // Applies the current comment permission to the primary page and registers this fragment
        // for comment drags on image pages; without write access an open comment input is closed.
        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
            PageFragment fragment = (PageFragment) mPagerAdapter.getPrimaryItem();
            fragment.setPositionCommentEnable(isPositionCommentEnabled());
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ImagePageContainer container = (ImagePageContainer) getPrimaryFragment().getPageContainer();
                container.setPositionCommentDragListener(this);
            }
        }

        if (!this.canWriteBinder()) {
            this.doneCreatePositionComments();
        }
    }

    private void openFlowIfRequested() {
        // Honours an autoEnableComment argument once: the key is removed after reading, so later
        // page changes do not reopen the flow.
        Bundle args = this.getArguments();
        if (args != null && args.containsKey("autoEnableComment")) {
            boolean autoEnable = args.getBoolean("autoEnableComment", false);
            args.remove("autoEnableComment");
            EntityBase openedPage = this.getOpenedPage();
            EntityBase curPage = this.getCurrentPage();
            Log.i(TAG, "openFlow: openedPage={}", openedPage);
            // With a true value the flow opens for the opened page when it is the current one, or
            // for the current sign file when no page was opened; any other case only logs.
            if (autoEnable) {
                if (openedPage != null && openedPage.equals(curPage)) {
                    // open flow by params
                    presenter.preNavigateToFlow(openedPage, args, true);
                } else if (openedPage == null) {
                    presenter.preNavigateToFlow(presenter.getCurrentSignFile(), args, true);
                } else { // other occasion
                    Log.e(TAG, "openFlow: the opened page is not current page!");
                }
            }
        }

    }

    private EntityBase getActionTarget() {
        // Picks the entity that bookmarks, comments and the sign menus act on. Sign stage 3 uses
        // the presenter's current sign file. Otherwise it is the current page, falling back to the
        // page the viewer was opened with; a file whose original resource has status 20 and no
        // first page gives null.
        EntityBase page = null;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            page = presenter != null ? presenter.getCurrentSignFile() : null;
        } else {
            page = getCurrentPage();
            if (page == null) {
                page = mOpenedPage;
            }

            if (page instanceof BinderFile) {
                BinderFile file = (BinderFile) page;
                BinderResource resource = file.getOriginalResource();
                if (resource != null && resource.getStatus() == 20 && file.getFirstPage() == null) {
                    page = null;
                }
            }
        }
        return page;
    }

    private void startCameraWithPermission() {
        // Starts the chosen camera kind when access is in place, or asks for CAMERA; a grant comes
        // back through onRequestPermissionsResult to this method.
        if (!AndroidUtils.checkSelfPermission(getContext(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "startFullscreenCamera: CAMERA permission is granted.");
            if (fullScreenCamera) {
                startFullScreenCamera(cameraId);
            } else {
                startFloatingCamera(cameraId);
            }

        } else {
            Log.i(TAG, "startFullscreenCamera: request CAMERA permission.");
            super.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    private void showAssigneeReorder() {
        // Without a signee list nothing happens. With at most one signee there is nothing to order
        // and the confirmation shows directly; with more, the reorder dialog sends the new order
        // to the presenter.
        List<BinderSignee> signeeList = presenter.getAssigneeList();
        if (signeeList != null) {
            if (signeeList.size() <= 1) {
                confirmAssignFieldDone();
            } else {
                FragmentManager fm = getChildFragmentManager();
                SigneeReorderFragment fragment = new SigneeReorderFragment();
                fragment.setData(signeeList);
                fragment.setReorderListener(new SigneeReorderFragment.ReorderListener() {

                    @Override
                    public void onReorderDone(List<BinderSignee> newSigneeOrder) {
                        if (presenter != null) {
                            presenter.reorderSignees(newSigneeOrder);
                        }

                    }
                });
                fragment.show(fm, "signee_reorder_dialog");
            }

        }
    }

    private void confirmSubmitSign() {
        // After confirmation the presenter submits the file behind the primary page: a page's file
        // or the file entry itself. When offline, checkNetwork runs again on a posted message and
        // nothing is submitted.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(R.string.Do_you_want_to_save_and_submit), R.string.Submit,
                R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {

                    @Override
                    public void onConfirmed() {
                        if (!AndroidUtils.checkNetwork(ApplicationDelegate.getContext())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.checkNetwork(ApplicationDelegate.getContext());
                                }
                            });
                            return;
                        }
                        if (presenter != null) {
                            EntityBase page = getPrimaryFragment().getPage();
                            if (page instanceof BinderPage) {
                                presenter.onSignConfirm(((BinderPage) page).getFile());
                            } else if (page instanceof BinderFile) {
                                presenter.onSignConfirm((BinderFile) page);
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    private void openCurrentFileInfo() {
        // Shows file info for the sign file in stage 3, otherwise for the file behind the current
        // page or the file entry itself; a page with no file opens nothing.
        EntityBase page;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            page = presenter.getCurrentSignFile();
        } else {
            page = getCurrentPage();
        }

        if (page != null) {
            Bundle args = new Bundle();
            BinderFile file = null;
            if (page instanceof BinderFile) {
                file = (BinderFile) page;
            } else if (page instanceof BinderPage) {
                file = ((BinderPage) page).getFile();
            }

            if (file != null) {
                BinderFileVO vo = new BinderFileVO();
                vo.setSignFile(page instanceof SignatureFile);
                vo.copyFrom(file);
                args.putParcelable("vo", Parcels.wrap(vo));
                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, args);
            }

        } else {
            Log.w(TAG, "openCurrentFileInfo: invalid file!");
        }

    }

    /**
     * Reached from both menus and again after a granted WRITE_EXTERNAL_STORAGE request. Stage 3
     * downloads the current sign file. Pages and files go to different DownloadUtils helpers,
     * whose callbacks pass what to fetch to presenter.requestDownloadUrl; the URL arrives in
     * onRequestDownloadUrlSuccess.
     */
    private void downloadCurrent() {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_DOWNLOAD_PERMISSION);
            return;
        }
        EntityBase page = getCurrentPage();
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            page = presenter.getCurrentSignFile();
        }

        if (page != null && page instanceof BinderPage) {
            DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter, (BinderPage) page, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadPages(String conversationId, List<BinderPage> pages, boolean hasAnnotation) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(conversationId, pages, hasAnnotation);
                    }
                }

                @Override
                public void onDownloadResource(String conversationId, BinderResource resource) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(conversationId, resource);
                    }
                }
            });
        }

        if (page != null && page instanceof BinderFile) {
            DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, (BinderFile) page, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadPages(String conversationId, List<BinderPage> pages, boolean hasAnnotation) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(conversationId, pages, hasAnnotation);
                    }
                }

                @Override
                public void onDownloadResource(String conversationId, BinderResource resource) {
                    if (presenter != null) {
                        presenter.requestDownloadUrl(conversationId, resource);
                    }
                }
            });
        }

    }

    private void showOriginalImage() {
        // Does nothing when no page fragment is primary.
        final PageFragment primaryFragment = getPrimaryFragment();
        if (primaryFragment != null) {
            primaryFragment.showOriginalImage();
        }
    }

    private boolean canWriteBinder() {
        // Write access as the presenter reports it; false once the presenter is gone.
        if (presenter != null) {
            return presenter.canWrite();
        }
        return false;
    }

    private boolean isPositionCommentEnabled() {
        // Needs write access and the enable_position_comment flag; then the chat config decides,
        // with no config meaning enabled.
        if (!canWriteBinder() || !Flaggr.getInstance().isEnabled(R.bool.enable_position_comment)) {
            return false;
        }

        return chatConfig == null ? true : chatConfig.isPositionCommentEnabled();
    }

    private void onPageMenuAction(int action) {
        switch (action) {
            case ACTION_INFO:
                openCurrentFileInfo();
                break;
            // Maps menu ids to actions on the current page or file.
            case ACTION_ADD_TO_DO:
                EntityBase page = getCurrentPage();
                showAddToDoDialog(page);
                break;
            case ACTION_DOWNLOAD:
                downloadCurrent();
                break;
            case ACTION_DELETE:
                // show confirm dialog before delete
                page = getCurrentPage();
                showDeleteDialog(page);
                break;
            case ACTION_RENAME:
                page = getCurrentPage();
                showRenameDialog(page);
                break;
            case ACTION_COPY:
                // Copy always works on the whole file: a page resolves to its file, and a null
                // file makes showCopyMoveDialog return without doing anything.
                page = getCurrentPage();
                BinderFile file = null;
                if (page instanceof BinderPage) {
                    file = ((BinderPage) page).getFile();
                } else if (page instanceof BinderFile) {
                    file = (BinderFile) page;
                }
                showCopyMoveDialog(file);
                break;
            case ACTION_ROTATE_PAGE:
                page = getCurrentPage();
                if (page instanceof BinderPage) {
                    rotatePage((BinderPage) page);
                }
                break;
            case ACTION_SAVE_TO_ALBUM:
                saveToAlbum(getCurrentPage());
                break;
            case ACTION_SHARE:
                shareEntity(getCurrentPage());
                break;

            case ACTION_VIEW_ORIGINAL_IMAGE:
                showOriginalImage();
                break;
            case ACTION_COPY_ADDRESS:
                // Copy Address is offered only for pages with a geo address, so the cast matches
                // what onPageMoreClick added.
                BinderPageUtil.onCopyAddress((BinderPage) getCurrentPage());
                break;
            default:
                break;
        }
    }

    private void saveToAlbum(EntityBase base) {
        // The share helper comes from getInstance() and is shared, so it is cleaned before being
        // pointed at this presenter, activity and entity.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(base);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    public void startMySign(final BinderPage page) {
        // Page variant of startMySign: the sign file comes from the page, and after initSign the
        // pager jumps back to that page before signing starts.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        applyTopMargin();
        onEditMode(true);
        prepareSignResources();

        SignatureFile signFile = page.getSignatureFile();
        presenter.initSign(signFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "startMySign: success");
                if (getActivity() == null) {
                    return;
                }

                reloadSignPages(page.getSignatureFile());
                mPager.jumpTo(page);
                showSign(page.getSignatureFile());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startMySign: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void showRenameDialog(EntityBase base) {
        // The dialog targets the file behind a page when there is one, otherwise the page itself.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Done, PagerFragmentImpl.this);
        builder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        EntityBase fileWrapper = null;
        if (base instanceof BinderPage) {
            fileWrapper = ((BinderPage) base).getFile();
        } else if (base instanceof BinderFile) {
            fileWrapper = (BinderFile) base;
        }

        if (fileWrapper != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(fileWrapper.getId());
            vo.setObjectId(fileWrapper.getObjectId());
            vo.setSignFile(fileWrapper instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(vo));
        } else {
            EntityVO vo = new BinderPageVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }

        // Default text is the name without its extension; an unnamed page gets Page with its
        // 1-based pager position, so position 0 gives Page 1, and a position of -1 leaves the
        // field empty.
        String name = BinderPageUtil.getPageName(base);
        if (!TextUtils.isEmpty(name)) {
            args.putString("defaultText", CoreFileUtil.getFileNameNoExtend(name));
        } else {
            int index = super.getPagePosition(base);
            if (index != -1) {
                args.putString("defaultText", ApplicationDelegate.getString(R.string.Page, index + 1));
            }
        }

        builder.setExtras(args);
        builder.setView(PagerFragmentImpl.this);
        builder.setTitle(R.string.Rename_File);
        super.showDialog(builder.create(), "rename_dlg");
    }

    private void notifyCopyEvent(UserBinder userBinder, boolean status) {
        // Only a successful copy is reported, and only to a chat controller that has a copy
        // listener.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(),
                "ChatController");
        if (chatController != null && chatController.getCopyFileEventListener() != null && status) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(userBinder));
        }
    }

    private void showAddToDoDialog(EntityBase base) {
        // Done starts disabled; the watcher added in getView enables it as text is entered.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(PagerFragmentImpl.this);
        builder.setPositiveButton(R.string.Done, PagerFragmentImpl.this);
        builder.setPositiveEnable(false);
        builder.setNegativeButton(android.R.string.cancel, PagerFragmentImpl.this);
        Bundle args = new Bundle();
        EntityVO vo = null;
        if (base instanceof BinderPage) {
            vo = new BinderPageVO();
        } else if (base instanceof BinderFile) {
            vo = new BinderFileVO();
        }
        if (vo != null) {
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(args);
        super.showDialog(builder.create(), "add_to_do_dlg");
    }

    private void onSignMenuAction(int action) {
        // Both sign options need the network; signing now creates a sign file for the current page
        // with the current user.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        switch (action) {
            case ACTION_SELECT_SIGNEE:
                showChooseSigner();
                break;
            case ACTION_MY_SIGN:
                presenter.createSignFile(getCurrentPage(), true, MyProfileInteractorImpl.getInstance().getCurrentUser());
                break;
        }
    }

    private boolean isSignButtonEnabled() {
        // The presenter decides support for the current page, and a chat config can additionally
        // turn e-sign off.
        boolean signSupported = presenter.isSignSupported(getCurrentPage());

        if (chatConfig != null) {
            signSupported = signSupported && chatConfig.isESignEnabled();
        }

        return signSupported;
    }

    private void showDeleteDialog(EntityBase base) {
        // Sign files get their own warning. A page is deleted through its file; the extras are set
        // only when a file is found, and onClickPositive acts only on a BinderFileVO.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Dlg_title_delete_file);
        if (base instanceof SignatureFile) {
            builder.setMessage(R.string.Msg_delete_sign_file);
        } else {
            builder.setMessage(R.string.Msg_delete_file);
        }
        builder.setPositiveButton(R.string.Delete, PagerFragmentImpl.this);
        builder.setNegativeButton(R.string.Cancel);
        EntityBase fileWrapper = null;
        if (base instanceof BinderPage) {
            fileWrapper = ((BinderPage) base).getFile();
        } else if (base instanceof BinderFile) {
            fileWrapper = (BinderFile) base;
        }

        if (fileWrapper != null) {
            Bundle args = new Bundle();
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(fileWrapper.getId());
            vo.setObjectId(fileWrapper.getObjectId());
            vo.setSignFile(fileWrapper instanceof SignatureFile);
            args.putParcelable("entity", Parcels.wrap(vo));
            builder.setExtras(args);
        }

        super.showDialog(builder.create(), "delete_file_dlg");

    }

    private void updateSignActionButtons(SignatureFile doc) {
        // Chooses between the right text button and the right image button from the sign status.
        // For anonymous binders the text button appears when it is this user's turn, otherwise the
        // image button for statuses 30, 40, 0 and 20.
        if (mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
            if (isMySignTurn()) {
                actionPanel.showActionBarRightButton(true, true);
            } else if (doc.getSignStatus() == 30
                    || doc.getSignStatus() == 40
                    || doc.getSignStatus() == 0
                    || doc.getSignStatus() == 20) {
                actionPanel.showActionBarRightImageButton(true);
            }

        } else {

            // For members, status 20 with this user as current signee shows the text button,
            // enabled by the canSignFile privilege; statuses 30, 40 and 0 show the image button,
            // and status 20 shows it only when someone else is the current signee.
            if (doc.getCurrentSignee() != null && doc.getCurrentSignee().getActor().isMyself() && doc.getSignStatus() == 20) {

                final BinderMemberPrivileges privileges = presenter.getBinderMemberPrivileges();
                boolean canSignFile = privileges == null ? false : privileges.canSignFile();
                actionPanel.showActionBarRightButton(true, canSignFile);

            } else if (doc.getSignStatus() == 30 || doc.getSignStatus() == 40
                    || doc.getSignStatus() == 0) {
                actionPanel.showActionBarRightImageButton(true);
            } else if (doc.getSignStatus() == 20) {
                if (doc.getCurrentSignee() != null && !doc.getCurrentSignee().getActor().isMyself()) {
                    actionPanel.showActionBarRightImageButton(true);
                } else {
                    actionPanel.showActionBarRightImageButton(false);
                }
            } else {
                actionPanel.showActionBarRightImageButton(false);
            }
        }
    }

    private void showSignFileMenu(final View v) {
        // Builds the stage 3 menu from the sign status, always as a PopupMenu on the tapped view.
        // Any status other than 20, 0, 40 and 30 shows just File Info.
        final SignatureFile doc = presenter.getCurrentSignFile();

        ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
        actionList.add(new ActionItem(ACTION_INFO, R.string.File_Info));
        boolean shown = hasWritePermission();
        boolean hasShareOption = (presenter != null) && presenter.hasShareOption();
        if (chatConfig != null) {
            hasShareOption = hasShareOption && chatConfig.isShareFileEnabled();
        }
        boolean shouldShowDownload = true;
        if (chatConfig != null) {
            shouldShowDownload = chatConfig.isDownloadEnabled();
        }

        boolean deletable = isFileDeletable(doc);

        switch (doc.getSignStatus()) {
            // Status 20 adds sign activity when another user is the current signee; only the
            // creator with write access may rename and, within the delete window, delete.
            case 20:

                if (doc.getCurrentSignee() != null && !doc.getCurrentSignee().getActor().isMyself()) {
                    actionList.add(new ActionItem(ACTION_PROGRESS, R.string.Sign_Activities));
                }

                // only owner can rename, delete
                if (shown && doc.getCreator().isMyself()) {
                    actionList.add(new ActionItem(ACTION_RENAME, R.string.Rename_File));
                    if (deletable) {
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter.isDelegateOrOwner())
                                actionList.add(new ActionItem(ACTION_DELETE, R.string.Delete_File));
                        } else {
                            actionList.add(new ActionItem(ACTION_DELETE, R.string.Delete_File));
                        }
                    }

                }

                break;

            // Statuses 0 and 40 always add sign activity, with the same creator-only rename and
            // delete rules.
            case 0:
            case 40: {
                actionList.add(new ActionItem(ACTION_PROGRESS, R.string.Sign_Activities));
                if (shown && doc.getCreator().isMyself()) {
                    actionList.add(new ActionItem(ACTION_RENAME, R.string.Rename_File));
                    if (deletable) {
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter.isDelegateOrOwner())
                                actionList.add(new ActionItem(ACTION_DELETE, R.string.Delete_File));
                        } else {
                            actionList.add(new ActionItem(ACTION_DELETE, R.string.Delete_File));
                        }
                    }
                }

                break;
            }
            // Status 30 adds sign activity, and share and download when a converted PDF exists,
            // for writers outside anonymous binders.
            case 30:
                actionList.add(new ActionItem(ACTION_PROGRESS, R.string.Sign_Activities));
                if (canWriteBinder() && !mBinder.isAnonymousBinder()) {
                    if (hasShareOption && doc != null && doc.getConvertedPdf() != null) {
                        actionList.add(new ActionItem(ACTION_SHARE, R.string.Share));
                    }

                    if (shouldShowDownload && doc != null && doc.getConvertedPdf() != null) {
                        actionList.add(new ActionItem(ACTION_DOWNLOAD, R.string.Download));
                    }

                }

                break;
        }

        PopupMenu popup = new PopupMenu(getActivity(), v);
        for (int i = 0; i < actionList.size(); i++) {
            ActionItem item = actionList.get(i);
            popup.getMenu().add(Menu.NONE, item.getActionId(), Menu.NONE, item.getTitle());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onActionMenuItem(item.getItemId());
                return false;
            }
        });

        popup.show();
    }

    private void shareEntity(EntityBase page) {
        // A page inside a file shares the whole file; a standalone page is shared by itself.
        if (presenter != null) {
            if (page instanceof BinderPage) {
                if (((BinderPage) page).getFile() != null) {
                    presenter.shareFile(((BinderPage) page).getFile());
                } else {
                    presenter.sharePage((BinderPage) page);
                }
            } else if (page instanceof BinderFile) {
                presenter.shareFile((BinderFile) page);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFullScreenCamera(int cameraId) {
        Log.i(TAG, "startFullScreenCamera");

        if (actionPanel != null) {
            try {
                actionPanel.startFullscreenCamera(cameraId);
                setCameraView(actionPanel.getCameraView());
                if (actionPanel.isAnnotationStarted()) {
                    actionPanel.stopAnnotation();
                }

            } catch (Exception e) {
                if (this.isBinderClip()) {
                    this.getActivity().finish();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFloatingCamera(final int cameraId) {
        Log.i(TAG, "startFloatingCamera: cameraId={}", cameraId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                super.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName())),
                        REQUEST_CODE_OVERLAY_PERMISSION);

                return;
            }
        }

        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(getContext(), FloatingWindowService.class);
            if (floatingConnection == null) {
                // On connect the service gets this fragment as listener, its camera view becomes
                // the recording's camera and the panel is told; on disconnect all three are
                // undone.
                floatingConnection = new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        Log.i(TAG, "onServiceConnected");

                        if (getActivity() == null) {
                            Log.w(TAG, "onServiceConnected: activity is destroyed!");
                            return;
                        }

                        FloatingWindowService.FloatingWindowBinder binder = (FloatingWindowService.FloatingWindowBinder) iBinder;

                        floatingWindowService = binder.getFloatingWindowService();

                        floatingWindowService.setOnFloatingWindowListener(PagerFragmentImpl.this);
                        setCameraView(floatingWindowService.getCameraView());
                        actionPanel.onFloatingCameraStarted();

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        Log.i(TAG, "onServiceDisconnected");
                        floatingWindowService.setOnFloatingWindowListener(null);
                        floatingWindowService = null;
                        setCameraView((CameraView) null);
                        actionPanel.onFloatingCameraStopped();
                    }
                };

            }

            // The facing and status bar height travel as extras on the bind intent.
            intent.putExtra("cameraId", cameraId);
            intent.putExtra("statusBarHeight", UIDevice.getStatusBarHeight(getActivity()));
            context.bindService(intent, floatingConnection, Context.BIND_AUTO_CREATE);

        }
    }

    private void stopFloatingCamera() {
        // Stops the camera before unbinding, clears the connection so the next start creates a new
        // one, and stops the service.
        if (floatingWindowService == null) {
            Log.w(TAG, "stopFloatingCamera: floating window service is not registered!");
            return;
        }
        Context context = getContext();
        if (context != null) {
            if (floatingConnection != null) {
                floatingWindowService.stopCamera();
                context.unbindService(floatingConnection);
                floatingConnection = null;
            }
            context.stopService(new Intent(context, FloatingWindowService.class));
        }
    }

    private void stopFullScreenCamera(boolean resumePreview) {
        // Errors from the panel are printed and ignored, and the camera view is cleared either
        // way.
        Log.i(TAG, "stopFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.stopCamera(resumePreview);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.setCameraView(null);
    }

    private void rotatePage(BinderPage page) {
        // Rotation goes through the presenter; nothing happens once it is gone.
        if (presenter != null) {
            presenter.rotatePage(page);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void toggleRecording(boolean shouldStart) {
        if (!clipSupported) {
            Log.w(TAG, "doRecord: clip disabled for 4.x!");
            return;
        }

        if (shouldStart) {
            // The audio check comes first; a granted REQUEST_CODE_RECORD_CLIP_PERMISSION result
            // calls this method again with true.
            if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "Request <RECORD_AUDIO> permission");
                super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_CLIP_PERMISSION);
                return;
            }

            if (clipSupported) {
                // The fullscreen flag picks the screen-projection client, which needs the display
                // density and the bound RecordService; otherwise BelrazoClipClientImplForL
                // records.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    clipClient = new VideoClipClientImpl(getContext(), metrics.densityDpi);
                    ((VideoClipClientImpl) clipClient).setRecordService(recordService);
                } else {
                    clipClient = new BelrazoClipClientImplForL(getContext());
                }
            }

            // The presenter is in local mode while recording; stop and error switch it off again.
            clipClient.setOnRecordListener(this);
            if (presenter != null) {
                presenter.setLocalMode(true);
            }
            // The pager is the view recorded, and the file goes to a new timestamped path.
            clipClient.setRecordedView(mPager);
            String path = createRecordFilePath();
            clipClient.startRecording(path);
            // The camera view is passed after recording starts, and setCameraView keeps later
            // camera changes in sync.
            clipClient.setCameraView(cameraView);
        } else {
            // Stopping shows a progress indicator that onRecordStopped hides once the file is
            // processed; both cameras are shut before the client stops.
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }
            showProgress();

            if (presenter != null) {
                presenter.setLocalMode(false);
            }

            if (clipSupported) {
                stopFloatingCamera();
                stopFullScreenCamera(false);
            }
            clipClient.stopRecording();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startClipRecording() {
        if (clipSupported) {
            if (Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip)) {
                MediaProjectionManager manager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Intent intent = manager.createScreenCaptureIntent();
                startActivityForResult(intent, REQUEST_CODE_SCREEN_CAPTURE);
            } else {
                toggleRecording(true);
            }
        } else {
            toggleRecording(true);
        }
    }

    private void showChooseSigner() {
        // Commits the selected element, then opens the signer list for this binder, and for the
        // current sign file when one is active.
        getPrimaryFragment().doneSelectedElement();
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", mBinder.getObjectId());

        if (presenter != null && presenter.getCurrentSignFile() != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setObjectId(presenter.getCurrentSignFile().getObjectId());
            vo.setItemId(presenter.getCurrentSignFile().getId());
            bundle.putParcelable("BinderFileVO", Parcels.wrap(vo));
        }

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ChooseSignerListFragment.class.getName(), bundle);
    }

    private String createRecordFilePath() {
        // Names the file after the current time in milliseconds under a record folder in the app
        // data folder, creating the folder and an empty file first; a creation failure is only
        // printed.
        String path = "record" + "/" + "note" + System.currentTimeMillis() + ".mp4";
        File file = new File(ApplicationDelegate.getInstance().getAppDataFolder(), path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    private boolean isFileDeletable(Object object) {
        // No chat config, or an expire time of -1 or less, means no delete window.
        long expire = chatConfig != null ? chatConfig.getFileDeleteExpireTime() : -1;
        // in default, should be deletable
        if (expire <= -1)
            return true;

        // Otherwise an entity older than the window is not deletable: with expire 3600000 ms and a
        // file created 7200000 ms ago, the age exceeds the window and false is returned. Entities
        // of other types are not deletable.
        if (object instanceof DecoratedFile) {
            if (System.currentTimeMillis() - ((DecoratedFile) object).getCreatedTime() > expire) {
                return false;
            } else {
                return true;
            }
        }

        if (object instanceof BinderFile) {
            if (System.currentTimeMillis() - ((BinderFile) object).getCreatedTime() > expire) {
                return false;
            } else {
                return true;
            }
        }

        if (object instanceof BinderPage) {
            if (System.currentTimeMillis() - ((BinderPage) object).getCreatedTime() > expire) {
                return false;
            } else {
                return true;
            }
        }

        return false;

    }

    private void prepareSignResources() {
        // Fills the shared AnnotationDataMgr with localized field labels, font size 12, screen
        // density and checkbox image paths before a sign flow starts.
        AnnotationDataMgr.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
        AnnotationDataMgr.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
        AnnotationDataMgr.getInstance().setLabelDate(getContext().getString(R.string.Date));
        AnnotationDataMgr.getInstance().setLabelText(getContext().getString(R.string.Text));
        AnnotationDataMgr.getInstance().setLabelFontSize(12);

        AnnotationDataMgr.getInstance().setDensity(getContext().getResources().getDisplayMetrics().density);

        String tmpDir = ApplicationDelegate.getTempFolder();
        String emptyPath = tmpDir + "/signature_checkbox_empty" + ".png";
        String checkedPath = tmpDir + "/signature_checkbox_checked" + ".png";

        // The two checkbox PNGs are written to the temp folder only when missing, so later calls
        // reuse them; resetSignStatus runs last.
        File emptyfile = new File(emptyPath);
        File checkedFile = new File(checkedPath);

        if (!emptyfile.isFile() || !emptyfile.exists()) {
            Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_empty);
            AndroidUtils.saveBitmapToPng(btm, emptyfile);
        }

        if (!checkedFile.isFile() || !checkedFile.exists()) {
            Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_checked);
            AndroidUtils.saveBitmapToPng(btm, checkedFile);
        }
        AnnotationDataMgr.getInstance().setCheckEmptyPath(emptyPath);
        AnnotationDataMgr.getInstance().setCheckCheckedPath(checkedPath);

        AnnotationDataMgr.getInstance().resetSignStatus();
    }

    private void resetSignState() {
        // Returns the shared annotation state to stage 0 and clears the signee, signature and
        // initials paths and the anonymous flags, so a later viewer starts clean.
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            AnnotationDataMgr.getInstance().setSignStage(0);
        }
        AnnotationDataMgr.getInstance().setCurrentSignee(null);
        AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(null);
        AnnotationDataMgr.getInstance().setMySignaturePath(null);
        AnnotationDataMgr.getInstance().setMyInitialPath(null);
        AnnotationDataMgr.getInstance().setAnonymousSign(false);
    }

    private void startSignStageAction() {
        Log.i(TAG, "updateAccordingToSignStatus() called");
        // Posted so the newly primary page fragment exists; stage 1 starts field assignment, stage
        // 2 signing with false, stage 4 with true, and stages 0 and 3 do nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    getPrimaryFragment().startAssignFields();
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    getPrimaryFragment().startSign(false);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    getPrimaryFragment().startSign(true);
                }
            }
        });
    }

    /**
     * Pushes the pager below the action bar for sign modes; the cast needs the pager's parent to
     * use FrameLayout parameters.
     */
    private void applyTopMargin() {
        ((FrameLayout.LayoutParams) mPager.getLayoutParams()).topMargin = (int) getResources().getDimension(R.dimen.action_bar_height);
    }

    private void selectSignElement(final BinderSignatureElement element) {
        // When the element is on another page, the current selection is committed, the pager
        // jumps, and selection waits for the next message, after the new page's zoom matrix is
        // reset; on the same page it is selected at once.
        EntityBase targetPage = presenter.getPageByElement(element);
        if (!targetPage.equals(getCurrentPage())) {
            getPrimaryFragment().doneSelectedElement();
            mPager.jumpTo(targetPage);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }
    }

    private void updateTitle(EntityBase page) {
        // The title is the file name behind a page or of a file entry; otherwise it is emptied.
        String name = null;
        if (page instanceof BinderPage) {
            EntityBase file = ((BinderPage) page).getFile();
            if (file != null) {
                name = ((BinderFile) file).getName();
            }
        } else if (page instanceof BinderFile) {
            name = ((BinderFile) page).getName();
        }

        if (actionPanel != null) {
            if (!TextUtils.isEmpty(name)) {
                actionPanel.setPageTitle(name);
            } else {
                actionPanel.setPageTitle("");
            }
        }

    }

    private void showSign(final SignatureFile doc) {
        // Makes the document's current signee active and, on a later message, starts signing on
        // the primary page and shows the sign panel. A further 50 ms delay then runs onNextSign to
        // select the first element; without a current signee nothing is shown.
        signerName = UserNameUtil.getActorFullName(doc.getCreator());
        if (doc.getCurrentSignee() != null) {
            AnnotationDataMgr.getInstance().setCurrentSignee(doc.getCurrentSignee().getActor());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        Log.w(TAG, "showSign: activity destroyed!");
                        return;
                    }

                    PageFragment fragment = getPrimaryFragment();
                    if (fragment == null) {
                        Log.i(TAG, "showSign: cannot get primary fragment!");

                    } else {
                        fragment.startSign(false);
                    }
                    actionPanel.showSignPanel(true);
                    actionPanel.showActionBarRightButton(false);
                    updatePagination();
                    actionPanel.setTitle(doc.getName());

                    actionPanel.hideActionPanel();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onNextSign();
                        }
                    }, 50);
                }
            });
        } else {
            Log.e(TAG, "showSign: no signee!");
        }
    }

    private void setIdleHandler(boolean shouldEnable) {
        // Nothing happens without an action panel.
        if (actionPanel != null) {
            actionPanel.enableIdleHandler(shouldEnable);
        }
    }

    private boolean hasGeoLocation(BinderPage page) {
        // True when the page has a non-empty geo address, which decides the Copy Address menu
        // item.
        return !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress(page));
    }

    private void updatePagination() {
        // In stage 0 the counter uses the page's place inside its own file, while sign stages use
        // the pager position over all loaded pages. The third page of a four-page file gives index
        // 2 and shows 3 of 4, and a count of 1 tells the bar there is a single page.
        int pageIndex = mPager.getCurrentItem();
        int pageCount = mPagerAdapter.getCount();
        int sign = AnnotationDataMgr.getInstance().getSignStage();

        if (sign == 0) {
            EntityBase page = mPagerAdapter.getPage(mPager.getCurrentItem());
            if (page instanceof BinderPage) {
                BinderFile fileWrapper = ((BinderPage) page).getFile();
                if (fileWrapper != null && fileWrapper.getPageCount() > 0) {
                    pageIndex = fileWrapper.getPages().indexOf(page);
                    pageCount = fileWrapper.getPageCount();
                }
                actionPanel.showPaginationView(true);
            } else {
                actionPanel.showPaginationView(false);
            }
        }

        actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number, pageIndex + 1, pageCount), (pageCount == 1) ? false : true);
        actionPanel.updatePaginationButtons(pageIndex, pageCount);
    }

    private void onActionMenuItem(int action) {
        // Handles the sign file menu. Each action targets the presenter's current sign file rather
        // than the current page; download and info read the stage themselves.
        switch (action) {
            case ACTION_PROGRESS:
                // Sign activity opens SignStatusFragment with the sign file and the user binder
                // added to a copy of this fragment's arguments.
                Bundle args = new Bundle(getArguments());
                BinderFileVO vo = new BinderFileVO();
                vo.copyFrom(presenter.getCurrentSignFile());
                vo.setSignFile(true);

                args.putParcelable("BinderFileVO", Parcels.wrap(vo));

                UserBinderVO bo = new UserBinderVO();
                bo.copyFrom(mBinder.getUserBinder());
                args.putParcelable("UserBinderVO", Parcels.wrap(bo));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SignStatusFragment.class, args);
                break;
            case ACTION_RENAME:
                showRenameDialog(presenter.getCurrentSignFile());
                break;
            case ACTION_DOWNLOAD:
                downloadCurrent();
                break;
            case ACTION_DELETE:
                showDeleteDialog(presenter.getCurrentSignFile());
                break;
            case ACTION_SHARE:
                shareEntity((EntityBase) presenter.getCurrentSignFile());
                break;
            case ACTION_INFO:
                openCurrentFileInfo();
                break;
            default:
                break;
        }

    }

    private void showCopyMoveDialog(BinderFile file) {
        if (file == null) {
            return;
        }

        Bundle args = new Bundle();
        // Arguments describe a copy of one file into a folder chosen by the user.
        args.putString("sourceBoardId", mBinder.getObjectId());
        args.putBoolean("only_show_folders", true); // only show folder list
        args.putString("action_type", "action_copy");
        args.putInt("action_id", ActionEvent.ACTION_COPY_FILE_TO);
        args.putInt("action_module", 0);

        BinderFileVO vo = new BinderFileVO();
        vo.setItemId(file.getId());
        vo.setObjectId(file.getObjectId());
        args.putParcelable("entity", Parcels.wrap(vo));
        // With cross-binder copying allowed, the user first picks a target binder; otherwise the
        // folder chooser opens inside this binder.
        if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), args,
                    "select_binder_fragment");
        } else {
            UserBinderVO binder = new UserBinderVO();
            binder.copyFrom(mBinder.getUserBinder());
            args.putParcelable("UserBinderVO", Parcels.wrap(binder));
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), args,
                    SelectFolderFragment.TAG);
        }

    }

    private void reloadSignPages(SignatureFile doc) {
        // Keeps the creator's name for deleted-file alerts, then asks the presenter to load the
        // document's pages.
        signerName = UserNameUtil.getActorFullName(doc.getCreator());
        if (presenter != null) {
            presenter.reloadPages(doc);
        }


    }

    private void setCameraView(CameraView cameraView) {
        // Stored even without a clip client, so the next toggleRecording can hand it over; a
        // running client is updated at once.
        this.cameraView = cameraView;
        if (clipClient != null) {
            clipClient.setCameraView(cameraView);
        }
    }

    private void showPasswordDialog(BinderFile file, String title, String msg) {
        // Used for the first prompt and for the incorrect-password retry, differing only in title
        // and message; the file travels in the extras for onClickPositive.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.View, PagerFragmentImpl.this);
        builder.setNegativeButton(R.string.Cancel, PagerFragmentImpl.this);
        builder.setView(PagerFragmentImpl.this);
        Bundle args = new Bundle();
        BinderFileVO vo = new BinderFileVO();
        vo.copyFrom(file);
        args.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(args);
        super.showDialog(builder.create(), "enter_password_dlg");
    }

    // whether the current signee is the current user and is waiting to sign
    private boolean isMySignTurn() {
        // The turn check is that the current signee equals this user's signee and has status 2; a
        // missing document or signee gives false.
        final SignatureFile doc = presenter.getCurrentSignFile();

        if (doc != null) {
            BinderSignee curSignee = doc.getCurrentSignee();
            BinderSignee mySignee = doc.mySignee();
            if (curSignee == null || mySignee == null) {
                return false;
            }

            if (!(curSignee.equals(mySignee)) || doc.getCurrentSignee().getStatus() != 2) {
                return false;
            }

            return true;
        }

        return false;
    }

    private boolean isBinderClip() {
        // The binder-clip argument flag; false when the fragment has no arguments.
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean("binder-clip", false);
        }
        return false;
    }

    private Parcelable getFolderArg() {
        // Optional folder from the arguments, passed on to the clip save screen.
        Bundle args = getArguments();
        if (args != null) {
            return args.getParcelable("folder");
        }
        return null;
    }

    /**
     * The recording bar takes no height in this view; the empty callbacks below are interface
     * members this screen leaves unused.
     */
    @Override
    public int getRecordingBarHeight() {
        return 0;
    }

    @Override
    public void onAnnotationToolsShow(boolean shown) {
    }

    @Override
    public void onPageAnnotationClick() {
    }

    @Override
    public void onPageDeleteClick(View v) {
    }

    @Override
    public void onPageDoneClick(View v) {
    }

    @Override
    public void onPageSelectedColorClick(View v) {
    }

    @Override
    public void onPageSelectedToolClick(View v) {
    }

    @Override
    public void onPageSnapClick(View v) {
    }

    @Override
    public void onPageTodoClick(View v) {
    }

    @Override
    public void onStrokeSizeWindowClosed() {
    }

    @Override
    public void showRecIndicator(boolean shown) {
    }
}
