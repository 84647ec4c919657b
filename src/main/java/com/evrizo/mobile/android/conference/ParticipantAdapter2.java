/*
 * Supplies participant suggestions to an auto-complete list. Its Filter runs performFiltering on a
 * worker thread, which queries the server contact list and, unless collaborationOnly is set,
 * appends matching device contacts, then publishResults swaps in the new list on the UI thread.
 * Server JSON becomes Participant rows in parseParticipants, where the collaboration check can
 * drop entries. Device contacts come from ContactApi cursors as one row per phone number, plus
 * email rows for the first name match. getView shows the name and a second line chosen from the
 * participant's contact details, and the participants list and collaborationOnly flag are shared
 * between the filter thread and the adapter methods.
 */
package com.evrizo.mobile.android.conference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.contacts.ContactApi;
import com.evrizo.mobile.android.contacts.json.ContactJsonParser;
import com.evrizo.mobile.android.contacts.json.ContactParseCallback;
import com.evrizo.mobile.android.contacts2.EmailDomains;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantAdapter2 extends BaseAdapter implements Filterable {
	/**
	 * Replaced as a whole by publishResults and read by getCount, getItem and getView, so
	 * positions always index into the latest non-empty result.
	 */
	private List<Participant> participants = new ArrayList<Participant>();
	private Context context;
	/**
	 * When true, server entries must pass isCollaborationCapable and device contacts are not
	 * searched; it is read during filtering, so a change takes effect on the next search.
	 */
	private boolean collaborationOnly;
	
	public ParticipantAdapter2(Context context) {
		this.context = context;
	}
	
	public ParticipantAdapter2(Context context, boolean collaboration) {
		this.context = context;
		this.collaborationOnly = collaboration;
	} 
	
	/**
	 * Adds the query parameter only for a non-empty filter, and dontIncludeFnrs in both cases. A
	 * non-200 status or an IOException leaves the body null, which parseParticipants turns into an
	 * empty list, so null comes back only when no contacts URI is available or parsing throws
	 * JSONException.
	 */
	private List<Participant> searchServer(final Context context, final String filter) {
		Uri contactsUri = ServerUrls.contactsListUri();
		if (contactsUri != null) {
			Uri requestUri = null;
			if (!TextUtils.isEmpty(filter)) {
				requestUri = contactsUri.buildUpon()
						.appendQueryParameter("query", filter)
						.appendQueryParameter("dontIncludeFnrs", "true")
						.build();
			} else {
				requestUri = contactsUri.buildUpon()
						.appendQueryParameter("dontIncludeFnrs", "true")
						.build();
			}
			String xml = null;
			try {
				HttpResponse httpResponse = HttpClient.getInstance().getUrl(requestUri.toString());
				int statusCode = httpResponse.getStatusCode();
				if (statusCode == 200) {
					xml = httpResponse.readBody();
				} else if (statusCode == 400) {
					// A 400 reply body is read and discarded, so xml stays null as for any other
					// failure.
					httpResponse.readBody();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				return parseParticipants(xml);
			} catch (JSONException e) {
			}		
		}
		return null;
	}
	
	/**
	 * For an id that EmailDomains.isSameDomain places in the user's own domain, both the
	 * collaboration flag and a caps string containing COLLABORATION are needed; for other domains
	 * the flag alone is enough. A missing flag counts as false. Example: same domain, flag true,
	 * caps null gives false; other domain, flag true gives true.
	 */
	private boolean isCollaborationCapable(final ContentValues cv) throws NullPointerException {
		boolean bRet = false;
		
		// Empty string when no user domain is stored.
		String userDomain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
		boolean sameDomain = EmailDomains.isSameDomain(cv.getAsString("id"), userDomain);
		boolean collabFlag = (cv.getAsBoolean("collaboration") == null) ? false : cv.getAsBoolean("collaboration");
		if(sameDomain == true) {
			String caps = cv.getAsString("caps");
			
			if(caps != null && caps.contains("COLLABORATION")==true && collabFlag == true) {
				bRet = true;
			}
		} else {
			if(collabFlag==true)
				bRet = true;
		}
				
		return bRet;
	}
	
	/**
	 * A contact must have a phone and a matching name, and each of its numbers becomes a
	 * Participant with a mobile or business phone. Email rows are added only for the first contact
	 * of the name query. Display names are split on spaces into first and last name, and only the
	 * first two words are kept: "Ann Lee Cole" gives first name Ann and last name Lee.
	 */
	private List<Participant> searchLocalContacts(String filter) {
		List<Participant> participants = new ArrayList<Participant>();
		// The phone, name and number queries all read the resolver set here, so this call has to
		// come first.
		ContactApi.getInstance().setContentResolver(context.getContentResolver());
		Cursor cursor = ContactApi.getInstance().queryPhoneContacts(filter);
		Cursor aCursor = ContactApi.getInstance().queryContactsByName(filter);
		while (cursor.moveToNext()) {
			Cursor phones = ContactApi.getInstance().queryPhoneNumbers(cursor.getString(cursor.getColumnIndex(android.provider.BaseColumns._ID)));
			while(phones.moveToNext()) {			
				Participant participant = new Participant();
				String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();
				if (displayName.contains(" ")) {
					String[] split = displayName.split(" ");
					participant.setFirstName(split[0]);
					participant.setLastName(split[1]);
				} else {
					participant.setFirstName(displayName);
				}
				// queryPhoneNumbers encodes types as labels such as [home,cell] and [work,cell],
				// so both mobile kinds land in mobilePhone and any other label, including an empty
				// one, becomes a business phone.
				if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)).contains("cell")) {
					if ((phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null)) {
						participant.setMobilePhone(EvrizoUtils.stripPhoneFormatting(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
					}
				} else {
					if ((phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null)) {
						participant.setBusinessPhone(EvrizoUtils.stripPhoneFormatting(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
					}
				}
				participant.setShowingDetails(true);
				participants.add(participant);
			}
			phones.close();
			final String[] projection = new String[] {
			    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
			    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
			    ContactsContract.CommonDataKinds.Email.DATA };
			// The name query runs once, and its email rows are added only on the first phone
			// contact matched.
		    if (cursor.isFirst() && aCursor.moveToFirst()) {
		        String id = aCursor.getString(aCursor.getColumnIndex(android.provider.BaseColumns._ID));
		        final Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
		        		projection, 
		                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
		                new String[] { id },
		                null);
		        while (emailCursor != null && emailCursor.moveToNext()) { 
					Participant participant = new Participant();
					// The name comes from aCursor, the contact whose emails these are.
					String displayName = aCursor.getString(aCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();
					if (displayName.contains(" ")) {
						String[] split = displayName.split(" ");
						participant.setFirstName(split[0]);
						participant.setLastName(split[1]);
					} else {
						participant.setFirstName(displayName);
					} 
					participant.setEmail(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
				 	participant.setShowingDetails(true);
					participants.add(participant);
		        }
		        if (emailCursor != null) { 
                    emailCursor.close();
                }
		    }
		}
		cursor.close();
		aCursor.close();
		return participants;
	}
	
	public int getCount() {
		return participants.size();
	}

	/**
	 * Each call builds a new Filter tied to this adapter, so every filter instance shares the
	 * participants list and the collaborationOnly flag.
	 */
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty or missing result keeps the previous list and only invalidates the
				// views.
				if (results != null && results.count > 0) {
					participants = (List<Participant>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty constraint returns zero results, so publishResults leaves the current
				// list as it is.
				if (!TextUtils.isEmpty(constraint)) {
					List<Participant> searchResults = searchServer(context, constraint.toString());
					// Device contacts are appended after the server hits, so server matches are
					// listed first.
					if(collaborationOnly==false)
						searchResults.addAll(searchLocalContacts(constraint.toString())); 
					results.values = searchResults;
					results.count = searchResults.size();
				}
				return results;
			}
		};
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * Ids are list positions, so the same id can refer to a different participant after a new
	 * result is published.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.participant_dropdown_view2, null);
		}
		Participant participant = getItem(position);
		String name = participant.getFirstName() + " " + participant.getLastName();
		TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
		nameView.setText(name);
		// The second line prefers business phone, then mobile, then email, and falls back to the
		// company.
		String address = participant.getCompany();
		if (!TextUtils.isEmpty(getItem(position).getBusinessPhone())) {
			address = getItem(position).getBusinessPhone();
		} else if (!TextUtils.isEmpty(getItem(position).getMobilePhone())) {
			address = getItem(position).getMobilePhone();
		} else if (!TextUtils.isEmpty(getItem(position).getEmail())) {
			address = getItem(position).getEmail();
		}
		if (!TextUtils.isEmpty(address)) {
			((TextView) convertView.findViewById(android.R.id.text2)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(address);
		} else {
			((TextView) convertView.findViewById(android.R.id.text2)).setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public Participant getItem(int position) {
		return participants.get(position);
	}

	/**
	 * The body is parsed into a JSONObject only to confirm it is valid JSON, and a null or invalid
	 * body yields an empty list. Valid bodies go to ContactJsonParser, whose callback builds one
	 * Participant per entry from id, fname, lname and company. When collaborationOnly is set, each
	 * entry is first filtered through isCollaborationCapable.
	 */
	public List<Participant> parseParticipants(final String xml) throws JSONException {
		final List<Participant> results = new ArrayList<Participant>();
		JSONObject jsonObj = null;

		try {
			if (xml != null)
				jsonObj = new JSONObject(xml);
		} catch (JSONException e) {
		}
		if (jsonObj != null) {
			ContactJsonParser.parseContacts(xml, new ContactParseCallback() {
				@Override
				public void onValues(ContentValues values) {
					// An entry whose processing throws NullPointerException, including from the
					// collaboration check, is skipped without stopping the parse.
					try {
						Participant result = new Participant();
						result.setId(values.getAsString("id"));
						result.setFirstName(values.getAsString("fname"));
						result.setLastName(values.getAsString("lname"));
						result.setCompany(values.getAsString("company"));
						if(collaborationOnly) {
							if(isCollaborationCapable(values) == true) {
								results.add(result);
							}
						} else
							results.add(result);
					} catch (NullPointerException e) {}
				}

				// Parser errors are ignored, and entries already delivered stay in the results.
				public void onError(JSONException exception) {}
			});
		}
		return results;
	}

	/**
	 * The current list is not re-filtered; the flag applies from the next filtering pass on.
	 */
	public void setCollaborationOnly(boolean collaborationOnly) {
		this.collaborationOnly = collaborationOnly;
	}
}
