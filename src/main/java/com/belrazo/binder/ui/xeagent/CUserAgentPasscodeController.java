/*
 * Caches agent passcodes in a static list keyed by agent id, so every controller in the process
 * sees the same records whichever AgentNetAPI built it. A stored passcode is served only within
 * five minutes of its timestamp, and each use refreshes that timestamp. updatePasscodeState
 * records whether the agent accepted the passcode.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CUserAgentPasscodeController { 
	private final static String TAG = "CUserAgentPasscodeController";
	/**
	 * Created lazily by the first setAgentPasscode; methods that read it return early while it is
	 * null.
	 */
	private static List<CUserAgentPasscode> passcodeList;
	private XeAgent xeAgent;
	private XeAgentInteractor xeAgentInteractor;

	public CUserAgentPasscodeController(XeAgent xeAgent, XeAgentInteractor xeAgentInteractor) {
		this.xeAgent = xeAgent;
		this.xeAgentInteractor = xeAgentInteractor;
	}

	// returns true when no usable passcode is stored and the agent's passcode was cleared
	public boolean checkIfPasscodeExpired() {
		boolean isPasscodeExpired = false;
		// Unprotected agents never need a passcode, so they never count as expired.
		if (!xeAgent.isPasswordProtected()) {
			return false;
		}
		// Null here also covers a passcode older than five minutes. An idle agent therefore has
		// its interactor passcode cleared and its record removed, while a live one is re-sent and
		// its timer restarted.
		String passcode = getAgentPasscode();
		if (xeAgent != null) {
			if (StringUtils.isEmpty(passcode)) {
				xeAgentInteractor.clearPasscode(xeAgent);
				setAgentPasscode(null);
				isPasscodeExpired = true;
			} else {
				xeAgentInteractor.setPasscode(xeAgent, passcode);
				setAgentTimeStampCurrent();
			}
		} else {
			xeAgentInteractor.clearPasscode(xeAgent);
			setAgentPasscode(null);
			isPasscodeExpired = true;
		}
		return isPasscodeExpired;
	}

	public String getAgentPasscode() {
		if (passcodeList == null) {
			return null;
		}

		if (this.xeAgent == null || this.xeAgent.isPasswordProtected() == false) {
			return null;
		}

		CUserAgentPasscode passcode = getAgentPasscodeObj();
		if (passcode == null) {
			return null;
		}

		// 5 minutes
		final long INTERVAL = 300000;
		long oldtime = passcode.getTimestamp();
		long newtime = System.currentTimeMillis();

		Log.d(TAG, (newtime - oldtime) + " millsencond past since last operation");
		// Example: a passcode set 290000 ms ago is still returned, while one set 310000 ms ago
		// gives null, though its record stays in the list until removed or refreshed.
		if ((newtime - oldtime) > INTERVAL) {
			return null;
		}

		return passcode.getPasscode();
	}

	public CUserAgentPasscode getAgentPasscodeObj() {
		CUserAgentPasscode rc = null;

		String agentId = this.xeAgent.getAgentId();
		// Callers must make sure passcodeList exists, as this loop assumes it; the result is the
		// first record whose agent id matches, or null.
		for (CUserAgentPasscode p : passcodeList) {
			if (p.getAgentId().equals(agentId)) {
				rc = p;
				break;
			}
		}
		return rc;
	}

	public boolean isPasscodeValid() {
		if (this.xeAgent == null) {
			return false;
		}

		// Unprotected agents count as valid.
		if (this.xeAgent.isPasswordProtected() == false) {
			return true;
		}

		if (passcodeList == null) {
			return false;
		}

		CUserAgentPasscode passcode = getAgentPasscodeObj();
		if (passcode == null) {
			return false;
		}
		return passcode.isCorrectPasscode();
	}

	public void setAgentPasscode(String passocde) {
		if (this.xeAgent == null || this.xeAgent.isPasswordProtected() == false) {
			return;
		}

		if (passcodeList == null) {
			passcodeList = new ArrayList<CUserAgentPasscode>();
		}

		String agentId = this.xeAgent.getAgentId();

		CUserAgentPasscode passcode = getAgentPasscodeObj();
		// An empty or null passcode deletes the agent's record rather than storing an empty value.
		if (StringUtils.isEmpty(passocde)) { // delete
			if (passcode != null) {
				passcodeList.remove(passcode);
			}
			return;
		}

		// A new record starts with correctPasscode false; an existing one keeps its earlier flag
		// while taking the new passcode and a fresh timestamp.
		boolean isNew = passcode == null;
		if (isNew) {
			passcode = new CUserAgentPasscode();
		}

		passcode.setAgentId(agentId);
		passcode.setPasscode(passocde);
		passcode.setTimestamp(System.currentTimeMillis());

		// an existing entry is already in the list
		if (isNew) {
			passcodeList.add(passcode);
		}
	}

	public void setAgentTimeStampCurrent() {
		if (passcodeList == null) {
			return;
		}

		if (this.xeAgent == null || this.xeAgent.isPasswordProtected() == false) {
			return;
		}

		CUserAgentPasscode passcode = getAgentPasscodeObj();
		if (passcode == null) {
			return;
		}

		passcode.setTimestamp(System.currentTimeMillis());
	}

	public void updatePasscodeState(boolean isCorrect) {
		if (passcodeList == null) {
			return;
		}

		if (this.xeAgent == null || this.xeAgent.isPasswordProtected() == false) {
			return;
		}

		CUserAgentPasscode passcode = getAgentPasscodeObj();
		if (passcode == null) {
			return;
		}

		// Replaces the record with a copy rather than editing it, which moves it to the list's
		// end. The timestamp is refreshed too, so marking a passcode wrong also restarts its
		// window.
		CUserAgentPasscode newcode = new CUserAgentPasscode();
		newcode.setAgentId(passcode.getAgentId());
		newcode.setTimestamp(System.currentTimeMillis());
		newcode.setPasscode(passcode.getPasscode());
		newcode.setCorrectPasscode(isCorrect);

		passcodeList.remove(passcode);
		passcodeList.add(newcode);
	}
}
