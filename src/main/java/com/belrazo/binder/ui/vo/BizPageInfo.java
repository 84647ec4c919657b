/*
 * Holds the state of one page of a paged contact list: a title, the offset to load from next,
 * flags for load-more, search and sort, an optional group unit, search keywords, and the rows
 * loaded so far. Callers append each fetched batch with addAll and empty it with clearListData
 * before a reload. getListData hands out this same list, so changes made through it show here too.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

import java.util.ArrayList;
import java.util.List;

public class BizPageInfo {
    private String title = "";
    private int start = 0;
    private boolean loadMoreEnable = false;
    private boolean search = false;
    private BizGroupUnit groupUnit = null;
    /**
     * Created empty and never replaced, since no setter exists for it.
     */
    private List<ContactInfo<?>> listData = new ArrayList<ContactInfo<?>>();
    private String keywords = "";
    private boolean sort = false;

    public void addAll(List<ContactInfo<?>> list) {
        if (listData != null)
            listData.addAll(list);
    }

    public void clearListData() {
        if (listData != null)
            listData.clear();
    }

    public BizGroupUnit getGroupUnit() {
        return groupUnit;
    }

    public String getKeywords() {
        return keywords;
    }

    public List<ContactInfo<?>> getListData() {
        return listData;
    }

    public int getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public boolean isSearch() {
        return search;
    }

    public boolean isSort() {
        return sort;
    }

    public void setGroupUnit(BizGroupUnit groupUnit) {
        this.groupUnit = groupUnit;
    }

    public void setIsLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public void setIsSearch(boolean search) {
        this.search = search;
    }

    public void setIsSort(boolean sort) {
        this.sort = sort;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * Offset for the next fetch; nothing here advances it, so the caller sets it after each load.
     */
    public void setStart(int start) {
        this.start = start;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
