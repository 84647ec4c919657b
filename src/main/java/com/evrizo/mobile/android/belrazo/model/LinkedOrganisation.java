package com.evrizo.mobile.android.belrazo.model;

/**
 * An organisation linked to the user's collaboration account: its collaboration org id and the
 * domain it serves.
 */
public class LinkedOrganisation {

	private String orgId;
	private String domain;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
