/*
 * Backs the global search screen. Mention and favorite interactors report created and deleted
 * feeds, which adjust running counts passed to the view, and ActionEvents on the bus carry the
 * binders and contacts result counts for the tabs. search queries contacts, teams and, for
 * organization members, business contacts, adding all of them into one contact count. It then
 * posts a GlobalSearchEvent so the event's subscribers search binders. initialize and onViewCreate
 * must both run before search, which throws without a view.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalSearchPresenterImpl implements GlobalSearchPresenter,
        FavoritesInteractor.OnFavoriteFeedCallback,
        MentionsInteractor.OnMentionFeedCallback {

    private static final String TAG = "GlobalSearchPresenterImpl";

    private MentionsInteractor mentionsInteractor;
    private FavoritesInteractor favoritesInteractor;
    private GlobalSearchInteractor globalSearchInteractor;
    /**
     * Running totals changed only by the created and deleted callbacks; update callbacks leave
     * them alone.
     */
    private int mentionCount;
    private int starredCount;
    private GlobalSearchView view;

    private String keyword;

    @Override
    public void initialize(Void param) {
        mentionsInteractor = new UserMentionsInteractorImpl();
        favoritesInteractor = new UserFavoritesInteractorImpl();

        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        // Without a profile interactor neither interactor is initialized, so no count callbacks
        // arrive.
        if (null != myProfileInteractor) {
            mentionsInteractor.init(myProfileInteractor.getCurrentUser(), this);
            favoritesInteractor.init(myProfileInteractor.getCurrentUser(), this);
        }

        globalSearchInteractor = new GlobalSearchInteractorImpl();

        // Registration lets onSubscribeEvent receive ActionEvents; cleanup unregisters.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        if (null != mentionsInteractor) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }

        if (null != favoritesInteractor) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // For the two count ids the event tag must be an Integer, since it is cast and unboxed;
        // any other id is ignored.
        switch (event.getId()) {
            case ActionEvent.ACTION_UPDATE_BINDERS_RESULT_COUNT:
                if (view != null) {
                    view.showBindersResultCount((Integer) event.getTag());
                }
                break;
            case ActionEvent.ACTION_UPDATE_CONTACTS_RESULT_COUNT:
                if (view != null) {
                    view.showContactsResultCount((Integer) event.getTag());
                }
                break;
        }

    }

    @Override
    public void onViewCreate(GlobalSearchView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> conversations) {
        // A null list leaves the count unchanged, but the view is still refreshed with it.
        if (conversations != null) {
            starredCount += conversations.size();
        }
        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }

    @Override
    public void onFavoriteFeedsUpdated(List<BinderFeed> conversations) {
        // Ignore for count
    }

    @Override
    public void onFavoriteFeedsDeleted(List<BinderFeed> conversations) {
        // Deleted feeds lower the count by the list size, mirroring the increase on creation.
        if (conversations != null) {
            starredCount -= conversations.size();
        }
        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> conversations) {
        if (conversations != null) {
            mentionCount += conversations.size();
        }
        if (view != null) {
            view.showMentionsCount(mentionCount);
        }
    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> conversations) {
        // Ignore for count
    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> conversations) {
        if (conversations != null) {
            mentionCount -= conversations.size();
        }
        if (view != null) {
            view.showMentionsCount(mentionCount);
        }
    }

    @Override
    public void search(String keyword) {
        if (view == null) {
            // Searching with no attached view is a caller error, so onViewCreate must have run
            // first.
            throw new IllegalStateException("mView must not be null");
        }

        this.keyword = keyword;

        // Shared by the search callbacks; each adds its share and shows the running total.
        // Example: contacts A, A, B add 2 and three teams add 3, so the tab reads 5 once both have
        // reported.
        final AtomicInteger contactCount = new AtomicInteger(0);

        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        final boolean isBusinessMember = myProfileInteractor != null && myProfileInteractor.isOrgMember();

        // Contacts and business members already counted in this search. contains uses equals, so a
        // repeat within or across those two lists is counted once; teams are not checked. A new
        // list for each call keeps searches apart.
        final List<Object> seenContacts = new CopyOnWriteArrayList<>();

        globalSearchInteractor.searchContacts(keyword, new Interactor.Callback<List<UserContact>>() {
            @Override
            public void onCompleted(List<UserContact> contacts) {
                handleContacts(contacts);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            protected void handleContacts(List<UserContact> contacts) {
                if (contacts != null) {
                    int count = 0;
                    for (UserContact contact : contacts) {
                        if (seenContacts.contains(contact)) {
                            continue;
                        }
                        seenContacts.add(contact);
                        count++;
                    }
                    contactCount.getAndAdd(count);
                }

                if (view != null) {
                    view.showContactsResultCount(contactCount.get());
                }
            }
        });
        globalSearchInteractor.searchTeams(keyword, new Interactor.Callback<List<UserTeam>>() {
            @Override
            public void onCompleted(List<UserTeam> teams) {
                handleTeams(teams);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            protected void handleTeams(List<UserTeam> teams) {
                if (teams != null) {
                    contactCount.getAndAdd(teams.size());
                }

                if (view != null) {
                    view.showContactsResultCount(contactCount.get());
                }
            }
        });
        // Only organization members search business contacts, and only that search shows progress;
        // its success or error hides it again.
        if (isBusinessMember) {
            view.showProgress();
            globalSearchInteractor.searchBusinessContacts(keyword, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> members) {
                    handleBusinessContacts(members);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                protected void handleBusinessContacts(List<BizGroupMember> members) {
                    if (members != null) {
                        if (members != null) {
                            int count = 0;
                            for (BizGroupMember member : members) {
                                if (seenContacts.contains(member)) {
                                    continue;
                                }
                                seenContacts.add(member);
                                count++;
                            }
                            contactCount.getAndAdd(count);
                        }
                    }

                    if (view != null) {
                        view.hideProgress();
                        view.showContactsResultCount(contactCount.get());
                    }
                }
            });
        }

        // Posted after the contact requests have been started; subscribers such as the binders
        // results presenter run their own search for the same keyword.
        GlobalSearchEvent event = new GlobalSearchEvent(keyword);
        BusProvider.getInstance().post(event);
    }
}
