package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The audio route of a call or a played message: earpiece, speaker, wired headset or Bluetooth.
 * It shows the route's icon and label, lets the user pick one, and tells its observers when the
 * engine's route changes.
 */
public class AudioRouteHelper extends BaseObservable {
    private final AudioManagerEvents devicesListener = new AudioManagerEvents() {
        @Override
        public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice,
                                         Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            notifyChange();
        }
    };

    public AudioRouteHelper(Context context) {
        getAudioController().registerAudioManagerEventsListener(devicesListener);
    }

    private static AudioController getAudioController() {
        return EvrizoApplication.getInstance().getSession().getEngine().getAudioController();
    }

    public void release() {
        getAudioController().unRegisterAudioDevicesListener(devicesListener);
    }

    public Drawable getAudioRouteIcon(Context context) {
        AudioController audio = getAudioController();
        return getAudioRouteIcon(context, audio.getAvailableAudioDevices(), audio.getSelectedAudioDevice());
    }

    /** With Bluetooth there are several routes to pick from, so each route's icon says "more". */
    public Drawable getAudioRouteIcon(Context context, Set<AppRTCAudioManager.AudioDevice> available,
                                      AppRTCAudioManager.AudioDevice selected) {
        int icon;
        if (selected == null) {
            icon = R.drawable.ic_content_loudspeaker_on;
        } else if (available != null && available.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            switch (selected) {
                case BLUETOOTH:
                    icon = R.drawable.ic_content_bluetoothmore;
                    break;
                case EARPIECE:
                    icon = R.drawable.ic_content_phonemore;
                    break;
                case WIRED_HEADSET:
                    icon = R.drawable.ic_content_headsetmore_small;
                    break;
                default:
                    icon = R.drawable.ic_content_speakermore;
                    break;
            }
        } else if (selected == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
            icon = R.drawable.ic_content_speaker_enabled;
        } else {
            icon = R.drawable.ic_content_loudspeaker_on;
        }
        return ContextCompat.getDrawable(context, icon);
    }

    public String getAudioRouteLabel(Context context, Set<AppRTCAudioManager.AudioDevice> available,
                                     AppRTCAudioManager.AudioDevice selected) {
        return context.getString(labelOf(selected == null ? AppRTCAudioManager.AudioDevice.EARPIECE : selected));
    }

    private static int labelOf(AppRTCAudioManager.AudioDevice device) {
        switch (device) {
            case SPEAKER_PHONE:
                return R.string.appui_route_speaker;
            case WIRED_HEADSET:
                return R.string.appui_route_headset;
            case BLUETOOTH:
                return R.string.appui_route_bluetooth;
            default:
                return R.string.appui_route_phone;
        }
    }

    /** Switches between speaker and the other route and shows the new route's icon. */
    public void toggleSpeaker(Context context, ImageView anchor) {
        AudioController audio = getAudioController();
        audio.setSpeakerPhoneOn(!audio.isSpeakerPhoneOn());
        anchor.setImageDrawable(getAudioRouteIcon(context));
        notifyChange();
    }

    /** Lets the user pick one of the available routes, from a menu at anchor or from a dialog. */
    public void showAudioRouteMenu(Context context, ImageView anchor) {
        AudioController audio = getAudioController();
        final List<AppRTCAudioManager.AudioDevice> devices = new ArrayList<>();
        for (AppRTCAudioManager.AudioDevice device : AppRTCAudioManager.AudioDevice.values()) {
            if (audio.getAvailableAudioDevices().contains(device)) {
                devices.add(device);
            }
        }
        if (anchor == null) {
            CharSequence[] labels = new CharSequence[devices.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = context.getString(labelOf(devices.get(i)));
            }
            new AlertDialog.Builder(context)
                    .setItems(labels, (dialog, which) -> select(devices.get(which)))
                    .show();
            return;
        }
        PopupMenu menu = new PopupMenu(context, anchor);
        for (int i = 0; i < devices.size(); i++) {
            menu.getMenu().add(Menu.NONE, i, i, labelOf(devices.get(i)));
        }
        menu.setOnMenuItemClickListener(item -> {
            select(devices.get(item.getItemId()));
            anchor.setImageDrawable(getAudioRouteIcon(context));
            return true;
        });
        menu.show();
    }

    private void select(AppRTCAudioManager.AudioDevice device) {
        getAudioController().selectAudioDeviceOutput(device);
        notifyChange();
    }
}
