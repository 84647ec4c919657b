/*
 * Holds vCard-style contact data, which either comes from JSON through Gson (keys given by the
 * SerializedName annotations) or is built from a VcardContact through fillFrom and
 * Description.populate. The whole tree of nested classes implements Parcelable so it can be passed
 * between Android components. In each class, writeToParcel and the matching Parcel constructor
 * handle the same fields in the same order, and that pairing is what makes unparcelling work. Tel
 * and Type classify phone numbers by case-sensitive substring matches on the type resource string.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.evrizo.mobile.android.contacts.VcardContact;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VcardDTO implements Parcelable {
    /**
     * Restores the single Description written by writeToParcel, using Description's class loader
     * to locate its CREATOR.
     */
    public VcardDTO(Parcel in) {
        this.description = in.readParcelable(VcardDTO.Description.class.getClassLoader());
    }

    public VcardDTO() {

    }

    /**
     * Starts as an empty Description, so getDescription returns non-null for a VcardDTO made with
     * the no-argument constructor until JSON or a parcel replaces it.
     */
    @SerializedName("Description")
    private Description description = new VcardDTO.Description();

    public Description getDescription() {
        return description;
    }


    /**
     * Drops any earlier description entirely, so fields that populate does not set (full name,
     * address, groups, custom fields) end up null or empty afterwards.
     */
    public void fillFrom(VcardContact contact) {
        description = new Description();
        description.populate(contact);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.description, flags);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a VcardDTO from a parcel.
     */
    public static final Creator<VcardDTO> CREATOR = new Creator<VcardDTO>() {
        @Override
        public VcardDTO createFromParcel(Parcel in) {
            return new VcardDTO(in);
        }

        @Override
        public VcardDTO[] newArray(int size) {
            return new VcardDTO[size];
        }
    };

    /**
     * Mirrors the vCard properties N, FN, TEL, ORG, EMAIL and ADR, plus group and field lists.
     * Single-valued properties are null when absent, and the three lists start empty.
     */
    public static class Description implements Parcelable {

        @SerializedName("N")
        Names names;

        @SerializedName("FN")
        String fullName;

        /**
         * Empty by default, so iteration over tels is safe after the no-argument constructor. A
         * parcel that carried a null list gives null back, because createTypedArrayList returns
         * null for a list written as null.
         */
        @SerializedName("TEL")
        List<Tel> tels = new ArrayList<>();

        @SerializedName("ORG")
        Org org;

        @SerializedName("EMAIL")
        Email email;

        @SerializedName("group")
        List<Group> groups = new ArrayList<>();

        @SerializedName("ADR")
        Adr adr;

        @SerializedName("field")
        List<Field> fields = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order of lists first, then parcelables, then fullName must match the
            // Parcel constructor exactly; swapping two lines on one side only would shift every
            // later read.
            dest.writeTypedList(this.tels);
            dest.writeTypedList(this.groups);
            dest.writeTypedList(this.fields);
            dest.writeParcelable(this.email, flags);
            dest.writeParcelable(this.org, flags);
            dest.writeParcelable(this.adr, flags);
            dest.writeParcelable(this.names, flags);
            dest.writeString(this.fullName);
        }

        /**
         * Reads in the same sequence that writeToParcel writes. Each nested parcelable comes back
         * null if it was written as null.
         */
        protected Description(Parcel in) {
            this.tels = in.createTypedArrayList(Tel.CREATOR);
            this.groups = in.createTypedArrayList(Group.CREATOR);
            this.fields = in.createTypedArrayList(Field.CREATOR);
            this.email = in.readParcelable(Email.class.getClassLoader());
            this.org = in.readParcelable(Org.class.getClassLoader());
            this.adr = in.readParcelable(Adr.class.getClassLoader());
            this.names = in.readParcelable(Names.class.getClassLoader());
            this.fullName = in.readString();
        }

        public static final Creator<Description> CREATOR = new Creator<Description>() {
            @Override
            public Description createFromParcel(Parcel source) {
                return new Description(source);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };

        public Description() {

        }

        /**
         * Maps a flat VcardContact onto vCard structures. Names is always created, even when both
         * names are null, while org and email are only created when their source value is
         * non-null. Address, groups, fields and full name are left untouched.
         */
        public void populate(VcardContact contact) {
            names = new Names();
            names.setFamily(contact.lastName);
            names.setGiven(contact.firstName);
            if (contact.organisation != null) {
                org = new Org();
                org.setOrgName(contact.organisation);
            }
            if (contact.email != null) {
                email = new Email();
                email.setAddress(contact.email);
            }
            // Replaces any existing phone list, so calling populate twice does not duplicate
            // numbers.
            tels = new ArrayList<>();
            // each entry holds a "phoneNumber" and an optional "type"
            for (JSONObject object : contact.phoneNumbers) {
                Tel tel = new Tel();
                List<Type> types = new ArrayList<>();
                try {
                    // getString throws when "phoneNumber" is missing, which skips the remaining
                    // steps of this block, so that Tel keeps a null value and null types.
                    tel.setValue(object.getString("phoneNumber"));
                    Type type = new Type();
                    // optString yields an empty string when "type" is absent. An empty resource
                    // then matches none of the Type checks, so hasCellType and the other checks
                    // return false for it.
                    type.setResource(object.optString("type"));
                    types.add(type);
                    tel.setTypes(types);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even after a JSONException, so tels has exactly one entry per input phone
                // object.
                tels.add(tel);
            }
        }


        public List<Tel> getTels() {
            return tels;
        }

        public Org getOrg() {
            return org;
        }

        public List<Field> getFields() {
            return fields;
        }

        public Email getEmail() {
            return email;
        }

        public Adr getAdr() {
            return adr;
        }

        @Override
        public String toString() {
            // Builds a debug string of angle-bracketed sections separated by colons, for example
            // "null:<Ann:Lee>:<no org>:<no email>:<[]>:<[]>:<[]>" for a freshly populated contact
            // with no org or email. fullName prints as "null" when unset.
            return fullName + ":<"
                    + (names != null ? names.toString() : "no names") + ">:<"
                    + (org != null ? org.toString() : "no org") + ">:<"
                    + (email != null ? email.toString() : "no email") + ">:<"
                    + (fields != null ? fields.toString() : "no field") + ">:<"
                    + (groups != null ? groups.toString() : "no group") + ">:<"
                    + (tels != null ? tels.toString() : "no tel") + ">";
        }

        /**
         * A vCard group value with its parseType. It has no public constructor, so instances come
         * from Gson or from a parcel.
         */
        public static class Group implements Parcelable {


            @SerializedName("value")
            String value;

            @SerializedName("parseType")
            String parseType;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public String toString() {
                return value;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.value);
                dest.writeString(this.parseType);
            }

            protected Group(Parcel in) {
                this.value = in.readString();
                this.parseType = in.readString();
            }

            public static final Creator<Group> CREATOR = new Creator<Group>() {
                @Override
                public Group createFromParcel(Parcel source) {
                    return new Group(source);
                }

                @Override
                public Group[] newArray(int size) {
                    return new Group[size];
                }
            };
        }


        /**
         * A custom value/id pair. toString prints "value:id", with "null" for whichever part is
         * missing.
         */
        public static class Field implements Parcelable {
            @SerializedName("value")
            String value;
            @SerializedName("id")
            String fieldId;

            @Override
            public int describeContents() {
                return 0;
            }

            public String getValue() {
                return value;
            }

            public String getId() {
                return fieldId;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.value);
                dest.writeString(this.fieldId);
            }

            protected Field(Parcel in) {
                this.value = in.readString();
                this.fieldId = in.readString();
            }

            public static final Creator<Field> CREATOR = new Creator<Field>() {
                @Override
                public Field createFromParcel(Parcel source) {
                    return new Field(source);
                }

                @Override
                public Field[] newArray(int size) {
                    return new Field[size];
                }
            };

            @Override
            public String toString() {
                return value + ":" + fieldId;
            }
        }

        /**
         * A postal address with country, locality, street and postal code as separate strings. It
         * is read-only apart from deserialization.
         */
        public static class Adr implements Parcelable {
            @SerializedName("Country")
            String country;

            @SerializedName("Locality")
            String locality;

            @SerializedName("Street")
            String street;

            @SerializedName("Pcode")
            String postalCode;
            @SerializedName("parseType")
            String parseType;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Each string is written in the same order that the Parcel constructor reads it
                // back.
                dest.writeString(this.country);
                dest.writeString(this.locality);
                dest.writeString(this.street);
                dest.writeString(this.postalCode);
                dest.writeString(this.parseType);
            }

            protected Adr(Parcel in) {
                this.country = in.readString();
                this.locality = in.readString();
                this.street = in.readString();
                this.postalCode = in.readString();
                this.parseType = in.readString();
            }

            public static final Creator<Adr> CREATOR = new Creator<Adr>() {
                @Override
                public Adr createFromParcel(Parcel source) {
                    return new Adr(source);
                }

                @Override
                public Adr[] newArray(int size) {
                    return new Adr[size];
                }
            };

            public String getCountry() {
                return country;
            }

            public String getLocality() {
                return locality;
            }

            public String getPostalCode() {
                return postalCode;
            }

            public String getStreet() {
                return street;
            }
        }

        /**
         * A single email address with an optional Type. populate sets only the address, leaving
         * type and parseType null.
         */
        public static class Email implements Parcelable {
            @SerializedName("value")
            String value;
            @SerializedName("type")
            Type type;
            @SerializedName("parseType")
            String parseType;

            @Override
            public int describeContents() {
                return 0;
            }

            public Type getType() {
                return type;
            }

            public Email() {

            }

            public String getAddress() {
                return value;
            }

            public void setAddress(String address) {
                this.value = address;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The nested Type is written last, after the two strings, and the Parcel
                // constructor reads it back in that same position.
                dest.writeString(this.value);
                dest.writeString(this.parseType);
                dest.writeParcelable(this.type, flags);
            }

            protected Email(Parcel in) {
                this.value = in.readString();
                this.parseType = in.readString();
                this.type = in.readParcelable(Type.class.getClassLoader());
            }

            public static final Creator<Email> CREATOR = new Creator<Email>() {
                @Override
                public Email createFromParcel(Parcel source) {
                    return new Email(source);
                }

                @Override
                public Email[] newArray(int size) {
                    return new Email[size];
                }
            };

            @Override
            public String toString() {
                return value + ":" + type;
            }
        }


        /**
         * Family and given names. toString prints "given:family", so a contact with only a first
         * name shows as "Ann:null".
         */
        public static class Names implements Parcelable {
            @Override
            public int describeContents() {
                return 0;
            }

            public Names() {

            }

            @SerializedName("Family")
            String family;

            @SerializedName("parseType")
            String parseType;

            @SerializedName("Given")
            String given;

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order is family, then parseType, then given, and the Parcel constructor
                // mirrors it.
                dest.writeString(this.family);
                dest.writeString(this.parseType);
                dest.writeString(this.given);
            }

            protected Names(Parcel in) {
                this.family = in.readString();
                this.parseType = in.readString();
                this.given = in.readString();
            }

            public static final Creator<Names> CREATOR = new Creator<Names>() {
                @Override
                public Names createFromParcel(Parcel source) {
                    return new Names(source);
                }

                @Override
                public Names[] newArray(int size) {
                    return new Names[size];
                }
            };

            @Override
            public String toString() {
                return given + ":" + family;
            }

            public void setFamily(String value) {
                this.family = value;
            }

            public void setGiven(String value) {
                this.given = value;
            }
        }

        /**
         * Organisation name and unit. populate fills only orgName, so orgUnit stays null for
         * locally built contacts.
         */
        public static class Org implements Parcelable {

            @Override
            public int describeContents() {
                return 0;
            }

            public Org() {

            }

            @SerializedName("Orgname")
            String orgName;

            @SerializedName("Orgunit")
            String orgUnit;

            @SerializedName("parseType")
            String parseType;

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.orgName);
                dest.writeString(this.orgUnit);
                dest.writeString(this.parseType);
            }

            protected Org(Parcel in) {
                this.orgName = in.readString();
                this.orgUnit = in.readString();
                this.parseType = in.readString();
            }

            public static final Creator<Org> CREATOR = new Creator<Org>() {
                @Override
                public Org createFromParcel(Parcel source) {
                    return new Org(source);
                }

                @Override
                public Org[] newArray(int size) {
                    return new Org[size];
                }
            };

            public String getOrgName() {
                return orgName;
            }

            @Override
            public String toString() {
                return orgName + ":" + orgUnit;
            }

            public String getOrgUnit() {
                return orgUnit;
            }

            public void setOrgName(String orgName) {
                this.orgName = orgName;
            }
        }

        /**
         * A phone number with a list of Types. The has*Type checks report whether any entry
         * matches a category, so one number can be cell and work at once.
         */
        public static class Tel implements Parcelable {

            @SerializedName("value")
            String value;
            @SerializedName("parseType")
            String parseType;
            @SerializedName("type")
            List<Type> types;
            /**
             * Joins each Type's resource with commas. For example, types of "cell" and "voice"
             * give "cell,voice", and a null list gives null.
             */
            public String getTypeString() {
                return StringUtils.join(types, ",");
            }
            public String getValue() {
                return value;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The types list sits between the two strings here and must stay in that slot in
                // the Parcel constructor.
                dest.writeString(this.value);
                dest.writeTypedList(this.types);
                dest.writeString(this.parseType);
            }

            protected Tel(Parcel in) {
                this.value = in.readString();
                this.types = in.createTypedArrayList(Type.CREATOR);
                this.parseType = in.readString();
            }

            public Tel() {

            }

            public static final Creator<Tel> CREATOR = new Creator<Tel>() {
                @Override
                public Tel createFromParcel(Parcel source) {
                    return new Tel(source);
                }

                @Override
                public Tel[] newArray(int size) {
                    return new Tel[size];
                }
            };

            public void setValue(String value) {
                this.value = value;
            }

            public void setTypes(List<Type> types) {
                this.types = types;
            }

            @Override
            public String toString() {
                // A missing types list prints as "null".
                return value + ":" + types;
            }

            /**
             * Returns true as soon as any Type is mobile, and returns false for a null or empty
             * list. The home, fax and work checks below follow the same pattern.
             */
            public boolean hasCellType(){
                if (types == null){
                    return false;
                }
                for (Type type:types){
                    if (type.isMobile()){
                        return true;
                    }
                }
                return false;
            }

            public boolean hasHomeType(){
                if (types == null){
                    return false;
                }
                for (Type type:types){
                    if (type.isHome()){
                        return true;
                    }
                }
                return false;
            }

            public boolean hasFaxType(){
                if (types == null){
                    return false;
                }
                for (Type type:types){
                    if (type.isFax()){
                        return true;
                    }
                }
                return false;
            }

            public boolean hasWorkType(){
                if (types == null){
                    return false;
                }
                for (Type type:types){
                    if (type.isWork()){
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Wraps one type label in resource. The is* checks are case-sensitive substring tests that
         * return false when resource is null.
         */
        public static class Type implements Parcelable {
            public boolean isMobile() {
                // Matches either spelling, so "cell", "mobile" and "x-mobile" all count, but
                // "Cell" does not.
                return StringUtils.contains(resource, "cell") || StringUtils.contains(resource, "mobile");
            }

            public boolean isFax() {
                return StringUtils.contains(resource, "fax");
            }

            public boolean isHome() {
                return StringUtils.contains(resource, "home");
            }

            public boolean isWork() {
                return StringUtils.contains(resource, "work");
            }

            public void setResource(String resource) {
                this.resource = resource;
            }

            /**
             * The raw type label, which may carry several words. For example, "work,fax" makes
             * both isWork and isFax return true.
             */
            @SerializedName("resource")
            String resource;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.resource);
            }

            protected Type(Parcel in) {
                this.resource = in.readString();
            }

            public static final Creator<Type> CREATOR = new Creator<Type>() {
                @Override
                public Type createFromParcel(Parcel source) {
                    return new Type(source);
                }

                @Override
                public Type[] newArray(int size) {
                    return new Type[size];
                }
            };

            @Override
            public String toString() {
                return resource;
            }

            public Type() {

            }
        }
    }
}
