package com.evrizo.mobile.android.ui.fragments;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.evrizo.mobile.android.SimpleCallback;
import com.evrizo.mobile.android.cti.recordings.CtiCallsManager;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingsDTO;
import com.evrizo.mobile.android.rx.services.cti.model.ActionDTO;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * View model of the ongoing CTI calls list: sends a recording action (start, stop, pause, resume,
 * save, discard) for one call to the PBX.
 */
public class CallViewModel extends AndroidViewModel {

    public CallViewModel(@NonNull Application application) {
        super(application);
    }

    /** The callback hears success once the PBX accepted the action, failure otherwise. */
    public void sendRecordingAction(CTICallDTO call, ActionDTO.ActionType action, final SimpleCallback callback) {
        CtiCallsManager.getInstance(getApplication())
                .sendRecordingAction(call.getCallId(), action.getWireName(), call.getStateToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CallRecordingsDTO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CallRecordingsDTO callRecordingsDTO) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                    }

                    @Override
                    public void onComplete() {
                        callback.onSuccess();
                    }
                });
    }
}
