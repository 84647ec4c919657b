/*
 * Holds the start and end strings of one occurrence of a recurring event, plus a flag that
 * buildIndex checks to skip the occurrence. writeToParcel and readFromParcel carry start and then
 * end.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

public class RecurrenceInstance implements Parcelable {
	private String start = null;
	private String end = null;

	/**
	 * deleted is not parcelled, so a copy read from a parcel always has it false.
	 */
	private boolean deleted = false;

	public RecurrenceInstance() {
	}

	public String getEnd() {
		return end;
	}

	public String getStart() {
		return start;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public static final Parcelable.Creator<RecurrenceInstance> CREATOR = new Parcelable.Creator<RecurrenceInstance>() {
		public RecurrenceInstance createFromParcel(Parcel in) {
			return new RecurrenceInstance(in);
		}

		public RecurrenceInstance[] newArray(int size) {
			return new RecurrenceInstance[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read fields in the order writeToParcel writes them.
	 */
	public void readFromParcel(Parcel in) {
		start = in.readString();
		end = in.readString();
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setEnd(String end) {
		this.end = end;
	}
	
	public void onEndChanged(String end) {
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(start);
		out.writeString(end);
	}

	/**
	 * CREATOR uses this constructor to rebuild an instance.
	 */
	public RecurrenceInstance(Parcel in) {
		readFromParcel(in);
	}

}
