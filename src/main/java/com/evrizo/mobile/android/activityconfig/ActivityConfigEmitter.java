/*
 * Declares an Observable source for ActivityListDto whose subscribe calls no emitter method, so a
 * subscriber never receives an item, a completion or an error.
 */
package com.evrizo.mobile.android.activityconfig;

import com.evrizo.mobile.android.activityconfig.model.ActivityListDto;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ActivityConfigEmitter implements ObservableOnSubscribe<ActivityListDto> {

    @Override
    public void subscribe(ObservableEmitter<ActivityListDto> emitter) throws Exception {
        // emits nothing
    }
}
