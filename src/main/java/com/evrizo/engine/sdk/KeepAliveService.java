package com.evrizo.engine.sdk;

/**
 * Controls keep-alive messages and registration renewal with the server.
 */
public interface KeepAliveService {

    /*!
     * \brief Set the keep alive interval in seconds. Leaving the value at zero will turn keep alive mechanism off.
     */
    void setKeepAliveInterval(int intervalInSeconds);
    /*!
     * \brief Get the keep alive interval in seconds.
     */
    int getKeepAliveInterval();

    /*!
     * \brief Force sending a keep alive message immediatly.
     */
    void forceKeepAlive();

    /*!
     * \brief Force a reregistriton immediatly.
     */
    void forceReregistration();

    /**
     * Starts a new initial registration carrying the given push token.
     */
    void forceInitialRegistration(String pushToken);

}
