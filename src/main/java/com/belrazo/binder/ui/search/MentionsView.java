package com.belrazo.binder.ui.search;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The interface of mentions view, refer to MVP architecture
 */
public interface MentionsView extends MvpView {

    /**
     * set the list items of mentions
     * @param itemsMap mention items
     * @param dates mention item dates
     */
    void setListItems(Map<Date, List<DecoratedFeed>> itemsMap, List<Date> dates);
}
