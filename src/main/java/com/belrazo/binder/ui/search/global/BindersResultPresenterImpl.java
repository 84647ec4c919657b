/*
 * Drives the binders tab of global search. A keyword arrives by direct call or as a
 * GlobalSearchEvent on the bus; it first yields binders from the user's own list whose display
 * title contains it, and then the server's matches, both passed to the view. searchInBinder loads
 * one binder and searches its feeds, pages, files and to-dos for the stored keyword, reporting the
 * hits to the view. initialize must run before search, since it creates the interactors and
 * registers for bus events; cleanup releases the per-binder interactors and unregisters. Callbacks
 * check the view field, so results that arrive after onViewDestroy are dropped.
 */
package com.belrazo.binder.ui.search.global;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BindersResultPresenterImpl implements BindersResultPresenter {

    private static final String TAG = "BindersResultPresenterImpl";

    /**
     * Last keyword passed to search. searchInBinder reads it when its binder finishes loading, not
     * when searchInBinder is called, and cleanup resets it to null.
     */
    String keyword;

    /**
     * Reset to 0 by every search before being sent as the start position of the server query.
     */
    private int offset;

    BindersResultView view;

    private GlobalSearchInteractor globalSearchInteractor;
    /**
     * Holds every interactor created by searchInBinder so cleanup can release it; entries are only
     * removed by cleanup.
     */
    private List<BinderInteractor> binderInteractors;

    private UserBindersInteractor userBindersInteractor;

    BinderSearchInteractor binderSearchInteractor;

    @Override
    public void initialize(Void param) {
        globalSearchInteractor = new GlobalSearchInteractorImpl();
        userBindersInteractor = new UserBindersInteractorImpl();
        binderSearchInteractor = new BinderSearchInteractorImpl();
        binderInteractors = new ArrayList<>();
        // Registration makes onSubscribeEvent receive GlobalSearchEvent posts; cleanup undoes it.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        keyword = null;
        // Once unregistered, GlobalSearchEvent posts no longer reach this presenter.
        BusProvider.getInstance().unregister(this);
        if (binderInteractors != null) {
            for (BinderInteractor binderInteractor : binderInteractors) {
                binderInteractor.cleanup();
            }
            binderInteractors.clear();
        }
        if (globalSearchInteractor != null) {
            globalSearchInteractor = null;
        }
        if (binderSearchInteractor != null) {
            binderSearchInteractor = null;
        }
        if(userBindersInteractor != null){
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
    }

    /**
     * Runs the same search as a direct call whenever a GlobalSearchEvent is posted, such as the
     * one GlobalSearchPresenterImpl posts at the end of its own search.
     */
    @Subscribe
    public void onSubscribeEvent(GlobalSearchEvent event) {
        search(event.getKeyword());
    }

    @Override
    public void onViewCreate(BindersResultView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void search(final String keyword) {
        // The keyword and offset are stored even when no view is attached, so a later
        // searchInBinder still uses this keyword.
        this.keyword = keyword;
        offset = 0;

        // Local matches are computed before the view check and shown with false as the last
        // argument; server results later arrive with true.
        List<UserBinder> localBinders = getLocalMatchedBinders2(keyword);

        if (view != null) {
            view.onSearchRequestSuccess(localBinders, keyword, false);
            view.showProgress();
            // Asks for up to 200 binders from offset 0. Each callback rechecks the view because it
            // may have been destroyed while the request ran.
            globalSearchInteractor.searchBinders(keyword, offset,
                    200, new Interactor.Callback<List<UserBinder>>() {
                        @Override
                        public void onCompleted(final List<UserBinder> binderList) {
                            if (view != null) {
                                view.hideProgress();
                                view.onSearchRequestSuccess(binderList, keyword, true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (view != null) {
                                view.hideProgress();
                                view.onSearchRequestFailed(errorCode, errorMsg, keyword);
                            }
                        }
                    });

        }
    }

    @Override
    public void searchInBinder(UserBinder binder) {
        // A new interactor for each call, so several binders can be loaded and searched
        // independently.
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean b) {
                // Only a successful load starts the in-binder search. It uses the keyword field's
                // value at this moment, so a search started in between changes which keyword is
                // used.
                binderSearchInteractor.search(keyword, binder,
                        new BinderSearchInteractor.OnSearchCallback() {
                            @Override
                            public void onSearchRequestFailed(int errorCode, String errorMsg) {
                                if (view != null) {
                                    view.onBinderSearchRequestFailed(errorCode, errorMsg,
                                            binder, keyword);
                                }
                            }

                            @Override
                            public void onSearchRequestSuccess(List<BinderFeed> feedList,
                                    List<BinderPage> pageList, List<BinderFile> fileList,
                                    List<BinderTodo> todoList, String keyword) {
                                if (view != null) {
                                    view.onBinderSearchRequestSuccess(feedList, pageList,
                                            fileList, todoList, binder, keyword);
                                }
                            }
                        });
            }

            // Load errors and all other binder events are ignored, so a failed load sends nothing
            // to the view.
            @Override
            public void onBinderLoadError(int i, String s) {
                //ignore
            }

            @Override
            public void onBinderLoadFailed(int i, String s) {
                //ignore
            }

            @Override
            public void onBinderUpdated() {
                //ignore
            }

            @Override
            public void onBinderUpToDate() {
                //ignore
            }

            @Override
            public void onBinderUpToDateFailed(int i, String s) {
                //ignore
            }

            @Override
            public void onBinderDeleted() {
                //ignore
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
                //ignore
            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long l) {
                //ignore
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {
                //ignore
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {
                //ignore
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {
                //ignore
            }

            @Override
            public void onBinderThumbnailUpdated() {
                //ignore
            }
        });
        binderInteractor.load(binder, null);
        // This list is the only place the interactor is kept, which lets cleanup call cleanup on
        // it later.
        binderInteractors.add(binderInteractor);
    }

    @Override
    public void startConversation(String chatGroupId, String chatGroupName){
        // Forwards to the view only when one is attached; otherwise the request is dropped.
        if (view != null) {
            view.startConversation(chatGroupId, chatGroupName);
        }
    }

    /**
     * Asks for the user's binders (first argument true) and keeps those whose display title
     * contains the keyword, ignoring case. The list is returned as soon as retrieveBinders
     * returns, so it holds the matches the callback added by then. An error, or a null interactor
     * after cleanup, yields an empty list.
     */
    private List<UserBinder> getLocalMatchedBinders2(final String keyword) {
        final List<UserBinder> matched = new ArrayList<>();
        if(userBindersInteractor!= null){
            userBindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> userBinders) {
                    for (UserBinder userBinder : userBinders) {
                        if (isMatch(BinderUtil.getDisplayTitle(userBinder), keyword)) {
                            matched.add(userBinder);
                        }
                    }
                }

                // Errors leave the list empty instead of failing the search.
                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
        Log.d(TAG, "getLocalMatchedBinders(), total number={}", matched.size());
        return matched;
    }

    private boolean isMatch(String displayname, String keyword) {
        // Case-insensitive substring test; a null or empty title or keyword never matches.
        // Example: title "Project Plan" and keyword "PLAN" lower to "project plan" and "plan",
        // indexOf gives 8, so it matches.
        return !TextUtils.isEmpty(displayname) && !TextUtils.isEmpty(keyword) &&
                displayname.toLowerCase().indexOf(keyword.toLowerCase()) != -1;
    }

}
