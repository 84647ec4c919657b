/*
 * Runs one live meeting session for an app: it starts or joins a meet through a
 * LiveSessionInteractorImpl, then hands out one provider each for chat, VoIP audio, video, screen
 * share and file presenting. Each join method creates its provider, stores it in a field and in
 * the components list, and removes both again through a reset method when the provider leaves or
 * its join fails. Interactor events arrive through the listener methods near the end and are
 * passed on to the app's listeners and to the registered components. Mute, tag and recording
 * actions go through the interactor, the audio provider, or a JsonRequest sent on the binder SDK.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.FilePresentingProviderImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.meetsdk.video.MxVideoProviderImp;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance receives component, session and roster events from the interactor, because initSdk
 * passes this object to the interactor it creates. Each of the five provider fields holds one
 * provider reference at a time. A non-null field is the only thing that makes a second join of the
 * same kind fail, so the reset methods must null the field for a later join to be accepted.
 */
public class MxSessionCoreImpl extends MxSession implements
        LiveSessionInteractor.OnComponentStartedListener, LiveSessionInteractor.OnLiveSessionEventListener, LiveSessionInteractor.OnSessionRosterEventsListener, MxSessionProvider {

    private static final String logTag = "MxSessionCoreImpl";
    private Context context;
    /**
     * Holds the key given to the constructor; getSessionId returns the interactor's session key
     * instead.
     */
    private String sessionInfo;
    /**
     * Gate checked by most public actions. It starts false and is changed only by setSessionValid
     * and cleanup, so joins, recording, mute and tag calls fail until an outside caller sets it to
     * true.
     */
    private boolean sessionValid = false;
    /**
     * Passed to every provider created here and used to send the JSON requests for tags, muting
     * and recording; cleanup sets it to null.
     */
    private MxBinderSdk binderSdk;
    /**
     * Created by initSdk in the constructor and set to null only by cleanup, which is why many
     * getters check it for null and return a default instead.
     */
    private LiveSessionInteractor liveSessionInteractor;
    /**
     * Providers that receive reconnect notifications from the session. Each join adds its provider
     * here before the join finishes, and each reset method removes it again. quitComponents and
     * cleanup empty the whole list.
     */
    private ArrayList<MxComponent> components = new ArrayList<>();
    private MxVideoProviderImp videoProvider;
    private AudioProviderImpl audioProvider;
    private ChatProviderImpl chatProvider;
    private MxScreenShareProviderImpl screenShareProvider;
    private FilePresentingProviderImpl filePresentingProvider;
    private OnSessionEventListener sessionEventListener;
    private OnLifeCycleEventListener lifeCycleListener;
    private OnRosterRoleChangedListener rosterRoleChangedListener;
    private MxSessionEventListener mxSessionEventListener;
    /**
     * Callback from a start or join that succeeded, kept until onSessionReady supplies the session
     * key. It is completed once and then dropped.
     */
    private ApiCallback<String> sessionReadyCallback;
    /**
     * Set when this client asks to quit or end, so that the interactor's later onSessionEnded does
     * not notify the listeners a second time. Nothing in this class sets it back to false.
     */
    private boolean sessionEndRequested = false;
    /**
     * Makes onSessionUpToDate fire only for the first onSessionUpdated after initSdk sets this to
     * false.
     */
    private boolean meetInfoUpdated;
    /**
     * True only while a leave or end request is in flight. Both outcomes of those requests, and
     * cleanup, set it back to false; isEnding exposes it.
     */
    private boolean ending;

    /**
     * Builds the interactor right away through initSdk, so the interactor-backed getters work
     * before any join, while sessionValid still starts false.
     */
    public MxSessionCoreImpl(Context context, MxBinderSdk tmpBinderSdk, String sessionKey) {
        Log.i(logTag, "MxSessionCoreImpl context=" + context);
        this.context = context;
        this.sessionInfo = sessionKey;
        initSdk(tmpBinderSdk);
    }

    /**
     * Tears the session down in a fixed order: first the interactor is cleaned up and dropped,
     * then every provider is reset, then the component list and two of the listeners are cleared.
     * The instance is not set up again here, because only the constructor calls initSdk.
     */
    @Override
    public void cleanup() {
        logWithLevel(500, "cleanup");
        ending = false;
        sessionValid = false;
        // The interactor is cleaned before the providers are reset. Server log calls made during
        // those resets therefore go to the local error log, because postServerLog finds no
        // interactor.
        if (liveSessionInteractor != null) {
            liveSessionInteractor.cleanup();
            liveSessionInteractor = null;
        }
        clearComponentsBeforeFinish();
        components.clear();
        sessionEventListener = null;
        lifeCycleListener = null;
        binderSdk = null;
    }

    /**
     * Returns whichever screen share provider joinScreenShare or startScreenShare created, or null
     * when none is active.
     */
    public MxScreenShareProviderImpl getScreenShareProvider() {
        Log.i(logTag, "getScreenShareProvider mSShareProvider=" + screenShareProvider);
        return screenShareProvider;
    }

    @Override
    public void setOnLifeCycleEventListener(OnLifeCycleEventListener listener) {
        lifeCycleListener = listener;
    }

    @Override
    public void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener) {
        rosterRoleChangedListener = listener;
    }

    @Override
    public void setMxSessionEventListener(MxSessionEventListener listener) {
        mxSessionEventListener = listener;
    }

    /**
     * Callers outside this class decide whether the session is valid. Nothing here sets the flag
     * to true when a start or join succeeds.
     */
    @Override
    public void setSessionValid(boolean isValid) {
        sessionValid = isValid;
    }

    /**
     * Tells two cases apart: an invalid session gives an empty string, while a valid session with
     * no interactor gives null.
     */
    @Override
    public String getSessionId() {
        if (sessionValid == false) {
            Log.e(logTag, "Get Session Id failed because of invalid session");
            return "";
        }

        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getSessionKey();
        }

        return null;
    }

    /**
     * Unlike getSessionId, this does not check sessionValid. Without an interactor it returns an
     * empty string rather than null.
     */
    @Override
    public String getSessionTopic() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getSessionTopic();
        }

        return "";
    }

    /**
     * Returns the interactor's own roster. The result is null both when the session is invalid and
     * when the interactor has been cleared.
     */
    @Override
    public Participant getMyself() {
        if (sessionValid == false) {
            Log.e(logTag, "Get myself failed because of invalid session");
            return null;
        }

        if (liveSessionInteractor == null) {
            return null;
        }

        return liveSessionInteractor.getMyRoster();
    }

    /**
     * These readiness checks report false, rather than throwing, once cleanup has cleared the
     * interactor. They do not look at sessionValid.
     */
    @Override
    public boolean isAudioConfReady() {
        return liveSessionInteractor != null && liveSessionInteractor.isAudioConfReady();
    }

    @Override
    public boolean isVideoConfReady() {
        return liveSessionInteractor != null && liveSessionInteractor.isVideoConfReady();
    }

    @Override
    public boolean isScreenShareConfReady() {
        return liveSessionInteractor != null && liveSessionInteractor.isScreenShareConfReady();
    }

    /**
     * Reads the interactor's state for other participants' video. Without an interactor it reports
     * false.
     */
    @Override
    public boolean isOtherVideoStarted() {
        if (liveSessionInteractor == null) {
            return false;
        }

        return liveSessionInteractor.isOtherVideoStarted();
    }

    /**
     * Lock state and lock changes are all handled by the interactor. Without one, isMeetLocked is
     * false.
     */
    public boolean isMeetLocked() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isMeetLocked();
        }

        return false;
    }

    /**
     * With no interactor the request is dropped and the callback is never called, so a caller
     * waiting on it gets no answer.
     */
    public void lockMeet(Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.lockMeet(callback);
        }
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.unlockMeet(callback);
        }
    }

    /**
     * Returns null, not an empty list, when no interactor exists.
     */
    public List<SessionRoster> getLeftRosters() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getLeftRosters();
        }
        return null;
    }

    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        return liveSessionInteractor;
    }

    /**
     * Success completes the callback with null, and an error is passed to it as a failure.
     */
    @Override
    public void reclaimHost(final ApiCallback<Void> callback) {
        postServerLog(logTag, "reclaimHost ");
        // The callback is raw, so onCompleted casts its result to Boolean. That value reaches
        // onSuccess but is not passed on, and the caller receives null on success. With no
        // callback, an error is only logged.
        liveSessionInteractor.reclaimHost(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                onSuccess((Boolean) result);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                } else {
                    Log.e(logTag, "reclaimHost onError code=" + errorCode + " message=" + message);
                }

            }

            public void onSuccess(Boolean result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Both handlers of the interactor callback are empty, so the result is not reported to the
     * caller here. Role changes reach rosterRoleChangedListener only through onHostChanged and
     * onPresenterChanged when the interactor reports them.
     */
    @Override
    public void setHostTo(Participant newHost) {
        postServerLog(logTag, "setHostTo participant=" + newHost);
        liveSessionInteractor.setHostTo(newHost, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            public void onSuccess(Boolean result) {

            }
        });
    }

    /**
     * As with setHostTo, success and error from the interactor are discarded. The request is sent
     * without checking the main thread or sessionValid.
     */
    @Override
    public void setPresenterTo(Participant newPresenter) {
        postServerLog(logTag, "setPresenterTo participant=" + newPresenter);
        liveSessionInteractor.setPresenterTo(newPresenter, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                onSuccess(result);
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            public void onSuccess(Boolean result) {

            }
        });

    }

    /**
     * Forwards to the interactor. Without an interactor the request is dropped and the callback is
     * not called.
     */
    public void expelUser(SessionRoster sessionRoster, Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.expelUser(sessionRoster, callback);
        }
    }

    /**
     * isPresenter, isHost and isFlexible all report false when the interactor is gone, so after
     * cleanup every user looks like a plain attendee.
     */
    @Override
    public boolean isPresenter() {
        if (liveSessionInteractor == null) {
            return false;
        }

        return liveSessionInteractor.isPresenter();
    }

    @Override
    public boolean isHost() {
        if (liveSessionInteractor == null) {
            return false;
        }

        return liveSessionInteractor.isHost();
    }

    @Override
    public boolean isFlexible() {
        if (liveSessionInteractor == null) {
            return false;
        }

        return liveSessionInteractor.isFlexible();
    }

    /**
     * Forwards both rosters to the interactor's sameUser, which answers through the callback.
     * Nothing happens without an interactor.
     */
    @Override
    public void IsSameUser(SessionRoster roster1, SessionRoster userRoster, Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.sameUser(roster1, userRoster, callback);
        }
    }

    /**
     * Maps each ComponentType to the interactor's started flag for that feature. A type that the
     * switch does not list leaves isStarted false. The answer comes from the interactor's view of
     * the meet, not from the provider fields of this object.
     */
    @Override
    public boolean isComponentStarted(ComponentType type) {
        if (sessionValid == false) {
            Log.e(logTag, "Get component status because of invalid session");
            return false;
        }

        if (liveSessionInteractor == null) {
            return false;
        }

        boolean isStarted = false;
        switch (type) {
            case Video:
                isStarted = liveSessionInteractor.isVideoStarted();
                break;
            case Audio:
                isStarted = liveSessionInteractor.isAudioStarted();
                break;
            case Chat:
                isStarted = liveSessionInteractor.isChatStarted();
                break;
            case ScreenShare:
                isStarted = liveSessionInteractor.isScreenShareStarted();
                break;
            case FilePresenting:
                isStarted = liveSessionInteractor.isFileShareStarted();
                break;
        }

        postServerLog(logTag, "isComponentStarted type=" + type + "\uff0c isStarted=" + isStarted);
        return isStarted;
    }

    /**
     * Reads the "telephone_numbers" property of the meet's binder as JSON holding two parallel
     * arrays, numbers first and locations second. Each index pairs a number with a location:
     * [["n1","n2"],["l1","l2"]] gives two entries, (n1,l1) and (n2,l2). An invalid session or a
     * missing interactor returns an empty list, never null.
     */
    @Override
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        postServerLog(logTag, "getTelephonyCallinNumbers mSessionValid=" + sessionValid);
        if (sessionValid == false) {
            Log.e(logTag, "Get phone number info failed because of invalid session");
            return new ArrayList<PhoneNumberInfo>();
        }

        List<PhoneNumberInfo> phoneNumbersInfo = new ArrayList<PhoneNumberInfo>();

        if (liveSessionInteractor == null) {
            Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
            return phoneNumbersInfo;
        }

        String jsonStringPhoneNumbers = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), null, "telephone_numbers");
        Log.i(logTag, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
        postServerLog(logTag, "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
        // An empty property string skips parsing and returns the empty list.
        if (jsonStringPhoneNumbers.length() > 0) {
            try {
                JSONArray jsonArrayPhoneNumbers = new JSONArray(jsonStringPhoneNumbers);
                // At least two elements are needed. Any elements after the second are ignored.
                if ((jsonArrayPhoneNumbers.length() > 1)) {
                    JSONArray jsonArrayNumber = (JSONArray) jsonArrayPhoneNumbers.get(0);
                    JSONArray jsonArrayLocaion = (JSONArray) jsonArrayPhoneNumbers.get(1);

                    // If the lengths differ, for example three numbers but two locations, no entry
                    // is added at all, rather than pairing the shorter prefix.
                    if (jsonArrayNumber.length() == jsonArrayLocaion.length()) {
                        for (int i = 0; i < jsonArrayNumber.length(); i++) {
                            PhoneNumberInfo oPhoneNumberInfo = new PhoneNumberInfo();
                            oPhoneNumberInfo.number = jsonArrayNumber.getString(i);
                            oPhoneNumberInfo.location = jsonArrayLocaion.getString(i);
                            phoneNumbersInfo.add(oPhoneNumberInfo);
                        }
                    }
                }

            } catch (JSONException e) {
                // A parse failure ends the loop. Any entries added before it are still returned.
                e.printStackTrace();
                Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
            }
        }
        return phoneNumbersInfo;
    }

    @Override
    public UserBinder getUserBinder() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getUserBinder();
        }
        return null;
    }

    @Override
    public BinderObject getBinderObject() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getBinderObject();
        }
        return null;
    }

    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**
     * Same guards as getMyself: null for an invalid session or a missing interactor, otherwise the
     * interactor's host roster.
     */
    public Participant getHostRoster() {
        if (sessionValid == false) {
            Log.e(logTag, "Get host roster failed because of invalid session");
            return null;
        }

        if (liveSessionInteractor == null) {
            return null;
        }

        return liveSessionInteractor.getHostRoster();
    }

    /**
     * The interactor's presenter is cast to SessionRoster. No sessionValid check is made.
     */
    @Override
    public SessionRoster getPresenter() {
        if (liveSessionInteractor == null) {
            return null;
        }
        return (SessionRoster) liveSessionInteractor.getPresenter();
    }

    /**
     * Checks run in this order: a main-thread assertion; an exception if the callback or listener
     * is null; getError(259) if the session is invalid; getError(1537) while a chat provider
     * already exists. On success the caller receives the provider instance held in chatProvider.
     */
    @Override
    public void joinChat(final ChatProvider.OnChatEventListener listener, final ApiCallback<ChatProvider> callback) throws Exception {
        postServerLog(logTag, "joinChat mSessionValid=" + sessionValid);
        MxSessionManager.assertMainThread();
        if (callback == null || listener == null) {
            postServerLog(logTag, "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join chat failed because of invalid session");
            return;
        }

        if (chatProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1537));
            logWithLevel(200, "joinChat chat_already_in_progress");
            return;
        }

        logWithLevel(500, "joinChat start");
        // The provider is registered in components before the join finishes, so it gets reconnect
        // events during the join. If the join fails, the provider is removed again.
        chatProvider = new ChatProviderImpl(binderSdk, liveSessionInteractor);
        components.add(chatProvider);
        // The left listener lets the provider remove itself later, for example when chat ends
        // after a successful join, so a new joinChat is accepted afterwards.
        chatProvider.setChatLeftListener(new ChatProviderImpl.OnChatLeftListener() {
            @Override
            public void onChatLeft() {
                resetChatProvider();
            }
        });

        chatProvider.joinChat(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                // Resetting before failing the caller clears chatProvider, so a retry made from
                // inside onFailed is not rejected as already in progress.
                resetChatProvider();
                callback.onFailed(error);
                logWithLevel(200, "joinChat failed");
            }

            public void onSuccess(Void result) {
                callback.onCompleted(chatProvider);
                logWithLevel(500, "joinChat completed");
            }
        });
    }

    /**
     * Off the main thread it returns null without failing anything, because rejectIfNotMainThread
     * gets no callback here. An invalid session gives an empty list, and a missing interactor
     * gives null.
     */
    @Override
    public List<Participant> getParticipants() {
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", null)) {
            return null;
        }

        if (sessionValid == false) {
            Log.e(logTag, "Get participants failed because of invalid session");
            return new ArrayList<Participant>();
        }

        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getParticipants();
        }

        return null;
    }

    /**
     * Uses the same guard order as joinChat, with getError(1026) while an audio provider exists.
     * The provider is built with the context, added to components, and given the SDK and
     * interactor through initWith before the listeners are attached. After that, joinVoip is
     * called with a VoipConfig that carries isMuted.
     */
    @Override
    public void joinAudioWithVoip(final boolean isMuted, final VoipProvider.OnVoipEventListener listener, final ApiCallback<VoipProvider> callback) throws Exception {
        postServerLog(logTag, "joinAudioWithVoip isMuted=" + isMuted);
        MxSessionManager.assertMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join audio with voip failed because of invalid session");
            return;
        }

        if (audioProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1026));
            return;
        }

        logWithLevel(500, "joinAudioWithVoip start");
        audioProvider = new AudioProviderImpl(context);
        components.add(audioProvider);
        audioProvider.initWith(binderSdk, liveSessionInteractor);
        // On leaving VoIP the provider is reset first. The roster update that follows then runs
        // updateVoipStatus with no audio provider, which clears the own audio status to null.
        audioProvider.setOnLeftListener(new MxVoipProvider.OnVoipLeftListener() {
            @Override
            public void onVoipLeft(VoipProvider voipProvider) {
                postServerLog(logTag, "onVoipLeft");
                resetVoipProvider();

                onRosterUpdate(getMyself());
            }
        });

        // Turns audio server roster changes, which are keyed by SSRC, into roster updates for the
        // session listener.
        audioProvider.setOnRosterEventListener(new MxVoipProvider.OnVoipRosterEventListener() {
            @Override
            public void onVoipRostersLeft(List<AudioRoster> roster) {
                postServerLog(logTag, "onVoipRostersLeft roster=");
                if (liveSessionInteractor == null) {
                    return;
                }

                for (AudioRoster r : roster) {
                    SessionRoster participant = null;
                    Log.d(logTag, "mAudioProvider==" + audioProvider);
                    // The loop stops if the audio provider is reset while it runs, because the own
                    // SSRC can then no longer be compared.
                    if (audioProvider == null) {
                        break;
                    }
                    // For the own SSRC the own roster's audio status is cleared before it is
                    // reported. Other SSRCs are looked up in the interactor. In both cases
                    // onRosterUpdate then recomputes the status from the audio provider through
                    // updateVoipStatus.
                    if (audioProvider.getSelfSSRC() == r.ssrc) {
                        participant = (SessionRoster) liveSessionInteractor.getMyRoster();
                        participant.updateAudioComponentStatus(null);
                    } else {
                        participant = (SessionRoster) liveSessionInteractor.getParticipantBySSRC(r.ssrc);
                    }

                    if (participant != null) {
                        onRosterUpdate(participant);
                        postServerLog(logTag, "onVoipRostersLeft roster=" + participant);
                    }
                }
            }

            @Override
            public void onVoipRostersUpdated(List<AudioRoster> roster) {
                if (liveSessionInteractor == null) {
                    return;
                }
                for (AudioRoster r : roster) {

                    Participant.VoipStatus status;
                    // The flag maps directly: a roster with isMuted true gives VoipStatus.Mute,
                    // and false gives Unmute.
                    if (r.isMuted) {
                        status = Participant.VoipStatus.Mute;
                    } else {
                        status = Participant.VoipStatus.Unmute;
                    }

                    SessionRoster participant = null;
                    if (audioProvider == null) {
                        break;
                    }

                    // Only the own roster gets the status written here. Other participants get the
                    // value that onRosterUpdate recomputes. An SSRC that matches no participant is
                    // only logged.
                    if (audioProvider.getSelfSSRC() == r.ssrc) {
                        participant = (SessionRoster) liveSessionInteractor.getMyRoster();
                        participant.updateAudioComponentStatus(status);
                    } else {
                        participant = (SessionRoster) liveSessionInteractor.getParticipantBySSRC(r.ssrc);
                    }

                    if (participant != null) {
                        onRosterUpdate(participant);
                        postServerLog(logTag, "onVoipRostersUpdated roster=" + participant);
                    } else {
                        postServerLog(logTag, "onVoipRostersUpdated: cannot find the user by " + r.ssrc);
                    }
                }
            }
        });

        // The only setting passed to the join is whether this client starts muted.
        MxVoipProvider.VoipConfig config = new MxVoipProvider.VoipConfig();
        config.isMuted = isMuted;
        audioProvider.joinVoip(config, listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                // Reset before the caller is failed, so a retry from onFailed is not rejected with
                // 1026.
                resetVoipProvider();
                callback.onFailed(error);
                logWithLevel(200, "Join audio failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }

            public void onSuccess(Void provider) {
                // On success the own roster goes through onRosterUpdate, which now reads its
                // status from the joined audio provider and tells the session listener. Then the
                // caller receives the provider.
                if (liveSessionInteractor != null) {
                    SessionRoster sessionRoster1 = (SessionRoster) liveSessionInteractor.getMyRoster();
                    Participant.VoipStatus newSta;
                    if (isMuted) {
                        newSta = Participant.VoipStatus.Mute;
                    } else {
                        newSta = Participant.VoipStatus.Unmute;
                    }

                    onRosterUpdate(sessionRoster1);
                }
                callback.onCompleted(audioProvider);
                logWithLevel(500, "Join audio with voip successfully");
            }
        });
    };

    /**
     * Same shape as the VoIP join: guards, getError(1282) while a video provider exists, creation
     * with the context, registration in components, initWith, a left listener that resets the
     * field, then joinVideo.
     */
    @Override
    public void joinVideo(VideoProvider.OnVideoEventListener listener, final ApiCallback<VideoProvider> callback) throws Exception {
        postServerLog(logTag, "joinAudioWithVoip mSessionValid=" + sessionValid);
        MxSessionManager.assertMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join video failed because of invalid session");
            return;
        }

        if (videoProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1282));
            return;
        }

        logWithLevel(500, "joinVideo start");
        videoProvider = new MxVideoProviderImp(context);
        components.add(videoProvider);
        videoProvider.initWith(binderSdk, liveSessionInteractor);
        videoProvider.setOnLeftListener(new MxVideoProvider.OnVideoLeftListener() {
            @Override
            public void onVideoLeft(VideoProvider videoProvider) {
                postServerLog(logTag, "onVideoLeft");
                resetVideoProvider();
            }
        });

        videoProvider.joinVideo(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                // Clearing the field first lets a retry from onFailed create a new provider.
                resetVideoProvider();
                callback.onFailed(error);
                logWithLevel(200, "Failed to joinVideo and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }

            public void onSuccess(Void result) {
                callback.onCompleted(videoProvider);
                logWithLevel(500, "joinVideo successfully");
            }
        });
    };

    /**
     * Guards match the other joins, with getError(514) while a screen share provider exists. The
     * provider is built from the context, SDK and interactor. It is added to components and given
     * a stop listener before init, and only then is joinScreenShare called.
     */
    @Override
    public void joinScreenShare(final ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(logTag, "joinScreenShare mSessionValid=" + sessionValid);

        MxSessionManager.assertMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join screen share failed because of invalid session");
            return;
        }

        if (screenShareProvider != null) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(logTag, "joinScreenShare create Provider");
        screenShareProvider = new MxScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(screenShareProvider);
        // The stop listener is attached before init and join, so any stop the provider reports
        // from then on resets screenShareProvider and allows the next join or start.
        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(logTag, "onScreenShareStopped");
                postServerLog(logTag, "onScreenShareStopped");

                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();

        screenShareProvider.joinScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                // Resetting before the caller is failed clears the shared field that
                // startScreenShare also checks.
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(logTag, "Failed to join screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                Log.e(logTag, "Failed to join screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }

            public void onSuccess(Void result) {
                callback.onCompleted(screenShareProvider);
                postServerLog(logTag, "Join screen share successfully");
                Log.i(logTag, "JoinScreenShare successfully");
            }
        });
    }

    /**
     * Same sequence as joinScreenShare: guards with getError(769) while a file presenting provider
     * exists, registration, a stop listener, init, then joinShare.
     */
    @Override
    public void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, final ApiCallback<FilePresentingProvider> callback) throws Exception {
        postServerLog(logTag, "joinFilePresenting mSessionValid=" + sessionValid);

        MxSessionManager.assertMainThread();
        Log.i(logTag, "joinFilePresenting listener=" + listener);

        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (sessionValid == false) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join file presenting failed because of invalid session");
            return;
        }

        if (filePresentingProvider != null) {
            callback.onFailed(SessionErrorImp.getError(769));
            return;
        }

        filePresentingProvider = new FilePresentingProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(filePresentingProvider);
        filePresentingProvider.setLifecycleListener(new MxFilePresentingProvider.OnLifecycleEventListener() {
            @Override
            public void onFilePresentingStopped() {
                Log.w(logTag, "onFilePresentingStopped");
                // A stop reported by the provider clears the field and removes it from components,
                // so onPresenterChanged no longer reaches it.
                resetFilePresentingProvider();
            }
        });
        filePresentingProvider.init();
        filePresentingProvider.joinShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                resetFilePresentingProvider();
                callback.onFailed(error);
                postServerLog(logTag, "Failed to join File presenting and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                Log.e(logTag, "Failed to join File presenting and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }

            public void onSuccess(Void result) {
                callback.onCompleted(filePresentingProvider);
                Log.i(logTag, "JoinFilePresenting successfully");
                postServerLog(logTag, "JoinFilePresenting successfully");
            }
        });
    }

    /**
     * Takes two server steps: a SET_RECORDING_STATE request for STARTED, then a fetch of the
     * recording URL, and that URL is what the callback receives. The main-thread check is written
     * out here, because rejectIfNotMainThread only accepts an ApiCallback<Void>. A null callback
     * is allowed and skipped at every step.
     */
    @Override
    public void startRecording(final ApiCallback<String> callback) {
        postServerLog(logTag, "startRecording mSessionValid=" + sessionValid);

        if (MxSessionManager.isInMainThread() == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }

            Log.e(logTag, "startRecording failed not in main thread");
            return;
        }

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Start recording failed because of invalid session");
            return;
        }

        Log.w(logTag, "startRecording callback=" + callback);
        // Only a STOPPED recording can be started. Any other state fails with getError(1793)
        // before a request is sent.
        if (MxRecordingStatus.valueOf(liveSessionInteractor.getRecordingState()) != MxRecordingStatus.STOPPED) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1793));
            }
            return;
        }

        setRecordingState(MxRecordingStatus.STARTED, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "Fail to start recording and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

            public void onSuccess(Void result) {
                Log.i(logTag, "Start recording successfully!");
                // A failed URL fetch is reported with getError(1794) after the state change has
                // already succeeded, so the caller gets a failure while the server state is
                // STARTED.
                liveSessionInteractor.fetchRecordingUrl(new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String result) {
                        onSuccess(result);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "Fail to get the recording url and error code is " + errorCode + ", error message is " + message);
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(1794, message));
                        }
                    }

                    public void onSuccess(String url) {
                        Log.i(logTag, "Get recording url successfully and url is " + url);
                        if (callback != null) {
                            callback.onCompleted(url);
                        }
                    }
                });
            }
        });
    };

    /**
     * Unlike startRecording, the current state is not checked locally. Any rejection comes back
     * from the server and setRecordingState reports it as getError(1795).
     */
    @Override
    public void pauseRecording(ApiCallback<Void> callback) {
        postServerLog(logTag, "pauseRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("pauseRecording failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Pause recording failed because of invalid session");
            return;
        }

        Log.w(logTag, "pauseRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.PAUSED, callback);
    };

    /**
     * Same checks as pauseRecording, then sends RESUMED. toRecordingStatus later reports RESUMED
     * as Started.
     */
    @Override
    public void resumeRecording(ApiCallback<Void> callback) {
        postServerLog(logTag, "resumeRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("resumeRecording failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Resume recording failed because of invalid session");
            return;
        }

        Log.w(logTag, "resumeRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.RESUMED, callback);
    };

    /**
     * Sends STOPPED. After that, startRecording's local state check accepts a new start.
     */
    public void stopRecording(ApiCallback<Void> callback) {
        postServerLog(logTag, "stopRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("stopRecording failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Stop recording failed because of invalid session");
            return;
        }

        Log.w(logTag, "stopRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.STOPPED, callback);
    };

    /**
     * Forwards the callback to the interactor. Without an interactor the callback is never called.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    /**
     * The participant must be a SessionRoster, because its object id and roster id are read
     * through a cast. A null participant fails with getError(2).
     */
    @Override
    public void setParticipantTag(Participant p, int tag, final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("setParticipantTag failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "set participant tag failed because of invalid session");
            return;
        }

        if (p == null) {
            Log.e(logTag, "set participant tag failed because of null participant");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        // The tag is sent as a string against the roster's object and item ids. The callback is
        // completed on success, or failed with the server error once the request is done.
        JsonRequest request = new JsonRequest("ROSTER_SET_TAG");
        // Every request gets a fresh random UUID as its request id.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(((SessionRoster) p).getObjectId());
        request.setItemId(((SessionRoster) p).getId());
        request.addDataItem("tag", String.valueOf(tag));

        // Responses that are neither successful nor done cause no callback. With a null callback
        // every response is ignored.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String objectId) {
                if (callback == null) {
                    return;
                }
                if (jsonResponse.isRequestSuccess()) {
                    callback.onCompleted(null);
                } else if (jsonResponse.isRequestDone()) {
                    callback.onFailed(SessionErrorImp.getError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription()));
                }
            }
        });
    }

    /**
     * After the thread and validity checks, ends the meet through endSession, which calls the
     * interactor's endMeet, whereas quitSession calls leaveMeet.
     */
    @Override
    public void forceEndSession(final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", callback)) {
            return;
        }

        postServerLog(logTag, "forceEndSession mSessionValid=" + sessionValid);
        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Force end session failed because of invalid session");
            return;
        }

        Log.i(logTag, "forceEndSession start");
        endSession(callback);
    };

    /**
     * Quits every joined component first, then asks the interactor to leave. sessionEndRequested
     * and ending are set before the request, so the interactor's own onSessionEnded is not
     * reported a second time. The caller's callback completes on both success and failure of the
     * leave.
     */
    @Override
    public void quitSession(final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("quitSession failed because of not in main thread", callback)) {
            return;
        }

        postServerLog(logTag, "quitSession mSessionValid=" + sessionValid);
        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Quit session failed because of invalid session");
            return;
        }

        Log.w(logTag, "quitSession callback=" + callback);
        quitComponents();

        if (liveSessionInteractor != null) {
            postServerLog(logTag, "quitSession callback=" + callback);
            sessionEndRequested = true;
            ending = true;
            Log.i(logTag, "quitSession: mIsEnding={}", ending);
            liveSessionInteractor.leaveMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    onSuccess(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "onSessionLeaveFailed, code=" + errorCode + " message=" + message);
                    ending = false;
                    if (lifeCycleListener != null) {
                        // Error code 3000 is passed to onSessionEndFailed with a GhostSession
                        // whose first argument is false (endSession passes true). Any other error
                        // is reported as an ordinary session end.
                        if (liveSessionInteractor != null && errorCode == 3000) {
                            GhostSession session = new GhostSession(false, System.currentTimeMillis(), liveSessionInteractor.getSessionKey());
                            lifeCycleListener.onSessionEndFailed(session, errorCode, message);
                        } else {
                            lifeCycleListener.onSessionEnded();
                        }
                    }
                    if (callback != null) {
                        // Even after a failed leave the callback is completed, not failed.
                        callback.onCompleted(null);
                    }
                }

                public void onSuccess(Boolean result) {
                    Log.i(logTag, "leaveMeet: completed");
                    ending = false;
                    notifySessionEnded(callback);
                }
            });
        } else {
            // With no interactor, the listeners are told the session ended without any leave
            // request being sent.
            notifySessionEnded(callback);
            Log.w(logTag, "quitSession, session isn't in progress, don't leave session!");
        }
    };

    @Override
    public void muteAllPeers(final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("mute all peers failed because of not in main thread", callback)) {
            return;
        }

        Log.i(logTag, "muteOthers()");

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Mute all failed because of invalid session");
            return;
        }

        // When this client has joined VoIP, the mute goes through the audio provider. Otherwise a
        // MUTE_ALL_V2 request is sent for the meet's binder id.
        if (audioProvider != null) {
            postServerLog(logTag, "muteAllPeers going through Audio Server ");
            audioProvider.muteAll(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    onSuccess(result);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(logTag, "muteAllPeers, fail to muteAllPeers...");
                    postServerLog(logTag, "muteAllPeers going through Audio Server error=" + error);

                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }

                public void onSuccess(Boolean result) {
                    Log.i(logTag, "muteAllPeers successfully!");
                    if (callback != null)
                        callback.onCompleted(null);
                }
            });
            return;
        } else {
            postServerLog(logTag, "muteAllPeers going through BIZ Server ");
            JsonRequest request = new JsonRequest("MUTE_ALL_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());

            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse jsonResponse, String objectId) {
                    // Success completes the callback with null. A done response that is not a
                    // success becomes a SessionError with the server's code and description. Other
                    // responses are ignored.
                    if (jsonResponse.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(logTag, "muteAllPeers successfully");
                        }
                        postServerLog(logTag, "muteAllPeers successfully going through BIZ Server ");
                    } else if (jsonResponse.isRequestDone()) {
                        Log.e(logTag, "onResponse, fail to muteAllPeers...");
                        postServerLog(logTag, "muteAllPeers going through BIZ Server error=" + jsonResponse.getErrorCode());

                        if (callback != null) {
                            SessionError error = SessionErrorImp.getError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                            callback.onFailed(error);
                        } else {
                            Log.e(logTag, "Failed to mute all peers and error code is " + jsonResponse.getErrorCode() + ", error message is " + jsonResponse.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * A null or empty participant list fails with getError(2) before any request. The route
     * follows the same rule as muteAllPeers: the audio provider if it is joined, otherwise a
     * MUTE_V2 request.
     */
    @Override
    public void mutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("Mute peers failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "Mute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            Log.e(logTag, "Mute peers failed because of participant list is empty");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }

            return;
        }

        if (audioProvider != null) {
            Log.d(logTag, "mutePeers going through Audio Server");
            // One mutePeer call is made per participant, by participant id. The caller's callback
            // is completed right after all calls are issued, not when they answer.
            for (Participant p : participants) {
                postServerLog(logTag, "mutePeers going through Audio Server p=" + p);
                audioProvider.mutePeer(p.getParticipantId(), new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        onSuccess(result);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(null);
                        }
                    }

                    public void onSuccess(Boolean result) {
                    }
                });
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            JsonRequest request = new JsonRequest("MUTE_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());

            // Every participant is cast to SessionRoster and its roster id is collected in list
            // order. For example, two participants give a roster_ids list of two ids.
            List<String> lists = new ArrayList<String>();
            for (Participant p : participants) {
                lists.add(((SessionRoster) p).getId());
            }

            request.addDataItem("roster_ids", lists);

            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse jsonResponse, String objectId) {
                    if (jsonResponse.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(logTag, "Mute peers successfully");
                        }
                    } else if (jsonResponse.isRequestDone()) {
                        if (callback != null) {
                            SessionError error = SessionErrorImp.getError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                            callback.onFailed(error);
                        } else {
                            Log.e(logTag, "Failed to mute peers and error code is" + jsonResponse.getErrorCode() + ", error message is " + jsonResponse.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Differs from joinScreenShare only in calling startScreenShare on the new provider. Both use
     * the screenShareProvider field, so while either is active the other fails with getError(514).
     */
    @Override
    public void startScreenShare(final ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(logTag, "startScreenShare mSessionValid=" + sessionValid);

        MxSessionManager.assertMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        }

        if (sessionValid == false) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Start screen share failed because of invalid session");
            return;
        }

        if (screenShareProvider != null) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(logTag, "startScreenShare create Provider");
        screenShareProvider = new MxScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(screenShareProvider);
        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(logTag, "onScreenShareStopped");
                postServerLog(logTag, "onScreenShareStopped");

                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();

        screenShareProvider.startScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            @Override
            public void onFailed(SessionError error) {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(logTag, "Failed to start screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                Log.e(logTag, "Failed to start screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }

            public void onSuccess(Void result) {
                callback.onCompleted(screenShareProvider);
                postServerLog(logTag, "Start screen share successfully");
                Log.i(logTag, "StartScreenShare successfully");
            }
        });
    };

    /**
     * Mirrors mutePeers, using unmutePeer on the audio provider or an UNMUTE_V2 request listing
     * roster ids when VoIP is not joined.
     */
    @Override
    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("unmute peers failed because of not in main thread", callback)) {
            return;
        }

        if (sessionValid == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            Log.e(logTag, "unmute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            Log.e(logTag, "Unmute peers failed because of invalid participant list");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        if (audioProvider != null) {
            for (Participant p : participants) {
                postServerLog(logTag, "unmutePeer going through Audio Server p=" + p);
                audioProvider.unmutePeer(p.getParticipantId(), new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        onSuccess(result);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(null);
                        }
                    }

                    public void onSuccess(Boolean result) {
                        Log.i(logTag, "unmutePeers onCompleted");
                    }
                });
            }

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            JsonRequest request = new JsonRequest("UNMUTE_V2");
            request.setObjectId(liveSessionInteractor.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());

            List<String> lists = new ArrayList<String>();
            for (Participant p : participants) {
                lists.add(((SessionRoster) p).getId());
            }

            request.addDataItem("roster_ids", lists);

            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse jsonResponse, String objectId) {
                    if (jsonResponse.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        } else {
                            Log.i(logTag, "unmutePeers successfully");
                        }
                    } else if (jsonResponse.isRequestDone()) {
                        if (callback != null) {
                            SessionError error = SessionErrorImp.getError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                            callback.onFailed(error);
                        } else {
                            Log.e(logTag, "Failed to unmute peers and error code is " + jsonResponse.getErrorCode() + ", error message is " + jsonResponse.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes every list and the message to the interactor unchanged. There is no thread or
     * validity check, and without an interactor the callback is never called.
     */
    @Override
    public void inviteToMeet(List<String> emails, List<String> groupIds, List<String> userEncodeEmails, List<String> phoneNumbers, Map<String, List<String>> emailsWithMessageUUIDs, String proposalMessage, final ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.inviteToMeet(emails,
                    groupIds,
                    userEncodeEmails,
                    phoneNumbers,
                    emailsWithMessageUUIDs,
                    proposalMessage,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            onSuccess(result);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (callback != null) {
                                callback.onFailed(SessionErrorImp.getError(errorCode, message));
                            }
                        }

                        public void onSuccess(Void result) {
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }
                    });
        }
    }

    /**
     * Wraps the older config type in an MxSessionConfig and uses the same start-or-join logic.
     */
    @Override
    public void joinSession(MxSessionProvider.SessionConfig config, ApiCallback<String> callback, OnSessionEventListener listener) {
        Log.w(logTag, "joinSession with SessionConfig");
        MxSessionConfig sC = new MxSessionConfig(config);
        joinSession(sC, callback, listener);
    }

    /**
     * An empty sessionId starts a new meet; otherwise the existing meet is joined with that id and
     * the username. The event listener is stored before either request, so roster events during
     * the join reach it. Errors fail the callback at once, but success only stores it;
     * onSessionReady completes it later with the session key.
     */
    @Override
    public void joinSession(MxSessionProvider.MxSessionConfig config, final ApiCallback<String> callback, OnSessionEventListener listener) {
        logWithLevel(500, "joinSession config=" + config + " callback=" + callback);
        this.sessionEventListener = listener;
        if (TextUtils.isEmpty(config.sessionId)) {
            Log.i(logTag, "joinSession(), start Meet");
            postServerLog(logTag, "Try to Start Meet");

            liveSessionInteractor.startMeet(config, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    onSuccess(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    } else {
                        Log.e(logTag, "Session failed to start code" + errorCode + " message=" + message);
                    }
                }

                public void onSuccess(String result) {
                    postServerLog(logTag, "Meet is started.");
                    logUserInfo();
                    // The key in result is only logged here. The caller waits for onSessionReady.
                    sessionReadyCallback = callback;
                    logWithLevel(500, "Session is started sessionKey=" + result);
                }
            });
        } else {
            Log.i(logTag, "joinSession(), an existed session, sessionId=" + config.sessionId);
            postServerLog(logTag, "Try to Join Meet");

            liveSessionInteractor.joinMeet(config.sessionId, config.username, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    onSuccess(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    } else {
                        Log.w(logTag, "joinMeet failed code=" + errorCode + " message=" + message);
                    }
                }

                public void onSuccess(String result) {
                    postServerLog(logTag, "Meet is joined.");
                    logUserInfo();
                    sessionReadyCallback = callback;

                    logWithLevel(500, "Session is joined sessionKey=" + result);
                }
            });
        }
    }

    /**
     * Reports the meet's file sharing state from the interactor, whether or not this client joined
     * file presenting.
     */
    @Override
    public boolean isFilePresenting() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isFileShareStarted();
        }

        return false;
    }

    @Override
    public boolean isScreenSharing() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.isScreenShareStarted();
        }

        return false;
    }

    /**
     * getAllFiles and getAllPages return null, not an empty list, when no interactor exists.
     */
    @Override
    public List<BinderFile> getAllFiles() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getAllFiles();
        }

        return null;
    }

    @Override
    public List<EntityBase> getAllPages() {
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getAllPages();
        }

        return null;
    }

    /**
     * A lone screen share page does not count as something to save. One screen share page gives
     * false, one ordinary page gives true, two or more pages of any kind give true, and no pages
     * give false.
     */
    @Override
    public boolean hasFilesToSave() {
        if (liveSessionInteractor == null) {
            return false;
        }

        if (liveSessionInteractor.getAllPages().size() == 1) {
            return !((BinderPage) liveSessionInteractor.getAllPages().get(0)).isScreenShare();
        } else {
            return liveSessionInteractor.getAllPages().size() > 0;

        }
    }

    /**
     * A bitmap is only available while a screen share provider exists.
     */
    @Override
    public Bitmap getMonitorBitmap() {
        if (screenShareProvider != null) {
            return screenShareProvider.getMonitorBitmap();
        }

        return null;
    }

    public boolean isEnding() {
        return ending;
    }

    /**
     * Formats the three fixed numbers as "3.0.3".
     */
    @Override
    public String getVersion() {
        return String.format("%d.%d.%d", 3, 0, 3);
    }

    /**
     * With no interactor isHost is false, so this reports true.
     */
    @Override
    public boolean isAttendee() {
        return isHost() == false;
    }

    @Override
    public BinderPage getSharingPage() {
        if (liveSessionInteractor == null) {
            return null;
        }
        return liveSessionInteractor.getSharingPage();
    }

    /**
     * Every server log in this class passes through here. Once cleanup has cleared the interactor,
     * the message is dropped and a local error is logged instead.
     */
    @Override
    public void postServerLog(String tag, String log) {
        if (null != liveSessionInteractor) {
            liveSessionInteractor.postServerLog(tag, log);
        } else {
            Log.e(logTag, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }

    }

    /**
     * Without a valid session or an interactor this reports STOPPED. Otherwise the interactor's
     * raw state is converted with MxRecordingStatus.valueOf.
     */
    @Override
    public MxRecordingStatus getMxRecordingStatus() {
        if (sessionValid == false) {
            Log.e(logTag, "Get recording status failed because of invalid session");
            return MxRecordingStatus.STOPPED;
        }
        if (liveSessionInteractor == null) {
            return MxRecordingStatus.STOPPED;
        }
        int recordingStatus = liveSessionInteractor.getRecordingState();
        return MxRecordingStatus.valueOf(recordingStatus);
    }

    /**
     * The coarser form of getMxRecordingStatus, built through toRecordingStatus. Without a valid
     * session or an interactor it reports None.
     */
    @Override
    public RecordingStatus getRecordingStatus() {
        if (sessionValid == false) {
            Log.e(logTag, "Get recording status failed because of invalid session");
            return RecordingStatus.None;
        }
        if (liveSessionInteractor == null) {
            return RecordingStatus.None;
        }

        int recordingState = liveSessionInteractor.getRecordingState();
        return toRecordingStatus(recordingState);
    }

    @Override
    public void onHostChanged() {
        postServerLog(logTag, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onHostChanged();
        }
    }

    /**
     * Besides the app listener, the file presenting provider is told when one is joined.
     */
    @Override
    public void onPresenterChanged() {
        postServerLog(logTag, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onPresenterChanged();
        }
        if (filePresentingProvider != null) {
            filePresentingProvider.onPresenterChanged();
        }
    }

    /**
     * The participant's audio status is refreshed from the local audio provider before the
     * listener hears of it. A null participant skips the refresh but is still passed on.
     */
    @Override
    public void onRosterEnter(Participant participant) {
        logWithLevel(500, "onRosterEnter participant=" + participant);
        Log.d(logTag, "onRosterEnter participant=" + participant);
        if (participant != null) {
            updateVoipStatus((SessionRoster) participant);
        }
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantJoined(this, participant);
        }
    }

    /**
     * Also the entry point for the VoIP roster callbacks in joinAudioWithVoip. Each update
     * recomputes the audio status through updateVoipStatus before the listener is called.
     */
    @Override
    public void onRosterUpdate(Participant participant) {
        logWithLevel(500, "onRosterUpdate participant=" + participant);
        Log.d(logTag, "onRosterUpdate participant=" + participant);

        if (participant != null) {
            updateVoipStatus((SessionRoster) participant);
        }

        if (sessionEventListener != null) {
            sessionEventListener.onParticipantUpdated(this, participant);
        }
    }

    @Override
    public void onRosterLeft(Participant participant) {
        postServerLog(logTag, "onRosterLeft participant=" + participant);
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantLeft(this, participant);
        }
    }

    /**
     * The app listener is told first, then each provider in components, in the order they were
     * joined.
     */
    @Override
    public void onSessionReconnected() {
        postServerLog(logTag, "onSessionReconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnected(this);
        }

        for (MxComponent c : components) {
            c.onSessionReconnected();
        }
    }

    /**
     * A disconnect is reported to the app and to the components as the start of reconnecting.
     */
    @Override
    public void onSessionDisconnected() {
        postServerLog(logTag, "onSessionDisconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionStartReconnecting(this);
        }

        for (MxComponent c : components) {
            c.onSessionReconnecting();
        }
    }

    /**
     * After the listener and components hear of the timeout, the lifecycle listener is told the
     * session ended, whether or not sessionEndRequested is set.
     */
    @Override
    public void onSessionReconnectingTimeout() {
        postServerLog(logTag, "onSessionReconnectingTimeout ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnectTimeout(this);
        }

        for (MxComponent c : components) {
            c.onSessionReconnectingTimeout();
        }

        if (lifeCycleListener != null) {
            lifeCycleListener.onSessionEnded();
        }
    }

    /**
     * The raw state is converted to the three-value RecordingStatus before the listener sees it.
     */
    @Override
    public void onSessionRecordStateChanged(int state) {
        postServerLog(logTag, "onSessionRecordStateChanged state=" + state);
        if (sessionEventListener != null) {
            sessionEventListener.onRecordingStatusChanged(this, toRecordingStatus(state));
        }
    }

    @Override
    public  void onSessionTimeElapsed(long timeInSeconds) {
        postServerLog(logTag, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionTimeElapsed(this, timeInSeconds);
        }
    }

    /**
     * Only the first update after initSdk reaches onSessionUpToDate. Later updates are logged
     * only, since nothing here sets meetInfoUpdated back to false.
     */
    @Override
    public void onSessionUpdated() {
        postServerLog(logTag, "onSessionUpdated mIsMeetInfoUpdated=" + meetInfoUpdated);
        Log.w(logTag, "onSessionUpdated");
        if (mxSessionEventListener != null && !meetInfoUpdated) {
            mxSessionEventListener.onSessionUpToDate(this);
            meetInfoUpdated = true;
        }
    }

    /**
     * Reads the current lock state from the interactor, so the listener gets the state after the
     * change.
     */
    @Override
    public void onSessionLockStateChange() {
        if (sessionEventListener != null) {
            sessionEventListener.onSessionLockStateChange(liveSessionInteractor.isMeetLocked());
        }
    }

    @Override
    public void onSessionExpired() {
        Log.w(logTag, "onSessionExpired");
        postServerLog(logTag, "onSessionExpired ");
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionExpired(this);
        }
    }

    /**
     * Completes the callback stored by a start or join, then drops it, so a second ready event has
     * no effect.
     */
    @Override
    public void onSessionReady(String sessionKey) {
        if (sessionReadyCallback != null) {
            sessionReadyCallback.onCompleted(sessionKey);
            sessionReadyCallback = null;
        }
    }

    /**
     * Ends reported by the server reach both listeners only if this client did not quit or end the
     * session itself.
     */
    @Override
    public void onSessionEnded() {
        Log.w(logTag, "onSessionEnded");
        postServerLog(logTag, "onSessionEnded ");

        if (false == sessionEndRequested) {
            if (sessionEventListener != null) {
                sessionEventListener.onSessionEnded(this);
            }

            if (lifeCycleListener != null) {
                lifeCycleListener.onSessionEnded();
            }
        }
    }

    /**
     * For each listed type the flag is set to true and cleared again if the matching provider
     * field is set. A type outside the switch is never reported.
     */
    @Override
    public void onComponentStarted(ComponentType type) {
        // Only report components that have not been joined locally
        boolean openVoipWindow = false;
        switch (type) {
            case Audio:
                openVoipWindow = true;
                if (audioProvider != null) {
                    openVoipWindow = false;
                }
                break;
            case Video:
                openVoipWindow = true;
                if (videoProvider != null) {
                    openVoipWindow = false;
                }
                break;
            case Chat:
                openVoipWindow = true;
                if (chatProvider != null) {
                    openVoipWindow = false;
                }
                break;
            case ScreenShare:
                openVoipWindow = true;
                if (screenShareProvider != null) {
                    openVoipWindow = false;
                }
                break;
            case FilePresenting:
                openVoipWindow = true;
                if (filePresentingProvider != null) {
                    openVoipWindow = false;
                }
                break;
        }

        if (sessionEventListener != null && openVoipWindow) {
            sessionEventListener.onComponentStarted(this, type);
        }
    }

    /**
     * DTMF can only be sent through a joined audio provider. The result and any error are only
     * logged.
     */
    public void sendDtmfCode(char code) {

        Log.i(logTag, "sendDtmfCode: code={}", code);

        if (null != audioProvider) {
            audioProvider.sendDTMF(code, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    onSuccess(result);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(logTag, "sendDTMF: error={}", error);

                }

                public void onSuccess(Boolean result) {
                    Log.i(logTag, "sendDTMF: completed");
                }
            });
        } else {
            Log.w(logTag, "sendDtmfCode: audio provider is invalid");
        }

    }

    /**
     * Builds one line from the own roster and the interactor and posts it under the "[UserInfo]"
     * tag. For time zone Z, binder B, a non-flexible meet and a presenting attendee named F L with
     * email E, it produces "TimeZone:Z boardId=B isFlexible:falseAttendeeName:F
     * LEmail:EisPresenter:true". It returns early when there is no interactor or no own roster.
     */
    private void logUserInfo() {
        if (liveSessionInteractor == null) {
            return;
        }

        SessionRoster sessionRoster = (SessionRoster) liveSessionInteractor.getMyRoster();
        if (sessionRoster == null) {
            return;
        }

        String timeZone = sessionRoster.getTimeZone();

        boolean isPresenter = sessionRoster.isPresenter();
        boolean isHostRoster = sessionRoster.isHost();

        boolean isFlexible = liveSessionInteractor.isFlexible();

        String buf = "";
        String timeZoneStr = "TimeZone:" + timeZone;
        String boardIdStr = " boardId=" + liveSessionInteractor.getBinderId();
        String flexbileStr = " isFlexible:" + isFlexible;

        buf = buf + timeZoneStr;
        buf = buf + boardIdStr;
        buf = buf + flexbileStr;

        String filePrefix = "[UserInfo]";
        if (isHostRoster) {
            buf = buf + "HostName:" + sessionRoster.getFirstName() + " " + sessionRoster.getLastName();
        } else {
            buf = buf + "AttendeeName:" + sessionRoster.getFirstName() + " " + sessionRoster.getLastName();
        }
        String email = "Email:" + sessionRoster.getEmail();
        buf = buf + email;
        String isPresenterStr = "isPresenter:" + isPresenter;
        buf = buf + isPresenterStr;

        postServerLog(filePrefix, buf);
    }

    /**
     * Runs all five reset methods. Each one is a no-op when its field is already null, so this is
     * safe to call with any mix of joined components.
     */
    private void clearComponentsBeforeFinish() {
        Log.w(logTag, "clearComponentsBeforeFinish");
        postServerLog(logTag, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFilePresentingProvider();
    }

    /**
     * The provider is removed from components before cleanup, so later reconnect loops skip it.
     * Nulling the field lets the next joinAudioWithVoip through.
     */
    private void resetVoipProvider() {
        Log.w(logTag, "resetVoipProvider mAudioProvider=" + audioProvider);
        postServerLog(logTag, "resetVoipProvider mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            components.remove(audioProvider);
            audioProvider.cleanup();
            audioProvider = null;
        }
    }

    /**
     * Same remove, clean up, then null order as resetVoipProvider. The chat left listener and a
     * failed joinChat both rely on it.
     */
    private void resetChatProvider() {
        if (chatProvider != null) {
            components.remove(chatProvider);
            chatProvider.cleanup();
            chatProvider = null;
        }
    }

    private void resetVideoProvider() {
        Log.i(logTag, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider != null) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    /**
     * Shared by joinScreenShare and startScreenShare, because both keep their provider in
     * screenShareProvider.
     */
    private void resetScreenShareProvider() {
        Log.i(logTag, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            components.remove(screenShareProvider);
            screenShareProvider.cleanup();
            screenShareProvider = null;
        }
    }

    private void resetFilePresentingProvider() {
        Log.i(logTag, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (filePresentingProvider != null) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    /**
     * Asks each joined provider to quit with no callback, instead of calling cleanup, and then
     * drops all references. The components list is emptied in one step at the end, not provider by
     * provider.
     */
    private void quitComponents() {
        postServerLog(logTag, "quitComponents");
        if (chatProvider != null) {
            chatProvider.quitChat(null);
            chatProvider = null;
        }

        if (audioProvider != null) {
            audioProvider.quitVoip(null);
            audioProvider = null;
        }

        if (videoProvider != null) {
            videoProvider.quitVideo(null);
            videoProvider = null;
        }

        if (screenShareProvider != null) {
            screenShareProvider.quitShare(null);
            screenShareProvider = null;
        }

        if (filePresentingProvider != null) {
            filePresentingProvider.quitShare(null);
            filePresentingProvider = null;
        }

        components.clear();

        chatProvider = null;
        audioProvider = null;
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
    }

    /**
     * Creates the interactor and passes this object to it as listener, then registers it for
     * component status too. meetInfoUpdated is reset so that the first onSessionUpdated is
     * reported.
     */
    private void initSdk(MxBinderSdk tmpBinderSdk) {
        Log.w(logTag, "init sdk=" + tmpBinderSdk);
        this.binderSdk = tmpBinderSdk;
        this.liveSessionInteractor = new LiveSessionInteractorImpl();
        this.liveSessionInteractor.init(tmpBinderSdk, this, this);
        this.liveSessionInteractor.setOnComponentStatusListener(this);
        meetInfoUpdated = false;
    }

    /**
     * Sends the enum's value() under "state" for the meet's binder. A done response that is not a
     * success is reported as getError(1795) with the server's description, so the server's own
     * error code is not passed on.
     */
    private void setRecordingState(MxRecordingStatus state, final ApiCallback<Void> callback) {
        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("state", state.value());

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String objectId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else if (response.isRequestDone()) {
                    postServerLog(logTag, "setRecordingState failed with response=" + response);
                    Log.e(logTag, "Failed to set recording status and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(1795, response.getErrorDescription()));
                    } else {
                        Log.e(logTag, "setRecordingState failed. response=" + response);
                    }

                }
            }
        });
    }

    /**
     * The lifecycle listener is told before the caller's callback completes.
     */
    private void notifySessionEnded(ApiCallback<Void> callback) {
        if (lifeCycleListener != null) {
            lifeCycleListener.onSessionEnded();
        }

        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * STOPPED gives None, STARTED and RESUMED give Started, and PAUSED gives Paused. Any other
     * value also gives None.
     */
    private RecordingStatus toRecordingStatus(int recordingState) {
        if (MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.STOPPED) {
            return RecordingStatus.None;
        }

        if (MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.RESUMED || MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.STARTED) {
            return RecordingStatus.Started;
        }

        if (MxRecordingStatus.valueOf(recordingState) == MxRecordingStatus.PAUSED) {
            return RecordingStatus.Paused;
        }
        return RecordingStatus.None;
    }

    /**
     * Works like the leave in quitSession but calls endMeet. On error the GhostSession is built
     * with true, with no special case for any code, and the callback is failed with the
     * interactor's code and message.
     */
    private void endSession(final ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            postServerLog(logTag, "endSession callback=" + callback);
            sessionEndRequested = true;
            ending = true;
            Log.i(logTag, "endSession: mIsEnding={}", ending);
            liveSessionInteractor.endMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    onSuccess(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "onSessionLeaveFailed, code=" + errorCode + " message=" + message);
                    ending = false;
                    if (lifeCycleListener != null) {
                        GhostSession session = new GhostSession(true, System.currentTimeMillis(), liveSessionInteractor.getSessionKey());
                        lifeCycleListener.onSessionEndFailed(session, errorCode, message);
                    }
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    }

                }

                public void onSuccess(Boolean result) {
                    Log.i(logTag, "endMeet: completed");
                    ending = false;
                    notifySessionEnded(callback);
                }
            });

        } else {
            notifySessionEnded(callback);
            Log.w(logTag, "endSession, session isn't in progress!");
        }
    }

    /**
     * Takes the participant's status from the audio provider by SSRC while VoIP is joined, and
     * sets it to null when it is not.
     */
    private void updateVoipStatus(SessionRoster participant) {
        Log.d(logTag, "updateVoipStatusFromComponent according to mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            Participant.VoipStatus newStatus = audioProvider.getAudioStatusBySSRC(participant.getSsrc());

            postServerLog(logTag, "updateVoipStatusFromComponent newStatus=" + newStatus);

            participant.updateAudioComponentStatus(newStatus);
        } else {
            participant.updateAudioComponentStatus(null);
        }
    }

    /**
     * Returns true after failing the callback with getError(5) and logging the message. Callers
     * must return at once when it is true.
     */
    private boolean rejectIfNotMainThread(String info, final ApiCallback<Void> callback) {
        if (MxSessionManager.isInMainThread() == false) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }

            Log.e(logTag, info);
            return true;
        }

        return false;
    }

    // Levels: 200 error, 300 warning, 400 info, 500 debug
    private void logWithLevel(int level, String buf) {
        // Every level is posted to the server log first. A level outside the four listed is only
        // posted there and is not written locally.
        postServerLog(logTag, buf);
        switch (level) {
            case 500:
                Log.d(logTag, buf);
                break;
            case 400:
                Log.i(logTag, buf);
                break;
            case 300:
                Log.w(logTag, buf);
                break;
            case 200:
                Log.e(logTag, buf);
                break;
            default:
                break;
        }
    }
}
