/*
 * Holds a place name and address and carries them across Android Parcels: writeToParcel writes the
 * two strings, and the Parcel constructor, reached through CREATOR, reads them back.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerPlace implements Parcelable {

	private String placeName;
	private String placeAddress;

	public AnswerPlace() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(placeName);
		dest.writeString(placeAddress);
	}

	/**
	 * Reads in the same order writeToParcel wrote them, name then address; swapping either side
	 * swaps the two fields.
	 */
	public AnswerPlace(Parcel source) {

		placeName = source.readString();
		placeAddress = source.readString();

	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public AnswerPlace createFromParcel(Parcel in) {
			return new AnswerPlace(in);
		}

		public AnswerPlace[] newArray(int size) {
			return new AnswerPlace[size];
		}

	};

	public AnswerPlace(String placeName, String placeAddress) {
		this.placeName = placeName;
		this.placeAddress = placeAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
