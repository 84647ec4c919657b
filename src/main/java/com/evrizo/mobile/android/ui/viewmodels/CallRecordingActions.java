package com.evrizo.mobile.android.ui.viewmodels;

import com.evrizo.mobile.android.SimpleCallback;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;

/**
 * What a call-recording row asks of the phone system: pause, resume, save or discard a recording.
 */
public interface CallRecordingActions {
    void setRecordingState(String recordingId, CallRecordingDTO.RecordingAction action, SimpleCallback callback);
}
