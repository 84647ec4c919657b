package com.evrizo.mobile.android.rx.services.events.model.error;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Error body of the event API: a code and description, with the fields that failed and any
 * warnings.
 */
public class EventError {

	@Expose
	@SerializedName("code")
	private String code;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("fields")
	private List<Field> fields;
	@Expose
	@SerializedName("warnings")
	private List<Warning> warnings;

	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("code", code);
		builder.append("description", description);
		builder.append("fields", fields);
		builder.append("warnings", warnings);
		return builder.toString();
	}

}
