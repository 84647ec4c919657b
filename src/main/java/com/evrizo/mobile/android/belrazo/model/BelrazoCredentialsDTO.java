/*
 * Holds a set of client credentials, an organisation id, a mode string and four endpoint URLs,
 * plus a list of LinkedOrganisation entries, and lets them travel between Android components as a
 * Parcelable. The CREATOR rebuilds an instance through the protected Parcel constructor. That
 * constructor reads the same eight strings in the same order that writeToParcel writes them, so
 * the two must change together.
 */
package com.evrizo.mobile.android.belrazo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class BelrazoCredentialsDTO implements Parcelable{

	private String clientId;
	private String clientSecret;
	private String orgId;
	private String mode;
	private String appUrl;
	private String wssUrl;
	private String apiUrl;
	private String jsUrl;
	private List<LinkedOrganisation> members;

	public String getApiUrl() {
		return apiUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	/**
	 * Compares the eight string fields with TextUtils.equals, which treats two nulls as equal, and
	 * stops at the first mismatch; any object that is not a BelrazoCredentialsDTO, including null,
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof BelrazoCredentialsDTO){
			BelrazoCredentialsDTO dto = (BelrazoCredentialsDTO) o;
			if(!TextUtils.equals(clientId, dto.getClientId()))
				return false;
			if(!TextUtils.equals(clientSecret, dto.getClientSecret()))
				return false;
			if(!TextUtils.equals(orgId, dto.getOrgId()))
				return false;
			if(!TextUtils.equals(mode, dto.getMode()))
				return false;
			if(!TextUtils.equals(appUrl, dto.getAppUrl()))
				return false;
			if(!TextUtils.equals(wssUrl, dto.getWssUrl()))
				return false;
			if(!TextUtils.equals(apiUrl, dto.getApiUrl()))
				return false;
			if(!TextUtils.equals(jsUrl, dto.getJsUrl()))
				return false;

			return true;
		}
		return false;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}


	public String getOrgId() {
		return orgId;
	}

	public String getJsUrl() {
		return jsUrl;
	}

	public List<LinkedOrganisation> getMembers() {
		return  members;
	}

	public String getMode() {
		return mode;
	}

	public String getWssUrl() {
		return wssUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setJsUrl(String jsUrl) {
		this.jsUrl = jsUrl;
	}

	public void setMembers(List<LinkedOrganisation> members) {
		this.members = members;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setWssUrl(String wssUrl) {
		this.wssUrl = wssUrl;
	}

	/**
	 * The Android Parcel machinery uses this to rebuild instances; newArray only allocates an
	 * empty array of the requested size.
	 */
	public static final Creator<BelrazoCredentialsDTO> CREATOR = new Creator<BelrazoCredentialsDTO>() {
		@Override
		public BelrazoCredentialsDTO createFromParcel(Parcel in) {
			return new BelrazoCredentialsDTO(in);
		}

		@Override
		public BelrazoCredentialsDTO[] newArray(int size) {
			return new BelrazoCredentialsDTO[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the string fields in a fixed order; a Parcel carries no field names, so the Parcel
	 * constructor depends on this exact sequence.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(clientId);
		out.writeString(clientSecret);
		out.writeString(orgId);
		out.writeString(mode);
		out.writeString(appUrl);
		out.writeString(wssUrl);
		out.writeString(apiUrl);
		out.writeString(jsUrl);
	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public BelrazoCredentialsDTO() {

	}

	/**
	 * Reads values back in the order writeToParcel wrote them, so reordering or adding a field on
	 * only one side shifts every later value.
	 */
	protected BelrazoCredentialsDTO(Parcel in) {
		clientId = in.readString();
		clientSecret = in.readString();
		orgId = in.readString();
		mode = in.readString();
		appUrl = in.readString();
		wssUrl = in.readString();
		apiUrl = in.readString();
		jsUrl = in.readString();
	}


}
