/*
 * Shows alert, confirm, menu and custom-view dialogs from any Context by starting this activity
 * with a bundle of arguments, which it hands to a DialogFragment that builds the actual dialog.
 * Listeners and views cannot travel inside an Intent, so they are kept in the static listeners
 * vector and customViews map, and only their hashCode values go into the extras. The fragment
 * looks them up by those hashes when a button is tapped, and closeDialog finishes the activity and
 * removes the entries. A request reaching a running instance goes through onNewIntent, which
 * recreates the activity so onCreate drops the older dialog fragments and shows the new one.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MXAlertDialog extends AppCompatActivity {
    private static final String logTag = MXAlertDialog.class.getSimpleName();
    /**
     * Callbacks of shown or pending dialogs, found again by hashCode. Each show method adds its
     * listener when it is non-null. closeDialog and dismissAlertByListener remove listeners, and
     * onCreate prunes the list down to the listener of the dialog being shown.
     */
    private static Vector<OnAlertDialogListener> listeners = new Vector<OnAlertDialogListener>();

    /**
     * Views for menu titles and custom dialog bodies, keyed by View.hashCode(). The fragment reads
     * them through the hash stored in its arguments, and closeDialog removes them.
     */
    private static HashMap<Integer, View> customViews = new HashMap<Integer, View>();

    /**
     * Theme handed to every AlertDialog.Builder the fragment creates.
     */
    private static int themeResId = R.style.MXAlertDialog;

    /**
     * The running instance. It is set in onCreate and cleared in onDestroy so that static code in
     * dismissAlertByListener can finish it.
     */
    private static MXAlertDialog alertActivity;

    /**
     * Values stored under ARG_DIALOG_TYPE. onCreateDialog switches on them to pick the builder
     * method, and any other value produces no dialog.
     */
    private static final int DIALOG_TYPE_ALERT = 0;

    private static final int DIALOG_TYPE_CONFIRM = 1;

    private static final int DIALOG_TYPE_MENU = 2;

    private static final int DIALOG_TYPE_CUSTOMIZED = 3;

    /**
     * Set by onNewIntent so the recreated activity shows the new dialog even though
     * savedInstanceState is then non-null.
     */
    private static final String EXTRA_NEW_DIALOG = "@extra_new_dialog@";

    /**
     * The positive buttons of confirm and custom dialogs call onConfirmed, casting the listener
     * found by hash to this type.
     */
    public interface OnConfirmDialogListener extends OnAlertDialogListener {
        public void onConfirmed();
    }

    /**
     * Base callback. onCancelled is called by every negative button and also by the single button
     * of a plain alert.
     */
    public interface OnAlertDialogListener {
        public void onCancelled();
    }

    /**
     * Adds no methods. It types the listener of showCustomizedDialog, whose positive button calls
     * onConfirmed.
     */
    public interface OnCustomizedDialogListener extends OnConfirmDialogListener {
    }

    /**
     * itemId is the string resource id taken from the items list, not the row position.
     */
    public interface OnMenuDialogListener extends OnAlertDialogListener {
        public void onItemClicked(int itemId);
    }

    /**
     * Linear scan that returns the first listener whose hashCode equals hash, or null. When two
     * listeners share a hash, the one added earlier is returned.
     */
    private static OnAlertDialogListener findListenerByHash(int hash) {
        for (OnAlertDialogListener listener : listeners) {
            if (listener.hashCode() == hash) {
                return listener;
            }
        }

        return null;
    }

    /**
     * Finishes the running dialog activity whatever dialog it shows, then drops only the given
     * listener; other registered listeners stay in the vector.
     */
    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        Log.i(logTag, "dismissAlertByListener: gAlertActivity={}", alertActivity);
        if (alertActivity != null) {
            alertActivity.finish();
            alertActivity = null;
        }
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Does nothing when no listener has this hash.
     */
    private static void removeListenerByHash(int hash) {
        if (findListenerByHash(hash) != null) {
            listeners.remove(findListenerByHash(hash));
        }
    }

    private static void removeCustomView(int hash) {
        if (customViews != null) {
            customViews.remove(hash);
        }
    }

    /**
     * Alert dialog
     */
    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        // Passing 0 as the label id makes createAlertDialog fall back to android.R.string.ok.
        showDialog(context, DIALOG_TYPE_ALERT, null, message, 0, listener);
    }

    /**
     * Alert dialog with custom title
     */
    public static void showAlert(Context context, String title, String message,
            int strPosResId, OnAlertDialogListener listener) {
        showDialog(context, DIALOG_TYPE_ALERT, title, message,
                strPosResId, listener);
    }

    public static void showAlert(Context context, String message, int strPosResId,
            OnAlertDialogListener listener) {
        showDialog(context, DIALOG_TYPE_ALERT, null, message,
                strPosResId, listener);
    }

    /**
     * Confirmation dialog
     */
    public static void showConfirmDialog(Context context, String title, String message,
            int strPosResId, OnConfirmDialogListener listener) {

        // -1 leaves the negative label out of the bundle, so the fragment uses the Cancel string.
        showConfirmDialog(context, title, message, strPosResId, -1, listener);
    }

    public static void showConfirmDialog(Context context, String title, String message,
            int strPosResId, int strNegResId, OnConfirmDialogListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        // NEW_TASK is needed so that contexts which are not activities can start the dialog
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle b = new Bundle();
        b.putInt(MXAlertDialogFragment.ARG_DIALOG_TYPE, DIALOG_TYPE_CONFIRM);
        b.putString(MXAlertDialogFragment.ARG_TITLE, title);
        b.putString(MXAlertDialogFragment.ARG_MESSAGE, message);

        b.putInt(MXAlertDialogFragment.ARG_POSITIVE_BTN_STR_RESID, strPosResId);
        // -1 serves as the "no custom negative label" marker, matching the default that
        // createConfirmDialog reads.
        if (strNegResId != -1) {
            b.putInt(MXAlertDialogFragment.ARG_NEGATIVE_BTN_STR_RESID, strNegResId);
        }
        intent.putExtras(b);
        if (listener != null) {
            listeners.add(listener);
            // Only the hash travels in the intent. The fragment maps it back to the listener
            // through findListenerByHash.
            intent.putExtra(MXAlertDialogFragment.ARG_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * menu alert dialog
     */

    public static void showMenuDialog(Context context, String title, ArrayList<Integer> items,
            OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle b = new Bundle();
        b.putInt(MXAlertDialogFragment.ARG_DIALOG_TYPE, DIALOG_TYPE_MENU);
        b.putString(MXAlertDialogFragment.ARG_TITLE, title);
        // Items are string resource ids. createMenuDialog turns each one into text and reports the
        // chosen id to onItemClicked.
        b.putIntegerArrayList(MXAlertDialogFragment.ARG_MENU_ITEMS, items);
        intent.putExtras(b);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXAlertDialogFragment.ARG_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    public static void showMenuDialog(Context context, View customView,
            ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle b = new Bundle();
        b.putInt(MXAlertDialogFragment.ARG_DIALOG_TYPE, DIALOG_TYPE_MENU);
        b.putIntegerArrayList(MXAlertDialogFragment.ARG_MENU_ITEMS, items);
        // customView must be non-null. Its hashCode is both the map key and the value placed in
        // the arguments, and the view replaces the text title of the menu.
        customViews.put(customView.hashCode(), customView);
        b.putInt(MXAlertDialogFragment.ARG_CUSTOMIZE_VIEW_HASHID, customView.hashCode());
        intent.putExtras(b);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXAlertDialogFragment.ARG_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * Customized dialog
     */
    public static void showCustomizedDialog(Context context, String title, View customView,
            int strPosResId, OnCustomizedDialogListener listener) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle b = new Bundle();
        b.putInt(MXAlertDialogFragment.ARG_DIALOG_TYPE, DIALOG_TYPE_CUSTOMIZED);
        if (title != null) {
            b.putString(MXAlertDialogFragment.ARG_TITLE, title);
        }
        // No default applies on this path, so the caller must pass a real string resource id.
        b.putInt(MXAlertDialogFragment.ARG_POSITIVE_BTN_STR_RESID, strPosResId);
        // The view becomes the dialog body. createCustomDialog first detaches it from any current
        // parent.
        customViews.put(customView.hashCode(), customView);
        b.putInt(MXAlertDialogFragment.ARG_CUSTOMIZE_VIEW_HASHID, customView.hashCode());
        intent.putExtras(b);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXAlertDialogFragment.ARG_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * Shared by the showAlert overloads. Title and message enter the bundle only when non-null,
     * while strPosResId is always stored, with 0 meaning the default label.
     */
    private static void showDialog(Context context, int dialogFragmentType, String title,
            String message, int strPosResId, OnAlertDialogListener listener) {
        Log.d(logTag, "showDialog type=" + dialogFragmentType + " title=" + title + " message="
                + message);
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle b = new Bundle();
        b.putInt(MXAlertDialogFragment.ARG_DIALOG_TYPE, dialogFragmentType);
        if (title != null) {
            b.putString(MXAlertDialogFragment.ARG_TITLE, title);
        }
        if (message != null) {
            b.putString(MXAlertDialogFragment.ARG_MESSAGE, message);
        }
        b.putInt(MXAlertDialogFragment.ARG_POSITIVE_BTN_STR_RESID, strPosResId);
        intent.putExtras(b);
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(MXAlertDialogFragment.ARG_CALLBACK_HASHID, listener.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * Builds and owns the dialog while the activity hosts it. callbackHashcode links its buttons
     * to a listener held in the static vector.
     */
    public static class MXAlertDialogFragment extends DialogFragment {

        public static final String ARG_TITLE = "@alert_dialog_param_title@";

        public static final String ARG_MESSAGE = "@alert_dialog_param_message@";

        public static final String ARG_DIALOG_TYPE = "@alert_dialog_type@";

        public static final String ARG_POSITIVE_BTN_STR_RESID = "@alert_dialog_param_positive_msg@";

        public static final String ARG_NEGATIVE_BTN_STR_RESID = "@alert_dialog_param_negative_msg@";

        public static final String ARG_MENU_ITEMS = "@alert_dialog_param_items@";

        /**
         * Used both as the intent extra and as the saved-state key for callbackHashcode.
         */
        public static final String ARG_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";

        public static final String ARG_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";

        private AlertDialog alertDialog;

        /**
         * Stays 0 when the caller passed no listener, in which case lookups normally find nothing.
         */
        private int callbackHashcode = 0;

        private View customView;

        private View menuView;

        public void setCallbackHashcode(int callbackHashcode) {
            this.callbackHashcode = callbackHashcode;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Stays registered on the bus for the fragment's lifetime; onDestroy unregisters it.
            BusProvider.getInstance().register(this);
            Log.d(logTag, "showNormalDialog savedInstance=" + savedInstanceState);
            if (savedInstanceState != null) {
                // Restores the hash after recreation, because a fragment rebuilt by the fragment
                // manager does not go through showFragment's setCallbackHashcode call.
                callbackHashcode = savedInstanceState.getInt(ARG_CALLBACK_HASHID);
            }
            // Without arguments no dialog can be built, so the host activity is finished.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = null;
            // An unknown type leaves dialog null, which is returned as is.
            int dialogType = getArguments().getInt(ARG_DIALOG_TYPE);
            Log.d(logTag, "onCreateDialog args=" + getArguments());
            switch (dialogType) {
            case DIALOG_TYPE_ALERT:
                dialog = createAlertDialog(getArguments());
                break;
            case DIALOG_TYPE_CONFIRM:
                dialog = createConfirmDialog(getArguments());
                break;
            case DIALOG_TYPE_MENU:
                dialog = createMenuDialog(getArguments());
                break;
            case DIALOG_TYPE_CUSTOMIZED:
                dialog = createCustomDialog(getArguments());
                break;
            }
            if (dialog != null) {
                // Consuming the completed release of the back key keeps it from cancelling the
                // dialog. Together with setCancelable(false), this means the dialog closes only
                // through its buttons.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                && !event.isCanceled()) {
                            return true;
                        }
                        return false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false); // Disable dismiss while touch outside of it
                // Without this, the back key or a cancel would close the dialog without calling
                // any listener.
                dialog.setCancelable(false);
            }
            return dialog;
        }

        @Override
        public void onDestroy() {

            // Only the alert, custom and menu builders assign alertDialog. The confirm dialog is
            // kept in a local variable, so this reset never touches it.
            if (alertDialog != null) {
                alertDialog.setView(null);
                alertDialog.setCustomTitle(null);
            }
            super.onDestroy();
            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved so that onCreate can restore it after recreation.
            outState.putInt(ARG_CALLBACK_HASHID, callbackHashcode);
        }

        private Dialog createAlertDialog(Bundle args) {
            Log.d(logTag, "createAlertDialog args=" + args);
            String message = args.getString(MXAlertDialogFragment.ARG_MESSAGE);
            String title = args.getString(MXAlertDialogFragment.ARG_TITLE);
            int strPosResId = args.getInt(MXAlertDialogFragment.ARG_POSITIVE_BTN_STR_RESID);

            // 0 means the caller gave no label, so the dialog shows the platform OK text.
            if (strPosResId == 0) {
                strPosResId = android.R.string.ok;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.belrazo.binder.ui.util.MXAlertDialog.themeResId);
            builder.setMessage(message);

            builder.setPositiveButton(ApplicationDelegate.getString(strPosResId),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The only button of an alert reports onCancelled, so a listener of
                            // any type works here.
                            if (findListenerByHash(callbackHashcode) != null) {
                                findListenerByHash(callbackHashcode).onCancelled();
                            }
                            closeDialog();
                        }
                    });

            // An empty or null title adds no title at all.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            alertDialog = builder.create();
            return alertDialog;
        }

        private Dialog createCustomDialog(Bundle args) {

            String title = args.getString(MXAlertDialogFragment.ARG_TITLE);
            // getArguments() is the same bundle as args when this is called from onCreateDialog.
            int customViewHashId = this.getArguments().getInt(MXAlertDialogFragment.ARG_CUSTOMIZE_VIEW_HASHID);

            // Null when the entry is already gone, for example removed by an earlier closeDialog.
            // The dialog then shows only its title and buttons.
            customView = customViews.get(customViewHashId);

            int strPosResId = args.getInt(MXAlertDialogFragment.ARG_POSITIVE_BTN_STR_RESID);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.belrazo.binder.ui.util.MXAlertDialog.themeResId);

            builder.setPositiveButton(ApplicationDelegate.getString(strPosResId), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The cast relies on showCustomizedDialog accepting only
                    // OnCustomizedDialogListener, which extends OnConfirmDialogListener.
                    if (findListenerByHash(callbackHashcode) != null) {
                        ((OnConfirmDialogListener) findListenerByHash(callbackHashcode)).onConfirmed();
                    }
                    closeDialog();
                }
            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findListenerByHash(callbackHashcode) != null) {
                        findListenerByHash(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            });

            alertDialog = builder.create();
            if (!TextUtils.isEmpty(title)) {
                alertDialog.setTitle(title);
            }
            if (customView != null) {
                ViewParent parent = customView.getParent();
                // A view can have only one parent, so it is taken off its old parent before
                // setView. removeAllViews also removes any sibling views of that parent.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                alertDialog.setView(customView);
            }

            return alertDialog;
        }

        private Dialog createConfirmDialog(Bundle args) {
            String title = args.getString(MXAlertDialogFragment.ARG_TITLE);
            String message = args.getString(MXAlertDialogFragment.ARG_MESSAGE);
            int strPosResId = args.getInt(MXAlertDialogFragment.ARG_POSITIVE_BTN_STR_RESID);
            // Reads -1 when showConfirmDialog stored no negative label.
            int strNegResId = args.getInt(MXAlertDialogFragment.ARG_NEGATIVE_BTN_STR_RESID, -1);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.belrazo.binder.ui.util.MXAlertDialog.themeResId);

            builder.setMessage(message);

            builder.setPositiveButton(ApplicationDelegate.getString(strPosResId), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findListenerByHash(callbackHashcode) != null) {
                        ((OnConfirmDialogListener) findListenerByHash(callbackHashcode))
                                .onConfirmed();
                    }
                    closeDialog();
                }
            });
            // For example, strNegResId -1 gives the Cancel string, while any other id gives that
            // resource's text.
            builder.setNegativeButton(strNegResId == -1 ? ApplicationDelegate.getString(R.string.Cancel) : ApplicationDelegate.getString(strNegResId), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findListenerByHash(callbackHashcode) != null) {
                        findListenerByHash(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            });
            // Kept in a local rather than in alertDialog.
            AlertDialog confirmDialog = builder.create();
            if (!TextUtils.isEmpty(title)) {
                confirmDialog.setTitle(title);
            }
            return confirmDialog;
        }

        private Dialog createMenuDialog(Bundle args) {

            // items must be non-null, because items.size() is read below.
            final ArrayList<Integer> items = args.getIntegerArrayList(ARG_MENU_ITEMS);
            final String title = args.getString(MXAlertDialogFragment.ARG_TITLE);
            int customViewHashId = getArguments().getInt(MXAlertDialogFragment.ARG_CUSTOMIZE_VIEW_HASHID);

            menuView = customViews.get(customViewHashId);

            // Each resource id becomes a row. For example, items [idA, idB] give two rows, and
            // tapping the second row reports idB.
            final CharSequence[] charItems = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                charItems[i] = getString(items.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.belrazo.binder.ui.util.MXAlertDialog.themeResId);

            builder.setItems(charItems, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Rotation is locked when the menu is built and unlocked again in both the
                    // item handler and the cancel handler.
                    AndroidUtils.lockScreenRotation(false, getActivity());

                    if (findListenerByHash(callbackHashcode) != null) {
                        ((OnMenuDialogListener) findListenerByHash(callbackHashcode))
                                .onItemClicked(items.get(which));
                    }

                    closeDialog();
                }
            });

            builder.setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    if (findListenerByHash(callbackHashcode) != null) {
                        findListenerByHash(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            });

            alertDialog = builder.create();

            // A menu view replaces the title, so the title argument is ignored in that case.
            if (menuView != null) {
                ViewParent parent = menuView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                alertDialog.setCustomTitle(menuView);
            } else {

                alertDialog.setTitle(title);
            }
            // Paired with the unlock calls in the two click handlers above.
            AndroidUtils.lockScreenRotation(true, getActivity());
            return alertDialog;
        }

        /**
         * Finishing the activity also tears down this fragment, and overridePendingTransition(0,
         * 0) right after finish suppresses the exit animation. The listener and any stored views
         * are then removed from the static collections, so later lookups by these hashes return
         * null.
         */
        public void closeDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            removeListenerByHash(callbackHashcode);
            if (menuView != null) {
                removeCustomView(menuView.hashCode());
            }
            if (customView != null) {
                removeCustomView(customView.hashCode());
            }
        }
    }

    /**
     * The fragment tag is the callback hash as text, for example "0" when there is no listener.
     * This tag lets onCreate find and remove the fragment when a newer dialog replaces it.
     */
    private void showFragment(int callbackHashcode, Bundle args) {
        Log.d(logTag, "showNormalDialog args=" + args);
        FragmentManager fm = getSupportFragmentManager();
        MXAlertDialogFragment fragment = new MXAlertDialogFragment();
        fragment.setCallbackHashcode(callbackHashcode);
        fragment.setArguments(args);
        fragment.show(fm, String.valueOf(callbackHashcode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that dismissAlertByListener can reach this instance as soon as it exists.
        alertActivity = this;
        Log.d(logTag, "onCreate");
        Intent newIntent = super.getIntent();
        if (newIntent != null) {
            // Runs on first launch, when there is no saved state, or after onNewIntent's recreate.
            // On a plain configuration change the restored fragment is kept and no second one is
            // added.
            if (newIntent.getBooleanExtra(EXTRA_NEW_DIALOG, false)
                    || savedInstanceState == null) {
                // Removing the marker keeps a later rotation of this activity from showing the
                // dialog a second time.
                newIntent.removeExtra(EXTRA_NEW_DIALOG);

                // remove other fragments
                int callbackHashcode = newIntent.getIntExtra(
                        MXAlertDialogFragment.ARG_CALLBACK_HASHID, 0);
                OnAlertDialogListener newListener = null;
                // Removes the fragment of every other listener and keeps the matching one. For
                // example, with listeners [A, B] and a new hash equal to B's, the fragment tagged
                // with A's hash is removed and the vector becomes [B].
                for (OnAlertDialogListener l : listeners) {
                    if (l.hashCode() != callbackHashcode) {
                        FragmentUtil.removeFragmentByTag(getSupportFragmentManager(),
                                String.valueOf(l.hashCode()));
                    } else {
                        newListener = l;
                    }
                }
                // When the new dialog has no listener, so no entry matches, the vector is left
                // unchanged.
                if (newListener != null) {
                    listeners.clear();
                    listeners.add(newListener);
                }

                // The whole extras bundle becomes the fragment arguments, including the type, the
                // labels and ARG_CALLBACK_HASHID.
                showFragment(callbackHashcode, newIntent.getExtras());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        super.onDestroy();
        // recreate also passes through here, after which onCreate sets the field again.
        alertActivity = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
            // The marker forces onCreate to show the new dialog even though recreate supplies
            // saved state.
            intent.putExtra(EXTRA_NEW_DIALOG, true);
            super.setIntent(intent);
            // Recreating makes onCreate run again with the intent just set, which replaces the
            // current dialog.
            super.recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as the top one each time it comes to the front.
        ApplicationDelegate.setTopActivity(this);
    }
}
