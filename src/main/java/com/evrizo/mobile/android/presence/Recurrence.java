/*
 * Holds a recurrence rule: a frequency stored as an index into Frequency2, an until string, and a
 * weekday bitmask with Sunday in bit 0 through Saturday in bit 6. It renders the mask as
 * comma-separated two-letter codes and the frequency as its enum name. It parcels the three fields
 * in a fixed order.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

public class Recurrence implements Parcelable {
	public static enum Frequency2 {
		DAILY, WEEKLY, MONTHLY, YEARLY;
		/**
		 * Unknown names fall back to DAILY. valueOf throws NullPointerException for null, and that
		 * exception is not caught here.
		 */
		public static Frequency2 parse(String str) {
			Frequency2 f;
			try {
				f = Frequency2.valueOf(str);
			} catch (IllegalArgumentException e) {
				f = DAILY;
			}
			return f;
		}
	}

	private int frequency;
	private String until = null;
	private int days = 0; // bitmask

	public Recurrence(int frequency, String until, int days) {
		this.frequency = frequency;
		this.until = until;
		this.days = days;
	}

	public int getDays() {
		return days;
	}

	/**
	 * Days appear in Sunday-to-Saturday order, so 0x22 gives MO,FR and 0 gives an empty string.
	 */
	public String getDayNames() {
		String result = "";

		if ((days & 0x1) == 0x1) {
			result += "SU";
		}

		if ((days & 0x2) == 0x2) {
			if (result.length() != 0)
				result += ",";
			result += "MO";
		}

		if ((days & 0x4) == 0x4) {
			if (result.length() != 0)
				result += ",";
			result += "TU";
		}

		if ((days & 0x8) == 0x8) {
			if (result.length() != 0)
				result += ",";
			result += "WE";
		}

		if ((days & 0x10) == 0x10) {
			if (result.length() != 0)
				result += ",";
			result += "TH";
		}

		if ((days & 0x20) == 0x20) {
			if (result.length() != 0)
				result += ",";
			result += "FR";
		}

		if ((days & 0x40) == 0x40) {
			if (result.length() != 0)
				result += ",";
			result += "SA";
		}

		return result;
	}

	public String getFrequencyName() {
		// frequency indexes values() in declaration order, so 2 gives MONTHLY; a value outside 0
		// to 3 throws.
		return Frequency2.values()[frequency].name();
	}

	public int getFrequency() {
		return frequency;
	}

	public String getUntil() {
		return until;
	}

	public static final Parcelable.Creator<Recurrence> CREATOR = new Parcelable.Creator<Recurrence>() {
		public Recurrence createFromParcel(Parcel in) {
			return new Recurrence(in);
		}

		public Recurrence[] newArray(int size) {
			return new Recurrence[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The read order must match writeToParcel.
	 */
	public void readFromParcel(Parcel in) {
		frequency = in.readInt();
		until = in.readString();
		days = in.readInt();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(frequency);
		out.writeString(until);
		out.writeInt(days);
	}

	public Recurrence(Parcel in) {
		readFromParcel(in);
	}

}
