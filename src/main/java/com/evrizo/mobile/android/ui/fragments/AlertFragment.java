/*
 * Shows alerts from EvrizoAlertsManager as a single header view inside an AlertContainer that
 * serves as the fragment's whole view. While the fragment is resumed, a broadcast receiver takes
 * alert intents and either builds and shows a header or clears the container. Each header is
 * inflated from a layout chosen by the alert type and tagged with the alert's key, and an alert
 * whose key is already shown only has its text updated. Touches on action buttons, the close icon
 * and one warning's text are sent back to the manager by alert key, or for that warning open a web
 * page.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoAlertsManager.Alert;
import com.evrizo.mobile.android.ui.AlertContainer;

/**
 * Shows one alert header at a time inside an AlertContainer, driven by broadcasts from
 * EvrizoAlertsManager while the fragment is resumed.
 */
public class AlertFragment extends BaseFragment {

    /**
     * Listens for the manager's alert action. An intent carrying an "Alert" parcelable is shown;
     * otherwise an intent carrying "remove" hides and clears the container.
     */
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(EvrizoAlertsManager.alertAction)) {
                if (intent.hasExtra("Alert")) {
                    // The view work is posted to the activity's UI thread. getActivity() must be
                    // non-null here, which holds only while the receiver is registered between
                    // onResume and onPause.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle extras = intent.getExtras();
                            Alert alert = extras.getParcelable("Alert");
                            showAlert(alert);
                        }
                    });
                } else if (intent.hasExtra("remove")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            container.hideAndClear();
                        }
                    });
                }
            }
        }

    };

    /**
     * Set in onCreateView; every view operation in this fragment goes through it, so it must be
     * created before any alert arrives.
     */
    AlertContainer container;

    /**
     * Inflating with a null root leaves the header detached from any parent until showContent adds
     * it to the container.
     */
    private View inflateHeader(LayoutInflater inflater, int layout) {
        return inflater.inflate(layout, null);
    }

    /**
     * Builds the header for the alert's type, sets its icon and buttons and whether the container
     * may be hidden, rewrites certain messages, and then either updates an already shown alert
     * with the same key or shows the new header. A type not handled by the switch leaves header
     * null.
     */
    private void showAlert(final Alert alert) {

        View header = null;
        switch (alert.type) {
            case TYPE_CONFIRMATION:
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_confirmation_header);
                // requestCode is used as a drawable resource id for the warning image, and -1
                // means keep the layout's default image.
                if (alert.requestCode != -1) {
                    ImageView warningImage = (ImageView) header.findViewById(R.id.warning_image);
                    warningImage.setImageResource(alert.requestCode);
                }
                // Confirmation, error and warning headers make the container hideable, while the
                // three info types set it to not hideable.
                container.setHideable(true);
                break;
            case TYPE_ERROR:
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_error_header);
                if (alert.requestCode != -1) {
                    ImageView warningImage = (ImageView) header.findViewById(R.id.warning_image);
                    warningImage.setImageResource(alert.requestCode);
                }
                container.setHideable(true);
                break;
            case TYPE_INFO:
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_info_header);
                if (alert.requestCode != -1) {
                    ImageView warningImage = (ImageView) header.findViewById(R.id.warning_image);
                    warningImage.setImageResource(alert.requestCode);
                }
                container.setHideable(false);
                break;
            case TYPE_WARNING:
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_warning_header);
                if (alert.requestCode != -1) {
                    ImageView warningImage = (ImageView) header.findViewById(R.id.warning_image);
                    warningImage.setImageResource(alert.requestCode);
                }
                container.setHideable(true);
                break;
            case TYPE_INFO_ACTION:
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_info_action_header);
                if (alert.requestCode != -1) {
                    ImageView warningImage = (ImageView) header.findViewById(R.id.warning_image);
                    warningImage.setImageResource(alert.requestCode);
                }
                container.setHideable(false);

                // alert.extra serves as the action button's label. An empty label hides the whole
                // button layout instead of leaving a blank button.
                if (!TextUtils.isEmpty(alert.extra)) {
                    Button actionButton = (Button) header.findViewById(R.id.action_button);
                    actionButton.setText(alert.extra);
                    // The listener returns true for every event, so it consumes the whole gesture
                    // and fires the callback only on ACTION_UP. The callback gets a null bundle
                    // because there is only one action.
                    actionButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                EvrizoAlertsManager.getInstance().dispatchCallback(alert.key, null);
                            }
                            return true;
                        }
                    });
                } else {
                    header.findViewById(R.id.action_button_layout).setVisibility(View.GONE);
                }
                break;
            // In the two-action header, alert.message labels the first button and alert.extra
            // labels the second. A button whose label is empty keeps its layout's default text and
            // gets no listener.
            case TYPE_INFO_DUBBLE_ACTION:
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_info_double_action_header);
                if (alert.requestCode != -1) {
                    ImageView warningImage = (ImageView) header.findViewById(R.id.warning_image);
                    warningImage.setImageResource(alert.requestCode);
                }
                container.setHideable(false);

                if (!TextUtils.isEmpty(alert.message)) {
                    View action1 = header.findViewById(R.id.action1_layout);
                    Button action1Button = (Button) action1.findViewById(R.id.action1_button);
                    action1Button.setText(alert.message);
                    action1.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                final Bundle bundle = new Bundle();
                                // The "actionButton" value (1 or 2) tells the manager's callback
                                // which of the two buttons was released.
                                bundle.putInt("actionButton", 1);
                                EvrizoAlertsManager.getInstance().dispatchCallback(alert.key, bundle);
                            }
                            return true;
                        }
                    });
                }

                if (!TextUtils.isEmpty(alert.extra)) {
                    View action2 = header.findViewById(R.id.action2_layout);
                    Button action2Button = (Button) action2.findViewById(R.id.action2_button);

                    action2Button.setText(alert.extra);
                    action2.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                final Bundle bundle = new Bundle();
                                bundle.putInt("actionButton", 2);
                                EvrizoAlertsManager.getInstance().dispatchCallback(alert.key, bundle);
                            }
                            return true;
                        }
                    });

                }
                break;
        }

        // A message containing either marker is replaced by a localized string resource before it
        // is shown, and this also happens on the update path below.
        if (alert.message.contains("701 BCS")) {
            alert.message = getString(R.string.http_warning_701);
        } else if (alert.message.contains("702 BCS")) {
            alert.message = getString(R.string.http_warning_702);
        }

        // The alert key is the tag used to find this alert's header inside the container, which
        // ties each shown header to one alert.
        header.setTag(alert.key);
        // For a key already on screen, only the text of the existing header changes, and the new
        // header is discarded. Its icon, buttons, hideable setting and close icon are not applied,
        // although setHideable above has already run.
        if (container.findViewWithTag(alert.key) != null) {
            // Alert already shown: only update its text
            TextView tv = (TextView) container.findViewWithTag(alert.key).findViewById(R.id.error_header_text);
            if (tv != null) {
                tv.setText(alert.message);
            }
            return;
        } else {
            TextView tv = (TextView) header.findViewById(R.id.error_header_text);
            if (tv != null) {
                tv.setText(alert.message);
                // For the WARNING_702 alert, the message text becomes a link whose release opens
                // the stored server address plus "/forgot-pwd" in a viewer chosen by the system.
                if (alert.key.equals(EvrizoAlertsManager.WarningCode.WARNING_702.name())) {
                    header.findViewById(R.id.error_header_text).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                // An unset server address falls back to "", which leaves only the
                                // relative "/forgot-pwd" path.
                                Uri webpage = Uri.parse(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, "") + "/forgot-pwd");
                                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                }
            }
        }

        // A dismissable alert shows the close icon. Its release asks the manager to remove the
        // alert by key, and the fragment does not clear its own view at this point.
        if (alert.dismissable) {

            header.findViewById(R.id.cross_icon).setVisibility(View.VISIBLE);
            header.findViewById(R.id.cross_icon).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        EvrizoAlertsManager.getInstance().removeAlert(alert.key);
                    }
                    return true;
                }
            });
        } else {
            header.findViewById(R.id.cross_icon).setVisibility(View.GONE);
        }

        // Hands the new header to the container to display.
        container.showContent(header);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The fragment's root view is the AlertContainer itself. The container parameter is a
        // different value from the field and is not used.
        this.container = new AlertContainer(getActivity());
        return this.container;
    }

    @Override
    public void onPause() {
        // Unregistering throws if the receiver is not registered, and any exception here is
        // ignored, so pause always reaches super.onPause().
        try {
            getActivity().unregisterReceiver(alertReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered as not exported, so only broadcasts from this app reach the receiver.
        getActivity().registerReceiver(alertReceiver, new IntentFilter(EvrizoAlertsManager.alertAction),
                Context.RECEIVER_NOT_EXPORTED);

        // The receiver is registered before this call, so it is already active for any broadcast
        // the manager sends during dismissal.
        EvrizoAlertsManager.getInstance().dismissCurrentAlert();
        super.onResume();
    }

}
