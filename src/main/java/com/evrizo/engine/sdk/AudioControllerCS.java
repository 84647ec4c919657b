package com.evrizo.engine.sdk;

import android.content.Context;

import com.evrizo.engine.sdk.impl.CallImplCS;

/**
 * Audio controller for the self-managed ConnectionService: Telecom owns the audio route, so the
 * speaker is switched through each call's connection instead of the AppRTC audio manager.
 */
public class AudioControllerCS extends AudioController {

    public AudioControllerCS(Context context, CallService callService) {
        init(context, callService);
    }

    @Override
    public void setSpeakerPhoneOn(boolean on) {
        for (Call call : callService.getCalls()) {
            if (call instanceof CallImplCS) {
                ((CallImplCS) call).setAudioController(this);
                ((CallImplCS) call).setSpeakerPhoneOn(on);
            }
        }
    }
}
