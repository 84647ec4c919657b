package com.evrizo.mobile.android.belrazo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * Credential holder passed between components as a Parcelable.
 */
public class BelrazoCredentialsDTO implements Parcelable{

	private String clientId;
	private String clientSecret;
	private String orgId;
	private String userUniqueId;
	private String accessToken;
	private String refreshToken;
	private String sessionToken;
	private String apiKey;
	private List<LinkedOrganisation> members;

	public String getSessionToken() {
		return sessionToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Compares the eight string fields with null-equal-null semantics; the members list is not
	 * compared. hashCode is not overridden, so equal instances may hash differently.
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
			if(!TextUtils.equals(userUniqueId, dto.getUserUniqueId()))
				return false;
			if(!TextUtils.equals(accessToken, dto.getAccessToken()))
				return false;
			if(!TextUtils.equals(refreshToken, dto.getRefreshToken()))
				return false;
			if(!TextUtils.equals(sessionToken, dto.getSessionToken()))
				return false;
			if(!TextUtils.equals(apiKey, dto.getApiKey()))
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

	public String getApiKey() {
		return apiKey;
	}

	public List<LinkedOrganisation> getMembers() {
		return  members;
	}

	public String getUserUniqueId() {
		return userUniqueId;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setMembers(List<LinkedOrganisation> members) {
		this.members = members;
	}

	public void setUserUniqueId(String userUniqueId) {
		this.userUniqueId = userUniqueId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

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
	 * Field order here must match the Parcel constructor exactly; members is not written, so it is
	 * null after unparcelling.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(clientId);
		out.writeString(clientSecret);
		out.writeString(orgId);
		out.writeString(userUniqueId);
		out.writeString(accessToken);
		out.writeString(refreshToken);
		out.writeString(sessionToken);
		out.writeString(apiKey);
	}

	public BelrazoCredentialsDTO() {

	}

	/**
	 * Reads fields in the same order writeToParcel writes them; reordering either side swaps
	 * values silently.
	 */
	protected BelrazoCredentialsDTO(Parcel in) {
		clientId = in.readString();
		clientSecret = in.readString();
		orgId = in.readString();
		userUniqueId = in.readString();
		accessToken = in.readString();
		refreshToken = in.readString();
		sessionToken = in.readString();
		apiKey = in.readString();
	}


}
