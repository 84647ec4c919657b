package com.evrizo.mobile.android.sync;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counters of one contact sync: rows inserted, updated and deleted, entries that failed to parse
 * and provider errors.
 */
public class SyncStats implements Parcelable {

	public int inserted;
	public int updated;
	public int deleted;
	public int parseErrors;
	public int remoteErrors;

	public SyncStats() {
	}

	private SyncStats(Parcel in) {
		inserted = in.readInt();
		updated = in.readInt();
		deleted = in.readInt();
		parseErrors = in.readInt();
		remoteErrors = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(inserted);
		dest.writeInt(updated);
		dest.writeInt(deleted);
		dest.writeInt(parseErrors);
		dest.writeInt(remoteErrors);
	}

	public static final Parcelable.Creator<SyncStats> CREATOR = new Parcelable.Creator<SyncStats>() {
		@Override
		public SyncStats createFromParcel(Parcel in) {
			return new SyncStats(in);
		}

		@Override
		public SyncStats[] newArray(int size) {
			return new SyncStats[size];
		}
	};
}
