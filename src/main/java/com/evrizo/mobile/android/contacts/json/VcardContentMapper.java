/*
 * Converts contact JSON fragments into ContentValues rows, with one helper per kind of data. Every
 * row carries the contact id under "cid" and a numeric "type" code, and the source fields go into
 * generic data1 to data6 columns. The name, email and organization helpers return null when their
 * top-level key is absent, while the address, custom-field and group helpers always return a row.
 * A JSONException from getString or getJSONObject on a wrong or missing member propagates to the
 * caller.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VcardContentMapper {

    /**
     * Member names looked up in the incoming JSON; the address and custom-field mappers also use
     * literal names.
     */
    public static String KEY_NAME = "N";
    public static String KEY_GIVEN_NAME = "Given";
    public static String KEY_FAMILY_NAME = "Family";
    public static String KEY_OTHER_NAME = "Other";
    public static String KEY_PREFIX = "Prefix";
    public static String KEY_SUFFIX = "Suffix";
    public static String KEY_PHONE = "TEL";
    public static String KEY_EMAIL = "EMAIL";
    public static String KEY_ORG = "ORG";
    public static String KEY_ORG_UNIT = "Orgunit";
    public static String KEY_ORG_NAME = "Orgname";
    public static String KEY_ADDRESS = "ADR";
    public static String KEY_TYPE = "type";
    public static String KEY_VALUE = "value";
    public static String KEY_RESOURCE = "resource";
    public static String KEY_FIELD = "field";


    /**
     * Reads members directly from the given object and leaves absent members out of the row, which
     * is tagged type 15.
     */
    public static ContentValues toAddressValues(JSONObject obj, String cid) throws JSONException {
        ContentValues address = new ContentValues();
        address.put("cid", cid);
        address.put("type", 15);

        if ( obj.has("Country") ) {
            address.put("data4", obj.getString("Country"));
        }
        if ( obj.has("Extadd") ) {
            address.put("data5", obj.getString("Extadd"));
        }
        if ( obj.has("Locality")) {
            address.put("data2", obj.getString("Locality"));
        }
        if ( obj.has("Pcode")) {
            address.put("data3", obj.getString("Pcode"));
        }
        if ( obj.has("Pobox") ) {
            address.put("data6", obj.getString("Pobox"));
        }
        // With both Pobox and Region present, Region ends up in data6 because it is written last.
        if ( obj.has("Region") ) {
            address.put("data6", obj.getString("Region"));
        }
        if ( obj.has("Street") ) {
            address.put("data1", obj.getString("Street"));
        }

        return address;

    }

    /**
     * EMAIL must hold an object, since optJSONObject yields null for any other value; the type
     * string is copied unchanged into data2.
     */
    public static ContentValues toEmailValues(JSONObject obj, String cid) throws JSONException {
        if ( obj.has(KEY_EMAIL) ) {
            JSONObject emailO = obj.optJSONObject(KEY_EMAIL);

            ContentValues emailValues = new ContentValues();
            emailValues.put("cid", cid);
            emailValues.put("type", 3);
            if ( emailO.has(KEY_VALUE) ) {
                emailValues.put("data1", emailO.getString(KEY_VALUE));
            }
            if ( emailO.has(KEY_TYPE) ) {
                emailValues.put("data2", emailO.getString(KEY_TYPE));
            }

            return emailValues;
        } else {
            return null;
        }
    }

    /**
     * Maps ids field1 to field6 onto types 8 to 13 and any other id onto 14, with the value in
     * data1 and the id in data2; {"id":"field3","value":"x"} gives type 10, data1 x, data2 field3.
     * Without an id the row holds only cid, and an id without a value throws JSONException.
     */
    public static ContentValues toCustomFieldValues(JSONObject obj, String cid) throws JSONException {
        ContentValues customField = new ContentValues();
        customField.put("cid", cid);

        if ( obj.has("id")) {
            if ( obj.getString("id").equals("field1")) {
                customField.put("type", 8);
                customField.put("data1", obj.getString(KEY_VALUE));
                customField.put("data2", obj.getString("id"));
            } else if ( obj.getString("id").equals("field2")) {
                customField.put("type", 9);
                customField.put("data1", obj.getString(KEY_VALUE));
                customField.put("data2", obj.getString("id"));
            } else if ( obj.getString("id").equals("field3")) {
                customField.put("type", 10);
                customField.put("data1", obj.getString(KEY_VALUE));
                customField.put("data2", obj.getString("id"));
            } else if ( obj.getString("id").equals("field4")) {
                customField.put("type", 11);
                customField.put("data1", obj.getString(KEY_VALUE));
                customField.put("data2", obj.getString("id"));
            } else if ( obj.getString("id").equals("field5")) {
                customField.put("type", 12);
                customField.put("data1", obj.getString(KEY_VALUE));
                customField.put("data2", obj.getString("id"));
            } else if ( obj.getString("id").equals("field6")) {
                customField.put("type", 13);
                customField.put("data1", obj.getString(KEY_VALUE));
                customField.put("data2", obj.getString("id"));
            } else {
                customField.put("type", 14);
                customField.put("data1", obj.getString(KEY_VALUE));
                customField.put("data2", obj.getString("id"));
            }
        }
        return customField;
    }

    /**
     * N must be an object; its Given, Family, Other, Prefix and Suffix parts go to data1 to data5
     * in that order, under type 101.
     */
    public static ContentValues toNameValues(JSONObject obj, String cid) throws JSONException {
        if ( obj.has(KEY_NAME) ) {
            JSONObject name = obj.getJSONObject(KEY_NAME);

            ContentValues nameValues = new ContentValues();
            nameValues.put("cid", cid);
            nameValues.put("type", 101);
            if ( name.has(KEY_GIVEN_NAME)) {
                nameValues.put("data1", name.getString(KEY_GIVEN_NAME));
            }
            if ( name.has(KEY_FAMILY_NAME)) {
                nameValues.put("data2", name.getString(KEY_FAMILY_NAME));
            }
            if ( name.has(KEY_OTHER_NAME)) {
                nameValues.put("data3", name.getString(KEY_OTHER_NAME));
            }
            if ( name.has(KEY_PREFIX)) {
                nameValues.put("data4", name.getString(KEY_PREFIX));
            }
            if ( name.has(KEY_SUFFIX)) {
                nameValues.put("data5", name.getString(KEY_SUFFIX));
            }

            return nameValues;

        } else {
            return null;
        }
    }

    public static ContentValues toOrgValues(JSONObject obj, String cid) throws JSONException {
        if (obj.has(KEY_ORG)) {
            ContentValues orgValues = new ContentValues();
            JSONObject org = obj.optJSONObject(KEY_ORG);
            orgValues.put("cid", cid);
            orgValues.put("type", 100);
            // data1 gets a single space as a placeholder when Orgname is given, and a present
            // Orgunit then overwrites it. So {Orgname: A} yields data1 " " and data2 A, while
            // {Orgunit: U} yields only data1 U.
            if (org.has(KEY_ORG_NAME)) {
                orgValues.put("data2", org.getString(KEY_ORG_NAME));
                orgValues.put("data1", " ");
            }
            if (org.has(KEY_ORG_UNIT)) {
                orgValues.put("data1", org.getString(KEY_ORG_UNIT));
            }
            return orgValues;
        } else {
            return null;
        }

    }

    /**
     * A null root still yields a row with cid and type 7; value goes to data1.
     */
    public static ContentValues toGroupValues(JSONObject root, String cid) throws JSONException {
        ContentValues groupValues = new ContentValues();
        groupValues.put("cid", cid);
        groupValues.put("type", 7);
        if ( root != null && root.has(KEY_VALUE)) {
            groupValues.put("data1", root.getString(KEY_VALUE));
        }

        if ( root != null && root.has(KEY_TYPE) ) {
            // The value may be an array of resources or a single resource object.
            Object type = root.get(KEY_TYPE);
            // Each resource keeps only the text after its first '#', joined with commas inside
            // brackets: [{resource: a#x}, {resource: b#y}] becomes "[x,y]". A resource without '#'
            // is kept whole, because indexOf gives -1 and the substring starts at 0.
            if ( type instanceof JSONArray ) {
                String data2 = "[";
                for (int i = 0; i < ((JSONArray) type).length(); i++) {
                    if (i != 0) {
                        data2 += ",";
                    }
                    JSONObject obj = ((JSONArray) type).getJSONObject(i);
                    String value = obj.getString(KEY_RESOURCE);
                    data2 += value.substring(value.indexOf("#") + 1);
                }

                data2 += "]";
                groupValues.put("data2", data2);
            } else if ( type instanceof JSONObject) {
                JSONObject obj = (JSONObject) type;
                groupValues.put("data2", obj.getString(KEY_RESOURCE).substring(obj.getString(KEY_RESOURCE).indexOf("#")+1));
            }
        }

        return groupValues;
    }

}
