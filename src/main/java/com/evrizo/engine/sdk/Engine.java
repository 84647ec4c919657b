package com.evrizo.engine.sdk;

import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.engine.sdk.conference.ConferenceService;
import com.evrizo.engine.sdk.contact.ContactListService;
import com.evrizo.engine.sdk.contact.PersonalContactService;
import com.evrizo.engine.sdk.contact.PhoneLabelService;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;

/*!
 * This interface is the central access point to the SDK.
 * EngineFactory static class can be used to retrieve the interface implementation, which is a singleton so factory
 * Will allways return the same instance.
 * This instance should never be deleted by external code. Otherwise undefined behavior is expected.
 */
public interface Engine {
    /*!
     * Returns true is there is an active call
     */
    boolean isInManagedCall();

    /*!
     * Returns true if currently logged in.
     */
    boolean isLoggedIn();

    /*!
     * Notifies the engine that it needs to resume sending SIP requests/events using the active transport..
     * This API should be called upon application resuming.
     */
    void forceResume();

    /*!
     * Get the current SDK Version.
     */
    Version getVersion();

    /*!
     * Returns the audio controller used by the engine.
     */
    AudioController getAudioController();

    /*!
     * Retrieve the interface providing all call related functionality (place and receive calls...)
     */
    CallService getCallService();

    /**
     * Each getter returns the service for one area of the engine.
     */
    ContactListService getContactListService();

    NetworkService getNetworkService();

    PersonalContactService getPersonalContactService();

    KeepAliveService getKeepAliveService();

    /*!
     * Gets the core configuration
     */
    Configuration getConfiguration();

    /**
     * Supplies the DeviceActivationInfo that login takes.
     */
    DeviceActivationService getDeviceActivationService();

    /*!
     * Should be used whenever application receives a push notification relating to a new call.
     * Will cause the engine to signin and the pass the call data to an application once the sign processs is done.
     */
    void setPushToken(String pushToken);

    /**
     * Signs in on its own, without login being called with explicit info.
     */
    void autoSignIn();

    boolean isAutoSignIn();

    /*!
     * Determines if this engine is started.
     */
    boolean isStarted();

    /*!
     * must be called in order to start the engine.
     */
    void start();

    /*!
     * must be called in order to stop the engine.
     */
    void stop();

    /*!
     * must be called in order to signin.
     */
    void login(DeviceActivationInfo info);

    /*!
     * must be called in order to sugnout.
     */
    void logout();

    /*!
     * Register to receive events of engine status..
     */
    void registerEngineListener(EngineListener engineListener);


    /**
     * Pass the same instance given to registerEngineListener.
     */
    void unregisterEngineListener(EngineListener engineListener);

    /**
     * True if the engine uses an Android connection service, system- or self-managed.
     */
    boolean isConnectionServiceEnabled();
    void useSystemManagedConnectionService(boolean enable);
    /**
     * Enables or disables the self-managed mode, matching
     * CallService.setUseSelfManagedConnectionService.
     */
    void useSelfManagedConnectionService(boolean i_On);

    boolean isUseSelfManagedConnectionService();

    boolean isUseSystemManagedConnectionService();



    /**
     * The listener receives the engine's log output.
     */
    void registerEngineLoggerListener(LoggerListener engineLoggerListener);


    /*!
     * Server Url used for location service.
     */
    void setServerUrl(String serverUrl);

    /*!
     * Suspends all logging.
     * This API should be called upon application leaving the foreground, and corresponds with resumeLogging().
     */
    void suspendLogging();

    /**
     * Sets server, credentials and certificate used for API requests in a single call.
     */
    void setApiAccessStrategy(String apiServerUrl, String apiUserId, String apiPassword, String certificate);

    /**
     * The strategy supplies the user path through getUserPath.
     */
    void setPathStrategy(PathStrategy pathStrategy);

    /*!
     * Resumes all logging.
     * This API should be called upon application resuming, and correspond with suspendLogging().
     */
    void resumeLogging();
    /**
     * Single-number diversion; getDiversionMappingService handles the list of mappings.
     */
    DiversionService getDiversionService();

    DiversionMappingService getDiversionMappingService();

    PhoneLabelService getPhoneLabelService();

    ConferenceService getConferenceService();
}
