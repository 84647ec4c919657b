/*
 * Drives the binder search screen. initialize creates mention, favorite and search interactors for
 * one binder; onViewCreate resets both counts, subscribes to the mention and favorite loads and
 * blocks on a two-count latch for up to 3000 ms before hiding progress. Later created and deleted
 * callbacks from the interactors adjust the same counts and push them to the view. search forwards
 * the query with the binder to the search interactor, maps the returned lists to tab counts, and
 * posts a BinderSearchEvent. onViewDestroy drops the view so late callbacks skip it, and cleanup
 * releases the two feed interactors.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.AbsFavoritesInteractor;
import com.belrazo.binder.model.interactor.AbsMentionsInteractor;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.ui.eventbus.BinderSearchEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BinderSearchPresenterImpl implements
        FavoritesInteractor.OnFavoriteFeedCallback,
        MentionsInteractor.OnMentionFeedCallback,
        BinderSearchPresenter {
    private static final String TAG = BinderSearchPresenterImpl.class.getSimpleName();

    private BinderObject binderObject;
    private BinderSearchView view;
    private String searchString;
    private BinderSearchInteractor searchInteractor;
    private AbsFavoritesInteractor favoritesInteractor;
    private AbsMentionsInteractor mentionsInteractor;

    /**
     * Running totals: set by the initial loads, then raised and lowered by the created and deleted
     * callbacks.
     */
    private int starredCount;
    private int mentionsCount;
    /**
     * Counted down once per loader, on success or on error, so onViewCreate stops waiting as soon
     * as both loads report.
     */
    private CountDownLatch loadLatch;

    private void loadMentions() {
        // Without an interactor (initialize not called, or after cleanup) nothing subscribes and
        // the latch keeps one count, so onViewCreate waits the full 3000 ms.
        if(mentionsInteractor != null ) {
            mentionsInteractor.subscribe(new Interactor.Callback() {

                public void onMentionFeedsLoaded(List<BinderFeed> feeds) {
                    // A null result counts as zero mentions.
                    if(feeds != null) {
                        mentionsCount = feeds.size();
                    } else {
                        mentionsCount = 0;
                    }
                    loadLatch.countDown();
                    if(view != null) {
                        view.showMentionsCount(mentionsCount);
                    }
                }

                @Override
                public void onCompleted(Object list) {
                    onMentionFeedsLoaded((List<BinderFeed>) list);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    loadLatch.countDown();
                }
            });
        }
    }

    private void loadFavorites() {
        if (favoritesInteractor != null) {
            favoritesInteractor.subscribe(new Interactor.Callback() {
                public void onFavoriteFeedsLoaded(List<BinderFeed> feedList) {
                    if (feedList != null) {
                        starredCount = feedList.size();
                    } else {
                        starredCount = 0;
                    }
                    loadLatch.countDown();
                    if (view != null) {
                        view.showStarredItemsCount(starredCount);
                    }
                }

                @Override
                public void onCompleted(Object list) {
                    onFavoriteFeedsLoaded((List<BinderFeed>) list);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    loadLatch.countDown();
                }
            });
        }
    }

    @Override
    public void initialize(BinderObject entity) {
        binderObject = entity;

        mentionsInteractor = new BinderMentionsInteractorImpl();
        mentionsInteractor.init(binderObject, this);

        favoritesInteractor = new BinderFavoritesInteractorImpl();
        favoritesInteractor.init(binderObject, this);

        searchInteractor = new BinderSearchInteractorImpl();
    }

    @Override
    public void onViewCreate(BinderSearchView binderSearchView) {
        view = binderSearchView;
        view.showProgress();

        // A fresh latch per view creation, with counts reset to zero, so a recreated view starts
        // from the loaded totals rather than adding to old ones.
        loadLatch = new CountDownLatch(2);
        mentionsCount = starredCount = 0;

        loadMentions();
        loadFavorites();

        try {
            // The timeout result is ignored; progress is hidden whether both loads finished or
            // not, and an interrupt is only printed.
            loadLatch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        // onViewDestroy may have cleared the view while this thread was waiting.
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }
    }

    @Override
    public void search(String searchString) {
        this.searchString = searchString;

        if (view != null) {
            view.showProgress();
        }
        searchInteractor.search(searchString, binderObject, new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feeds,
                                                List<BinderPage> pages,
                                                List<BinderFile> files,
                                                List<BinderTodo> todo, String tag) {
                if (view != null) {
                    view.hideProgress();
                    // Each missing list reports a count of zero.
                    if (feeds != null) {
                        view.showMessagesResultCount(feeds.size());
                    } else {
                        view.showMessagesResultCount(0);
                    }

                    if (pages != null) {
                        view.showPagesResultCount(pages.size());
                    } else {
                        view.showPagesResultCount(0);
                    }

                    // Files share tab 1 with pages, so this overwrites the pages count: 2 pages
                    // and 3 files send 2 and then 5; null pages and 3 files send 0 and then 3.
                    if (files != null) {
                        if (pages != null) {
                            view.showPagesResultCount(pages.size() + files.size());
                        } else {
                            view.showPagesResultCount(files.size());
                        }
                    }

                    if (todo != null) {
                        view.showTodoResultCount(todo.size());
                    } else {
                        view.showTodoResultCount(0);
                    }
                }
            }

            @Override
            public void onSearchRequestFailed(int errorCode, String message) {
                // A failure only hides progress; tab counts keep their previous values.
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

        // send search event
        BinderSearchEvent event = new BinderSearchEvent(searchString);
        // The event is posted whatever the search outcome.
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onMentionFeedsCreated(final List<BinderFeed> feedList) {
        if (feedList != null) {
            mentionsCount += feedList.size();
        }

        if (view != null) {
            view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> mentionsFeedList) {

    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> mentionsFeedList) {
        if (mentionsFeedList != null) {
            mentionsCount -= mentionsFeedList.size();
        }

        if (view != null) {
            view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> list) {
        if (list != null) {
            starredCount += list.size();
        }

        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }

    @Override
    public void onFavoriteFeedsDeleted(List<BinderFeed> list) {
        if (list != null) {
            starredCount -= list.size();
        }

        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }

    @Override
    public void onFavoriteFeedsUpdated(List<BinderFeed> list) {

    }
}
