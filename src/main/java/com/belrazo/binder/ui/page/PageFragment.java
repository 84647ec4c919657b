/*
 * Shows one binder page or file by rebuilding a lightweight entity from the id and object id
 * packed by newInstance, then picking a PageContainer from a factory by page type and placing it
 * full-size in a RelativeLayout. Nearly every public method forwards an editing, annotation,
 * signing or laser-pointer command to that container and does nothing while it is absent.
 * Lifecycle calls are relayed to the container as well. When an IPageControl in attachment view
 * mode is set before onCreate, a profile presenter is created, attached in onViewCreated and
 * reports back through the PageProfileContract.View callbacks, each of which asks the control to
 * treat the page set as invalid.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;

import java.util.List;

/**
 * PageFragment used to display page entity
 */

public class PageFragment extends Fragment implements PageProfileContract.View {
    private static final String TAG = PageFragment.class.getSimpleName();

    /**
     * Bundle key for the Parcelable value object written by newInstance and read back in onCreate;
     * it is absent when newInstance gets an entity that is neither a BinderFile nor a BinderPage.
     */
    public static final String ARGS_KEY_ENTITY = "entity";
    /**
     * Bundle key for the position; getPagePosition falls back to -1 when the key or the whole
     * arguments Bundle is missing.
     */
    public static final String ARGS_KEY_POSITION = "position";
    /**
     * Rebuilt in onCreate from the id and object id only; null before onCreate or when no entity
     * value object was stored in the arguments.
     */
    private EntityBase page;
    /**
     * Built in onCreateView, so it is null before that or when the factory has no container for
     * the page type, which is why the forwarding methods check it first.
     */
    public PageContainer mPageContainer;
    /**
     * Kept here as well as in the container, so a control set before the view exists is applied
     * when the container is built, and so onCreate can decide whether to create the profile
     * presenter.
     */
    private IPageControl pageControl;

    /**
     * Created only in onCreate for attachment view mode; otherwise it stays null and every
     * presenter call below is skipped.
     */
    private PageProfileContract.Presenter profilePresenter;

    /**
     * The page type decides the container class: a page supplies its own type, a file supplies the
     * type of its first page, and 1 is used when neither applies or the file has no first page.
     */
    private View createRootView2() {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int type = 1;
        if (page instanceof BinderPage) {
            Log.i(TAG, "createRootView(), it is a page.");
            type = ((BinderPage) page).getType();
        } else if (page instanceof BinderFile) {
            Log.i(TAG, "createRootView(), it is a file.");
            BinderPage binderPage = ((BinderFile) page).getFirstPage();
            if (binderPage != null) {
                type = binderPage.getType();
            }
        }

        Log.i(TAG, "createRootView(), page type = " + type);

        // A new container is created each time the view is built, and it replaces any earlier
        // reference held in the field.
        mPageContainer = getPageContainer(type);
        if (null == mPageContainer) {
            Log.e(TAG, "createRootView mPageContainer is null!");
        } else {
            // The control and the entity are handed over before the container is added, and the
            // entity goes in as the view tag.
            mPageContainer.setPageControl(pageControl);
            mPageContainer.setTag(page);
            rootView.addView(mPageContainer, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        return rootView;
    }

    /**
     * Only the id and object id travel through the arguments, wrapped in a CoreFileVO or
     * CorePageVO, so the fragment can be recreated from its Bundle without holding the full
     * entity.
     */
    public static PageFragment newInstance(EntityBase page, int position) {
        PageFragment pageFragment = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY_POSITION, position);
        if (page instanceof BinderFile) {
            CoreFileVO fileVO = new CoreFileVO();
            fileVO.setId(page.getId());
            fileVO.setObjectId(page.getObjectId());
            bundle.putParcelable(ARGS_KEY_ENTITY, fileVO);
        } else if (page instanceof BinderPage) {
            CorePageVO pageVO = new CorePageVO();
            pageVO.setId(page.getId());
            pageVO.setObjectId(page.getObjectId());
            bundle.putParcelable(ARGS_KEY_ENTITY, pageVO);
        }
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    public void addImage(String imagePath) {
        if (mPageContainer != null) {
            mPageContainer.addImage(imagePath);
        }
    }

    public void addSignField(int type) {
        if (mPageContainer != null) {
            mPageContainer.addSignField(type);
        }
    }

    public void bringSelectedElementToFront() {
        if (mPageContainer != null) {
            mPageContainer.bringSelectedElementToFront();
        }
    }

    public void clearLaserPointer() {
        if (mPageContainer != null) {
            mPageContainer.clearLaserPointFromServer();
        }
    }

    public void deleteSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.deleteSelectedElement();
        }
    }

    /**
     * Sets the container to half opacity while enabled and restores full opacity otherwise.
     */
    public void dimBackground(boolean enabled) {
        if (mPageContainer != null) {
            mPageContainer.setAlpha(enabled ? 0.5f : 1.0f);
        }
    }

    public void doneAssignFields() {
        if (mPageContainer != null) {
            mPageContainer.doneAssignFields();
        }
    }

    public void doneButtonPressed() {
    }

    public void doneEdit(boolean fullMode) {
        if (mPageContainer != null) {
            mPageContainer.doneEdit(fullMode);
        }
    }

    public void doneEditText() {
        if (mPageContainer != null) {
            mPageContainer.doneEditText();
        }
    }

    public void donePreviewBeforeSign() {
        if (mPageContainer != null) {
            mPageContainer.doneBeforeSign();
        }
    }

    public void doneSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.doneSelectedElement();
        }
    }

    public void doneSign() {
        if (mPageContainer != null) {
            mPageContainer.doneSign();
        }
    }

    public void editSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.editSelectedElement();
        }
    }

    /**
     * Returns null when no container exists, so callers must handle a missing tool.
     */
    public ShapeDrawStyle getCurrentAnnotationTool() {
        if (mPageContainer != null) {
            return mPageContainer.getAnnotationTool();
        }

        return null;
    }

    public String getCurrentElementId() {
        if (mPageContainer != null) {
            return mPageContainer.getCurrentElementId();
        }

        return null;
    }

    public void getLocationOnScreen(int[] location) {
        if (mPageContainer != null) {
            mPageContainer.getLocationOnScreen(location);
        }
    }

    public EntityBase getPage() {
        return page;
    }

    /**
     * @return the page container
     */
    public PageContainer getPageContainer() {
        return mPageContainer;
    }

    /**
     * Protected so a subclass can supply its own container; by default it asks the shared factory
     * from PageContainerProvider, which may return null.
     */
    protected PageContainer getPageContainer(int type) {
        return PageContainerProvider.getPageContainerFactory().create(getContext(), type);
    }

    public int getPagePosition() {
        // Returns -1 when there are no arguments or the position key is missing.
        return null != super.getArguments() ? super.getArguments().getInt(ARGS_KEY_POSITION, -1) : -1;
    }

    public void invalidateSvgLayer() {
        if (mPageContainer != null) {
            mPageContainer.invalidateSvgLayer();
        }
    }

    public boolean isEditing() {
        return mPageContainer != null ? mPageContainer.isEditing() : false;
    }

    public boolean isElementSelected() {
        return mPageContainer != null ? mPageContainer.isElementSelected() : false;
    }

    /**
     * @return true if current page is a location page.
     */
    public boolean isLocationPage() {
        // instanceof is false for null, so this also returns false before the container exists;
        // isWebPage behaves the same way.
        return mPageContainer instanceof AbsLocationPageContainer;
    }

    public boolean isScaled() {
        if (mPageContainer != null) {
            return mPageContainer.isScaled();
        }

        return false;
    }

    public boolean isInCenter(int width, int height) {
        return false;
    }

    /**
     * @return true if current page is a web page.
     */
    public boolean isWebPage() {
        return mPageContainer instanceof WebPageContainer;
    }

    /**
     * The coordinates are passed unchanged to the container's server-driven laser point.
     */
    public void moveLaserPointerTo(long x, long y) {
        if (mPageContainer != null) {
            mPageContainer.showLaserPointFromServer(x, y);
        }
    }

    public void notifyFileUpdated(BinderFile file) {
        mPageContainer.notifyFileUpdated(file);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the container built there receives the saved state here.
        super.onActivityCreated(savedInstanceState);
        if (mPageContainer != null) {
            mPageContainer.onCreate(savedInstanceState);
        }
    }

    public void onAudioBubbleSaved(BubbleTagData data) {
        if (mPageContainer != null) {
            mPageContainer.onAudioBubbleSaved(data);
        }
    }

    public void onLaserDeselected() {
    }

    public void onLaserSelected() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments set by newInstance; the stored value object decides whether a
        // BinderFile or a BinderPage is rebuilt.
        Parcelable data = getArguments().getParcelable(ARGS_KEY_ENTITY);

        if (data instanceof CoreFileVO) {
            page = new BinderFile();
            page.setId(((CoreFileVO) data).getId());
            page.setObjectId(((CoreFileVO) data).getObjectId());
        } else if (data instanceof CorePageVO) {
            page = new BinderPage();
            page.setId(((CorePageVO) data).getId());
            page.setObjectId(((CorePageVO) data).getObjectId());
        }

        // pageControl is non-null here only if setPageControl ran before onCreate, so the profile
        // presenter exists only for a control that was set early and is in attachment view mode.
        if (pageControl != null && pageControl.isAttachmentViewMode()) {
            profilePresenter = new PageProfilePresenterImpl();
            profilePresenter.initialize(page);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView2();
    }

    @Override
    public void onDestroy() {
        // The presenter is cleaned up and dropped before the container is destroyed; the local
        // copy keeps the null check and the call on one reference.
        super.onDestroy();
        if (profilePresenter != null) {
            profilePresenter.cleanup();
            profilePresenter = null;
        }

        PageContainer container = mPageContainer;
        if (container != null) {
            container.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter only forgets the view here; its interactors stay until onDestroy, so a
        // recreated view is attached again in onViewCreated.
        if (profilePresenter != null) {
            profilePresenter.onViewDestroy();
        }
        Log.w(TAG, "onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPageContainer != null) {
            mPageContainer.onPause();
        }
    }

    /**
     * The activity list is not examined; any created, updated or deleted activity only marks the
     * control's page set invalid.
     */
    @Override
    public void notifyActivitiesCreated(List<BinderFeed> activities) {
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void notifyActivitiesUpdated(List<BinderFeed> activities) {
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void notifyActivitiesDeleted(List<BinderFeed> activities) {
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPageContainer != null) {
            mPageContainer.onResume();
            // The visibility hint is applied again on resume because setUserVisibleHint may have
            // run before the container existed.
            mPageContainer.setUserVisibleHint(getUserVisibleHint());
        }
    }

    public void onSignatureSaved(String imagePath) {
        if (mPageContainer != null) {
            mPageContainer.onSignatureSaved(imagePath);
        }
    }

    public void onVideoStatusUpdate(BinderPage page, int status, long position) {
        if (mPageContainer != null) {
            mPageContainer.onVideoStatusUpdate(page, status, position);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (profilePresenter != null) {
            // Attaching the view makes the presenter fetch the flow and start forwarding activity
            // events to the notify methods above.
            profilePresenter.onViewCreate(this);
        }
    }

    public void resetSuppMatrix() {
        if (mPageContainer != null) {
            mPageContainer.resetSuppMatrix();
        }
    }

    public void selectElementById(String elementId) {
        if (mPageContainer != null) {
            mPageContainer.selectElementById(elementId);
        }
    }

    public void setAnnotationTool(ShapeDrawStyle style) {
        // The tool is applied only when it changes, except Image, which is pushed again even when
        // it is already selected.
        if (mPageContainer != null && (mPageContainer.getAnnotationTool() != style || style == ShapeDrawStyle.Image)) {
            mPageContainer.setAnnotationTool(style);
        }

        // Text and audio bubble tools reset the text style to black, no outline and size 50; when
        // no container exists, setTextTagData skips it.
        if (style == ShapeDrawStyle.Text || style == ShapeDrawStyle.AudioBubble) {
            TextTagData data = new TextTagData();
            data.mFontColor = Color.BLACK;
            data.mOutlineColor = null;
            data.mFontSize = 50.0f;
            setTextTagData(data);
        }
    }

    public void setColor(int color) {
        if (mPageContainer != null) {
            mPageContainer.setColor(color);
        }
    }

    public void setPageControl(IPageControl pageControl) {
        // Can be called before or after the view exists: a container built later gets the control
        // in createRootView2, and an existing one is updated here.
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        if (mPageContainer != null) {
            mPageContainer.setPageControl(pageControl);
        }
    }

    public void setPositionCommentEnable(boolean enabled) {
        if (mPageContainer != null) {
            mPageContainer.setPositionCommentEnable(enabled);
        }
    }

    public void setPrimary(boolean isPrimary) {
        if (mPageContainer != null) {
            // The isPrimary argument is passed on to the container.
            mPageContainer.setPrimary(isPrimary);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if (mPageContainer != null) {
            mPageContainer.setStrokeWidth(strokeWidth);
        }
    }

    public void setTextTagData(TextTagData data) {
        if (mPageContainer != null) {
            mPageContainer.setTextTagData(data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwarded only when the container exists; the earlier case is covered by onResume.
        super.setUserVisibleHint(isVisibleToUser);
        if (mPageContainer != null) {
            mPageContainer.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void showOriginalImage() {
        if (mPageContainer != null) {
            mPageContainer.showOriginalImage();
        }
    }

    public void showValidatingPassword(BinderFile file) {
        mPageContainer.setValidatingPassword(file);
    }

    public void startAssignFields() {
        if (mPageContainer != null) {
            mPageContainer.startAssignFields();
        }
    }

    public void startEdit() {
        if (mPageContainer != null) {
            mPageContainer.startEdit();
        }
    }

    public void startPreviewBeforeSign() {
        if (mPageContainer != null) {
            mPageContainer.startBeforeSign();
        }
    }

    public void startSign(boolean enabled) {
        if (mPageContainer != null) {
            mPageContainer.startSign(enabled);
        }
    }

    /**
     * Same as the no-argument doneSelectedElement but passes a completion callback; when there is
     * no container the callback is never invoked.
     */
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        if (mPageContainer != null) {
            mPageContainer.doneSelectedElement(callback);
        }
    }
}
