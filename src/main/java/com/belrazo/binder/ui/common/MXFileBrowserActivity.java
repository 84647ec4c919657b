/*
 * Back press: with more than one back stack entry, a FileBrowserFragment on top with more than one
 * folder level steps up a folder, otherwise the top fragment is popped. With fewer entries the
 * activity finishes.
 */
package com.belrazo.binder.ui.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.util.AndroidUtils;

public class MXFileBrowserActivity extends MXStackActivity {

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            Fragment fragment = getTopFragment();
            if (fragment instanceof FileBrowserFragment) {
                FileBrowserFragment fileBrowser = (FileBrowserFragment) fragment;
                if (fileBrowser.isOnTop()) {
                    fileBrowser.onBack();
                    return;
                }
            }
            pop();
            return;
        }
        finish();
        // On tablets the activity closes with no transition animation.
        if (AndroidUtils.isTablet(this)) {
            super.overridePendingTransition(0, 0);
        }
    }
}
