package com.evrizo.mobile.android.api.push;

import com.evrizo.mobile.android.api.push.model.PushRegistration;

import e.a.d_2;
import e.a.e_2;

/**
 * Its subscribe body does nothing, so a stream built on it neither emits nor terminates.
 */
class PushRegistrationEmitter implements e_2<PushRegistration> {

    @Override
    public void a(d_2<PushRegistration> emitter) throws Exception {
    }
}
