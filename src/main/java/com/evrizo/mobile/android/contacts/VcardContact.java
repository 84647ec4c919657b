package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrizo.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact of the phone's own address book, read by its lookup key or lookup URI, or a new one
 * being filled in; toJson gives the personal contact that is sent to the server.
 */
public class VcardContact {

	public String firstName;
	public String lastName;
	public String organisation;
	public String department;
	public String email;
	public String street;
	public String city;
	public String postalCode;
	public String country;
	public boolean favorite;
	/** Contact status name (e.g. BLOCKED, VIP), or null for a normal contact. */
	public String status;
	/** One object per number: "phoneNumber" and "type". */
	public List<JSONObject> phoneNumbers = new ArrayList<JSONObject>();

	/**
	 * The number types a personal contact can give; the names are the type texts the numbers
	 * carry (see phoneType).
	 */
	public enum PhoneType {
		cell(R.string.phone_type_cell), work(R.string.phone_type_work), home(R.string.phone_type_home), fax(R.string.phone_type_fax);

		private final int label;

		PhoneType(int label) {
			this.label = label;
		}

		public String localizedLabel(Context context) {
			return context.getString(label);
		}
	}

	public VcardContact() {
	}

	public VcardContact(Context context, String lookup, Uri lookupUri) {
		ContentResolver resolver = context.getContentResolver();
		// The contact list hands the lookup key parsed as a URI (no scheme): then the key is looked up.
		Uri uri = lookupUri != null && lookupUri.isAbsolute() ? lookupUri : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
		Uri contactUri = ContactsContract.Contacts.lookupContact(resolver, uri);
		if (contactUri == null) {
			return;
		}
		String contactId = contactUri.getLastPathSegment();
		Cursor contact = resolver.query(contactUri, new String[] { ContactsContract.Contacts.STARRED }, null, null, null);
		if (contact != null) {
			if (contact.moveToFirst()) {
				favorite = contact.getInt(0) == 1;
			}
			contact.close();
		}
		Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (data == null) {
			return;
		}
		while (data.moveToNext()) {
			String mime = data.getString(data.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
				firstName = string(data, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
				lastName = string(data, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
			} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
				JSONObject phone = new JSONObject();
				try {
					phone.put("phoneNumber", string(data, ContactsContract.CommonDataKinds.Phone.NUMBER));
					phone.put("type", phoneType(data.getInt(data.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE))));
				} catch (JSONException e) {
					continue;
				}
				phoneNumbers.add(phone);
			} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime) && email == null) {
				email = string(data, ContactsContract.CommonDataKinds.Email.ADDRESS);
			} else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
				organisation = string(data, ContactsContract.CommonDataKinds.Organization.COMPANY);
				department = string(data, ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
			} else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
				street = string(data, ContactsContract.CommonDataKinds.StructuredPostal.STREET);
				city = string(data, ContactsContract.CommonDataKinds.StructuredPostal.CITY);
				postalCode = string(data, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
				country = string(data, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
			}
		}
		data.close();
	}

	private static String string(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? null : cursor.getString(index);
	}

	private static String phoneType(int type) {
		switch (type) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				return "cell";
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				return "home";
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				return "work";
			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
				return "fax";
			default:
				return "";
		}
	}

	/**
	 * The personal contact as the server takes it: names, company, e-mail, address, the numbers
	 * (the first is the preferred one), favourite flag and status.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("firstname", firstName);
			json.putOpt("lastname", lastName);
			json.putOpt("company", organisation);
			json.putOpt("department", department);
			json.putOpt("email", email);
			json.putOpt("street", street);
			json.putOpt("city", city);
			json.putOpt("postalCode", postalCode);
			json.putOpt("country", country);
			json.put("favorite", favorite);
			if (!TextUtils.isEmpty(status)) {
				json.put("contactStatus", status);
			}
			JSONArray numbers = new JSONArray();
			for (JSONObject phone : phoneNumbers) {
				numbers.put(phone);
			}
			json.put("phoneNumbers", numbers);
			if (!phoneNumbers.isEmpty()) {
				json.putOpt("preferredNumber", phoneNumbers.get(0).optString("phoneNumber", null));
			}
		} catch (JSONException e) {
			// keys are fixed strings; put fails only on a NaN number, which none of these is
		}
		return json.toString();
	}
}
