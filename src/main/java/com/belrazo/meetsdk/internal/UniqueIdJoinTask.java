/*
 * Implements a pending join whose runPendingJoin is a two-step chain: connectWithUniqueId on the
 * manager's login module, then, if that succeeds, joinSessionWithConfig with a config holding only
 * the session id. State is shared through the manager. Its handler holds the timeout task,
 * cleanupSession resets things after any failure, and its joinCallback receives the single outcome
 * and is then set to null. A failure at either step ends the chain with the same cleanup and
 * report.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

/**
 * Pending join that first connects the login module with the client id and secret, the org id and
 * the unique id, then joins the session by id. The timeout task is cancelled on every outcome so it cannot
 * fire after the join has settled.
 */
class UniqueIdJoinTask implements MxSessionManager.PendingJoinTask {
    /**
     * The four credential fields are passed unchanged to connectWithUniqueId in the order client
     * id, secret, org id, unique id; none is checked for null here.
     */
    final MxSessionManager sessionManager;
    final String clientId;
    final String clientSecret;
    final String orgId;
    final String uniqueId;
    final String sessionId;
    final Runnable timeoutTask;

    UniqueIdJoinTask(MxSessionManager sessionManager, String clientId, String clientSecret, String orgId, String uniqueId, String sessionId, Runnable timeoutTask) {
        this.sessionManager = sessionManager;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.sessionId = sessionId;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void runPendingJoin() {
        // A new anonymous callback is built per run, capturing sessionId and timeoutTask from this
        // task's final fields.
        this.sessionManager.loginModule.connectWithUniqueId(this.clientId, this.clientSecret, this.orgId, this.uniqueId, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                config.sessionId = sessionId;
                MxSessionManager.joinSessionWithConfig(sessionManager, config, sessionManager, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        sessionManager.handler.removeCallbacks(timeoutTask);
                        // The session is flagged valid before the caller sees it, as in the other
                        // pending joins.
                        session.setSessionValid(true);
                        Log.i(MxSessionManager.tag, "Join session with unique id successfully");
                        if (sessionManager.joinCallback != null) {
                            sessionManager.joinCallback.onCompleted(session);
                            // Setting the callback to null after the call stops any later result
                            // from reporting the same join twice.
                            sessionManager.joinCallback = null;
                        }

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        sessionManager.handler.removeCallbacks(timeoutTask);
                        // Cleanup comes before the callback, so when onFailed reaches the caller
                        // the manager has already been reset.
                        sessionManager.cleanupSession();
                        if (sessionManager.joinCallback != null) {
                            sessionManager.joinCallback.onFailed(error);
                            sessionManager.joinCallback = null;
                        }

                    }
                });
            }

            @Override
            public void onFailed(SessionError error) {
                // A failed connect uses the same steps as a failed join, so the caller tells them
                // apart only by the error passed.
                sessionManager.handler.removeCallbacks(timeoutTask);
                sessionManager.cleanupSession();
                if (sessionManager.joinCallback != null) {
                    sessionManager.joinCallback.onFailed(error);
                    sessionManager.joinCallback = null;
                }

            }
        });
    }
}
