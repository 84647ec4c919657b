package com.evrizo.engine.sdk;

import java.util.List;

/**
 * Callbacks for DiversionMappingService requests; each operation reports its own status, and list
 * changes arrive separately.
 */
public interface DiversionMappingServiceListener {
	
	/*!
	 * Called when operation 'SetDiversions(serverUrl, certificate, username, password, diversions)' has ended with failure or success.
	 * if failed, than the request failure reason, and the value is 'DiversionService.DiversionRequestStatus.DONE'.
	 */
void OnSetDiversionsMapping(DiversionService.DiversionRequestStatus requestStatus, OperationResult operationResult);

	/*!
	 * Called when the user current's phone number mapping have been updated from the server,
	 * either after success 'OnSetDiversionMapping', or as an immediate response from server.
	 */
    void OnDiversionsUpdated(List<DiversionMapping> diversions);

	/*!
	 * Called when operation 'QueryDiversions(serverUrl, certificate, username, password)' has ended with failure or success.
	 * if failed, than the request failure reason, and the value is 'DiversionService.DiversionRequestStatus.DONE'.
	 */
void OnQueryDiversionsMapping(DiversionService.DiversionRequestStatus requestStatus, OperationResult operationResult);

}
