package com.evrizo.engine.sdk;

/*!
 \brief Provides notification of calls being created and terminated.
 */
public interface CallLifecycleListener {
    void onCallCreated(Call call);

    void onCallTerminated(Call call);
}
