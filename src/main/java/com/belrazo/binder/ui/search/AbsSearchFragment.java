/*
 * Hosts a search screen with a search box, a cancel button and a ViewSwitcher. Child 0 of the
 * switcher is the idle view and child 1 the results, shown in a ViewPager with tabs. Subclasses
 * supply the pager pages and title resources and run the search in onActionSearch. They can also
 * set an entity that is packed into a Bundle for the mentions, to-do and starred sub-screens.
 * Those sub-screens are stacked over the screen inside the child fragment manager.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.search.global.EmbedMyTodoFragment;
import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * T bounds the entity kept for createBundleWithEntity; only UserObject and BinderObject entities
 * produce arguments.
 */
public abstract class AbsSearchFragment<T extends EntityBase> extends MXFragment implements ClearableEditText.OnEventListener {
    protected ClearableEditText mSearchBox;
    protected ListView mLvTags;
    protected ViewPager mPager;
    protected TabLayout mTabs;

    private ViewSwitcher resultSwitcher;
    private Button cancelButton;
    /**
     * Set by subclasses through setEntity; it stays null until then, and createBundleWithEntity
     * then returns null.
     */
    private T entity;

    private AbsSearchFragment<T>.SearchPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLvTags = (ListView) view.findViewById(R.id.main_search_result_listview);
        mTabs = (TabLayout)view.findViewById(R.id.main_search_result_tabs);
        // Cancel button
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // Cancel hides the keyboard first so it does not linger, then finishes the whole host
        // activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIDevice.hideSoftKeyboard(getActivity());
                getActivity().finish();
            }
        });

        // Search
        mSearchBox = (ClearableEditText) view.findViewById(R.id.msb_keyword);
        mSearchBox.setOnEventListener(this);
       mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning false for other actions or an
                // empty keyword lets the editor apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mSearchBox.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        return false;
                    }
                    // Switch to Result view
                    resultSwitcher.setDisplayedChild(1);

                    // Hide keyboard
                    UIDevice.hideSoftKeyboard(getContext(), mSearchBox);
                    // Perform search
                    onActionSearch(keyword);
                    return true;
                }
                return false;
            }
        });
        mPager = (ViewPager) view.findViewById(R.id.vp_pager);
        // Keeps up to two pages on each side of the current one alive, so switching between result
        // tabs does not recreate their fragments.
        mPager.setOffscreenPageLimit(2);
        // Uses the child fragment manager because the pages are nested inside this fragment; the
        // page list and titles are fetched once here.
        pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getFragments(), getPageTitles());
        mPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's page titles.
        mTabs.setupWithViewPager(mPager);

        resultSwitcher = (ViewSwitcher)view.findViewById(R.id.search_result_container);
    }

    @Override
    public void onTextCleared() {
    }

    /**
     * Clearing the text returns the switcher to child 0, which hides the results; non-empty text
     * leaves the current view alone until a search action.
     */
    @Override
    public void onTextChanged(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            resultSwitcher.setDisplayedChild(0);
        }
    }

    protected abstract void onActionSearch(String searchText);

    /**
     * Fixed-page adapter over the subclass fragments. A null list becomes an empty one, so
     * getCount is 0 instead of throwing.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private int[] titleResIds;

        public SearchPagerAdapter(FragmentManager fm, List<Fragment> fragments, int[] titleResIds) {
            super(fm);
            this.fragments = fragments;
            if(null == fragments) {
               this.fragments = new ArrayList<>();
            }
            this.titleResIds = titleResIds;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With no title resources, this falls back to the PagerAdapter default, which returns
            // null. Otherwise titleResIds must have an entry for every page position.
            if(null == titleResIds) {
                return super.getPageTitle(position);
            }

            return ApplicationDelegate.getString(titleResIds[position]);
        }
    }

    protected abstract List<Fragment> getFragments();

    protected abstract int[] getPageTitles();

    /**
     * The three click handlers share one pattern. Each one hides the keyboard, builds the entity
     * arguments, adds an embedded fragment to stack_container and pushes it on the back stack. The
     * embedded fragment's back button then pops it, because its getFragmentManager is this
     * fragment's child manager.
     */
    protected void clickOnMentions() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        MentionsFragment fragment = (MentionsFragment) Fragment.instantiate(getContext(), EmbedMentionsFragment.class.getName(), args);

        FragmentTransaction localFragmentTransaction = getChildFragmentManager().beginTransaction();
        localFragmentTransaction.add(R.id.stack_container, fragment, null);
        // Transition 0 is FragmentTransaction.TRANSIT_NONE, so the sub-screen appears without an
        // animation.
        localFragmentTransaction.setTransition(0);
        localFragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go through even after state was saved; the
        // addition may then be lost if the fragment is restored.
        localFragmentTransaction.commitAllowingStateLoss();
    }

    protected void clickOnMyTodos() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        MyTodoFragment fragment = (MyTodoFragment) Fragment.instantiate(getContext(), EmbedMyTodoFragment.class.getName(), args);
        FragmentTransaction localFragmentTransaction = getChildFragmentManager().beginTransaction();
        localFragmentTransaction.add(R.id.stack_container, fragment, null);
        localFragmentTransaction.setTransition(0);
        localFragmentTransaction.addToBackStack(null);
        localFragmentTransaction.commitAllowingStateLoss();
    }

    protected void clickOnStarredItems() {
        AndroidUtils.hideSoftKeyboard(getContext(), mSearchBox);
        Bundle args = createBundleWithEntity();
        FavoritesFragment fragment = (FavoritesFragment) Fragment.instantiate(getContext(), EmbedFavoritesFragment.class.getName(), args);
        FragmentTransaction localFragmentTransaction = getChildFragmentManager().beginTransaction();
        localFragmentTransaction.add(R.id.stack_container, fragment, null);
        localFragmentTransaction.setTransition(0);
        localFragmentTransaction.addToBackStack(null);
        localFragmentTransaction.commitAllowingStateLoss();
    }

    protected void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * Packs the entity's item id and object id into a matching VO, wraps it with Parceler and
     * stores it under "entity", the key FavoritesFragment.onCreate reads. For example, a
     * UserObject becomes a UserObjectVO and a BinderObject a BinderObjectVO. Any other type, or a
     * null entity, gives null arguments.
     */
    protected Bundle createBundleWithEntity() {
        if (entity instanceof UserObject) {
            Bundle args = new Bundle();
            EntityVO entityVO = new UserObjectVO();
            entityVO.setItemId(entity.getId());
            entityVO.setObjectId(entity.getObjectId());
            Parcelable entityParcel = Parcels.wrap(entityVO);
            args.putParcelable("entity", entityParcel);
            return args;
        } else if (entity instanceof BinderObject) {
            Bundle args = new Bundle();
            EntityVO entityVO = new BinderObjectVO();
            entityVO.setItemId(entity.getId());
            entityVO.setObjectId(entity.getObjectId());
            Parcelable entityParcel = Parcels.wrap(entityVO);
            args.putParcelable("entity", entityParcel);
            return args;
        }

        return null;
    }
}
