/*
 * Conference participant model used by the chip text field and passed between components as a
 * Parcelable. Setters store "" for null or empty input, so fields start and stay "" rather than
 * null when set through them. getDisplayName picks the best available label and feeds equals and
 * hashCode. toString produces the chip token, with spaces encoded as _SPACE_.
 */
package com.evrizo.mobile.android.conference;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Participant implements com.evrizo.engine.sdk.conference.Participant, Parcelable {
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String businessPhone = "";
    private String mobilePhone = "";
    private String id = "";
    private String company = "";
    private boolean showingDetails = false;

    public Participant() {

    }

    private String decorateName(String id) {
        if(!TextUtils.isEmpty(this.getEmail())) {
            return (id + "(" + this.getEmail() + ")");
        } else if(!TextUtils.isEmpty(this.getBusinessPhone())) {
            return (id + "(" + this.getBusinessPhone() + ")");
        } else if(!TextUtils.isEmpty(this.getMobilePhone())) {
            return (id + "(" + this.getMobilePhone() + ")");
        }
        return id;
    }

    /**
     * True when there is no id but at least a first or last name; a participant with neither a
     * name nor an id does not count.
     */
    public static boolean isUnidentified(Participant participant) {
        return TextUtils.isEmpty(participant.getId()) &&
                (!TextUtils.isEmpty(participant.getFirstName()) || !TextUtils.isEmpty(participant.getLastName()));
    }

    public String getCompany() {
        return company;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o instanceof Participant) {
            // Two participants are equal when both id and display name match; hashCode uses the
            // same fields.
            if (id.equals(((Participant) o).id) && this.getDisplayName().equals(((Participant) o).getDisplayName())) {
                equals = true;
            }
        }

        return equals;
    }

    /**
     * getDisplayName changes when showingDetails is on, so toggling it changes both the equality
     * and the hash of the same object.
     */
    @Override
    public int hashCode() {
        return 31 * id.hashCode() + this.getDisplayName().hashCode();
    }

    public String getContactAddress() {
        String address = this.getCompany();

        // Business phone wins over mobile, then email; the company is used only when all three are
        // empty.
        if (!TextUtils.isEmpty(this.getBusinessPhone())) {
            address = this.getBusinessPhone();
        } else if (!TextUtils.isEmpty(this.getMobilePhone())) {
            address = this.getMobilePhone();
        } else if (!TextUtils.isEmpty(this.getEmail())) {
            address = this.getEmail();
        }

        return address;
    }

    @Override
    public String getBusinessPhone() {
        return businessPhone;
    }

    @Override
    public String getDisplayName() {
        String id;

        if (!TextUtils.isEmpty(this.getFirstName())) {
            id = this.getFirstName();

            if (!TextUtils.isEmpty(this.getLastName())) {
                id += " ";
                id += this.getLastName();
            }

            if (isShowingDetails()) {
                id = decorateName(id);
            }
        } else if (!TextUtils.isEmpty(this.getLastName())) {
            id = this.getLastName();
            if (isShowingDetails()) {
                id = decorateName(id);
            }
        } else if (!TextUtils.isEmpty(this.getBusinessPhone())) {
            id = this.getBusinessPhone();
        } else if (!TextUtils.isEmpty(this.getMobilePhone())) {
            id = this.getMobilePhone();
        } else if (!TextUtils.isEmpty(this.getEmail())) {
            id = this.getEmail();
        } else {
            id = this.id;
            if (id.contains("@_collaboration.org")) {
                id = this.id.replace("@_collaboration.org", "");
            }
        }
        return id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getMobilePhone() {
        return mobilePhone;
    }

    public boolean isShowingDetails() {
        return showingDetails;
    }

    public void setCompany(String company) {
        if (TextUtils.isEmpty(company)) {
            this.company = "";
        } else {
            this.company = company;
        }
    }

    public void setShowingDetails(boolean showingDetails) {
        this.showingDetails = showingDetails;
    }

    @Override
    public void setBusinessPhone(String businessPhone) {
        if (TextUtils.isEmpty(businessPhone)) {
            this.businessPhone = "";
        } else {
            this.businessPhone = businessPhone;
        }
    }

    @Override
    public void setEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            this.email = "";
        } else {
            this.email = email;
        }

    }

    @Override
    public void setFirstName(String firstName) {
        if (TextUtils.isEmpty(firstName)) {
            this.firstName = "";
        } else {
            this.firstName = firstName;
        }

    }

    @Override
    public void setId(String id) {
        if (TextUtils.isEmpty(id)) {
            this.id = "";
        } else {
            this.id = id;
        }

    }

    @Override
    public void setLastName(String lastName) {
        if (TextUtils.isEmpty(lastName)) {
            this.lastName = "";
        } else {
            this.lastName = lastName;
        }

    }

    @Override
    public void setMobilePhone(String mobilePhone) {
        if (TextUtils.isEmpty(mobilePhone)) {
            this.mobilePhone = "";
        } else {
            this.mobilePhone = mobilePhone;
        }

    }

    /**
     * First "Ann" and last "Lee" give "Ann_SPACE_Lee", while first name alone gives "Ann " and so
     * "Ann_SPACE_". Last name alone gives the trimmed "Lee". With showingDetails, decorateName
     * runs before the encoding, so spaces inside the appended detail are encoded too.
     */
    @Override
    public String toString() {
        String participant = "";
        if (!TextUtils.isEmpty(firstName)) {
            participant = firstName + " ";
        }
        if (!TextUtils.isEmpty(lastName)) {
            participant = participant + lastName.trim();
        }

        if (isShowingDetails()) {
            participant = decorateName(participant);
        }
        return participant.replace(" ", "_SPACE_");
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.businessPhone);
        dest.writeString(this.mobilePhone);
        dest.writeString(this.id);
        dest.writeString(this.company);
        dest.writeInt(this.showingDetails ? 1 : 0);
    }

    /**
     * The Parcelable framework reads this static CREATOR field to rebuild single participants and
     * arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public Participant(Parcel parcel) {
        // Read in the same order as writeToParcel writes
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.email = parcel.readString();
        this.businessPhone = parcel.readString();
        this.mobilePhone = parcel.readString();
        this.id = parcel.readString();
        this.company = parcel.readString();
        // Any non-zero int restores true. Strings read here bypass the setters' empty-to-""
        // handling.
        this.showingDetails = parcel.readInt() != 0;
    }

    /**
     * Company and showingDetails are not copied and keep their defaults.
     */
    public Participant(com.evrizo.engine.sdk.conference.Participant participant) {
        // Copies through the setters, so null values from the other implementation are stored as
        // "".
        this.setFirstName(participant.getFirstName());
        this.setLastName(participant.getLastName());
        this.setBusinessPhone(participant.getBusinessPhone());
        this.setEmail(participant.getEmail());
        this.setId(participant.getId());
        this.setMobilePhone(participant.getMobilePhone());
    }
}
