package com.evrizo.engine.sdk;

/**
 * Callbacks for DiversionService; a phone-number change is reported apart from the status of each
 * request.
 */
public interface DiversionServiceListener {

    /*!
	 * Called when user phone number mapping has been updated (following a valid request - Get /or Set).
	 */
    void OnDiversionStatusChanged(String phoneNumber);

    /*!
	 * Called when operation 'QueryDiversionPhoneNumber(serverUrl, certificate, username, password)' has ended with failure or success.
	 * if failed, than the request failure reason, and the value is 'DiversionService.DiversionRequestStatus.DONE'.
	 */
    void OnGetRequestStatusChanged(DiversionService.DiversionRequestStatus requestStatus, OperationResult operationResult);

    /*!
	 * Called when operation 'SetDiversionPhoneNumber(serverUrl, certificate, username, password, newPhoneNumber)' has ended with failure or success.
	 * if failed, than the request failure reason, and the value is 'DiversionService.DiversionRequestStatus.DONE'.
	 */
    void OnSetRequestStatusChanged(DiversionService.DiversionRequestStatus requestStatus, OperationResult operationResult);
}
