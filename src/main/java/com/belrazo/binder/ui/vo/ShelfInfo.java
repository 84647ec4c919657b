/*
 * Groups binders under one shelf for display: a UserCategory, the list of its UserBinders and an
 * int type. warp classifies a real category into a type, while warpFavorite and warpRecentPeople
 * hand out two shared static instances that have no category and are recognized by identity in
 * getTitle. Those shared instances are reset (type set, list cleared) on every call, so every
 * caller holds the same object and list.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ShelfInfo {
    public static final int SHELF_TYPE_USER_DEFAULT_CATEGORY = 0;
    public static final int SHELF_TYPE_TEAM = 1;
    public static final int SHELF_TYPE_ORG = 2;
    public static final int SHELF_TYPE_USER_CATEGORY = 3;
    public static final int SHELF_TYPE_FAVORITE = 4;
    public static final int SHELF_TYPE_RECENT_PEOPLE = 5;
    /**
     * The favorites category object.
     */
    public static ShelfInfo mockFavoriteCategory = new ShelfInfo(null, new ArrayList<>());

    /**
     * The recent people object.
     */
    public static ShelfInfo mockRecentPeople = new ShelfInfo(null, new ArrayList<>());
    /**
     * One of the SHELF_TYPE_ constants; it stays 0, the default-category value, until setType is
     * called.
     */
    private int type;

    private UserCategory shelfObject;
    private List<UserBinder> shelfList;

    public ShelfInfo(UserCategory shelfObject, List<UserBinder> shelfList) {
        super();
        this.setShelfObject(shelfObject);
        this.setShelfList(shelfList);
    }

    /**
     * Checks default, then team, then org, so a category that reports more than one flag gets the
     * first match; anything else becomes a user category. Each call returns a new ShelfInfo with
     * an empty, modifiable list, and the category must not be null.
     */
    public static ShelfInfo warp(UserCategory category) {
        ShelfInfo item = new ShelfInfo(category, new ArrayList<UserBinder>());
        if (category.isDefault()) {
            item.setType(ShelfInfo.SHELF_TYPE_USER_DEFAULT_CATEGORY);
        } else if (category.isTeam()) {
            item.setType(ShelfInfo.SHELF_TYPE_TEAM);
        } else if (category.isOrg()) {
            item.setType(ShelfInfo.SHELF_TYPE_ORG);
        } else {
            item.setType(ShelfInfo.SHELF_TYPE_USER_CATEGORY);
        }
        return item;
    }

    /**
     * Returns the same shared object on every call and clears its list, so binders added by an
     * earlier caller are dropped and earlier references see the list emptied.
     */
    public static ShelfInfo warpFavorite() {
        mockFavoriteCategory.setType(SHELF_TYPE_FAVORITE);
        mockFavoriteCategory.getShelfList().clear();
        return mockFavoriteCategory;
    }

    public static ShelfInfo warpRecentPeople() {
        mockRecentPeople.setType(SHELF_TYPE_RECENT_PEOPLE);
        mockRecentPeople.getShelfList().clear();
        return mockRecentPeople;
    }

    public List<UserBinder> getShelfList() {
        return shelfList;
    }

    public UserCategory getShelfObject() {
        return shelfObject;
    }

    /**
     * The two shared instances are matched by reference before the category check, because both
     * have a null category. For other shelves, a default category shows a localized label and any
     * other shows its own name; a null category gives null.
     */
    public String getTitle() {
        if (this == mockFavoriteCategory) {
            return ApplicationDelegate.getString(R.string.Favorites);
        } else if (this == mockRecentPeople) {
            return ApplicationDelegate.getString(R.string.recent_people);
        }
        if (shelfObject instanceof UserCategory) {
            UserCategory category = shelfObject;
            return category.isDefault() ? ApplicationDelegate
                    .getString(R.string.Default_Category) : category.getName();
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setShelfList(List<UserBinder> shelfList) {
        this.shelfList = shelfList;
    }

    public void setShelfObject(UserCategory shelfObject) {
        this.shelfObject = shelfObject;
    }

    public void setType(int type) {
        this.type = type;
    }
}
