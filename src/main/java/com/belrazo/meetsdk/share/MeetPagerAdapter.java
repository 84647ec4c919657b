/*
 * Pager adapter that creates one LivePageFragment for each page the base adapter holds. While it
 * does so, it remembers the most recent screen-share page it has seen. The page control passed to
 * the constructor is stored in the inherited field for the base class.
 */
package com.belrazo.meetsdk.share;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.util.Log;

public class MeetPagerAdapter extends CorePagerAdapter {

    private static final String logTag = "MeetPagerAdapter";

    /**
     * The last BinderPage seen by getItem whose isScreenShare is true; it is replaced each time a
     * newer one comes by.
     */
    private BinderPage screenSharePage;

    public MeetPagerAdapter(FragmentManager fm, IPageControl pageControl) {
        super(fm);
        mPageControl = pageControl;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(logTag, "getItem position=" + position);
        EntityBase page = getPage(position);
        if (page == null) {
            Log.e(logTag, "getItem fail to get Page!");
            // A missing page still yields a fragment, an empty plain one, so the pager never
            // receives null.
            return new Fragment();
        }
        if (page instanceof BinderPage) {
            BinderPage coreBinderPage = (BinderPage) page;
            if (coreBinderPage.isScreenShare()) {
                screenSharePage = coreBinderPage;
            }
        }

        // create new page fragment
        return LivePageFragment.newInstance(page, position);
    }
}
