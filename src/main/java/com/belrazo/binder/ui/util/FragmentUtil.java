/*
 * Wraps common FragmentManager transactions: adding, hiding, showing, replacing and removing
 * fragments, and navigating inside R.id.layout_content_container. Most methods log and return when
 * the manager is null. Several commit with commitAllowingStateLoss, so committing after the host's
 * state is saved does not throw, then call executePendingTransactions so the change is applied
 * before returning and later lookups see it. The add overloads funnel into
 * addFragmentByIdWithAnimation, passing 0 to mean no animation.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class FragmentUtil {

    private static final String LOG_TAG = FragmentUtil.class.getSimpleName();

    /**
     * Argument key, a Boolean, telling whether the back stack is enabled.
     */
    public static final String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";

    /**
     * Back stack name a caller passes to keep a transaction out of the back stack.
     */
    public static final String NO_BACK_STACK = "noBackStack";

    private FragmentUtil() {
    }

    /**
     * Adds the fragment and hides it in one transaction, so it is attached to the container but
     * stays invisible until a later show.
     */
    public static void addAndHideFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag, int id) {
        if (fm == null) {
            Log.e(LOG_TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (args != null) {
            fragment.setArguments(args);
        }
        // A null tag adds without a tag, so findFragmentByTag cannot locate this fragment later.
        if (tag == null) {
            ft.add(id, fragment);
        } else {
            ft.add(id, fragment, tag);
        }
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Ends up adding into R.id.layout_content_container with no tag and no animation.
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args) {
        addFragment(fm, fragment, args, null);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, String tag, int id) {
        addFragmentByIdWithAnimation(fm, fragment, args, tag, id, 0);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, int id) {
        addFragmentById(fm, fragment, args, null, id);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, int id) {
        addFragmentById(fm, fragment, null, id);
    }

    public static void addFragmentByIdWithAnimation(FragmentManager fm, Fragment fragment, Bundle args, String tag, int id, int animRes) {
        if (fm == null) {
            Log.e(LOG_TAG, "addFragmentById(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Only a positive animRes is applied, as the enter animation with no exit animation. 0
        // skips it.
        if (animRes > 0) {
            ft.setCustomAnimations(animRes, 0);
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        if (tag == null) {
            ft.add(id, fragment);
        } else {
            ft.add(id, fragment, tag);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Adds with a tag but no container, so the fragment gets no view slot in the layout. A plain
     * commit throws if the host's state is already saved, and the change is not executed before
     * returning.
     */
    public static void addFragmentByTag(FragmentManager fm, Fragment fragment, String tag) {
        if (fm == null) {
            Log.e(LOG_TAG, "addFragmentByTag(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, tag);
        ft.commit();
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag) {
        addFragmentById(fm, fragment, args, tag, R.id.layout_content_container);
    }

    public static Fragment findFragmentById(FragmentManager fm, int id) {
        return fm.findFragmentById(id);
    }

    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        Fragment f = null;
        // Returns null for a null manager or an empty tag without querying.
        if (fm != null && !TextUtils.isEmpty(tag)) {
            f = fm.findFragmentByTag(tag);
        }
        return f;
    }

    public static void hideFragmentWithAnimation(FragmentManager fm, Fragment fragment, int animRes) {
        if (fm == null) {
            Log.e(LOG_TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animRes > 0) {
            // For hiding, animRes goes in the exit slot so it plays as the fragment leaves.
            ft.setCustomAnimations(0, animRes);
        }
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void navigateTo(FragmentManager fm, Fragment fragment, String tag, String backStackName, Bundle args) {
        if (fm == null) {
            Log.e(LOG_TAG, "navigateTo(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // args are set even when null.
        fragment.setArguments(args);
        // The third argument is the fragment tag, and the back stack name goes in as the back
        // stack entry name.
        ft.replace(R.id.layout_content_container, fragment, tag);
        // Passing NO_BACK_STACK skips the back stack, so Back will not return to the replaced
        // fragment. Any other value, null included, records an entry under that name.
        if (!NO_BACK_STACK.equals(backStackName)) {
            ft.addToBackStack(backStackName);
        }
        // Uses a plain commit, which throws if called after the host's state is saved, then
        // executes it at once.
        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * Removal is committed with state loss allowed but not executed immediately, so the fragment
     * can still be found until the queue runs.
     */
    public static void removeFragmentById(FragmentManager fm, int id) {
        Fragment fragment = findFragmentById(fm, id);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Plain commit without executing pending transactions, so the removal applies later and throws
     * if the host's state is already saved.
     */
    public static void removeFragmentByTag(FragmentManager fm, String tag) {
        Fragment fragment = findFragmentByTag(fm, tag);
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }
    }

    public static void replaceFragmentById(FragmentManager fm, Fragment fragment, Bundle args, String tag, int id) {
        if (fm == null) {
            Log.e(LOG_TAG, "replaceFragmentById(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Arguments are applied only when both fragment and args are present.
        if (fragment != null && args != null){
            fragment.setArguments(args);
        }
        ft.replace(id, fragment, tag);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void showFragmentWithAnimation(FragmentManager fm, Fragment fragment, int animRes) {
        if (fm == null) {
            Log.e(LOG_TAG, "showFragmentWithAnimation(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // A positive animRes is used as the enter animation for showing.
        if (animRes > 0) {
            ft.setCustomAnimations(animRes, 0);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
