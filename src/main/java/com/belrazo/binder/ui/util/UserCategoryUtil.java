package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserCategory;

import org.apache.commons.lang3.StringUtils;

/**
 * The utility class for {@link UserCategory} model object.
 *
 */
public class UserCategoryUtil {
    /**
     * Checks if two {@link UserCategory} are same category or not. Two categories are same if they
     * have the same category id.
     * 
     * @param cat1
     *            the first category
     * @param cat2
     *            the second category
     * @return true if they are same, otherwise false.
     */
    public static boolean isSameCategory(UserCategory cat1, UserCategory cat2) {
        // A null category never matches, not even another null.
        if (cat1 == null || cat2 == null) {
            return false;
        } else if (cat1 == cat2) {
            return true;
        } else if (StringUtils.isEmpty(cat1.getId()) || StringUtils.isEmpty(cat2.getId())) {
            return false;
        } else {
            return cat1.getId().equals(cat2.getId());
        }
    }
}
