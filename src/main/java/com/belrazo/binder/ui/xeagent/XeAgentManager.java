/*
 * A single process-wide transfer manager for desktop agents, created on first use. The login
 * fragment stores the tapped agent with setAuthSuccess. Afterwards getAPI binds a new AgentNetAPI
 * to that agent, and getName shows the agent's name, falling back to the Desktops string before
 * any agent is chosen. Logging out only pops the current fragment. The static event id is stored
 * apart from any instance.
 */
package com.belrazo.binder.ui.xeagent;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class XeAgentManager implements TransferManager.TransferManagerInterface {
    /**
     * Volatile so that threads reading it without the lock in getInstance see a fully built
     * instance.
     */
    private static volatile XeAgentManager instance = null;
    /**
     * Static and -1 until setEventId is called; reads and writes are not synchronized.
     */
    private static int eventId = -1;

    private XeAgent agent = null;

    public static int getEventId() {
        return eventId;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * null check is repeated inside the lock so that only one instance is ever created.
     */
    public static XeAgentManager getInstance() {
        if (instance == null) {
            synchronized (XeAgentManager.class) {
                if (instance == null) {
                    instance = new XeAgentManager();
                }
            }
        }
        return instance;
    }

    public static void setEventId(int eventId) {
        XeAgentManager.eventId = eventId;
    }

    @Override
    public TransferAPI getAPI(TransferFileListFragment listFragment) {
        // Each call builds a new API object; if no agent has been stored yet, null is passed in
        // its place.
        return new AgentNetAPI(agent, listFragment);
    }

    @Override
    public String getName() {
        if (agent != null) {
            return agent.getName();
        }
        return ApplicationDelegate.getString(R.string.Desktops);
    }

    @Override
    public int getSignOutNameRes() {
        return R.string.Back;
    }

    @Override
    public void logout(Activity current) {
        UIDevice.popFragment(current);
    }

    /**
     * Empty, so a request to log in again has no effect for desktop agents.
     */
    @Override
    public void reLogin(FragmentManager fm, Context ctx, String errorMsg, String bindName) {
    }

    public void setAuthSuccess(XeAgent agent) {
        this.agent = agent;
    }
}
