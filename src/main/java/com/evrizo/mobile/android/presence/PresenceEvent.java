/*
 * Carries one presence event between components as a Parcelable: text fields, start and end
 * strings, source, time zone, priority, recurrence rule and instances, and the modifiable and
 * deleted flags. writeToParcel and readFromParcel handle the same fields in the same order, and
 * both the Parcel constructor and CREATOR rebuild an event through readFromParcel. The access
 * right is held twice, as its code and as the enum derived from it. Only the code is parcelled,
 * and the enum is rebuilt from it on read.
 */
package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.ContactsManager.PresenceAccesRight;

import java.util.ArrayList;

public class PresenceEvent implements Parcelable {
	private String activityId = null;
	private String note = null;
	private String name = null;
	private String presenceId = null;
	private String role = null;
	private String start = null;
	private String end = null;
	private String source = null;
	private Recurrence recurrence = null;
	private ArrayList<RecurrenceInstance> recurrenceInstances;
	/**
	 * Stays -1 until setPriority is called.
	 */
	private int priority = -1;

	/**
	 * Package-visible, so classes in this package can read and set these flags directly.
	 */
	boolean modifiable = false;
	boolean deleted = false;
	private String timeZoneId = null;
	private String accessRightCode = null;
	/**
	 * Starts as NONE and changes only through setAccessRightCode or readFromParcel.
	 */
	private PresenceAccesRight accessRight = PresenceAccesRight.NONE;

	public PresenceEvent() {
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPresenceId(String presenceId) {
		this.presenceId = presenceId;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	public void setRecurrenceInstances(
			ArrayList<RecurrenceInstance> recurrenceInstances) {
		this.recurrenceInstances = recurrenceInstances;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setStart(String start) {
		this.start = start;
	}
	
	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getEnd() {
		return end;
	}

	public String getNote() {
		return note;
	}

	public String getPresenceId() {
		return presenceId;
	}
	
	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public ArrayList<RecurrenceInstance> getRecurrenceInstances() {
		return recurrenceInstances;
	}

	public String getStart() {
		return start;
	}
	
	public String getTimeZoneId() {
		return timeZoneId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public static final Parcelable.Creator<PresenceEvent> CREATOR = new Parcelable.Creator<PresenceEvent>() {
		public PresenceEvent createFromParcel(Parcel in) {
			return new PresenceEvent(in);
		}

		public PresenceEvent[] newArray(int size) {
			return new PresenceEvent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any change to the order or count of reads here must match writeToParcel, or later fields are
	 * read from the wrong position.
	 */
	public void readFromParcel(Parcel in) {
		activityId = in.readString();
		note = in.readString();
		name = in.readString();
		presenceId = in.readString();
		role = in.readString();
		start = in.readString();
		end = in.readString();
		source = in.readString();
		timeZoneId = in.readString();
		accessRightCode = in.readString();
		// Derived from the code just read, so the two fields agree after unparcelling.
		accessRight = ContactsManager.PresenceAccesRight.fromString(accessRightCode);
		priority = in.readInt();
		// Booleans travel as bytes, and any nonzero byte reads as true.
		modifiable = in.readByte() != 0;
		deleted = in.readByte() != 0;
		// readParcelable needs a class loader to find the CREATOR of Recurrence.
		recurrence = in.readParcelable(PresenceEvent.class.getClassLoader());
		// A fresh list is always created, so after unparcelling recurrenceInstances is never null,
		// even if it was null when written.
		recurrenceInstances = new ArrayList<RecurrenceInstance>();
		in.readList(recurrenceInstances, RecurrenceInstance.class.getClassLoader());
	}
	
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	/**
	 * Writes fields in the order readFromParcel expects; only the code of the access right is
	 * written, not the enum.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(activityId);
		out.writeString(note);
		out.writeString(name);
		out.writeString(presenceId);
		out.writeString(role);
		out.writeString(start);
		out.writeString(end);
		out.writeString(source);
		out.writeString(timeZoneId);
		out.writeString(accessRightCode);
		out.writeInt(priority);
		out.writeByte((byte) (modifiable ? 1 : 0));
		out.writeByte((byte) (deleted ? 1 : 0));
		out.writeParcelable(recurrence, flags);
		out.writeList(recurrenceInstances);
	}

	/**
	 * Sets the code and the enum together so they stay in step.
	 */
	public void setAccessRightCode(String accessRight) {
		this.accessRightCode = accessRight;
		this.accessRight = PresenceAccesRight.fromString(accessRight);
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * CREATOR uses this constructor to rebuild an event.
	 */
	public PresenceEvent(Parcel in) {
		readFromParcel(in);
	}
	
}
