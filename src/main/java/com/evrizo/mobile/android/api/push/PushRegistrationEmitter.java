/*
 * Observable source for push registrations whose subscribe emits nothing, so a subscriber receives
 * no item, no completion and no error.
 */
package com.evrizo.mobile.android.api.push;

import com.evrizo.mobile.android.api.push.model.PushRegistration;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class PushRegistrationEmitter implements ObservableOnSubscribe<PushRegistration> {

    @Override
    public void subscribe(ObservableEmitter<PushRegistration> emitter) throws Exception {
    }
}
