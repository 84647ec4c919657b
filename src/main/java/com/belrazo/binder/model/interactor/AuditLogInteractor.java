/*
 * Declares an interactor that subscribes to the user's audit log and hands each event, with its
 * action, binder, feed and extra info, to a registered callback.
 */
package com.belrazo.binder.model.interactor;

import java.util.Map;

public interface AuditLogInteractor extends Interactor {

    void init(OnAuditLogCallback callback);

    void subscribe();

    void cleanup();

    public interface OnAuditLogCallback {
        void onLogEvent(AuditLogEvent event);

    }

    public class AuditLogEvent {
        public int actionId;
        public String binderId;
        public long feedId;
        public Map<String, String> extraInfo;
    }
}
