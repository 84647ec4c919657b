/*
 * Represents a person taking part in an event, as read from JSON and carried through a Parcel.
 * getDisplayName builds a label from the first non-empty of name, phone, email or id, and the
 * showDetailsWithName flag decides whether a contact detail is added after a name. That flag is
 * transient, so Gson neither reads nor writes it, and equals and hashCode ignore it, but the
 * Parcel round trip keeps it. Event and EventException hold these objects and compare them through
 * equals.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class EventParticipant implements Parcelable {

  @Expose

  @SerializedName("id")
  private String id;

  @Expose

  @SerializedName("firstName")
  private String firstName;

  @Expose

  @SerializedName("lastName")
  private String lastName;

  @Expose

  @SerializedName("email")
  private String email;

  @Expose
  @SerializedName("businessPhone")
  private String businessPhone;

  @Expose

  @SerializedName("mobilePhone")
  private String mobilePhone;


  /**
   * Display-only switch for getDisplayName, kept out of JSON and equality but written to the
   * Parcel as an int.
   */
  private transient boolean showDetailsWithName;

  public static final Creator<EventParticipant> CREATOR = new Creator<EventParticipant>() {
    @Override
    public EventParticipant createFromParcel(Parcel in) {
      return new EventParticipant(in);
    }

    @Override
    public EventParticipant[] newArray(int size) {
      return new EventParticipant[size];
    }
  };

  /**
   * Copies the six data fields through the setters and leaves showDetailsWithName false. value
   * must be non-null.
   */
  public EventParticipant(EventParticipant value) {
    this.setId(value.getId());
    this.setFirstName(value.getFirstName());
    this.setLastName(value.getLastName());
    this.setEmail(value.getEmail());
    this.setBusinessPhone(value.getBusinessPhone());
    this.setMobilePhone(value.getMobilePhone());
  }

  public String getBusinessPhone() {
    return businessPhone;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final EventParticipant other = (EventParticipant) obj;
    // Compares the six data fields only, so two participants that differ only in
    // showDetailsWithName are equal.
    return Objects.equals(this.id, other.id) &&
        Objects.equals(this.firstName, other.firstName) &&
        Objects.equals(this.lastName, other.lastName) &&
        Objects.equals(this.email, other.email) &&
        Objects.equals(this.businessPhone, other.businessPhone) &&
        Objects.equals(this.mobilePhone, other.mobilePhone);
  }

  public String getDisplayName() {
    String displayName;
    if (!TextUtils.isEmpty(getFirstName())) {
      displayName = getFirstName();
      if (!TextUtils.isEmpty(getLastName())) {
        displayName += " " + getLastName();
      }
      if (isShowDetailsWithName()) {
        displayName = appendContact(displayName);
      }
    } else if (!TextUtils.isEmpty(getLastName())) {
      displayName = getLastName();
      if (isShowDetailsWithName()) {
        displayName = appendContact(displayName);
      }
    } else if (!TextUtils.isEmpty(getBusinessPhone())) {
      displayName = getBusinessPhone();
    } else if (!TextUtils.isEmpty(getMobilePhone())) {
      displayName = getMobilePhone();
    } else if (!TextUtils.isEmpty(getEmail())) {
      displayName = getEmail();
    } else {
      displayName = id;
      // replace removes every occurrence of the text, not only a trailing one.
      if (id.contains("@_collaboration.org")) {
        displayName = id.replace("@_collaboration.org", "");
      }
    }
    return displayName;
  }

  // Appends the first available of email, business phone or mobile phone in parentheses.
  private String appendContact(String displayName) {
    if (!TextUtils.isEmpty(email)) {
      displayName += "(" + email + ")";
    } else if (!TextUtils.isEmpty(businessPhone)) {
      displayName += "(" + businessPhone + ")";
    } else if (!TextUtils.isEmpty(mobilePhone)) {
      displayName += "(" + mobilePhone + ")";
    }
    return displayName;
  }

  /**
   * True when the id is null or empty and at least one of first or last name is non-empty;
   * participant must be non-null.
   */
  public static boolean hasNameWithoutId(EventParticipant participant) {
    return TextUtils.isEmpty(participant.getId())
        &&
        (!TextUtils.isEmpty(participant.getFirstName()) || !TextUtils.isEmpty(participant.getLastName()));
  }

  public String getMobilePhone() {
    return mobilePhone;
  }

  public String getEmail() {
    return email;
  }


  public String getFirstName() {
    return firstName;
  }

  public String getId() {
    return id;
  }

  public String getLastName() {
    return lastName;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, leaving the transient flag out.
    return Objects.hash(id, firstName, lastName, email, businessPhone, mobilePhone);
  }


  /**
   * The reads follow writeToParcel in order; the flag comes last, as an int where any non-zero
   * value means true.
   */
  protected EventParticipant(Parcel in) {
    this.id = (String) in.readValue((String.class.getClassLoader()));
    this.firstName = (String) in.readValue((String.class.getClassLoader()));
    this.lastName = (String) in.readValue((String.class.getClassLoader()));
    this.email = (String) in.readValue((String.class.getClassLoader()));
    this.businessPhone = (String) in.readValue((String.class.getClassLoader()));
    this.mobilePhone = (String) in.readValue((String.class.getClassLoader()));
    this.showDetailsWithName = in.readInt() != 0;
  }

  public EventParticipant() {
  }

  /**
   * The only constructor shown that sets showDetailsWithName from its argument.
   */
  public EventParticipant(String id, String firstName, String lastName, String email, String businessPhone, String mobilePhone, boolean showDetailsWithName) {
    this.id = id;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.businessPhone = businessPhone;
    this.mobilePhone = mobilePhone;
    this.showDetailsWithName = showDetailsWithName;
  }


  public boolean isShowDetailsWithName() {
    return showDetailsWithName;
  }

  public void setBusinessPhone(String businessPhone) {
    this.businessPhone = businessPhone;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setMobilePhone(String mobilePhone) {
    this.mobilePhone = mobilePhone;
  }

  public void setShowDetailsWithName(boolean showDetailsWithName) {
    this.showDetailsWithName = showDetailsWithName;
  }

  @Override
  public String toString() {
    return "EventParticipant{" +
        "id='" + id + '\'' +
        ", firstName='" + firstName + '\'' +
        ", lastName='" + lastName + '\'' +
        ", email='" + email + '\'' +
        ", businessPhone='" + businessPhone + '\'' +
        ", mobilePhone='" + mobilePhone + '\'' +
        ", showDetailsWithName='" + showDetailsWithName + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(firstName);
    dest.writeValue(lastName);
    dest.writeValue(email);
    dest.writeValue(businessPhone);
    dest.writeValue(mobilePhone);
    // Parcel gets no boolean write here, so the flag goes out as 1 or 0 to match the constructor's
    // readInt.
    dest.writeInt(showDetailsWithName ? 1 : 0);
  }
}
