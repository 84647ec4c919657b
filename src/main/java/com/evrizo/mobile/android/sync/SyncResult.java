/*
 * Carries a SyncStats between processes as a Parcelable, writing and reading only that one field.
 */
package com.evrizo.mobile.android.sync;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncResult implements Parcelable {

	public SyncResult() {
		stats = new SyncStats();
	}

	/**
	 * Reads back the value written by writeToParcel, using the SyncStats class loader.
	 */
	private SyncResult(Parcel in) {
		stats = in.readParcelable(SyncStats.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(stats, flags);
	}

	/**
	 * Required static creator through which Android rebuilds instances from a parcel.
	 */
	public static final Parcelable.Creator<SyncResult> CREATOR = new Parcelable.Creator<SyncResult>() {
		@Override
		public SyncResult createFromParcel(Parcel in) {
			return new SyncResult(in);
		}

		@Override
		public SyncResult[] newArray(int size) {
			return new SyncResult[size];
		}
	};

	/**
	 * Set by both constructors.
	 */
	public SyncStats stats;
}
