package com.evrizo.engine.sdk;

import java.util.List;

/**
 * Asynchronous query and update of the user's list of phone-number mappings; results arrive
 * through DiversionMappingServiceListener.
 */
public interface DiversionMappingService {

    /*!
     * \brief used to retrieve (asynchrously) the the user's current phone numbers mappings.
     * if the request succeeded, than on 'DiversionMappingServiceListener->OnDiversionsUpdated' will be called with list of the user's phone numbers mappings,
     *otherwise: 'DiversionMappingServiceListener->OnQueryDiversionsMapping' will be called, with the reason to the failure, and an empty list of phone numbers mapping.
     */
    void QueryDiversions(String serverUrl, String certificate, String username, String password);

    /*!
     * \brief used to set (asynchronously) the user's phone number mapping.
     * if the request succeeded, than on 'DiversionMappingServiceListener->OnDiversionsUpdated' will be called with new list of the user's phone numbers mappings,
    otherwise: 'DiversionMappingServiceListener->OnSetDiversionsMapping' will be called, with the reason to the failure, and an empty list of phone numbers mapping.
     */
    void SetDiversions(String serverUrl, String certificate, String username, String password, List<DiversionMapping> mappings);
    
    /*!
     * Getter for the user's mapped phone numbers that were last received or updated.
     * note,: the new list will be valid only after the resultant 'DiversionMappingServiceListener->OnDiversionsUpdated' was received.
     */
    List<DiversionMapping> GetDiversions();

    /**
     * Listeners added here receive the results of QueryDiversions and SetDiversions, so add one
     * before starting a request.
     */
    void AddDiversionMappingListener(DiversionMappingServiceListener listener);

    /**
     * Pass the same instance that was added.
     */
    void RemoveDiversionMappingListener(DiversionMappingServiceListener listener);
}
