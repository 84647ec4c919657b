/*
 * Loads mention feeds for an entity and hands them to a view grouped by calendar day, newest
 * first. initialize picks an interactor by entity type and must run before onViewCreate.
 * onViewCreate shows progress, builds the comparators and subscribes, and the completion callback
 * groups, sorts and pushes the result to the view. The date list and the date-to-feeds map are
 * reused across loads and are the same objects handed to the view. cleanup and onViewDestroy drop
 * the interactor and view references.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class MentionsPresenterImpl implements MentionsInteractor.OnMentionFeedCallback,
        MentionsPresenter {
    private static final String TAG = MentionsPresenterImpl.class.getSimpleName();

    private MentionsView view;

    private MentionsInteractor interactor;

    /**
     * Keyed by the day-truncated Date, so every feed of one day lands in one list; its keys are
     * exactly the entries of dates.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate = new HashMap<Date, List<DecoratedFeed>>();

    /**
     * Distinct days in first-seen order until handleFeeds sorts them newest first; this is the row
     * order the view receives.
     */
    private List<Date> dates = new ArrayList<Date>();

    private Comparator<Date> dateComparator;
    private Comparator<DecoratedFeed> feedComparator;

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {

    }

    @Override
    public void cleanup() {
        // Nulling the field after cleanup makes a second call a no-op.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }


    private void initComparators() {
        dateComparator = new Comparator<Date>() {
            @Override
            public int compare(Date lhs, Date rhs) {
                // The arguments are reversed, so a later day sorts before an earlier one.
                return rhs.compareTo(lhs);
            }
        };

        feedComparator = new Comparator<DecoratedFeed>() {
            @Override
            public int compare(DecoratedFeed object1, DecoratedFeed object2) {
                BinderFeed feed1 = object1.getOriginalFeed();
                BinderFeed feed2 = object2.getOriginalFeed();
                long tsp1 = feed1.getTimestamp();
                long tsp2 = feed2.getTimestamp();
                // Compares with > and < instead of subtracting, so a large gap between timestamps
                // cannot overflow the int result; a timestamp of 2000 sorts before 1000.
                if (tsp1 > tsp2) {
                    return -1;
                } else if (tsp1 < tsp2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    @Override
    public void initialize(EntityBase base) {
        // Any BinderObject gets the binder-scoped interactor; every other entity, null included,
        // gets the user interactor.
        if (base instanceof BinderObject) {
            interactor = new BinderMentionsInteractorImpl();
        } else {
            interactor = new UserMentionsInteractorImpl();
        }

        // The presenter itself is registered here as the OnMentionFeedCallback listener.
        interactor.init(base, this);
    }

    public MentionsPresenterImpl() {
    }

    @Override
    public void onViewCreate(MentionsView view) {
        this.view = view;
        // The comparators are built here, so handleFeeds relies on onViewCreate having run first.
        initComparators();
        if (this.view != null) {
            this.view.showProgress();
        }

        // Without a prior initialize there is no interactor, nothing is subscribed and the
        // progress shown above is never hidden.
        if (interactor != null) {
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    handleFeeds(feeds);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure only the progress is hidden; the list keeps whatever it showed
                    // before.
                    Log.e(TAG, "errorCode={}, message={}", errorCode, message);
                    if (MentionsPresenterImpl.this.view != null) {
                        MentionsPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    private void handleFeeds(List<BinderFeed> feeds) {
        List<DecoratedFeed> decoratedFeeds = DecoratedFeed.wrap(feeds);
        for (DecoratedFeed decoratedFeed : decoratedFeeds) {
            // The cache flag is on only while feeds are grouped and sorted, and is switched off
            // again for the same feeds once sorting is done.
            decoratedFeed.getOriginalFeed().setCacheEnabled(true);
        }

        groupFeedsByDate(decoratedFeeds);

        // Both the day list and each day's feed list are sorted newest first before the view sees
        // them.
        Collections.sort(dates, dateComparator);
        for (List<DecoratedFeed> feeds1 : feedsByDate.values()) {
            Collections.sort(feeds1, feedComparator);
        }

        for (DecoratedFeed decoratedFeed : decoratedFeeds) {
            decoratedFeed.getOriginalFeed().setCacheEnabled(false);
        }

        if (view != null) {
            view.setListItems(feedsByDate, dates);
            view.hideProgress();
        }
    }

    private void groupFeedsByDate(List<DecoratedFeed> feeds) {
        // On null input the previous dates and map are left untouched, and handleFeeds still
        // passes them to the view.
        if (feeds == null) {
            Log.w(TAG, "prepareData(), no feeds!!");
            return;
        }

        dates.clear();
        feedsByDate.clear();
        for (DecoratedFeed decoratedFeed : feeds) {
            long tsp = decoratedFeed.getOriginalFeed().getTimestamp();
            // DateUtils.truncate zeroes the time fields in the default time zone, so feeds at
            // 09:00 and 14:30 of one day share one key.
            Date date = DateUtils.truncate(new Date(tsp), Calendar.DATE);
            // contains is a linear scan; it keeps dates free of duplicates.
            if (!dates.contains(date)) {
                dates.add(date);
            }

            List<DecoratedFeed> feedList = feedsByDate.get(date);
            if (feedList == null) {
                feedList = new ArrayList<DecoratedFeed>();
                feedsByDate.put(date, feedList);
            }

            feedList.add(decoratedFeed);
        }
    }


}
