/*
 * Joins a session as an anonymous user by logging the login module out first and then joining by
 * session id, however the logout ends. Both logout branches build the same id-only config and run
 * the same handling. On success the timeout task is removed from the manager's handler, the
 * session is marked valid and it is passed to the manager's joinCallback. On failure the error
 * code and message are logged, the timeout is removed and cleanupSession runs before joinCallback
 * gets the error. In every case joinCallback is then set to null, so it reports once.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

class AnonymousJoinTask implements MxSessionManager.PendingJoinTask {
    final MxSessionManager sessionManager;
    final String sessionId;
    final Runnable timeoutTask;

    AnonymousJoinTask(MxSessionManager sessionManager, String sessionId, Runnable timeoutTask) {
        this.sessionManager = sessionManager;
        this.sessionId = sessionId;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void runPendingJoin() {
        // The Boolean result of the logout is never inspected, and both completion and failure
        // lead to the same join.
        this.sessionManager.loginModule.logout(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean object) {
                MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                config.sessionId = sessionId;
                MxSessionManager.joinSessionWithConfig(sessionManager, config, sessionManager, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        sessionManager.handler.removeCallbacks(timeoutTask);
                        // Marking the session valid before the callback means the caller receives
                        // it ready to use.
                        session.setSessionValid(true);
                        Log.i(MxSessionManager.tag, "Join session as anonymous user successfully");
                        if (sessionManager.joinCallback != null) {
                            sessionManager.joinCallback.onCompleted(session);
                            sessionManager.joinCallback = null;
                        }

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        // The log comes first, so the error is recorded even if cleanup or the
                        // caller's callback throws afterwards.
                        Log.e(MxSessionManager.tag, "Join session as anonymous user failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                        sessionManager.handler.removeCallbacks(timeoutTask);
                        sessionManager.cleanupSession();
                        if (sessionManager.joinCallback != null) {
                            sessionManager.joinCallback.onFailed(error);
                            // Setting the callback to null after use stops a second result, such
                            // as a late duplicate, from reaching the caller.
                            sessionManager.joinCallback = null;
                        }

                    }
                });
            }

            @Override
            public void onFailed(SessionError error) {
                // The anonymous join goes ahead even when the logout failed
                MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                config.sessionId = sessionId;
                // This block copies the success-branch join line for line; any change to one
                // branch must be made in the other to keep both logout outcomes alike.
                MxSessionManager.joinSessionWithConfig(sessionManager, config, sessionManager, new ApiCallback<MxSessionCoreImpl>() {
                    @Override
                    public void onCompleted(MxSessionCoreImpl session) {
                        sessionManager.handler.removeCallbacks(timeoutTask);
                        session.setSessionValid(true);
                        Log.i(MxSessionManager.tag, "Join session as anonymous user successfully");
                        if (sessionManager.joinCallback != null) {
                            sessionManager.joinCallback.onCompleted(session);
                            sessionManager.joinCallback = null;
                        }

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(MxSessionManager.tag, "Join session as anonymous user failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                        sessionManager.handler.removeCallbacks(timeoutTask);
                        // Cleanup runs before the callback, so the caller sees the manager already
                        // reset when onFailed arrives.
                        sessionManager.cleanupSession();
                        if (sessionManager.joinCallback != null) {
                            sessionManager.joinCallback.onFailed(error);
                            sessionManager.joinCallback = null;
                        }

                    }
                });
            }
        });
    }
}
