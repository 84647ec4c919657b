/*
 * Builds the page fragments shown in the meeting's shared pager and gives screen-share pages their
 * own container. newInstance packs the page position and, for binder pages, a small page value
 * object into the arguments. getPageContainer then either creates an MxDSPageContainerView and
 * hands it to the session's screen-share provider, or asks the shared container factory for any
 * other page type. The provider and view kept there are detached and released in onDestroyView,
 * and the view is restored in onViewCreated when the fragment is visible to the user.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.util.Log;

public class LivePageFragment extends PageFragment {
    private final static String logTag = LivePageFragment.class.getSimpleName();
    private MxScreenShareProvider screenShareProvider;
    private MxDSPageContainerView screenShareView;

    public static LivePageFragment newInstance(EntityBase page, int position) {
        final LivePageFragment fragment = new LivePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        // Pages that are not BinderPage instances get only the "position" argument and no "entity"
        // entry.
        if (page instanceof BinderPage) {
            // Only the id and the object id are copied into the parcelable value object, not the
            // page itself.
            final CorePageVO entity = new CorePageVO();
            entity.setId(page.getId());
            entity.setObjectId(page.getObjectId());
            bundle.putParcelable("entity", entity);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected PageContainer getPageContainer(int type) {
        switch (type) {
            // The screen-share page. Both the session provider and its screen-share
            // provider may be absent, and in that case the container is returned without being
            // attached.
            case Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE:
                MxDSPageContainerView dsPageContainerView = new MxDSPageContainerView(getContext());
                if (MxSessionManager.getInstance().getSessionProvider() != null) {
                    screenShareProvider = MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
                    if (screenShareProvider != null) {
                        screenShareProvider.setAttendeeViewContainer(dsPageContainerView);
                    }
                }
                // Kept so that onViewCreated can restore this view and onDestroyView can release
                // it; the default branch does not change it.
                screenShareView = dsPageContainerView;
                return dsPageContainerView;
            default:
                // Every other page type comes from the shared factory, and the screen-share
                // provider is not touched.
                return PageContainerProvider.getPageContainerFactory().create(getContext(), type);

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The provider is detached from the container it was given in getPageContainer before
        // the reference is dropped.
        Log.d(logTag, "onDestroyView mScreenShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            screenShareProvider.setAttendeeViewContainer(null);
            screenShareProvider = null;
        }

        // screenShareView is assigned in getPageContainer for screen-share pages.
        if (screenShareView != null) {
            screenShareView.releaseResource();
            screenShareView = null;
        }
    }

    @Override
    public void setPositionCommentEnable(boolean enable) {
        // The argument is ignored and the container is always told false, so position comments
        // stay off on live pages; nothing happens before a container exists.
        if (mPageContainer != null) {
            mPageContainer.setPositionCommentEnable(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The restore runs after super, so the base class has already set up its view.
        super.onViewCreated(view, savedInstanceState);
        restoreScreenShareViewIfVisible();
        setPositionCommentEnable(false);
    }

    private void restoreScreenShareViewIfVisible() {
        // The restore happens only while the user-visible hint is set; screenShareView is null for
        // pages that are not screen-share pages, so those skip it as well.
        if (getUserVisibleHint()) {
            if (screenShareView != null) {
                screenShareView.restoreScreenShareView();
            }
        }
    }


}
