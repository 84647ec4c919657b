package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.RequestStatus;
import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.DiversionServiceListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridges the native diversion (call forwarding) service to any number of SDK listeners.
 */
public class DiversionServiceImpl implements DiversionService {
    private com.evrizo.engine.DiversionService diversionService;
    private CopyOnWriteArrayList<DiversionServiceListener> diversionServiceListeners = new CopyOnWriteArrayList<>();
    private com.evrizo.engine.DiversionServiceListener diversionServiceListener;

    public DiversionServiceImpl(com.evrizo.engine.DiversionService diversionService) {
        this.diversionService = diversionService;
        this.diversionServiceListener = new com.evrizo.engine.DiversionServiceListener() {
            @Override
            public void OnDiversionStatusChanged(String phoneNumber) {
                for (DiversionServiceListener listener : diversionServiceListeners) {
                    listener.OnDiversionStatusChanged(phoneNumber);
                }
            }

            @Override
            public void OnGetRequestStatusChanged(RequestStatus status, com.evrizo.engine.OperationResult result) {
                for (DiversionServiceListener listener : diversionServiceListeners) {
                    listener.OnGetRequestStatusChanged(DiversionRequestStatus.fromInt(status.swigValue()), new OperationResultImpl(result));
                }
            }

            @Override
            public void OnSetRequestStatusChanged(RequestStatus status, com.evrizo.engine.OperationResult result) {
                for (DiversionServiceListener listener : diversionServiceListeners) {
                    listener.OnSetRequestStatusChanged(DiversionRequestStatus.fromInt(status.swigValue()), new OperationResultImpl(result));
                }
            }
        };
        diversionService.AddDiversionServiceListener(diversionServiceListener);
    }

    @Override
    public void QueryDiversionPhoneNumber(String serverUrl, String certificate, String username, String password) {
        diversionService.QueryDiversionPhoneNumber(serverUrl, certificate, username, password);
    }

    @Override
    public void SetDiversionPhoneNumber(String serverUrl, String certificate, String username, String password, String newPhoneNumber) {
        diversionService.SetDiversionPhoneNumber(serverUrl, certificate, username, password, newPhoneNumber);
    }

    @Override
    public String GetDiversionPhoneNumber() {
        return diversionService.GetDiversionPhoneNumber();
    }

    @Override
    public DiversionRequestStatus GetQueryDiversionRequestStatus() {
        return DiversionRequestStatus.fromInt(diversionService.GetQueryDiversionRequestStatus().swigValue());
    }

    @Override
    public DiversionRequestStatus GetSetDiversionRequestStatus() {
        return DiversionRequestStatus.fromInt(diversionService.GetSetDiversionRequestStatus().swigValue());
    }

    @Override
    public void AddDiversionServiceListener(DiversionServiceListener listener) {
        if (!diversionServiceListeners.contains(listener)) {
            diversionServiceListeners.add(listener);
        }
    }

    @Override
    public void RemoveDiversionServiceListener(DiversionServiceListener listener) {
        diversionServiceListeners.remove(listener);
    }
}
