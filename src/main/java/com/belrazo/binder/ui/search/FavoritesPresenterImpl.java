/*
 * Loads and shows favorited feeds, either for one binder or for a user. initialize chooses the
 * interactor from the entity's type and records that mode. onViewCreate attaches the view, shows
 * progress and subscribes to the interactor; the callback fills the list and hides progress only
 * while a view is still attached. The mode also decides the row title text and what jumpToFeed
 * does. initialize must run before onViewCreate, or nothing is subscribed; onViewDestroy detaches
 * the view and cleanup releases the interactor.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.List;

public class FavoritesPresenterImpl implements FavoritesPresenter, PinFavoriteAdapter.OnPinFavoriteProvider {
    private static final String TAG = "FavoritesPresenterImpl";
    /**
     * Set by initialize and nulled by cleanup, so every use checks it for null first.
     */
    private FavoritesInteractor interactor;
    /**
     * Attached between onViewCreate and onViewDestroy. Interactor callbacks can arrive after
     * detach, which is why each use checks it for null.
     */
    private FavoritesView view;
    // true when favorites belong to a user rather than to a single binder
    private boolean userFavorites;

    @Override
    public void cleanup() {
        // The null check makes cleanup a no-op when called before initialize or called twice.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void initialize(EntityBase data) {
        // Any other entity, including null, falls to the user branch, because instanceof is false
        // for null.
        if (data instanceof BinderObject) {
            userFavorites = false;
            interactor = new BinderFavoritesInteractorImpl();
        } else {
            userFavorites = true;
            interactor = new UserFavoritesInteractorImpl();
        }
        interactor.init(data, null);
    }

    @Override
    public void onViewCreate(FavoritesView view) {
        // Stored even when null, which has the same effect as detaching.
        this.view = view;
        if (view != null) {
            view.showProgress();
        }

        // Without a prior initialize nothing is subscribed, and the progress indicator stays
        // shown.
        if (interactor != null) {
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {

                @Override
                public void onError(int errorCode, String message) {
                    // Reads the field rather than the captured parameter, so a view detached by
                    // onViewDestroy is not touched.
                    if (FavoritesPresenterImpl.this.view != null) {
                        FavoritesPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    // Replaces the list first and then hides progress.
                    if (FavoritesPresenterImpl.this.view != null) {
                        FavoritesPresenterImpl.this.view.setListItems(feeds);
                        FavoritesPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public String getTitle(Context context, DecoratedFeed df) {
        BinderFeed data = df.getOriginalFeed();
        // User mode joins the actor's first name and the binder's display title. Binder mode joins
        // the name with the favorite timestamp, formatted with date, time, year, capitalised AM/PM
        // and the system 12/24-hour flag.
        if (userFavorites) {
            return String.format("%s  •  %s", BinderFeedUtil.getActorFirstName(data), BinderUtil.getDisplayTitle(data));
        } else {
            return String.format("%s  •  %s", BinderFeedUtil.getActorFirstName(data), DateUtils.formatDateTime(context, data.getFavoriteTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM | AndroidUtils.getSystemHourFormat(context)));
        }
    }

    @Override
    public boolean hasThumbnail(DecoratedFeed df) {
        // No favorites row shows a thumbnail.
        return false;
    }

    @Override
    public void jumpToFeed(BinderFeed df) {
        // With no view attached, the call is logged and ignored.
        if (view == null) {
            Log.w(TAG, "jumpToFeed(), <mView> cannot be null!");
            return;
        }

        // User mode asks the view to open the feed's binder. Binder mode closes the view and posts
        // a scroll-to-feed event on the bus for a listener to act on.
        if (userFavorites) {
            view.openBinder(df);
        } else {
            view.close();

            ActionEvent event = new ActionEvent(df, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void unfavoriteFeed(BinderFeed df) {
        // Both the success and error outcomes are ignored, and the view's list is not changed
        // here.
        if (interactor != null) {
            interactor.unfavoriteFeed(df, new Interactor.Callback<Void>() {
                @Override
                public void onError(int errorCode, String message) {

                }

                @Override
                public void onCompleted(Void aVoid) {

                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Only drops the reference. The interactor stays subscribed until cleanup.
        this.view = null;
    }
}
