/*
 * Models a contact received as JSON, with an optional nested PresenceDTO that may in turn carry an
 * ActivityDTO. toContentValues flattens the contact and its presence into one row of column-keyed
 * ContentValues. canContact and hasSms decide reachability from the id's domain, the collaboration
 * flag and the presence capabilities. The object travels between components as a Parcelable,
 * writing and reading the same fields in one fixed order, including the unannotated vcardText.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evrizo.mobile.android.contacts2.EmailDomains;

public class ContactDTO implements Parcelable {


    /**
     * Has no Gson annotation and is left out of equals, but it is carried through the parcel as
     * the last string.
     */
    public String vcardText;
    @SerializedName("id")
    private String id;
    @SerializedName("collaboration")
    private boolean collaboration;
    @SerializedName("company")
    private String company;
    @SerializedName("contactStatus")
    private String contactStatus;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("image")
    private int image;
    @SerializedName("incall")
    private boolean incall;
    @SerializedName("inlist")
    private boolean inlist;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("preferredNumber")
    private String preferredNumber;
    @SerializedName("presence")
    private PresenceDTO presence;
    @SerializedName("type")
    private String type;
    @SerializedName("vcard")
    private int vcard;

    /**
     * Booleans, ints and id are always written. Most string columns are added only when non-empty,
     * so a missing name leaves its column out rather than storing null, while contactStatus and
     * note fall back to an empty string. Presence columns appear only when presence is non-null.
     */
    public ContentValues toContentValues() {

        ContentValues contentValues = new ContentValues();
        // contactSync is always written as an empty string, whatever the contact holds.
        contentValues.put("contactSync", "");
        contentValues.put("id", getId());

        if (!TextUtils.isEmpty(getFirstname())) {
            contentValues.put("fname", getFirstname());
        }
        if (!TextUtils.isEmpty(getLastname())) {
            contentValues.put("lname", getLastname());
        }
        if (!TextUtils.isEmpty(getPreferredNumber())) {
            contentValues.put("pnumber", getPreferredNumber());
        }
        contentValues.put("inlist", isInlist());
        if (!TextUtils.isEmpty(getContactStatus())) {
            contentValues.put("contactStatus", getContactStatus());
        } else {
            contentValues.put("contactStatus", "");
        }

        contentValues.put("incall", isIncall());
        contentValues.put("imgver", getImage());
        contentValues.put("vcaver", getVcard());
        if (!TextUtils.isEmpty(getType())) {
            contentValues.put("type", getType());
        }
        contentValues.put("collaboration", isCollaboration());

        if (!TextUtils.isEmpty(getCompany())) {
            contentValues.put("company", getCompany());
        }

        if (getPresence() != null) {
            // PresenceDTO.getActivity substitutes an empty ActivityDTO for a missing activity, so
            // this branch runs whenever presence exists. In that case act_id and act_exp may be
            // null and avail 0.
            if (getPresence().getActivity() != null) {
                contentValues.put("act_id", getPresence().getActivity().getId());
                contentValues.put("act_exp", getPresence().getActivity().getExpiration());
                contentValues.put("avail", getPresence().getActivity().isAvailable() ? 1 : 0);
            }

            // Only null is skipped here, so an empty role string is still written, unlike the name
            // and company columns.
            if (getPresence().getRole() != null) {
                contentValues.put("role", getPresence().getRole());
            }
            if (!TextUtils.isEmpty(getPresence().getNote())) {
                contentValues.put("note", getPresence().getNote());
            } else {
                contentValues.put("note", "");
            }
            contentValues.put("idle", getPresence().isIdle() ? 1 : 0);
            // A null or empty capability list leaves caps out entirely. For example, capabilities
            // MESSAGE and SMS give the text ["MESSAGE","SMS"]; the size-minus-one check puts a
            // comma only between entries.
            if (getPresence().getCapabilities() != null && getPresence().getCapabilities().size() > 0) {
                // capabilities stored as a JSON-style string array
                StringBuilder arr = new StringBuilder();
                arr.append("[");
                for (int i = 0; i < getPresence().getCapabilities().size(); i++) {
                    arr.append("\"");
                    arr.append(getPresence().getCapabilities().get(i));
                    arr.append("\"");
                    if (i < getPresence().getCapabilities().size() - 1) {
                        arr.append(",");
                    }
                }
                arr.append("]");
                contentValues.put("caps", arr.toString());
            }
            // The four access strings are written even when null.
            contentValues.put("futurePresenceAccess", getPresence().getFuturePresenceAccess());
            contentValues.put("activityAccess", getPresence().getActivityAccess());
            contentValues.put("roleAccess", getPresence().getRoleAccess());
            contentValues.put("noteAccess", getPresence().getNoteAccess());
        }
        return contentValues;
    }

    public enum ContactCategory {
        FAVORITE, CONTACT, VIP, BLOCKED,
    }

    /**
     * When EmailDomains.isSameDomain matches the id to the provider, a non-collaboration contact
     * needs presence with MESSAGE. A collaboration contact needs presence with FULL_COLLABORATION,
     * PARTIAL_COLLABORATION or MESSAGE, and no presence gives false. Outside that domain
     * capabilities are ignored, and only includeCollaboration together with the collaboration flag
     * gives true. Example: same domain, not collaboration, capabilities [SMS] returns false.
     */
    public boolean canContact(String provider, boolean includeCollaboration) {
        return EmailDomains.isSameDomain(getId(), provider) ?
                !isCollaboration() && getPresence() != null ? getPresence().getCapabilities() != null && getPresence().getCapabilities().contains("MESSAGE")
                        : isCollaboration() && getPresence() != null ? getPresence().getCapabilities() != null && (getPresence().getCapabilities().contains("FULL_COLLABORATION") ||
                        getPresence().getCapabilities().contains("PARTIAL_COLLABORATION") ||
                        getPresence().getCapabilities().contains("MESSAGE")) : false :
                includeCollaboration && isCollaboration();
    }

    /**
     * True only when presence and its capability list both exist and the list contains SMS; a
     * missing level at either point gives false.
     */
    public boolean hasSms() {
        return getPresence() != null && getPresence().getCapabilities() != null && getPresence().getCapabilities().contains("SMS");
    }

    /**
     * Compares each Gson-annotated field, using TextUtils.equals so two null strings match;
     * vcardText takes no part.
     */
    @Override
    public boolean equals(Object o) {

        if (!(o != null && o instanceof ContactDTO))
            return false;

        ContactDTO contact = (ContactDTO) o;

        if (!TextUtils.equals(id, contact.getId()))
            return false;

        if (!TextUtils.equals(company, contact.getCompany()))
            return false;

        if (!TextUtils.equals(contactStatus, contact.getContactStatus()))
            return false;

        if (!TextUtils.equals(firstname, contact.getFirstname()))
            return false;

        if (!TextUtils.equals(lastname, contact.getLastname()))
            return false;

        if (!TextUtils.equals(preferredNumber, contact.getPreferredNumber()))
            return false;

        if (!TextUtils.equals(type, contact.getType()))
            return false;

        if (collaboration != contact.isCollaboration())
            return false;

        if (incall != contact.isIncall())
            return false;

        if (inlist != contact.isInlist())
            return false;

        if (image != contact.getImage())
            return false;

        if (vcard != contact.getVcard())
            return false;

        // Presence is checked from this side only. If this contact has no presence, the other
        // contact's presence is never looked at. A non-null presence goes to PresenceDTO.equals,
        // which returns false for a null argument.
        if (presence != null && !presence.equals(contact.getPresence()))
            return false;

        return true;
    }

    public String getCompany() {
        return company;
    }

    public String getContactStatus() {
        return contactStatus;
    }



    public String getId() {
        return id;
    }

    /**
     * Puts a space after a non-null first name, so firstname Ana alone gives "Ana " and lastname
     * Li alone gives "Li". Company replaces the result only when both names are null and company
     * is non-empty; both null with no company gives an empty string.
     */
    public String getDisplayName() {
        String displayName = (firstname != null ? firstname + " " : "") + (lastname != null ? lastname : "");
        if (firstname == null && lastname == null && !TextUtils.isEmpty(company)) {
            displayName = company;
        }
        return displayName;
    }

    public String getFirstname() {
        return firstname;
    }

    public int getImage() {
        return image;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPreferredNumber() {
        return preferredNumber;
    }

    public PresenceDTO getPresence() {
        return presence;
    }

    public String getType() {
        return type;
    }

    public int getVcard() {
        return vcard;
    }

    public boolean isCollaboration() {
        return collaboration;
    }

    public boolean isIncall() {
        return incall;
    }

    public boolean isInlist() {
        return inlist;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPreferredNumber(String preferredNumber) {
        this.preferredNumber = preferredNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format and must match the protected constructor field by
     * field. Booleans go as single bytes, image and vcard as ints, and presence as a nested
     * Parcelable that may be null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeByte((byte) (this.collaboration ? 1 : 0));
        parcel.writeString(this.company);
        parcel.writeString(this.contactStatus);
        parcel.writeString(this.firstname);
        parcel.writeInt(this.image);
        parcel.writeByte((byte) (this.incall ? 1 : 0));
        parcel.writeByte((byte) (this.inlist ? 1 : 0));
        parcel.writeString(this.lastname);
        parcel.writeString(this.preferredNumber);
        parcel.writeParcelable(this.presence, i);
        parcel.writeString(this.type);
        parcel.writeInt(this.vcard);
        parcel.writeString(this.vcardText);
    }

    public static final Creator<ContactDTO> CREATOR = new Creator<ContactDTO>() {
        @Override
        public ContactDTO createFromParcel(Parcel in) {
            return new ContactDTO(in);
        }

        @Override
        public ContactDTO[] newArray(int size) {
            return new ContactDTO[size];
        }
    };

    protected ContactDTO(Parcel in) {
        this.id = in.readString();
        this.collaboration = in.readByte() != 0;
        this.company = in.readString();
        this.contactStatus = in.readString();
        this.firstname = in.readString();
        this.image = in.readInt();
        this.incall = in.readByte() != 0;
        this.inlist = in.readByte() != 0;
        this.lastname = in.readString();
        this.preferredNumber = in.readString();
        // PresenceDTO's class loader lets the nested presence be recreated, and a presence written
        // as null comes back as null.
        this.presence = in.readParcelable(PresenceDTO.class.getClassLoader());
        this.type = in.readString();
        this.vcard = in.readInt();
        this.vcardText = in.readString();
    }

    public ContactDTO() {
    }
}
