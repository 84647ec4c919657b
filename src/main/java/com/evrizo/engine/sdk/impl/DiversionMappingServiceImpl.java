package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.Diversions;
import com.evrizo.engine.RequestStatus;
import com.evrizo.engine.sdk.DiversionMapping;
import com.evrizo.engine.sdk.DiversionMappingService;
import com.evrizo.engine.sdk.DiversionMappingServiceListener;
import com.evrizo.engine.sdk.DiversionService.DiversionRequestStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridges the native diversion mapping service (activity to phone number) to the SDK listeners.
 */
public class DiversionMappingServiceImpl implements DiversionMappingService {
    private com.evrizo.engine.DiversionMappingService diversionMappingService;
    private CopyOnWriteArrayList<DiversionMappingServiceListener> diversionMappingListeners = new CopyOnWriteArrayList<>();
    private com.evrizo.engine.DiversionMappingServiceListener diversionMappingListener;

    public DiversionMappingServiceImpl(com.evrizo.engine.DiversionMappingService diversionMappingService) {
        this.diversionMappingService = diversionMappingService;
        this.diversionMappingListener = new com.evrizo.engine.DiversionMappingServiceListener() {
            @Override
            public void OnDiversionsUpdated(Diversions diversions) {
                List<DiversionMapping> mappings = toList(diversions);
                for (DiversionMappingServiceListener listener : diversionMappingListeners) {
                    listener.OnDiversionsUpdated(mappings);
                }
            }

            @Override
            public void OnQueryDiversionsMapping(RequestStatus status, com.evrizo.engine.OperationResult result) {
                for (DiversionMappingServiceListener listener : diversionMappingListeners) {
                    listener.OnQueryDiversionsMapping(DiversionRequestStatus.fromInt(status.swigValue()), new OperationResultImpl(result));
                }
            }

            @Override
            public void OnSetDiversionsMapping(RequestStatus status, com.evrizo.engine.OperationResult result) {
                for (DiversionMappingServiceListener listener : diversionMappingListeners) {
                    listener.OnSetDiversionsMapping(DiversionRequestStatus.fromInt(status.swigValue()), new OperationResultImpl(result));
                }
            }
        };
        diversionMappingService.AddDiversionMappingListener(diversionMappingListener);
    }

    private static List<DiversionMapping> toList(Diversions diversions) {
        List<DiversionMapping> mappings = new ArrayList<>();
        for (int i = 0; diversions != null && i < diversions.size(); i++) {
            com.evrizo.engine.DiversionMapping mapping = diversions.get(i);
            mappings.add(new DiversionMapping(mapping.GetActivityId(), mapping.GetPhoneNumber()));
        }
        return mappings;
    }

    @Override
    public void QueryDiversions(String serverUrl, String certificate, String username, String password) {
        diversionMappingService.QueryDiversions(serverUrl, certificate, username, password);
    }

    @Override
    public void SetDiversions(String serverUrl, String certificate, String username, String password, List<DiversionMapping> mappings) {
        Diversions diversions = new Diversions();
        for (DiversionMapping mapping : mappings) {
            diversions.add(new com.evrizo.engine.DiversionMapping(mapping.GetActivityId(), mapping.GetPhoneNumber()));
        }
        diversionMappingService.SetDiversions(serverUrl, certificate, username, password, diversions);
    }

    @Override
    public List<DiversionMapping> GetDiversions() {
        return toList(diversionMappingService.GetDiversions());
    }

    @Override
    public void AddDiversionMappingListener(DiversionMappingServiceListener listener) {
        if (!diversionMappingListeners.contains(listener)) {
            diversionMappingListeners.add(listener);
        }
    }

    @Override
    public void RemoveDiversionMappingListener(DiversionMappingServiceListener listener) {
        diversionMappingListeners.remove(listener);
    }
}
