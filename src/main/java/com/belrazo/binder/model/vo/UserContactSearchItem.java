package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.UserObject;

/**
 * A user found by a phone number search, with which of the user's numbers matched.
 */
public class UserContactSearchItem {
    private final UserObject user;
    private boolean isPhoneNumMatched;
    private boolean isWorkPhoneNumMatched;
    private boolean isExtPhoneNumMatched;

    public UserContactSearchItem(UserObject user) {
        this.user = user;
    }

    public void setIsPhoneNumMatched(boolean matched) {
        isPhoneNumMatched = matched;
    }

    public void setIsWorkPhoneNumMatched(boolean matched) {
        isWorkPhoneNumMatched = matched;
    }

    public void setIsExtPhoneNumMatched(boolean matched) {
        isExtPhoneNumMatched = matched;
    }
}
