/*
 * Shows alert, confirmation, menu and custom-view dialogs from any Context by starting this
 * activity as a new task, which then hosts a DialogFragment built from the Intent extras.
 * Listeners and custom views cannot travel inside an Intent, so the static show methods park them
 * in the shared static listeners vector and customViews map, and pass only their hash codes as
 * extras. The fragment looks a listener up again by hash code when a button is pressed, then
 * finishes the activity and drops that listener and view from the shared stores. A new request
 * arriving while a dialog is shown replaces it through onNewIntent and a recreate.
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MXProxyAuthorizationDialog extends MXActivity {

    /**
     * Last created instance, cleared in onDestroy; dismissAlertByListener finishes whatever
     * activity this points at.
     */
    private static MXProxyAuthorizationDialog currentActivity;

    /**
     * Theme passed to every AlertDialog.Builder the fragment creates.
     */
    private static int alertDialogStyle = R.style.MXAlertDialog;

    private final static String logTag2 = MXProxyAuthorizationDialog.class.getSimpleName();

    /**
     * Passes -1 as the cancel text, so no NEGATIVE_MSG is stored and the fragment still shows a
     * negative button, labelled with R.string.Cancel.
     */
    public static void showConfirmDialog(Context context, String titleId, String message, int buttonTextResId, OnConfirmDialogListener listener) {
        showConfirmDialog(context, titleId, message, buttonTextResId, -1, listener);
    }

    /**
     * A title string is stored even when null; the fragment sets it only if it is non-empty.
     */
    public static void showConfirmDialog(Context context, String titleId, String message, int okTextResId, int cancelTextResId, OnConfirmDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(TYPE, DIALOG_TYPE_CONFIRMATION);
        args.putString(TITLE, titleId);
        args.putString(MESSAGE, message);
        args.putInt(POSITIVE_MSG, okTextResId);
        // -1 is the "no custom cancel text" sentinel, read back through getInt(NEGATIVE_MSG, -1).
        if (cancelTextResId != -1) {
            args.putInt(NEGATIVE_MSG, cancelTextResId);
        }

        intent.putExtras(args);

        // The listener stays in the static vector until its dialog closes; only its hashCode goes
        // in the Intent, and findListener later matches on it.
        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(LISTENER_HASHCODE_EXTRA, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * A View cannot be put into a Bundle, so it is kept in customViews under its hashCode and only
     * that key is sent; the fragment sets it as the dialog's content view.
     */
    public static void showCustomizedDialog(Context context, String titleId, View view,
                                            int okTextResId, OnCustomizedDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(TYPE, DIALOG_TYPE_CUSTOMIZED);
        if (titleId != null)
            args.putString(TITLE, titleId);
        args.putInt(POSITIVE_MSG, okTextResId);
        customViews.put(view.hashCode(), view);
        args.putInt(CUSTOMIZE_VIEW_HASHID, view.hashCode());

        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(LISTENER_HASHCODE_EXTRA, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Items are string resource ids; each is shown as its resolved text and the chosen id, not its
     * position, is passed to onItemClicked.
     */
    public static void showMenuDialog(Context context, String titleId, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(TYPE, DIALOG_TYPE_MENU);
        args.putString(TITLE, titleId);
        args.putIntegerArrayList(ITEMS, items);

        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(LISTENER_HASHCODE_EXTRA, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * No TITLE is stored here; the fragment uses the given view as the dialog's custom title
     * instead.
     */
    public static void showMenuDialog(Context context, View view, ArrayList<Integer> items, OnMenuDialogListener listener) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(TYPE, DIALOG_TYPE_MENU);
        args.putIntegerArrayList(ITEMS, items);
        customViews.put(view.hashCode(), view);
        args.putInt(CUSTOMIZE_VIEW_HASHID, view.hashCode());

        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(LISTENER_HASHCODE_EXTRA, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * An alert has a single button, which reports through onCancelled.
     */
    public static void showAlert(Context context, String message, int okTextResId, OnAlertDialogListener listener) {
        showDialog2(context, DIALOG_TYPE_ALERT, null, message, okTextResId, listener);
    }

    public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
        // 0 makes the fragment fall back to android.R.string.ok for the button.
        showDialog2(context, DIALOG_TYPE_ALERT, null, message, 0, listener);
    }

    /**
     * The title and message keys are written only when non-null, so a missing key reads back as
     * null in the fragment.
     */
    private static void showDialog2(Context context, int type, String title, String message, int okTextResId, OnAlertDialogListener listener) {
        Log.d(logTag2, "showDialog" + " type=" + type + " title=" + title + " message=" + message);
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        if (title != null)
            args.putString(TITLE, title);
        if (message != null)
            args.putString(MESSAGE, message);
        args.putInt(POSITIVE_MSG, okTextResId);

        intent.putExtras(args);

        if (listener != null) {
            listeners.add(listener);
            intent.putExtra(LISTENER_HASHCODE_EXTRA, listener.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Returns the first registered listener whose hashCode equals the given value, or null when
     * none does (including for 0 when no listener was passed).
     */
    private static OnAlertDialogListener findListener(int hashCode) {
        OnAlertDialogListener listener = null;
        for (OnAlertDialogListener l : listeners) {
            if (l.hashCode() == hashCode) {
                listener = l;
                break;
            }
        }
        return listener;
    }
    /**
     * Finishes the current dialog activity whether or not it belongs to l, and releases the custom
     * view named in its Intent.
     */
    public static void dismissAlertByListener(OnAlertDialogListener l) {
        if (currentActivity != null) {
            removeCustomView(currentActivity.getIntent().getIntExtra(CUSTOMIZE_VIEW_HASHID, 0));
            currentActivity.finish();
            currentActivity = null;
        }
        if (listeners != null) {
            listeners.remove(l);
        }
    }
    /**
     * Looks the listener up twice; removal is by object, so only the first match for that hash
     * code goes.
     */
    private static void removeListener(int hashcode) {
        if (findListener(hashcode) != null)
            listeners.remove(findListener(hashcode));
    }

    private static void removeCustomView(int hashcode) {
        if (customViews != null)
            customViews.remove(hashcode);
    }

    /**
     * onCancelled is also the callback for the alert's only button, not just for cancel presses.
     */
    public interface OnAlertDialogListener {
        public void onCancelled();

    }

    /**
     * Confirmation and customized dialog buttons cast the found listener to this type before
     * calling onConfirmed.
     */
    public interface OnConfirmDialogListener extends OnAlertDialogListener {
        public void onConfirmed();
    }

    public interface OnMenuDialogListener extends OnAlertDialogListener {
        public void onItemClicked(int itemId);
    }

    public interface OnCustomizedDialogListener extends OnConfirmDialogListener {
    }

    /**
     * Extra keys shared between the Intent, the fragment arguments and the fragment's saved state.
     */
    private static final String LISTENER_HASHCODE_EXTRA = "@mxalertactivity_callback_hashid@";
    private static final String CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";

    /**
     * Set by onNewIntent so that the recreated activity shows the new dialog even though
     * savedInstanceState is not null.
     */
    private static final String EXTRA_NEW_DIALOG = "@extra_new_dialog@";

    private static final String TYPE = "@alert_dialog_type@";

    /**
     * Dialog kinds dispatched in onCreateDialog; any other value yields no dialog.
     */
    private static final int DIALOG_TYPE_ALERT = 0;

    private static final int DIALOG_TYPE_CONFIRMATION = 1;

    private static final int DIALOG_TYPE_MENU = 2;

    private static final int DIALOG_TYPE_CUSTOMIZED = 3;

    private static final String TITLE = "@alert_dialog_param_title@";

    private static final String MESSAGE = "@alert_dialog_param_message@";

    private static final String POSITIVE_MSG = "@alert_dialog_param_positive_msg@";

    private static final String NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";

    private static final String ITEMS = "@alert_dialog_param_items@";

    /**
     * Shared by every dialog request; onCreate trims it to the listener of the dialog being shown.
     */
    private static Vector<OnAlertDialogListener> listeners = new Vector<>();

    /**
     * Views waiting to be shown, keyed by View.hashCode(); entries are removed on close or when a
     * new Intent names a different view.
     */
    private static HashMap<Integer, View> customViews = new HashMap<>();

    /**
     * Builds the dialog from its arguments and routes button presses to the listener found through
     * callbackHashcode.
     */
    public static class MXProxyAuthorizationDialogFragment extends DialogFragment {

        private AlertDialog currentDialog;

        private View menuView;
        private View customizedView;

        /**
         * Hash code of this dialog's listener; 0 means none was registered.
         */
        private int callbackHashcode = 0;

        /**
         * Kept public and empty because the fragment manager recreates the fragment through it,
         * which is why the hash code is also restored from saved state.
         */
        public MXProxyAuthorizationDialogFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstance) {
            super.onCreate(savedInstance);
            // Registered here and unregistered in onDestroy, so each fragment instance is on the
            // bus for its whole lifetime.
            BusProvider.getInstance().register(this);
            Log.d(logTag2, "showNormalDialog savedInstance=" + savedInstance);
            // setCallbackHashcode is only called on a fresh fragment, so a fragment restored after
            // a configuration change gets its listener key back from here.
            if (savedInstance != null) {
                callbackHashcode = savedInstance.getInt(LISTENER_HASHCODE_EXTRA);
            }
            // Without arguments there is nothing to show, so the host activity is closed.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A missing TYPE reads as 0, which is the alert type.
            int type = getArguments().getInt(TYPE);
            Dialog dialog = null;
            Log.d(logTag2, "onCreateDialog args=" + getArguments());
            switch (type) {
                case DIALOG_TYPE_ALERT:
                    dialog = createAlertDialog(getArguments());
                    break;
                case DIALOG_TYPE_CONFIRMATION:
                    dialog = createConfirmDialog(getArguments());
                    break;
                case DIALOG_TYPE_MENU:
                    dialog = createMenuDialog(getArguments());
                    break;
                case DIALOG_TYPE_CUSTOMIZED:
                    dialog = createCustomizedDialog(getArguments());
                    break;
            }
            // Every built dialog is made non-cancellable, so it closes only through its own
            // buttons and closeDialog.
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Swallow the back key release so the dialog can't be dismissed with it
                        boolean result = false;
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (!event.isCanceled())) {
                            result = true;
                        }
                        return result;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return dialog;
        }

        @Override
        public void onDestroy() {
            // Clears the custom view and title from the dialog so it no longer refers to views
            // kept in customViews.
            if (currentDialog != null) {
                currentDialog.setView(null);
                currentDialog.setCustomTitle(null);
            }
            super.onDestroy();
            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Pairs with the restore in onCreate.
            outState.putInt(LISTENER_HASHCODE_EXTRA, callbackHashcode);
        }

        public void setCallbackHashcode(int hascode) {
            this.callbackHashcode = hascode;
        }

        private Dialog createAlertDialog(Bundle args) {
            Log.d(logTag2, "createAlertDialog args=" + args);
            String message = args.getString(MESSAGE);
            int okTextResId = args.getInt(POSITIVE_MSG);
            // 0 comes from showAlert without a button text and selects the platform OK string.
            if (okTextResId == 0) {
                okTextResId = android.R.string.ok;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), alertDialogStyle);
            builder.setMessage(message);
            builder.setPositiveButton(okTextResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is looked up at click time, so if it has been removed in the
                    // meantime the dialog just closes.
                    if (findListener(callbackHashcode) != null) {
                        findListener(callbackHashcode).onCancelled();
                    }

                    closeDialog();
                }

            });

            currentDialog = builder.create();

            return currentDialog;
        }


        private Dialog createConfirmDialog(Bundle args) {
            String title = args.getString(TITLE);
            String message = args.getString(MESSAGE);
            int okTextResId = args.getInt(POSITIVE_MSG);
            // Absent NEGATIVE_MSG yields -1, which selects R.string.Cancel below.
            int cancelTextResId = args.getInt(NEGATIVE_MSG, -1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), alertDialogStyle);
            builder.setMessage(message);
            builder.setPositiveButton(okTextResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener registered by showConfirmDialog is an OnConfirmDialogListener,
                    // so this cast matches what was stored.
                    if (findListener(callbackHashcode) != null) {
                        ((OnConfirmDialogListener) findListener(callbackHashcode)).onConfirmed();
                    }
                    closeDialog();
                }

            });
            builder.setNegativeButton((cancelTextResId == -1) ? R.string.Cancel : cancelTextResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findListener(callbackHashcode) != null) {
                        findListener(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }

            });
            AlertDialog dialog = builder.create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            return dialog;
        }

        private Dialog createCustomizedDialog(Bundle args) {
            String title = args.getString(TITLE);
            // The view's hash code is read from the fragment arguments, which are the same Bundle
            // as args here.
            int hashCode = getArguments().getInt(CUSTOMIZE_VIEW_HASHID);
            customizedView = customViews.get(hashCode);
            int okTextResId = args.getInt(POSITIVE_MSG);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), alertDialogStyle);
            builder.setPositiveButton(okTextResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findListener(callbackHashcode) != null) {
                        ((OnConfirmDialogListener) findListener(callbackHashcode)).onConfirmed();
                    }
                    closeDialog();
                }

            });

            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (findListener(callbackHashcode) != null) {
                        findListener(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }

            });

            AlertDialog dialog = builder.create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }

            if (customizedView != null) {
                // Detach the view from any previous parent before attaching it to this dialog
                ViewParent parent = customizedView.getParent();
                // removeAllViews empties the whole old parent, not only this view, so the shared
                // view can be attached again after the dialog was rebuilt.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                dialog.setView(customizedView);
            }
            currentDialog = dialog;

            return dialog;
        }

        private Dialog createMenuDialog(Bundle args) {

            // These are string resource ids, resolved to labels below.
            final ArrayList<Integer> items = args.getIntegerArrayList(ITEMS);
            String title = args.getString(TITLE);
            Bundle arguments = getArguments();
            int hashCode = arguments.getInt(CUSTOMIZE_VIEW_HASHID);

            menuView = customViews.get(hashCode);
            // One label slot per item, in the same order as items, so the index passed to the
            // click handler maps back to an id.
            final String[] itemIDs = new String[items.size()];

            for (int i = 0; i < items.size(); i++) {
                itemIDs[i] = getString(items.get(i));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), alertDialogStyle);
            builder.setItems(itemIDs, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Undoes the rotation lock taken when the menu was built, before reporting the
                    // choice.
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    // For items [R.string.a, R.string.b], tapping the second row passes
                    // R.string.b, not 1.
                    if (findListener(callbackHashcode) != null) {
                        ((OnMenuDialogListener) findListener(callbackHashcode)).onItemClicked(items.get(which));
                    }

                    closeDialog();
                }
            });

            builder.setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AndroidUtils.lockScreenRotation(false, getActivity());
                    if (findListener(callbackHashcode) != null) {
                        findListener(callbackHashcode).onCancelled();
                    }
                    closeDialog();
                }
            });

            currentDialog = builder.create();

            // A caller-supplied view replaces the title text; otherwise TITLE is used, which is
            // null for the view-based showMenuDialog.
            if (menuView != null) {
                ViewParent parent = menuView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                currentDialog.setCustomTitle(menuView);
            } else {
                currentDialog.setTitle(title);
            }

            // Rotation stays locked while the menu is shown and is released in either click
            // handler.
            AndroidUtils.lockScreenRotation(true, getActivity());

            return currentDialog;
        }

        /**
         * Finishes the host activity with no exit animation, then drops this dialog's listener and
         * any custom view it used from the shared stores.
         */
        public void closeDialog() {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            removeListener(callbackHashcode);
            if (menuView != null) {
                removeCustomView(menuView.hashCode());
            }
            if (customizedView != null) {
                removeCustomView(customizedView.hashCode());
            }
        }
    }


    /**
     * The tag is the listener hash code, which is how onCreate finds and removes fragments of
     * other listeners.
     */
    private void showFragment(int hascode, Bundle args) {
        Log.d(logTag2, "showNormalDialog args=" + args);
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment newFragment = new MXProxyAuthorizationDialogFragment();
        ((MXProxyAuthorizationDialogFragment) newFragment).setCallbackHashcode(hascode);
        newFragment.setArguments(args);
        newFragment.show(fm, String.valueOf(hascode));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any early return so dismissAlertByListener can reach this instance.
        currentActivity = this;

        Log.d(logTag2, "onCreate");

        Intent intent = super.getIntent();
        if (intent == null)
            return;

        // Shows a dialog on a fresh start or after onNewIntent; after an ordinary recreation the
        // fragment manager restores the existing fragment instead.
        if (intent.getBooleanExtra(EXTRA_NEW_DIALOG, false) || savedInstanceState == null) {
            // Removing the flag keeps a later configuration change from adding a second fragment.
            intent.removeExtra(EXTRA_NEW_DIALOG);

            int callbackHashcode = intent.getIntExtra(LISTENER_HASHCODE_EXTRA, 0);

            // Keep only the listener of the dialog being shown and drop the fragments of the others
            OnAlertDialogListener target = null;
            // Fragments tagged with any other listener's hash code are removed, so only the
            // requested dialog remains.
            for (OnAlertDialogListener listener : listeners) {
                if (listener.hashCode() != callbackHashcode) {
                    FragmentUtil.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(listener.hashCode()));
                } else
                    target = listener;
            }

            // If the requested listener is not registered, for example when none was passed, the
            // vector is left as it is.
            if (target != null) {
                listeners.clear();
                listeners.add(target);
            }
            showFragment(callbackHashcode, intent.getExtras());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not point at a destroyed activity.
        currentActivity = null;
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        if (i != null) {
            // Marks the Intent so the recreated onCreate shows this new dialog despite having
            // saved state.
            i.putExtra(EXTRA_NEW_DIALOG, true);
            int oldViewHash = getIntent().getIntExtra(CUSTOMIZE_VIEW_HASHID, 0);
            // The old custom view is dropped only when the new request uses a different one, so
            // reusing the same view keeps its entry.
            if (oldViewHash != i.getIntExtra(CUSTOMIZE_VIEW_HASHID, 0)) {
                removeCustomView(oldViewHash);
            }
            super.setIntent(i);
            // Rebuilds the activity with the new Intent, which replaces the dialog on screen.
            super.recreate();
        }
    }
}
