/*
 * Hosts the page pager, a stub-inflated annotation action panel and a presenting video frame for
 * live meeting content sharing. Panel events arrive through actionPanelListener and go to
 * whichever of two back ends LiveMeetManager currently exposes: the file-presenting tool provider
 * or the screen-share annotator. The two flags annotating and annotationToolsShowing are shared
 * across handlers and decide both the video frame margins and whether a tap on the pager toggles
 * the panel. onViewCreated must run first, since it inflates the panel and finds the frame before
 * refreshAnnotationToolbar and checkVideoPresentMode read them. Editing a web page downloads the
 * page's vector file, reads it as text and opens the web note editor after locking the page.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.screenshare.IMxScreenShareAnnotator;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This fragment is used to hold fragments for content sharing
 */
public abstract class AbsLiveSharingFragment extends MXFragment {
    private final static String TAG = AbsLiveSharingFragment.class.getSimpleName();
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance; it is measured from the annotation_rect bitmap on
     * the first onViewCreated, and zero means not yet measured.
     */
    private static int annotationRectWidth;
    /**
     * Loaded from a dimension resource in onViewCreated and used as the spacing unit in every
     * margin formula below.
     */
    private int margin;

    private MXVideoFrame videoFrame;

    private LiveMeetFragmentContainer pagerHolder;
    private LiveSharingActionPanel actionPanel;
    /**
     * Only read in onViewCreated, so setNeedAttachVideoWindow takes effect only when called before
     * the view is created.
     */
    private boolean attachVideoWindow = false;

    private OnLiveSharingEventListener eventListener;
    private LiveMeetFragmentContainer.onMotionEventListener motionEventListener;

    /**
     * Set by the panel's start and stop callbacks and cleared by refreshAnnotationToolbar; while
     * true, pager taps no longer toggle the panel and tools-visibility changes reposition the
     * video frame.
     */
    private boolean annotating;
    /**
     * Chooses between the default and the toolbar margin layout for the video frame; it is
     * recorded even while not annotating so the next start uses it.
     */
    private boolean annotationToolsShowing;

    /**
     * Registered on the panel by setupAnnotationPanel. Most handlers prefer the file-presenting
     * tool provider and fall back to the screen-share annotator only when no file provider exists.
     */
    private LiveSharingActionPanel.OnMeetActionPanelEventListener actionPanelListener = new LiveSharingActionPanel.OnMeetActionPanelEventListener() {

        @Override
        public boolean isUrlPage() {
            Log.d(TAG, "isUrlPage");
            // Returns true only when a listener exists and its current page has type 60; a missing
            // listener or page gives false.
            if (eventListener != null) {
                BinderPage page = eventListener.getCurrentPage();
                if (page != null && page.getType() == 60) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isWebNotePage() {
            Log.d(TAG, "isWebNotePage");
            // Same check as isUrlPage but for page type 20.
            if (eventListener != null) {
                BinderPage page = eventListener.getCurrentPage();
                if (page != null && page.getType() == 20) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onAnnotationClicked() {
            Log.d(TAG, "onAnnotationClicked");
        }

        @Override
        public void onAnnotationStarted(int id) {
            Log.d(TAG, "onAnnotationStarted");
            // The flag is set before the margins are applied so later onAnnotationToolsShow calls
            // know to reposition the frame.
            annotating = true;
            if (eventListener != null) {
                eventListener.onAnnotationStarted();
            }

            if (!annotationToolsShowing) {
                applyDefaultVideoMargins();
            } else {
                applyToolbarVideoMargins();
            }

            // The annotator is started whenever a screen-share provider exists, even if a file
            // tool provider is present, unlike the stop path below.
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.start();
            }
        }

        @Override
        public void onAnnotationStopped() {
            Log.d(TAG, "onAnnotationStopped");
            annotating = false;
            if (eventListener != null) {
                eventListener.onAnnotationEnded();
            }

            AnnotationToolProvider toolProvider = getAnnotationToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            // Stopping clears the file provider's tool type to None; the screen-share annotator is
            // stopped only when there is no file-presenting provider.
            if (toolProvider != null) {
                toolProvider.setToolType(AnnotationToolProvider.AnnotationToolType.None);
            } else if (annotator != null) {
                annotator.stop();
            }

            // Sets the same gravity and margins as applyDefaultVideoMargins.
            resetVideoMargins();
        }

        @Override
        public void onAnnotationToolSelected(int id) {
            Log.d(TAG, "onAnnotationToolSelected id=" + id);
            // An id missing from the panel's map yields null, which matches no branch below and
            // leaves the type as None.
            ShapeDrawStyle type = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(id);
            // Maps panel draw styles to provider types one to one, except Points becomes
            // Handwriting, Rect becomes RoundRect and ArrowLine becomes Arrow.
            MxAnnotationToolProvider.MxAnnotationType annotationType = MxAnnotationToolProvider.MxAnnotationType.None;
            if (type == ShapeDrawStyle.Points) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Handwriting;
            } else if (type == ShapeDrawStyle.Highlight) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Highlight;
            } else if (type == ShapeDrawStyle.Line) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Line;
            } else if (type == ShapeDrawStyle.Rect) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.RoundRect;
            } else if (type == ShapeDrawStyle.ArrowLine) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Arrow;
            } else if (type == ShapeDrawStyle.Eraser) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Eraser;
            } else if (type == ShapeDrawStyle.LaserPointer) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.LaserPointer;
            } else if (type == ShapeDrawStyle.Ellipse) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Ellipse;
            } else if (type == ShapeDrawStyle.Select) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Select;
            } else if (type == ShapeDrawStyle.Text) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Text;
            } else if (type == ShapeDrawStyle.Image) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Image;
            } else if (type == ShapeDrawStyle.Signature) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.Signature;
            } else if (type == ShapeDrawStyle.AudioBubble) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.AudioBubble;
            } else if (type == ShapeDrawStyle.VoiceTag) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.VoiceTag;
            } else if (type == ShapeDrawStyle.UserPointer) {
                annotationType = MxAnnotationToolProvider.MxAnnotationType.UserPointer;
            }

            // The cast requires the file provider's tool provider to be an
            // MxAnnotationToolProvider; any other implementation throws ClassCastException here.
            MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) getAnnotationToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (toolProvider != null) {
                toolProvider.setAnnotationType(annotationType);
            } else if (annotator != null) {
                annotator.setType(annotationType);
            }

            if (eventListener != null) {
                eventListener.onAnnotationToolSelected();
            }

            if (actionPanel != null) {
                // The panel switches back to the annotation tray only after the type has been
                // pushed to the back end and the listener notified.
                actionPanel.switchToAnnotationTray();
            }
        }

        @Override
        public void onAnnotationToolsShow(boolean show) {
            // Margins change only while annotating; otherwise the value is just stored for
            // onAnnotationStarted.
            annotationToolsShowing = show;
            if (annotating) {
                if (!annotationToolsShowing) {
                    applyDefaultVideoMargins();
                } else {
                    applyToolbarVideoMargins();
                }
            }
        }

        @Override
        public void onColorPicked(int color) {
            Log.d(TAG, "onColorPicked");
            AnnotationToolProvider toolProvider = getAnnotationToolProvider();
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            // The file path only sets the pen color; the screen-share path also copies the color
            // into the panel's arrow, highlight and pen defaults.
            if (toolProvider != null) {
                toolProvider.setPenColor(color);
            } else if (annotator != null) {
                annotator.setColor(color);
                actionPanel.setDefaultArrowColor(color);
                actionPanel.setDefaultHighlightColor(color);
                actionPanel.setDefaultPenColor(color);
            }
        }

        @Override
        public void onColorSelectButtonClicked(View view) {
            Log.d(TAG, "onColorSelectButtonClicked");
        }

        @Override
        public void onDeleteButtonClicked(View view) {
            Log.d(TAG, "onDeleteButtonClicked");
            // Deletion runs only after the user confirms and only when a file-presenting provider
            // exists.
            MXAlertDialog.showConfirmDialog(getContext(),
                    null,
                    getString(R.string.Do_you_want_to_delete_the_file),
                    R.string.Delete,
                    new MXAlertDialog.OnConfirmDialogListener() {
                @Override
                public void onConfirmed() {
                    if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                        LiveMeetManager.getInst().getFilePresentingProvider().deleteCurrentPage(new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                onPageDeleted(result);
                            }

                            @Override
                            public void onFailed(SessionError error) {

                            }

                            public void onPageDeleted(Boolean result) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }

        @Override
        public void onDoneButtonClicked(View view) {
            Log.d(TAG, "onDoneButtonClicked");
        }

        @Override
        public void onLaserPointerClicked(View view, boolean checked) {
            Log.d(TAG, "onLaserPointerClicked");
            // Checked sets LaserPointer and reports a tool selection; unchecked sets None and
            // reports the end of annotation. Only the file provider is updated, and its
            // getToolProvider result is used without a null check.
            if (checked) {
                AnnotationToolProvider.AnnotationToolType type = AnnotationToolProvider.AnnotationToolType.LaserPointer;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst()
                            .getFilePresentingProvider()
                            .getToolProvider()
                            .setToolType(type);
                }
                if (eventListener != null) {
                    eventListener.onAnnotationToolSelected();
                }
            } else {
                AnnotationToolProvider.AnnotationToolType type = AnnotationToolProvider.AnnotationToolType.None;
                if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                    LiveMeetManager.getInst()
                            .getFilePresentingProvider()
                            .getToolProvider()
                            .setToolType(type);
                }
                if (eventListener != null) {
                    eventListener.onAnnotationEnded();
                }
            }
        }

        @Override
        public void onMoreButtonClicked(View view) {
            Log.d(TAG, "onMoreButtonClicked");
            Bundle args = new Bundle();
            // The session controller is looked up by meet id under a fixed key; when it and its
            // config exist, the annotation tools config is passed to the tools screen as
            // extra_annotation_config.
            MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager
                    .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                            "MeetSessionController");
            if (controller != null && controller.getMeetSessionConfig() != null) {
                int config = controller.getMeetSessionConfig().getAnnotationToolsConfig();
                args.putInt("extra_annotation_config", config);
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ToolsFragment.class.getName(), args);
        }

        @Override
        public void onRedoButtonClicked(View view) {
            Log.d(TAG, "onRedoButtonClicked");
            // Undo and redo give priority to the screen-share annotator, the reverse of tool
            // selection, and fall back to the process-wide UndoRedoManager.
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.redo();
            } else {
                UndoRedoManager.getInstance().redo();
            }
        }

        @Override
        public void onSnapButtonClicked(View view) {
            Log.d(TAG, "onSnapButtonClicked");
            if (eventListener != null) {
                eventListener.onSnapClick();
            }
        }

        @Override
        public void onStrokeSizeChanged(int id, int size) {
            Log.d(TAG, "onStrokeSizeChanged");
            // Stroke size goes to both back ends when both exist, unlike the other handlers, which
            // choose one.
            if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                LiveMeetManager.getInst()
                        .getFilePresentingProvider()
                        .getToolProvider()
                        .setPenSize(size);
            }
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.setStrokeWidth(size);
            }
        }

        @Override
        public void onStrokeSizeWindowClosed() {
            Log.d(TAG, "onStrokeSizeWindowClosed");
        }

        @Override
        public void onToolSelectedClicked(View view) {
            Log.d(TAG, "onToolSelectedClicked");
        }

        @Override
        public void onUndoButtonClicked(View view) {
            Log.d(TAG, "onUndoButtonClicked");
            IMxScreenShareAnnotator annotator = getScreenShareAnnotator();
            if (annotator != null) {
                annotator.undo();
            } else {
                UndoRedoManager.getInstance().undo();
            }
        }

        @Override
        public void onWebPageEditStarted() {
            Log.d(TAG, "onWebPageEditStarted");
            // Needs a listener; a null current page is ignored by downloadVectorFile.
            if (eventListener != null) {
                BinderPage page = eventListener.getCurrentPage();
                downloadVectorFile(page);
            }
        }
    };

    /**
     * Configures the panel for annotating a screen share, with yellow defaults, a hidden more
     * button and a fixed list of eight active tools. It does not register actionPanelListener;
     * that relies on setupAnnotationPanel having already run from initActionPanel.
     */
    private void setupDsAnnotationTools() {
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(Color.YELLOW);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(Color.YELLOW);
        actionPanel.setDefaultArrowSize(1);
        actionPanel.setDefaultArrowColor(Color.YELLOW);
        setUndoEnabled(true);
        setRedoEnabled(true);
        actionPanel.setAnnotationMoreButtonVisibility(false);
        // The capacity matches the eight entries added below, and this list replaces the panel's
        // active tools.
        List<ToolEntry> activeTools = new ArrayList<>(8);
        activeTools.add(new ToolEntry(11, true));
        activeTools.add(new ToolEntry(9, true));
        activeTools.add(new ToolEntry(8, true));
        activeTools.add(new ToolEntry(4, true));
        activeTools.add(new ToolEntry(5, true));
        activeTools.add(new ToolEntry(3, true));
        activeTools.add(new ToolEntry(2, true));
        activeTools.add(new ToolEntry(0, true));
        actionPanel.setActiveTools(activeTools);
    }

    /**
     * Attaches the shared main video view to this fragment's frame while a video session is
     * joined, and hides the frame otherwise. It returns early if the view is not yet created or a
     * joined session has no video view yet.
     */
    public void checkVideoPresentMode() {
        if (videoFrame == null) {
            return;
        }

        MXMainScreenView videoScreenView = LiveMeetManager.getInst().getVideoScreenView();
        if (videoScreenView == null && LiveMeetManager.getInst().isVideoSessionJoined()) {
            return;
        }

        // While joined, the margin layout follows annotationToolsShowing so the frame keeps clear
        // of the toolbar.
        if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            videoFrame.setVisibility(View.VISIBLE);
            videoScreenView.setOwnerView(videoFrame);
            videoScreenView.setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModePresenting);

            if (annotationToolsShowing) {
                applyToolbarVideoMargins();
            } else {
                applyDefaultVideoMargins();
            }
        } else {
            videoFrame.setVisibility(View.GONE);
        }
    }

    public LiveSharingActionPanel getActionPanel() {
        return actionPanel;
    }

    /**
     * The listener supplies the current page and receives annotation callbacks; while it is null,
     * page checks return false and the callbacks are skipped.
     */
    public void setOnLiveSharingEventListener(OnLiveSharingEventListener listener) {
        this.eventListener = listener;
    }

    public void setMotionEventListener(LiveMeetFragmentContainer.onMotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    /**
     * Does nothing before onViewCreated has created the action panel.
     */
    public void setUndoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setUndoEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.setRedoEnabled(enabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "PageViewFragment onCreateView");
        // The inflated view is kept in mRootView, which is inherited from MXFragment.
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The shared video view's owner is cleared only when this frame has a child, so this
        // applies only after checkVideoPresentMode attached it here.
        if (videoFrame != null && videoFrame.getChildCount() != 0) {
            if (LiveMeetManager.getInst().getVideoScreenView() != null) {
                LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
            }
        }

        super.onDestroyView();
    }

    public void setNeedAttachVideoWindow(boolean needAttachVideoWindow) {
        attachVideoWindow = needAttachVideoWindow;
    }

    /**
     * This method and the delegating methods after it assume a file-presenting provider exists and
     * its tool provider is an MxAnnotationToolProvider; none of them checks for null.
     */
    public void addImageAnnotation(String imagePath) {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.addImage(imagePath);
    }

    public void deleteSelectedElement() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.deleteSelectedElement();
    }

    public void doneSelectedElement() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.doneSelectedElement();
    }

    public void editSelectedElement() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.editSelectedElement();
    }

    public void bringSelectedElementToFront() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.bringSelectedElementToFront();
    }

    public void saveAudioBubble(BubbleTagData bubbleTagData) {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.saveAudioBubble(bubbleTagData);
    }

    public void saveSignature() {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.saveSignature();
    }

    /**
     * Writes the tool provider's screen location into the caller's array instead of returning it.
     */
    public void getLocationOnScreen(int[] outLocation) {
        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) LiveMeetManager
                .getInst().getFilePresentingProvider().getToolProvider();
        toolProvider.getLocationOnScreen(outLocation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews inflates and configures the action panel, which the click handler and
        // refreshAnnotationToolbar below depend on.
        initViews(view);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        progressBar.setVisibility(View.GONE);

        pagerHolder = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);
        // A tap on the pager is always forwarded to the external motion listener, and it toggles
        // the panel between VISIBLE and GONE only when not annotating.
        pagerHolder.setMotionEventListener(new LiveMeetFragmentContainer.onMotionEventListener() {
            @Override
            public void onClickUp() {
                if (motionEventListener != null) {
                    motionEventListener.onClickUp();
                }

                if (!annotating) {
                    actionPanel.setVisibility((actionPanel.getVisibility() == View.VISIBLE
                            ? View.GONE : View.VISIBLE));
                }
            }
        });

        videoFrame.disableClickListener();

        margin = ApplicationDelegate.getDimen(R.dimen.page_detail_button_margin);
        // The cast below requires annotation_rect to be a bitmap drawable; its pixel width is
        // cached in the static field.
        if (annotationRectWidth == 0) {
            Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.annotation_rect);
            annotationRectWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
        }

        // Runs after videoFrame is assigned, because checkVideoPresentMode returns early while the
        // frame is null.
        if (attachVideoWindow) {
            checkVideoPresentMode();
        }

        // Called last so the panel reflects the presenter role, session config and current page
        // from the start.
        refreshAnnotationToolbar();
    }

    /**
     * Ends any ongoing annotation locally by clearing the flag and notifying the listener, without
     * changing the back ends' tool types, then rebuilds the panel's buttons and tools.
     */
    public void refreshAnnotationToolbar() {
        if (annotating) {
            annotating = false;
            if (eventListener != null) {
                eventListener.onAnnotationEnded();
            }
        }

        if (actionPanel != null) {
            // During a screen share the panel's annotation mode is stopped before being
            // reconfigured.
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                actionPanel.stopAnnotation();
            }
            // The presenter gets the delete button and no snap button; others get snap only when
            // the feature config allows screen clipping, and never delete.
            if (LiveMeetManager.getInst().isPresenter()) {
                actionPanel.showPageSnapButton(false);
                actionPanel.showPageDeleteButton(true);
            } else {
                if (MXUIFeatureConfig.hasClipMeetScreen()) {
                    actionPanel.showPageSnapButton(true);
                } else {
                    actionPanel.showPageSnapButton(false);
                }
                actionPanel.showPageDeleteButton(false);
            }

            MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager
                    .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                            "MeetSessionController");
            if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null) {
                actionPanel.updateAnnotationTools(meetSessionController.getMeetSessionConfig()
                        .getAnnotationToolsConfig());
            }

            // In the DS branch, for example, the panel is first enabled with the laser off; the
            // final call below may then turn annotation off if the session config disables it,
            // leaving the laser off.
            boolean enabled = true;
            boolean laserEnabled = false;
            // The DS tool set is used only when the feature flag is on and shouldUseDsAnnotation
            // agrees; otherwise availability comes from the current page.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_ds_annotation) && shouldUseDsAnnotation()) {
                setupDsAnnotationTools();
                actionPanel.showPageAnnotationButtonEnabled(true, false);
            } else {
                setupAnnotationPanel();
                enabled = isAnnotationAvailable();
                laserEnabled = isLaserAvailable();
            }

            // When a session config exists, its annotation setting overrides the page-based
            // result; laser availability is kept.
            if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null) {
                enabled = meetSessionController.getMeetSessionConfig().isAnnotationEnabled();
            }
            actionPanel.showPageAnnotationButtonEnabled(enabled, laserEnabled);
        }
    }

    /**
     * False without a listener or current page; otherwise BinderPageUtil decides from the page.
     */
    private boolean isLaserAvailable() {
        if (eventListener != null) {
            BinderPage page = eventListener.getCurrentPage();
            if (page == null) {
                return false;
            }

            return BinderPageUtil.isLaserAvailable(page);
        }
        return false;
    }

    /**
     * Same rule as isLaserAvailable but for general annotation.
     */
    private boolean isAnnotationAvailable() {
        if (eventListener != null) {
            BinderPage page = eventListener.getCurrentPage();
            if (page == null) {
                return false;
            }

            return BinderPageUtil.isAnnotationAvailable(page);
        }
        return false;
    }

    /**
     * Changes only the bottom margin and keeps the other margins and the gravity.
     */
    public void refreshVideoUIByBottomMargin(int bottomMargin) {
        if (videoFrame == null) {
            return;
        }
        FrameLayout.LayoutParams videoFrameLayoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        videoFrameLayoutParams.setMargins(videoFrameLayoutParams.leftMargin,
                videoFrameLayoutParams.topMargin,
                videoFrameLayoutParams.rightMargin,
                bottomMargin);
        videoFrame.setLayoutParams(videoFrameLayoutParams);
    }

    /**
     * With margin 16 and annotationRectWidth 40, the frame sits bottom-right with right margin 16
     * and bottom margin 2*16+40 = 72.
     */
    private void applyDefaultVideoMargins() {
        // Assumes videoFrame is set; the listener callbacks call these margin methods without a
        // null check.
        FrameLayout.LayoutParams vfLayoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        vfLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        vfLayoutParams.setMargins(0, 0, margin, (2 * margin + annotationRectWidth));
        videoFrame.setLayoutParams(vfLayoutParams);
    }

    /**
     * With the same numbers, right is 2*16+40 = 72 and bottom is 3*16+40 = 88, moving the frame
     * further in from the edges.
     */
    private void applyToolbarVideoMargins() {
        FrameLayout.LayoutParams vfLayoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        vfLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        vfLayoutParams.setMargins(0, 0, (2 * margin + annotationRectWidth), (3 * margin + annotationRectWidth));
        videoFrame.setLayoutParams(vfLayoutParams);
    }

    private void resetVideoMargins() {
        FrameLayout.LayoutParams vfLayoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        vfLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        vfLayoutParams.setMargins(0, 0, margin, (2 * margin + annotationRectWidth));
        videoFrame.setLayoutParams(vfLayoutParams);
    }

    /**
     * Null when no file is being presented.
     */
    private AnnotationToolProvider getAnnotationToolProvider() {
        FilePresentingProvider provider = LiveMeetManager.getInst().getFilePresentingProvider();
        return provider == null ? null : provider.getToolProvider();
    }

    /**
     * Null when no screen-share provider exists.
     */
    private IMxScreenShareAnnotator getScreenShareAnnotator() {
        MxScreenShareProvider provider = LiveMeetManager.getInst().getScreenShareProvider();
        return provider == null ? null : provider.getAnnotator();
    }

    /**
     * True only when a screen share has started, the local user is not the presenter, the
     * presenter is known and its participant id is identified as a web client.
     */
    private static boolean shouldUseDsAnnotation() {
        if (!LiveMeetManager.getInst().isScreenSharingStarted()) {
            return false;
        }

        if (LiveMeetManager.getInst().isPresenter()) {
            return false;
        }

        SessionRoster presenter = LiveMeetManager.getInst().getPresenter();
        if (presenter == null) {
            return false;
        }

        if (SessionRoster.isWebClient(presenter.getParticipantId())) {
            return true;
        }
        Log.d(TAG, "Disable DS annotation: presenter(" + presenter + ") NOT using Web client.");
        return false;
    }

    /**
     * Applies the default panel setup and registers actionPanelListener, which both setup paths
     * rely on.
     */
    private void setupAnnotationPanel() {
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        // The arrow size here is 9, while the DS setup uses 1.
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setOnActionEventListener(actionPanelListener);
        actionPanel.setAnnotationMoreButtonVisibility(true);
        // Attendees get an invisible panel when participant annotation is off; INVISIBLE keeps its
        // layout space.
        if (!MXUIFeatureConfig.hasAnnotateOfParticipants()
                && LiveMeetManager.getInst().isAttendee()) {
            actionPanel.setVisibility(View.INVISIBLE);
        }
        actionPanel.resetDefaultActiveTools();
    }

    private void initActionPanel(View root) {
        // A ViewStub can be inflated only once, so this must run once per created view.
        ViewStub stubAction = (ViewStub) root.findViewById(R.id.MX_ActionPanel_Stub);
        stubAction.setLayoutResource(R.layout.live_sharing_action_panel);
        View liveSharingActionPanel = stubAction.inflate();

        actionPanel = (LiveSharingActionPanel) liveSharingActionPanel
                .findViewById(R.id.MX_PageDetail_ActionPanel);

        setupAnnotationPanel();
    }

    private void initViews(View root) {
        initActionPanel(root);
    }

    private void downloadVectorFile(final BinderPage page) {
        if (page != null) {
            String docName = page.getOriginalDocumentName();
            // Skips a null page, a null document name and names ending in .eml or .html; the
            // suffix check is case-sensitive.
            if (docName != null && !docName.endsWith(".eml") && !docName.endsWith(".html")) {
                page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String iid, String vectorPath) {
                        Log.i(TAG, "downloadVectorPath(), result={}", vectorPath);
                        // If reading fails, the editor still opens with whatever text was read,
                        // which may be empty, or null for an empty path.
                        String content = readVectorFile(vectorPath);
                        openWebEditor(page, content);
                    }

                    @Override
                    public void onProgressUpdate(String iid, long current, long maxProgress) {

                    }

                    @Override
                    public void onError(String iid, int errorCode, String errorMessage) {
                        Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMessage);
                    }
                });
            }
        }
    }

    private String readVectorFile(String vectorPath) {
        // An empty or null path returns null instead of an empty string.
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }

        BufferedReader reader = null;
        StringBuilder sbRewriteHtml = new StringBuilder();
        // Lines are appended with no separators, so line breaks in the file are dropped.
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));

            String line = reader.readLine();
            while (line != null) {
                sbRewriteHtml.append(line);
                line = reader.readLine();
            }
            // Closing again in the finally block is harmless, since closing a BufferedReader twice
            // does nothing.
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sbRewriteHtml.toString();
    }

    /**
     * Locks the page for editing first; on success the editor is opened with the parent fragment
     * as target when one exists, otherwise with this fragment, together with the page's item and
     * object ids and the fixed value 302.
     */
    private void openWebEditor(final BinderPage page, final String content) {
        LiveMeetManager.getInst().lockWebEditor(page, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setItemId(page.getId());
                pageVO.setObjectId(page.getObjectId());
                Fragment target = (getParentFragment() == null ? AbsLiveSharingFragment.this
                        : getParentFragment());
                WEditorFragment.editWebNote(getActivity(), target,
                        302, BinderPageUtil.getPageName(page), content, pageVO);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On a lock error a conflict dialog is shown, with this fragment as the OK
                // button's listener.
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setMessage(ApplicationDelegate.getString(R.string.Another_user_is_editing_this_note))
                        .setPositiveButton(R.string.OK, AbsLiveSharingFragment.this);
                showDialog(builder.create(), "dlg_tag_note_editing_conflict");
            }
        });
    }

    /**
     * Implemented by the host to supply the page being shown and to receive annotation lifecycle
     * and snap events.
     */
    public interface OnLiveSharingEventListener {
        BinderPage getCurrentPage();
        void onAnnotationToolSelected();
        void onAnnotationStarted();
        void onAnnotationEnded();
        void onSnapClick();
    }
}
