/*
 * Hosts the pager of page fragments for a shared file or screen share and acts as the IPageControl
 * the page views call back into. Annotation requests from the pages, such as audio bubbles,
 * signatures, undo and redo state, context menus and laser pointer moves, go out to the
 * OnSharingViewEventListener. Laser pointer, video status and edit commands from outside go in to
 * the pager's primary fragment. setObjectId, setIsFileShare and setSharingPageId are meant for the
 * time before creation: the file-share flag is read in onCreate and the object id in onCreateView.
 * The three values are saved with the instance state and read back on recreation. Many
 * IPageControl callbacks are empty or return fixed defaults.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.core.R;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.List;

public class SharingPageFragment extends Fragment implements IPageControl {
    private static final String logTag = SharingPageFragment.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    public static final String ARGS_OBJECT_ID = "objectId";
    public static final String ARGS_PAGE_ID = "pageId";
    public static final String ARGS_IS_FILE_SHARE = "is_file_share";

    protected MeetBinderPager mPager;
    protected MeetPagerAdapter mPagerAdapter;
    protected CorePagerVO mPagerVO;

    protected View mRootView;

    protected String mObjectId;
    protected String mSharingPageId;
    private boolean isFileShare;
    private OnSharingViewEventListener listener;
    /**
     * Decides both whether the pager may switch pages and whether video playback is reported to
     * the listener.
     */
    private boolean isPresenter = false;

    private MxFilePresentingProvider getFilePresentingProvider() {
        // Returns null while no session provider exists, so every caller checks the result before
        // using it.
        if (MxSessionManager.getInstance().getSessionProvider() == null) {
            return null;
        }
        return MxSessionManager.getInstance().getSessionProvider().getFilePresentingProvider();
    }

    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }

    /**
     * Clear laser pointer on specified page
     * @param page BinderPage
     */
    public void clearLaserPointer(BinderPage page) {
        // Acts on whichever page fragment the adapter holds as primary, and does nothing before
        // the adapter exists or while no primary item is set.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().clearLaserPointer();
        }
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        if (listener != null)
            listener.onCreateAudioBubble(bubbleTagData);
    }

    /**
     * Done annotation
     */
    public void doneAnnotation() {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        if (listener != null)
            listener.onEditAudioBubble(bubbleTagData);
    }

    @Override
    public void editSignature() {
        if (listener != null) {
            listener.onEditSignature();
        }
    }

    protected int getCurrentItem() {
        // Returns -1 until onCreateView has created the pager.
        int currentIdx = -1;
        if (null != mPager) {
            currentIdx = mPager.getCurrentItem();
        }
        return currentIdx;
    }

    /**
     * Get current page that is displaying
     *
     * @return EntityBase
     */
    public EntityBase getCurrentPage() {
        int currentIdx = getCurrentItem();
        // Before onCreateView the adapter is null as well, so the -1 index never reaches getPage
        // then.
        if(null != mPagerAdapter) {
            return mPagerAdapter.getPage(currentIdx);
        }
        return null;
    }

    public PageFragment getPrimaryFragment() {
        // The primary item is cast to PageFragment, which holds because the adapter only creates
        // LivePageFragment or an empty Fragment for a missing page.
        return mPagerAdapter == null ? null : (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    public BinderPage getSharingPage() {
        if (listener != null) {
            // The sharing page is owned by the listener; without a listener the result is null.
            return listener.getSharingPage();
        }
        return null;
    }

    @Override
    public String getSignaturePath() {
        // getActivity() must return an activity here, so this needs the fragment to be attached.
        Context context = getActivity().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Null when no signature path has been stored under this key.
            return sharedPreferences.getString("KEY_SIGNATURE_PATH", null);
        }
        return null;
    }

    @Override
    public void hideSelectContextMenu() {
        if (listener != null) {
            listener.onHideSelectContextMenu();
        }
    }

    public void moveLaserPointerTo(BinderPage page, long x, long y) {
        // Only x and y reach the primary fragment; the move always applies to the page on display.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().moveLaserPointerTo(x, y);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the object id, page id and file-share flag come from the state saved in
        // onSaveInstanceState; on a first creation they keep whatever the setters put there.
        if (savedInstanceState != null) {
            mObjectId = savedInstanceState.getString(ARGS_OBJECT_ID);
            mSharingPageId = savedInstanceState.getString(ARGS_PAGE_ID);
            isFileShare = savedInstanceState.getBoolean(ARGS_IS_FILE_SHARE);
        }

        // The provider is informed only for file shares; onDestroy sends the matching
        // destroyed notification under the same condition.
        if (isFileShare && getFilePresentingProvider() != null) {
            getFilePresentingProvider().onSharingFragmentCreated(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mPager = (MeetBinderPager) mRootView.findViewById(R.id.pager);
        // Reads the isPresenter value that setPresenter stored before the view existed.
        mPager.setPageSwitchEnabled(isPresenter); // only the presenter can switch pages
        mPager.setOffscreenPageLimit(0);
        // The child fragment manager nests the page fragments inside this fragment, and this
        // fragment is passed as the adapter's page control.
        mPagerAdapter = new MeetPagerAdapter(getChildFragmentManager(), this);

        // set pager view's param
        mPagerVO = new CorePagerVO();
        // The pager learns the binder through a value object set as its tag, and that object
        // carries only mObjectId.
        BinderObject object = new BinderObject();
        object.setObjectId(mObjectId);
        mPagerVO.setBinder(object);
        mPager.setTag(mPagerVO);

        mPager.setAdapter(mPagerAdapter);
        // Most pager callbacks do nothing here; an empty pager is only logged, and
        // showFileDeleteDialog returns false.
        mPager.setOnCorePagerListener(new CorePagerView.OnCorePagerListener() {

            @Override
            public void notifyPageSelected(int position) {

            }

            @Override
            public void notifyFileUpdated(BinderFile file) {

            }

            @Override
            public void notifyPagerEmpty() {
                Log.w(logTag, "notifyPagerEmpty");
            }

            @Override
            public void sortFiles(List<EntityBase> files) {

            }

            @Override
            public boolean showFileDeleteDialog() {
                return false;
            }
        });


        mPager.setOnPageContainerListener(new BinderPager.OnPageContainerListener() {
            @Override
            public void onLongTapConfirmed(MotionEvent ev) {

            }

            @Override
            public void onSingleTapConfirmed(MotionEvent ev) {

            }

            @Override
            public void onPlayAudio(String audioPath) {
                // audioPath must be a string that Uri.parse accepts as a URI.
                CoreDeviceUtil.playAudio(getActivity(), Uri.parse(audioPath));
            }

            @Override
            public void onPlayVideo(String audioPath, String url) {
                CoreDeviceUtil.playVideo(getActivity(), Uri.parse(audioPath), url, true);
                // Only the presenter reports playback, sending status 10 with timestamp 0 for the
                // current sharing page id.
                if (isPresenter && listener != null) {
                    listener.setVideoStatus(mSharingPageId, 10, 0L);
                }
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every page must be a BinderPage, or this cast throws; a null page is passed on
                // to the listener as it is.
                BinderPage page = (BinderPage) mPagerAdapter.getPage(position);
                if (listener != null)
                    listener.onPageSelected(page);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Views are released before super; the listener stays for a view created again and is
        // cleared in onDestroy.
        releaseViews(mRootView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The listener is dropped only in onDestroy, so it outlives a view that is destroyed and
        // created again.
        super.onDestroy();
        clearListener();

        // Uses the same file-share condition as onCreate, so only fragments that announced
        // themselves report that they are destroyed.
        if (isFileShare && getFilePresentingProvider() != null) {
            getFilePresentingProvider().onSharingFragmentDestroyed(this);
        }
    }

    @Override
    public void onEnterPassword(BinderFile binderFile) {
    }

    @Override
    public void onDownloadRequested(String s, String s1, String s2, long l, String s3, String s4) {
    }

    @Override
    public void onLaserPointerCleared(String page) {
        if (listener != null) {
            listener.onLaserPointerCleared(page);
        }
    }

    @Override
    public void onLaserPointerMoved(String page, long x, long y) {
        if (listener != null) {
            listener.onLaserPointerMoved(page, x, y);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values are exactly what onCreate restores.
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_OBJECT_ID, mObjectId);
        outState.putString(ARGS_PAGE_ID, mSharingPageId);
        outState.putBoolean(ARGS_IS_FILE_SHARE, isFileShare);
    }

    public void onVideoStatusUpdate(BinderPage page, int status, long timestamp) {
        // Status updates reach only the primary page fragment and are dropped while there is none.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().onVideoStatusUpdate(page, status, timestamp);
        }
    }

    @Override
    public void pickImage() {
        if (listener != null) {
            listener.onPickImage();
        }
    }

    public void setIsFileShare(boolean isFileShare) {
        this.isFileShare = isFileShare;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public void setOnSharingUIEventListener(OnSharingViewEventListener listener) {
        this.listener = listener;
    }

    public void setPresenter(boolean isPresenter) {
        // Before onCreateView the flag is only stored, and onCreateView applies it when it builds
        // the pager.
        if (this.mPager != null) {
            this.mPager.setPageSwitchEnabled(isPresenter);
        }
        this.isPresenter = isPresenter;
    }

    /** While a tool draws on the page, the pages are not switched by swiping. */
    public void onEditMode(boolean editing) {
        // The pager may switch only for a presenter who is not editing: presenter and editing
        // gives false, and false again once editing ends gives true; a non-presenter always gets
        // false.
        if (mPager != null) {
            mPager.setPageSwitchEnabled(isPresenter && !editing);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (listener != null) {
            listener.onSetRedoEnabled(enabled);
        }
    }

    public void setSharingPageId(String sharingPageId) {
        mSharingPageId = sharingPageId;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (listener != null) {
            listener.onSetUndoEnabled(enabled);
        }
    }

    @Override
    public void showBubblePlayIndicator(boolean show, RectF r) {
        if (listener != null) {
            listener.onShowBubblePlayIndicator(show, r);
        }
    }

    @Override
    public void showSelectContextMenu(RectF screenRect, ShapeDrawStyle shapeDrawStyle, boolean showComment) {
        if (listener != null) {
            listener.onShowSelectContextMenu(screenRect, shapeDrawStyle, showComment);
        }
    }


    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    @Override
    public void hideActionPanel() {

    }

    @Override
    public void showActionPanel() {

    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {

    }

    @Override
    public void showStrokeSettingButton(Integer defaultColor, float defaultStroke) {

    }

    @Override
    public void updateSigner() {

    }

    @Override
    public void editInitials() {

    }

    @Override
    public void showGenericError() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showActionBarRightButton(boolean show) {

    }

    @Override
    public void showPositionComment(BinderPositionComment comment) {

    }

    @Override
    public void addPositionComment(float x, float y) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData tagData, float startX, float startY) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void notifyPageSetInvalid() {

    }

    /**
     * These getters return null or 0 here, so page views receive no value from adjustRectF,
     * formatDate, getInitialsPath or getBrandingColor.
     */
    @Override
    public RectF adjustRectF(RectF rectF) {
        return null;
    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public boolean isAllElementSigned(String title) {
        return false;
    }

    @Override
    public boolean isMeetInProgress() {
        return false;
    }

    @Override
    public void showBubbleText(String s, float f, float f1, Integer integer, float f2, Integer integer1, float f3,
            Typeface typeface) {

    }

    /**
     * After this runs, every listener-backed callback becomes a no-op.
     */
    private void clearListener() {
        if (listener != null)
            listener = null;
    }

    /**
     * Walks the view tree depth first: it detaches background drawable callbacks, clears ImageView
     * drawables, and empties each ViewGroup after visiting its children.
     */
    private void releaseViews(View view) {
        if (view == null)
            return;

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);

        boolean isAdapterView = view instanceof AdapterView;
        // AdapterView subclasses are skipped because their removeAllViews throws
        // UnsupportedOperationException.
        if (view instanceof ViewGroup && !isAdapterView) {
            // Children are visited before removeAllViews, while they are still attached and can be
            // reached by index.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseViews(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
