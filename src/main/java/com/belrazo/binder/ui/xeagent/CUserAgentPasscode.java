/*
 * Holds one remembered passcode per agent id, with the millisecond time it was last set or used
 * and whether a listing with it succeeded; CUserAgentPasscodeController creates, refreshes and
 * replaces these records.
 */
package com.belrazo.binder.ui.xeagent;

public class CUserAgentPasscode {
	private boolean correctPasscode;
	private String agentId;
	private String passcode;
	private long timestamp;

	public String getAgentId() {
		return agentId;
	}

	public String getPasscode() {
		return passcode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isCorrectPasscode() {
		return correctPasscode;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public void setCorrectPasscode(boolean correctPasscode) {
		this.correctPasscode = correctPasscode;
	}

	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
