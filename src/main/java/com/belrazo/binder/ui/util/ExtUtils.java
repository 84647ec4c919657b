/*
 * Decides whether an external indicator should be shown for a binder, feed entry, binder object or
 * member. Each check is gated by a Flaggr feature flag and returns false on null input. The first
 * three overloads follow the object down to its UserBinder and report its isExternal value.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.sdk.R;

public class ExtUtils {

    public static boolean canShowExtIndicator(UserBinder binder) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) && binder != null) {
            return binder.isExternal();
        }
        return false;
    }

    public static boolean canShowExtIndicator(BinderFeed bf) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) && bf != null) {
            BinderObject bo = bf.getInnerBinder();
            if (bo != null) {
                UserBinder ub = bo.getUserBinder();
                if (ub != null) {
                    return ub.isExternal();
                }
            }
        }
        return false;
    }

    public static boolean canShowExtIndicator(BinderObject obj) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) && obj != null) {
            UserBinder userBinder = obj.getUserBinder();
            if (userBinder != null) {
                return userBinder.isExternal();
            }
        }
        return false;
    }

    /**
     * Uses a separate chat flag and applies only when the current profile is an org member. The
     * member counts as external when its org id differs from the profile's org id, as compared by
     * StringUtils.equals.
     */
    public static boolean canShowExtIndicator(BinderMember member) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_external_indicator) && member != null
                && MyProfileInteractorImpl.getInstance().isOrgMember()) {
            if (!StringUtils.equals(member.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId())) {
                return true;
            }
        }
        return false;
    }
}
