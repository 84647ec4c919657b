/*
 * Holds a role id and name and parcels each with an int presence marker before the string, so null
 * values round-trip. The private Parcel constructor, reached through CREATOR, reads them back in
 * the same order.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class Role implements Parcelable {

	private String roleId;
	private String roleName;

	/**
	 * Only the id has a setter; the name comes from the constructor or from a Parcel.
	 */
	public void setId(String Id) {
		this.roleId = Id;
	}

	public String getId() {
		return roleId;
	}

	public String getName() {
		return roleName;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(roleId == null ? 0 : 1);
		if (roleId != null) {
			dest.writeString(roleId);
		}
		dest.writeInt(roleName == null ? 0 : 1);
		if (roleName != null) {
			dest.writeString(roleName);
		}

	}

	public static final Creator<Role> CREATOR =
			new Creator<Role>() {
				public Role createFromParcel(Parcel source) {
					return new Role(source);
				}

				public Role[] newArray(int size) {
					return new Role[size];
				}
			};

	public Role() {

	}

	public Role(String roleId, String roleName) {
		this.roleId = roleId;
		this.roleName = roleName;
	}

	private Role(Parcel src) {
		if (src.readInt() == 1)
			roleId = src.readString();
		else
			roleId = null;
		if (src.readInt() == 1) roleName = src.readString();
		else roleName = null;
	}
}
