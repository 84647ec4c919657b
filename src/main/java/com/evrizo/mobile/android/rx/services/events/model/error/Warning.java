/*
 * Carries one warning entry from a response: the same four Gson-mapped strings as Field, moved
 * through Android Parcels via CREATOR. Values go out with writeValue and come back with readValue
 * in the fixed order fieldName, code, description, name, which tolerates nulls. toString uses the
 * commons-lang ToStringBuilder for a readable dump.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Warning implements Parcelable {
	
	@Expose
	@SerializedName("fieldName")
	private String fieldName;
	@Expose
	@SerializedName("code")
	private String code;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("name")
	private String name;
	
	public static final Creator<Warning> CREATOR = new Creator<Warning>() {
		
		public Warning createFromParcel(Parcel in) {
			return new Warning(in); 
		}
		
		public Warning[] newArray(int size) {
			return new Warning[size];
		}
		
	};

	public Warning() {
		// default constructor
	}
	
	/**
	 * Must mirror writeToParcel exactly. A new mapped field needs a write and a read at the same
	 * position, or every later value is read into the wrong field.
	 */
	protected Warning(Parcel in) {
		this.fieldName = ((String) in.readValue((String.class.getClassLoader())));
		this.code = ((String) in.readValue((String.class.getClassLoader())));
		this.description = ((String) in.readValue((String.class.getClassLoader())));
		this.name = ((String) in.readValue((String.class.getClassLoader())));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(fieldName);
		dest.writeValue(code);
		dest.writeValue(description);
		dest.writeValue(name);
	}
	
	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("fieldName", fieldName);
		builder.append("code", code);
		builder.append("description", description);
		builder.append("name", name);
		return builder.toString();
	}
	
}
