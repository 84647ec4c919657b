/*
 * Describes one field-level entry of an error response: fieldName, code, description and name,
 * mapped by Gson. The @Expose markers only matter when Gson is built to require them. The Parcel
 * constructor reads the four values in the order writeToParcel writes them, and writeValue and
 * readValue carry nulls, so fields absent from the JSON stay null after a round trip.
 */
package com.evrizo.mobile.android.rx.services.events.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Field implements Parcelable {
	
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
	
	public static final Creator<Field> CREATOR = new Creator<Field>() {
		
		public Field createFromParcel(Parcel in) {
			return new Field(in); 
		}
		
		public Field[] newArray(int size) {
			return new Field[size];
		}
		
	};

	public Field() {
		// default constructor
	}
	
	/**
	 * Reordering these reads without changing writeToParcel would silently swap values between
	 * fields, since all four are plain strings.
	 */
	protected Field(Parcel in) {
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
