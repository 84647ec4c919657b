package com.belrazo.binder.ui.pager;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a binder pager: one PageFragment for each entry of the list, a page or a file not yet
 * split into its pages. Every page fragment it hands out reports to the same page control, and the
 * fragment the pager shows is kept as the primary item.
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {

    public interface OnPrimaryItemChangedListener {
        void onPrimaryItemChanged();
    }

    protected IPageControl mPageControl;
    private final List<EntityBase> pages = new ArrayList<EntityBase>();
    private Fragment primaryItem;
    private OnPrimaryItemChangedListener primaryItemChangedListener;

    public CorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public CorePagerAdapter(FragmentManager fm, IPageControl pageControl) {
        super(fm);
        mPageControl = pageControl;
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(getPage(position), position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * A page fragment stays where it is only while its position still holds the same entry;
     * otherwise the pager drops it and asks for a new one.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof PageFragment) {
            PageFragment fragment = (PageFragment) object;
            EntityBase shown = fragment.getPage();
            EntityBase page = getPage(fragment.getPagePosition());
            if (shown != null && page != null && TextUtils.equals(shown.getId(), page.getId())) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    /**
     * Fragments restored by the fragment manager come back here too, so the page control is set on
     * each one handed to the pager.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof PageFragment) {
            ((PageFragment) item).setPageControl(mPageControl);
        }
        return item;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != primaryItem) {
            if (primaryItem instanceof PageFragment) {
                ((PageFragment) primaryItem).setPrimary(false);
            }
            primaryItem = (Fragment) object;
            if (primaryItem instanceof PageFragment) {
                ((PageFragment) primaryItem).setPrimary(true);
            }
            if (primaryItemChangedListener != null) {
                primaryItemChangedListener.onPrimaryItemChanged();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == primaryItem) {
            primaryItem = null;
        }
        super.destroyItem(container, position, object);
    }

    public Fragment getPrimaryItem() {
        return primaryItem;
    }

    public void setOnPrimaryItemChangedListener(OnPrimaryItemChangedListener listener) {
        primaryItemChangedListener = listener;
    }

    /**
     * @return the entry at the position, or null when the position is out of range
     */
    public EntityBase getPage(int position) {
        if (position < 0 || position >= pages.size()) {
            return null;
        }
        return pages.get(position);
    }

    /**
     * The list itself, so that callers may split a file entry into its pages in place; they call
     * notifyDataSetChanged afterwards.
     */
    public List<EntityBase> getPages() {
        return pages;
    }

    /**
     * @return the position of the entry with the page's id, or of the file entry that still holds
     * the page, or -1
     */
    public int getPagePosition(EntityBase page) {
        if (page == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (TextUtils.equals(pages.get(i).getId(), page.getId())) {
                return i;
            }
        }
        if (page instanceof BinderPage) {
            BinderFile file = ((BinderPage) page).getFile();
            if (file != null) {
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i) instanceof BinderFile && TextUtils.equals(pages.get(i).getId(), file.getId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * @return the 1-based number of the page within its file; 1 for a file entry or a page without
     * a file
     */
    public int getPageNumber(EntityBase page) {
        if (page instanceof BinderPage) {
            BinderFile file = ((BinderPage) page).getFile();
            List<BinderPage> filePages = file != null ? file.getPages() : null;
            if (filePages != null) {
                for (int i = 0; i < filePages.size(); i++) {
                    if (TextUtils.equals(filePages.get(i).getId(), page.getId())) {
                        return i + 1;
                    }
                }
            }
        }
        return 1;
    }

    public void reload(List<EntityBase> list) {
        pages.clear();
        if (list != null) {
            pages.addAll(list);
        }
        notifyDataSetChanged();
    }
}
