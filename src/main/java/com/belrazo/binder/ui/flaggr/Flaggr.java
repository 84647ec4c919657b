package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.content.res.Resources;

/**
 * Feature flags. Each flag is an R.bool resource (enable_*, disable_*), so a build turns
 * features on and off through its resources; a flag that the resources lack, or any flag asked
 * before initialize, is off.
 */
public class Flaggr {
    private static final Flaggr INSTANCE = new Flaggr();

    private Resources resources;

    private Flaggr() {
    }

    public static Flaggr getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        resources = context.getApplicationContext() != null
                ? context.getApplicationContext().getResources() : context.getResources();
    }

    public boolean isEnabled(int boolResId) {
        if (resources == null) {
            return false;
        }
        try {
            return resources.getBoolean(boolResId);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
