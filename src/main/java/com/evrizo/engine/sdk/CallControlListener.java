package com.evrizo.engine.sdk;

/*!
 \brief Provides notification of answer, hold and resume requested from outside the app.
 */
public interface CallControlListener {
    void onCallAnswerRequested(Call call);

    void onCallHoldRequested(Call call);

    void onCallResumeRequested(Call call);
}
