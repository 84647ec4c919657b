/*
 * Joins a session after first connecting the login module with an access token: runPendingJoin
 * chains connectWithAccessToken into MxSessionManager.joinSessionWithConfig, using a config that
 * carries only the session id. Every outcome removes the timeout task from the manager's handler.
 * Both failure paths also call cleanupSession. The manager's shared joinCallback then gets the
 * result and is cleared to null.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class AccessTokenJoinTask implements MxSessionManager.PendingJoinTask {
    final MxSessionManager sessionManager;
    final String accessToken;
    final String sessionId;
    final Runnable timeoutTask;

    AccessTokenJoinTask(MxSessionManager sessionManager, String accessToken, String sessionId, Runnable timeoutTask) {
        this.sessionManager = sessionManager;
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void runPendingJoin() {
        // The join only starts once the connect completes; a connect failure goes straight to the
        // failure handling and never tries to join.
        this.sessionManager.loginModule.connectWithAccessToken(this.accessToken, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void object) {
                MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                config.sessionId = sessionId;
                MxSessionManager.joinSessionWithConfig(sessionManager, config, sessionManager, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        // Removing the timeout task first keeps it from reporting a timeout for a
                        // join that has already succeeded.
                        sessionManager.handler.removeCallbacks(timeoutTask);
                        // The session is marked valid before it reaches the caller, so the
                        // callback already sees a usable session.
                        session.setSessionValid(true);
                        Log.i(MxSessionManager.tag, "Join session with access token successfully");
                        if (sessionManager.joinCallback != null) {
                            sessionManager.joinCallback.onCompleted(session);
                            // Clearing after the call makes the callback fire at most once per
                            // join; if it was already null, the result is dropped silently.
                            sessionManager.joinCallback = null;
                        }

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        sessionManager.handler.removeCallbacks(timeoutTask);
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
                // A connect failure is handled like a join failure, so the caller only tells the
                // two apart by the error itself.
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
