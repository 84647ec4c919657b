/*
 * Base preview screen shown after a video clip is recorded. On creation it reads the clip's path,
 * name and duration, plus an optional entity and folder, from the arguments; a presenter is built
 * only when an entity was passed, so every presenter call is null-guarded. When the view is
 * created it reads the clip file's metadata, writes a background and a thumbnail image next to the
 * clip, and shows the thumbnail with the length and file size. Play opens the file in a video
 * player, discard and back delete the clip file, and sharing is left to subclasses through
 * onClick.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

public abstract class AbsClipPreviewFragment extends MXFragment implements
        MXActivity.IBackPressedListener, ClipPreview, View.OnClickListener, SimpleBarConfigurationFactory {

    private static final String TAG = AbsClipPreviewFragment.class.getSimpleName();

    private ImageView thumbnailView;

    private TextView infoView;

    private Button shareButton;

    private Button discardButton;

    protected ClipPreviewPresenter mPresenter;

    protected VideoClipVO mClipInfo;

    private BinderObject binderObject = null;

    protected BinderFolder mBinderFolder = null;

    private ChatControllerImpl chatController;

    private ChatConfig chatConfig;

    /**
     * Skips quietly when there is no path; a failed delete is only printed, so a following dismiss
     * still runs.
     */
    private void deleteClipFile() {
        if (mClipInfo == null || TextUtils.isEmpty(mClipInfo.getPath())) {
            return;
        }

        Log.i(TAG, "deleting clip: {}", mClipInfo.getPath());
        try {
            FileUtils.forceDelete(new File(mClipInfo.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadArguments() {
        mClipInfo = new VideoClipVO();
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            mClipInfo.setLength(bundle.getLong("duration", 0L));
            mClipInfo.setName(bundle.getString("recordName", ""));
            mClipInfo.setPath(bundle.getString("path", ""));

            // Only the object id is copied from the entity, so binderObject is a bare reference
            // used by the presenter and for later navigation.
            Object obj = Parcels.unwrap(bundle.getParcelable("entity"));
            if (obj instanceof EntityVO) {
                binderObject = new BinderObject();
                binderObject.setObjectId(((EntityVO) obj).getObjectId());
            }

            // The folder is optional; without it mBinderFolder stays null and is passed on as such
            // when sharing.
            obj = Parcels.unwrap(bundle.getParcelable("folder"));
            if (obj != null && obj instanceof BinderFolderVO) {
                mBinderFolder = ((BinderFolderVO) obj).toBinderFolder();
            }
        }

        // Without an entity no presenter or chat controller is set up, leaving mPresenter null for
        // the fragment's lifetime.
        if (binderObject != null) {
            mPresenter = new ClipPreviewPresenterImpl();
            mPresenter.initialize(binderObject);

            ActionListenerManager actionListenerManager = ActionListenerManager.getInstance();
            String binderId = binderObject.getUserBinder().getBinderId();
            // The chat controller is looked up by binder id under the key ChatController; its
            // config is kept only when one is registered.
            chatController = (ChatControllerImpl) actionListenerManager.getObject(binderId,
                    "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
    }

    /**
     * Metadata must be extracted first, because bindClipInfo reads the thumbnail path and length
     * that extraction fills in.
     */
    private void refreshClip() {
        extractClipMetadata(mClipInfo);
        bindClipInfo();
    }

    private void bindClipInfo() {
        if (mClipInfo == null || super.isDetached()) {
            return;
        }

        thumbnailView.setImageDrawable(Drawable.createFromPath(mClipInfo.getThumbnailPath()));

        // The size text comes from commons-io, which rounds down to whole units, e.g. a
        // 2,500,000-byte file shows as 2 MB; a missing path or file shows 0.
        String sizeString = null;
        if (!TextUtils.isEmpty(mClipInfo.getPath())) {
            File file = new File(mClipInfo.getPath());
            if (file.exists()) {
                sizeString = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(file));
            }
        }

        if (TextUtils.isEmpty(sizeString)) {
            sizeString = "0";
        }

        String infoText = String.format("%s | %s",
                AndroidUtils.formatClipTime(mClipInfo.getLength()), sizeString);
        infoView.setText(infoText);
    }

    /**
     * Called by the presenter after a clip is created or uploaded, and by the discard button.
     */
    @Override
    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * The same bar setup is returned for both orientations; it delegates to setActionBar, so
     * subclasses change the bar by overriding that method.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                AbsClipPreviewFragment.this.setActionBar(actionBarView);
            }
        };
    }

    /**
     * Prefers a page over a file when the arguments hold both, and returns null when they hold
     * neither; the arguments themselves must be present.
     */
    public EntityBase getPage() {
        if (super.getArguments().containsKey("BinderPageVO")) {
            Object obj = Parcels.unwrap(super.getArguments().getParcelable("BinderPageVO"));
            return ((BinderPageVO) obj).toBinderPage();
        } else if (super.getArguments().containsKey("BinderFileVO")) {
            Object obj = Parcels.unwrap(super.getArguments().getParcelable("BinderFileVO"));
            return ((BinderFileVO) obj).toBinderFile();
        }

        return null;
    }

    /**
     * Backing out discards the recording just like the discard button, except that dismiss is not
     * called here.
     */
    @Override
    public boolean onBack() {
        deleteClipFile();
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play uses the raw clip path, turning the file into a Uri for the video player; an empty
        // path does nothing.
        if (id == R.id.image_play) {
            if (!TextUtils.isEmpty(mClipInfo.getPath())) {
                File file = new File(mClipInfo.getPath());
                UIDevice.playVideo(ApplicationDelegate.getContext(),
                        FileUriParser.fileToUri(ApplicationDelegate.getContext(), file));
            }
        } else if (id == R.id.clip_discard_button) {
            deleteClipFile();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be loaded here, before onViewCreated, because refreshClip and the
        // presenter hookup depend on mClipInfo and mPresenter.
        loadArguments();

        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
        // An optional message argument is shown once as an alert with an OK button, whose clicks
        // come back to this fragment as the listener.
        if (message != null && !message.isEmpty()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, this);

            super.showDialog(builder.create(), "dialog_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released for good here, after onDestroyView has already detached the
        // view from it.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the view first keeps late interactor callbacks from touching views that are
        // being torn down.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) view.findViewById(R.id.tv_info);
        view.findViewById(R.id.image_play).setOnClickListener(this);
        shareButton = (Button) view.findViewById(R.id.clip_share_button);
        shareButton.setOnClickListener(this);
        discardButton = (Button) view.findViewById(R.id.clip_discard_button);
        discardButton.setOnClickListener(this);

        // Every view creation re-reads the metadata and writes a fresh pair of time-stamped
        // images.
        refreshClip();

        // The view is handed to the presenter only after the widgets are found and the clip is
        // shown.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * Hides the bar's left button and titles it Preview; subclasses may override this to change
     * the bar.
     */
    protected void setActionBar(ActionBarView actionBarView) {
        actionBarView.hideLeftButton();
        actionBarView.setTitle(R.string.Preview);
    }

    /**
     * Opens the created file in the page view for the entity passed in; nothing happens without an
     * entity or a file.
     */
    @Override
    public void showClipFile(final BinderFile file) {
        if (binderObject != null && file != null) {
            Navigator.navigateToPageView(getActivity(), binderObject, file, true);
        }
    }

    /**
     * Fills in the clip's length, width, height, background path and thumbnail path from the file;
     * it returns early without a path, without an existing file, or when no frame can be taken.
     */
    private void extractClipMetadata(VideoClipVO clip) {
        if (TextUtils.isEmpty(clip.getPath()))
            return;

        File clipFile = new File(clip.getPath());
        if (!clipFile.exists())
            return;

        File clipFolder = clipFile.getParentFile();
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(clip.getPath());

            // retrieve video length
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Long.parseLong throws NumberFormatException on a null or non-numeric value, so a
            // missing duration keeps the length read from the arguments.
            try {
                clip.setLength(Long.parseLong(duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // retrieve video frame image.
            Bitmap bitmap = metaRetriever.getFrameAtTime(500000 /* 0.5 second */);
            // Frame times are in microseconds; a negative time lets the retriever pick any
            // representative frame, and the last try falls back to the no-argument call.
            if (bitmap == null) {
                bitmap = metaRetriever.getFrameAtTime(-500000);
                if (bitmap == null) {
                    bitmap = metaRetriever.getFrameAtTime();
                }
            }

            // Without a frame no images are made, and width and height stay unset.
            if (bitmap == null) return;

            // retrieve video width
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH/* 18 */);
            // A missing or unreadable width falls back to 1024, since Integer.valueOf also throws
            // NumberFormatException on null; height below works the same way.
            try {
                clip.setWidth(Integer.valueOf(width));
            } catch (NumberFormatException e) {
                clip.setWidth(1024);
            }

            // retrieve video height
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT/* 19 */);
            try {
                clip.setHeight(Integer.valueOf(height));
            } catch (NumberFormatException e) {
                clip.setHeight(1024);
            }

            // create background image from frame
            String timeStamp = String.valueOf(System.currentTimeMillis());
            // Both image names share one millisecond time stamp, and both files go in the clip's
            // folder.
            File background = new File(clipFolder, timeStamp + "background" + ".jpg");
            // The background is sized for a 1024 by 1024 frame and the thumbnail below for 380 by
            // 336, both from the clip's width and height.
            int[] backgroundSize = ImageProcessor.getSizeInFrameWithAspect(clip.getWidth(),
                    clip.getHeight(), 1024, 1024);
            clip.setBackgroundPath(ImageUtil.createScaledBitmap(bitmap, background, backgroundSize[0],
                    backgroundSize[1], 85));

            // create thumbnail image from frame
            File thumbnail = new File(clipFile.getParentFile(), timeStamp + "thumbnail" + ".jpg");
            int[] thumbnailSize = ImageProcessor.getSizeInFrameWithAspect(clip.getWidth(),
                    clip.getHeight(), 380, 336);
            clip.setThumbnailPath(ImageUtil.createThumbnail(bitmap, thumbnail, thumbnailSize[0],
                    thumbnailSize[1], 90));
        } catch (Exception e) {
            // Any failure is logged and leaves whatever fields were already set; the retriever is
            // released in every case.
            Log.e(TAG, "createRecord()", e);
        } finally {
            try {
                metaRetriever.release();
            } catch (IOException e) {
                Log.e(TAG, "createRecord()", e);
            }
        }
    }
}
