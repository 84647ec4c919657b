/*
 * Tracks the user's agents through a subscription on the binder SDK and sends one-shot agent
 * requests to list folders, set a passcode and import an entry into a binder. init must run first,
 * because it stores the user whose object id subscribeAgents and both agent handlers read, and the
 * OnXeAgentCallback that receives push changes. subscribeAgents registers a listener: its initial
 * list fills the agents map through handleAgentsResponse, and later pushes go to
 * handleAgentsUpdate, which edits the map and reports the changes. cleanup unregisters the
 * subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * XeAgent interactor implementation
 */
public class XeAgentInteractorImpl implements XeAgentInteractor {
    /**
     * Public, static and not final, so getAgentDownloadLink returns whatever value it holds at
     * call time, the same for every instance.
     */
    public static String AGENT_DOWNLOAD_URL = "";

    private static final String TAG = "XeAgentInteractorImpl";
    /**
     * Obtained once from SdkFactory in the constructor and used for every request and for the
     * subscription listener.
     */
    private MxBinderSdk binderSdk;

    private String subscribeId; // The subscribe id for subscribing agents.
    /**
     * Set by init; its object id goes on the subscribe request and on every agent built from
     * responses, so it must be set before subscribeAgents.
     */
    private UserObject user;
    /**
     * Agents keyed by id, filled by the initial subscription response and kept current by pushes;
     * nothing here clears it, so a resubscribe merges into it.
     */
    private Map<String, XeAgent> agents;
    /**
     * Receives push changes; each init call replaces it.
     */
    private OnXeAgentCallback xeAgentCallback;

    public XeAgentInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();

        agents = new HashMap<>();
    }

    @Override
    public void cleanup() {
        // Releases only the subscription listener; the agents map keeps its contents.
        unsubscribe();
    }

    @Override
    public String getAgentDownloadLink() {
        return AGENT_DOWNLOAD_URL;
    }

    @Override
    public void importEntryTo(final XeAgent agent, final Entry entry, String destBinderId, final Callback<Void> callback) {
        // Invalid input is logged and dropped without calling the callback.
        if (agent == null || entry == null) {
            Log.w(TAG, "<agent> or <entry> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(TAG, "<destBinderId> cannot be empty!");
            return;
        }

        // The agent's id and object id address the agent, while board_id and entry_id name the
        // destination binder and the entry; on success the callback completes with null.
        JsonRequest request = new JsonRequest("AGENT_REQUEST_UPLOAD_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(agent.getId());
        request.setObjectId(agent.getObjectId());
        request.addDataItem("board_id", destBinderId);
        request.addDataItem("entry_id", entry.getId());

        Log.i(TAG, "importEntryTo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void init(UserObject caller, OnXeAgentCallback callback) {
        user = caller;
        xeAgentCallback = callback;
    }

    @Override
    public void subscribeAgents(final Callback<List<XeAgent>> callback) {
        // Drops any earlier subscription first, so this instance holds at most one listener.
        unsubscribe();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                // Later pushes carry per-agent operations and are reported through
                // xeAgentCallback, not through the callback given here.
                handleAgentsUpdate(jsonResponse);
            }

            @Override
            public void onExecute(JsonResponse jsonResponse, String s) {
                // The initial full list completes the callback given to subscribeAgents.
                handleAgentsResponse(jsonResponse, callback);
            }
        });
        // Reusing subscribeId as the request id routes the responses to the listener registered
        // above.
        request.setRequestId(subscribeId);
        // Throws NullPointerException if init has not supplied a user.
        request.setObjectId(user.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "agents");
        Log.i(TAG, "subscribeAgents(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void refreshAgentRootFolder(final XeAgent agent) {
    }

    @Override
    public void listAgentRootFolder(final XeAgent agent, final OnListAgentRootFolderCallback callback) {
        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }

        // Same request type as listFolder, but addressed by the agent's id and object id rather
        // than an entry's.
        JsonRequest request = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(agent.getId());
        request.setObjectId(agent.getObjectId());

        Log.i(TAG, "listAgentRootFolder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                // Only success or failure is reported; the response data is not read, and success
                // hands back the same agent object that was passed in.
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onListAgentRootFolderRequestSuccess(agent);
                    }
                } else {
                    if (null != callback) {
                        callback.onListAgentRootFolderRequestFailed(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void refreshFolder(XeAgent agent, Entry entry) {
    }

    @Override
    public void listFolder(final Entry entry, final OnListFolderCallback callback) {
        if (entry == null) {
            Log.w(TAG, "<entry> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(entry.getId());
        request.setObjectId(entry.getObjectId());

        Log.i(TAG, "listFolder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                // Success hands back the passed entry unchanged; any listing in the response is
                // not read here.
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onListFolderRequestSuccess(entry);
                    }
                } else {
                    if (null != callback) {
                        callback.onListFolderRequestFailed(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setPasscode(final XeAgent agent, final String passcode) {
        // Checks run in this order, so an empty passcode is logged even when agent is also null;
        // either case only logs and returns.
        if (StringUtils.isEmpty(passcode)) {
            Log.w(TAG, "<passcode> cannot be empty!");
            return;
        }
        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("AGENT_REQUEST_SET_PASSCODE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(agent.getId());
        request.setObjectId(agent.getObjectId());

        request.addDataItem("passcode", passcode);

        // The request carries the passcode, so only the agent id is logged
        Log.i(TAG, "setPasscode(), agentId={}", agent.getId());
        // This request takes no callback; its outcome is only logged.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                Log.i(TAG, "setPasscode(), response={}", jsonResponse);
            }
        });
    }

    @Override
    public void clearPasscode(final XeAgent agent) {
    }

    /**
     * Builds a fresh XeAgent for each listed id, stamped with the user's object id, and replaces
     * any cached agent with that id. The callback then gets a copy of every cached agent,
     * including agents from earlier responses. A null response is only logged, and a failure
     * forwards the server's error code and description.
     */
    private void handleAgentsResponse(JsonResponse jsonResponse, Callback<List<XeAgent>> callback) {
        if (jsonResponse == null) {
            Log.w(TAG, "no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = jsonResponse.getDatas();
            if (data != null) {
                List<JsonResponseData> agentList = data.datasWithKey("agents");
                if (agentList != null) {
                    for (JsonResponseData agentData : agentList) {
                        String agentId = agentData.stringValueWithKey("id");
                        XeAgent xeAgent = new XeAgent();
                        xeAgent.setId(agentId);
                        xeAgent.setObjectId(user.getObjectId());
                        agents.put(agentId, xeAgent);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(new ArrayList<>(agents.values()));
            }
        } else if (callback != null) {
            callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
        }
    }

    /**
     * Applies ADD, UPDATE and DELETE operations to the map and reports each non-empty list in the
     * order created, updated, deleted. ADD reuses a cached agent and still reports it as created.
     * UPDATE reports only cached agents and leaves them unchanged. DELETE reports only the agents
     * it actually removed, and other operation values are ignored. For example, UPDATE and DELETE
     * of ids that are not cached produce no callback.
     */
    private void handleAgentsUpdate(JsonResponse jsonResponse) {
        if (jsonResponse == null) {
            Log.w(TAG, "no response content!");
            return;
        }

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<XeAgent> updatedAgents = new ArrayList<>();
            List<XeAgent> createdAgents = new ArrayList<>();
            List<XeAgent> deletedAgents = new ArrayList<>();

            JsonResponseData data = jsonResponse.getDatas();
            if (data != null) {
                List<JsonResponseData> agentList = data.datasWithKey("agents");
                if (agentList != null) {
                    for (JsonResponseData agentData : agentList) {
                        String agentId = agentData.stringValueWithKey("id");
                        String op = agentData.stringValueWithKey("operation");

                        if ("ADD".equals(op)) {
                            XeAgent xeAgent = agents.get(agentId);
                            if (xeAgent == null) {
                                xeAgent = new XeAgent();
                                xeAgent.setId(agentId);
                                xeAgent.setObjectId(user.getObjectId());
                                agents.put(agentId, xeAgent);
                            }

                            createdAgents.add(xeAgent);
                        } else if ("UPDATE".equals(op)) {
                            XeAgent xeAgent = agents.get(agentId);
                            if (xeAgent != null) {
                                updatedAgents.add(xeAgent);
                            }
                        } else if ("DELETE".equals(op)) {
                            XeAgent xeAgent = agents.remove(agentId);
                            if (xeAgent != null) {
                                deletedAgents.add(xeAgent);
                            }

                        }
                    }
                }

                // Callbacks fire only when the response carried data; a success with no data
                // changes nothing and notifies no one.
                if (xeAgentCallback != null) {
                    if (!createdAgents.isEmpty()) {
                        xeAgentCallback.onAgentsCreated(createdAgents);
                    }

                    if (!updatedAgents.isEmpty()) {
                        xeAgentCallback.onAgentsUpdated(updatedAgents);
                    }

                    if (!deletedAgents.isEmpty()) {
                        xeAgentCallback.onAgentsDeleted(deletedAgents);
                    }
                }
            }
        }
    }

    private void unsubscribe() {
        // Does nothing when no subscription is active, so cleanup and subscribeAgents can call it
        // unconditionally.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
