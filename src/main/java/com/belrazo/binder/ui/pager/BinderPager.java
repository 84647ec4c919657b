package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ViewPager over the pages of a binder, a folder, a flow or a to-do. Its presenter loads the pages
 * and keeps them current; the CorePagerVO set as its tag before the adapter names what to load.
 * Taps and play requests that the page containers post on the core bus are handed to the
 * OnPageContainerListener, and page changes to the OnCorePagerListener.
 */
public class BinderPager extends ViewPager implements CorePagerView {
    private static final String TAG = BinderPager.class.getSimpleName();

    public interface OnPageContainerListener {
        void onLongTapConfirmed(MotionEvent e);

        void onSingleTapConfirmed(MotionEvent e);

        void onPlayAudio(String url);

        void onPlayVideo(String url, String fileName);
    }

    protected CorePagerPresenter mPresenter;
    private CorePagerAdapter pagerAdapter;
    private OnCorePagerListener corePagerListener;
    private OnPageContainerListener pageContainerListener;
    private boolean pageSwitchEnabled = true;

    public BinderPager(Context context) {
        super(context);
        init();
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (corePagerListener != null) {
                    corePagerListener.notifyPageSelected(position);
                }
            }
        });
    }

    protected void initPresenter() {
        mPresenter = new CorePagerPresenterImpl();
    }

    protected void registerCoreBusEvent() {
        CoreBusProvider.getInstance().register(this);
    }

    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }

    /**
     * The first adapter also starts the presenter with the CorePagerVO found in the tag; setting an
     * adapter again only rebuilds the pages.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        pagerAdapter = adapter instanceof CorePagerAdapter ? (CorePagerAdapter) adapter : null;
        if (mPresenter == null && getTag() instanceof CorePagerVO) {
            initPresenter();
            mPresenter.initialize((CorePagerVO) getTag());
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerCoreBusEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterCoreBusEvent();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        if (pageContainerListener == null || !isOwnPage(event.getSource())) {
            return;
        }
        switch (event.getId()) {
            case CoreEvent.EVENT_SINGLE_TAP_CONFIRMED:
                pageContainerListener.onSingleTapConfirmed((MotionEvent) event.obj);
                break;
            case CoreEvent.EVENT_LONG_TAP_CONFIRMED:
                pageContainerListener.onLongTapConfirmed((MotionEvent) event.obj);
                break;
            case CoreEvent.EVENT_PLAY_AUDIO:
                pageContainerListener.onPlayAudio((String) event.obj);
                break;
            case CoreEvent.EVENT_PLAY_VIDEO:
                Map<?, ?> params = (Map<?, ?>) event.obj;
                pageContainerListener.onPlayVideo((String) params.get("url"), (String) params.get("fileName"));
                break;
            default:
                break;
        }
    }

    /**
     * Every pager on the bus sees every page's events: only those of the pages inside this pager
     * are its own.
     */
    private boolean isOwnPage(Object source) {
        if (!(source instanceof View)) {
            return false;
        }
        ViewParent parent = ((View) source).getParent();
        while (parent != null) {
            if (parent == this) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pageSwitchEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pageSwitchEnabled && super.onTouchEvent(ev);
    }

    public void setPageSwitchEnabled(boolean enabled) {
        pageSwitchEnabled = enabled;
    }

    public void setOnCorePagerListener(OnCorePagerListener listener) {
        corePagerListener = listener;
    }

    public void setOnPageContainerListener(OnPageContainerListener listener) {
        pageContainerListener = listener;
    }

    public void disableAutoReload() {
        if (mPresenter != null) {
            mPresenter.disableAutoReload();
        }
    }

    public void setCurrentItemImmediately(int position) {
        setCurrentItem(position, false);
    }

    /**
     * Loads the pages again and stays on the entry shown before, or on the file that holds it.
     */
    public void reloadPages() {
        if (mPresenter == null) {
            return;
        }
        mPresenter.reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                EntityBase current = getCurrentPage();
                setListItems(response);
                if (current != null) {
                    jumpTo(current);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "reloadPages: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private EntityBase getCurrentPage() {
        return pagerAdapter != null ? pagerAdapter.getPage(getCurrentItem()) : null;
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getContext());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    /**
     * The listener hears of the selection even when the pager is already on that entry, since the
     * pager itself reports only changes.
     */
    @Override
    public void jumpTo(EntityBase element) {
        if (pagerAdapter == null) {
            return;
        }
        int position = pagerAdapter.getPagePosition(element);
        if (position == -1) {
            Log.w(TAG, "jumpTo: no entry for {}", element);
            return;
        }
        int old = getCurrentItem();
        setCurrentItem(position, false);
        if (old == position && corePagerListener != null) {
            corePagerListener.notifyPageSelected(position);
        }
    }

    @Override
    public <T> void notifyItemsCreated(List<T> entities) {
        reloadPages();
    }

    /**
     * A deleted file takes its pages with it. When the entry shown goes, the listener may alert the
     * user first; an empty pager is reported as such.
     */
    @Override
    public <T> void notifyItemsDeleted(List<T> entities) {
        if (entities == null || pagerAdapter == null) {
            reloadPages();
            return;
        }
        EntityBase current = getCurrentPage();
        boolean currentDeleted = false;
        for (T entity : entities) {
            if (!(entity instanceof EntityBase)) {
                continue;
            }
            String id = ((EntityBase) entity).getId();
            Iterator<EntityBase> it = pagerAdapter.getPages().iterator();
            while (it.hasNext()) {
                EntityBase page = it.next();
                boolean inFile = entity instanceof BinderFile && page instanceof BinderPage
                        && ((BinderPage) page).getFile() != null
                        && TextUtils.equals(((BinderPage) page).getFile().getId(), id);
                if (inFile || TextUtils.equals(page.getId(), id)) {
                    if (page == current) {
                        currentDeleted = entity instanceof BinderFile;
                    }
                    it.remove();
                }
            }
        }
        if (currentDeleted && corePagerListener != null && corePagerListener.showFileDeleteDialog()) {
            pagerAdapter.notifyDataSetChanged();
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        if (pagerAdapter.getCount() == 0 && corePagerListener != null) {
            corePagerListener.notifyPagerEmpty();
        }
    }

    @Override
    public void notifyItemsOrderUpdated() {
        reloadPages();
    }

    /**
     * A file entry whose pages have come is split into them; the listener hears of every updated
     * file.
     */
    @Override
    public <T> void notifyItemsUpdated(List<T> entities) {
        if (entities == null || pagerAdapter == null) {
            return;
        }
        int current = getCurrentItem();
        boolean split = false;
        for (T entity : entities) {
            if (!(entity instanceof BinderFile)) {
                continue;
            }
            BinderFile file = (BinderFile) entity;
            List<EntityBase> pages = pagerAdapter.getPages();
            for (int i = 0; i < pages.size(); i++) {
                List<BinderPage> filePages;
                if (pages.get(i) instanceof BinderFile && TextUtils.equals(pages.get(i).getId(), file.getId())
                        && (filePages = file.getPages()) != null && !filePages.isEmpty()) {
                    pages.remove(i);
                    pages.addAll(i, filePages);
                    if (i < current) {
                        current += filePages.size() - 1;
                    }
                    split = true;
                    break;
                }
            }
            if (corePagerListener != null) {
                corePagerListener.notifyFileUpdated(file);
            }
        }
        if (split) {
            pagerAdapter.notifyDataSetChanged();
            setCurrentItem(current, false);
        }
    }

    @Override
    public void setListItems(List<EntityBase> list) {
        if (corePagerListener != null) {
            corePagerListener.sortFiles(list);
        }
        if (pagerAdapter != null) {
            pagerAdapter.reload(list);
        }
    }
}
