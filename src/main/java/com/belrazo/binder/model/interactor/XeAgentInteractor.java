package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;

import java.util.List;

/**
 * XeAgent Interactor to manage xe agents and their root folders
 */
public interface XeAgentInteractor extends Interactor {
    /**
     * Cleanup all resources
     */
    void cleanup();

    /**
     * If user doe snot have xe agent, we should show agent download page, link can be got here
     *
     * @return
     */
    String getAgentDownloadLink();

    /**
     * Initialize OnXeAgentCallback
     *
     * @param caller The associated user
     * @param callback OnXeAgentCallback
     */
    void init(UserObject caller, OnXeAgentCallback callback);

    /**
     * Subscribe for agent update event
     *
     * @param callback Subscribe for agent update event
     */
    void subscribeAgents(Callback<List<XeAgent>> callback);

    /**
     * Get agent root folder
     *
     * @param agent
     * @param callback
     */
    void listAgentRootFolder(XeAgent agent, OnListAgentRootFolderCallback callback);

    /**
     * Just fetch sub entries under agent's root folder
     *
     * @param agent
     */
    void refreshAgentRootFolder(XeAgent agent);

    /**
     * List folder content
     *
     * @param entry
     * @param callback
     */
    void listFolder(Entry entry, OnListFolderCallback callback);

    /**
     * Just fetch sub entries under folder
     *
     * @param entry
     */
    void refreshFolder(XeAgent agent, Entry entry);

    /**
     * Set passcode for agent
     */
    void setPasscode(XeAgent agent, String passcode);

    /**
     * Clear agent's passcode
     */
    void clearPasscode(XeAgent agent);

    /**
     * Import entry to binder
     */
    void importEntryTo(XeAgent agent, Entry entry, String destBinderId, Callback<Void> callback);

    /**
     * Change notifications for the agents cache. Each list is non-empty when delivered.
     */
    interface OnXeAgentCallback {
        /**
         * Called when some xe agents are created
         *
         * @param xeAgents
         */
        void onAgentsCreated(List<XeAgent> xeAgents);

        /**
         * Called when some xe are updated
         *
         * @param xeAgents
         */
        void onAgentsUpdated(List<XeAgent> xeAgents);

        /**
         * Called when some xe agents are deleted
         *
         * @param xeAgents
         */
        void onAgentsDeleted(List<XeAgent> xeAgents);
    }

    /**
     * Success returns only the agent that was passed in. The folder content itself is not part of
     * this callback.
     */
    interface OnListAgentRootFolderCallback {
        /**
         * Called when list agent root folder response success
         */
        void onListAgentRootFolderRequestSuccess(XeAgent agent);

        /**
         * Called when request fail
         */
        void onListAgentRootFolderRequestFailed(int errorCode, String errorDescription);
    }

    /**
     * Success returns only the entry that was passed in. The folder content itself is not part of
     * this callback.
     */
    interface OnListFolderCallback {
        /**
         * Called when list folder response success
         *
         * @param entry
         */
        void onListFolderRequestSuccess(Entry entry);

        /**
         * Called when request fail
         */
        void onListFolderRequestFailed(int errorCode, String errorDescription);
    }
}
