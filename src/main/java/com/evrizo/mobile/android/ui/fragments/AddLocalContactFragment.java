/*
 * Builds a dialog form that creates a private contact or edits one loaded by lookup key, and saves
 * it through ContactsManager. onCreateView only inflates the shell and wires OK and Cancel.
 * onActivityCreated then builds the contact and appends every row to contentLayout: a type
 * spinner, name and company fields, address fields, phone rows and an add-number button. Each
 * widget writes straight into the shared VcardContact through listeners, so that object is the
 * form's only state. OK serializes it with toJson, so onCreateView must run before
 * onActivityCreated, and contact exists only after the latter.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.contacts.VcardContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment whose widgets edit one VcardContact in place; nothing is copied back from the
 * views when the user saves.
 */
public class AddLocalContactFragment extends EvrizoDialogFragment {

	/**
	 * Container for all generated rows. The add-number button is its last child, and new phone
	 * rows are inserted just before it.
	 */
	private LinearLayout contentLayout;
	private View okButton;
	private View cancelButton;

	/**
	 * Null until onActivityCreated. Every text watcher, spinner listener and the OK handler read
	 * or write this one instance.
	 */
	private VcardContact contact;

	/**
	 * One radio button per phone row. The rows are separate inflated layouts, not a RadioGroup, so
	 * this list is what makes the buttons exclusive.
	 */
	List<RadioButton> preferredRadioButtons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; rows are appended to R.id.content later.
		View rootView = inflater.inflate(R.layout.local_contact_details_add, container, false);

		contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
		okButton = rootView.findViewById(R.id.ok_button);
		cancelButton = rootView.findViewById(R.id.cancel_button);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first name is the only required field. TextUtils.isEmpty is true for both
				// null and "", so either case shows a toast and keeps the dialog open.
				if (!TextUtils.isEmpty(contact.firstName)) {
					// Serialized at the moment of saving, so the JSON holds whatever the listeners
					// last wrote into contact.
					ContactsManager.addPrivateContact(EvrizoApplication.getInstance(), contact.toJson());
					if (getTargetFragment() != null) {
						// Result code 0 and an empty Intent only signal that a save happened. The
						// target has to reload contacts itself to see the change.
						getTargetFragment().onActivityResult(getTargetRequestCode(), 0, new Intent());
					}
					dismiss();
				} else {
					EvrizoAlertsManager.getInstance().showToastResource(R.string.please_add_a_name, 0);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts with all four types in enum order; the feature flag below may shrink this list.
		ContactType[] values = ContactType.values();

		final RelativeLayout typeRow = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_type, null);
		final Spinner typeSpinner = (Spinner) typeRow.findViewById(R.id.type_spinner);

		// With the contact-status feature off, only NORMAL and FAVORITE are offered, so the
		// spinner holds 2 items at positions 0 and 1.
		if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureContactStatus, false)) {
			List<ContactType> types = new ArrayList<ContactType>();
			types.add(ContactType.NORMAL);
			types.add(ContactType.FAVORITE);
			values = new ContactType[types.size()];
			types.toArray(values);
		}

		// Adapter order equals enum order, so a spinner position equals ContactType.ordinal(). The
		// setSelection calls below rely on this.
		typeSpinner.setAdapter(new ContactTypeAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, values));

		contentLayout.addView(typeRow);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item from the adapter rather than indexing values(), so it stays
				// correct for both the 2-item and 4-item lists.
				ContactType item = (ContactType) typeSpinner.getItemAtPosition(position);
				// BLOCKED and VIP set only the status string and leave the favorite flag as it
				// was. NORMAL and FAVORITE clear the status.
				switch (item) {
				case NORMAL:
					contact.status = null;
					contact.favorite = false;
					break;
				case FAVORITE:
					contact.status = null;
					contact.favorite = true;
					break;
				case BLOCKED:
					contact.status = ContactsManager.ContactStatus2.BLOCKED.name();
					break;
				case VIP:
					contact.status = ContactsManager.ContactStatus2.VIP.name();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// A non-empty "lookup" argument means edit mode and loads an existing contact. Otherwise a
		// blank contact is created.
		if (getArguments().containsKey("lookup") && !TextUtils.isEmpty(getArguments().getString("lookup"))) {

			Uri uri = null;
			// "lookupUri" is optional; when it is absent, null is passed as the Uri.
			if (getArguments().getString("lookupUri", null) != null) {
				uri = Uri.parse(getArguments().getString("lookupUri", null));
			}
			contact = new VcardContact(getActivity(), getArguments().getString("lookup"), uri);
			if (getArguments().containsKey("private_contact_type")) {
				ContactType t = ContactType.fromName(getArguments().getString("private_contact_type"));

				// Guards the 2-item spinner. For example, VIP has ordinal 2, and 2 < 2 fails, so
				// the selection stays at position 0.
				if (t.ordinal() < (typeSpinner.getCount())) typeSpinner.setSelection(t.ordinal());
			} else {
				// 現在のステータスを表示
				if (contact.favorite) typeSpinner.setSelection(ContactType.FAVORITE.ordinal());
				else typeSpinner.setSelection(ContactType.NORMAL.ordinal());
			}
		} else {

			contact = new VcardContact();
			// fromName falls back to NORMAL for a missing or unknown name, so with no argument the
			// spinner starts on NORMAL.
			ContactType t = ContactType.fromName(getArguments().getString("private_contact_type"));
			typeSpinner.setSelection(t.ordinal());

			// Seeds the favorite flag for a new contact from the requested type. VIP and BLOCKED
			// fall through to the default branch.
			switch (t) {
			case NORMAL:
				contact.favorite = false;
				contact.favorite = true;
				break;
			case FAVORITE:
				contact.favorite = true;
				break;
			default:
				contact.favorite = true;
				break;
			}
		}

		// A caller-supplied number becomes a phone entry, with formatting stripped and an empty
		// type. In edit mode it is appended after the numbers already loaded.
		if (getArguments().containsKey("number")) {
			try {
				JSONObject phone = new JSONObject();
				// putOpt skips the put when the value is null, so an entry built from a null
				// result would lack "phoneNumber".
				phone.putOpt("phoneNumber", EvrizoUtils.stripPhoneFormatting(getArguments().getString("number")));
				phone.putOpt("type", "");
				contact.phoneNumbers.add(phone);
			} catch (JSONException e) {
			}
		}

		// The same header layout is inflated fresh for each section, because a View can have only
		// one parent.
		TextView sectionHeaderTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.section_header_layout, null);
		sectionHeaderTextView.setText(getString(R.string.add_local_contact_section_header_contact_information));
		contentLayout.addView(sectionHeaderTextView);

		// First name
		EditText editTextView = new EditText(getActivity());
		editTextView.setBackgroundColor(Color.TRANSPARENT);
		// The text is set before the watcher is attached, so pre-filling does not echo back into
		// contact.
		editTextView.setText(contact.firstName);
		editTextView.setSingleLine(true);
		editTextView.setHint(getString(R.string.add_local_contact_first_name));
		editTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit overwrites the field immediately. Clearing the box stores "", which
				// the OK check treats as missing.
				contact.firstName = s.toString();
			}
		});

		// Last name
		final EditText editTextView2 = new EditText(getActivity());
		editTextView2.setText(contact.lastName);
		editTextView2.setBackgroundColor(Color.TRANSPARENT);
		editTextView2.setSingleLine(true);
		editTextView2.setHint(getString(R.string.add_local_contact_last_name));
		editTextView2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.lastName = s.toString();
			}
		});

		// Organisation
		EditText organisationEditText = new EditText(getActivity());
		organisationEditText.setText(contact.organisation);
		organisationEditText.setBackgroundColor(Color.TRANSPARENT);
		organisationEditText.setSingleLine(true);
		organisationEditText.setHint(getString(R.string.add_local_contact_organisation));
		organisationEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.organisation = s.toString();
			}
		});

		// Department
		EditText departmentEditText = new EditText(getActivity());
		departmentEditText.setText(contact.department);
		departmentEditText.setBackgroundColor(Color.TRANSPARENT);
		departmentEditText.setSingleLine(true);
		departmentEditText.setHint(getString(R.string.add_local_contact_department));
		departmentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.department = s.toString();
			}
		});

		// Email
		final EditText editTextView3 = new EditText(getActivity());
		editTextView3.setHint(getString(R.string.detail_email_title));
		editTextView3.setBackgroundColor(Color.TRANSPARENT);
		editTextView3.setSingleLine(true);
		editTextView3.setHint(getString(R.string.detail_email_title));
		editTextView3.setText(contact.email);
		editTextView3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.email = s.toString();
			}
		});

		// The add order sets the on-screen order: first name, last name, organisation, department,
		// email. The type row and section header come before them.
		contentLayout.addView(editTextView);
		contentLayout.addView(editTextView2);
		contentLayout.addView(organisationEditText);
		contentLayout.addView(departmentEditText);
		contentLayout.addView(editTextView3);

		sectionHeaderTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.section_header_layout, null);
		sectionHeaderTextView.setText(getString(R.string.add_local_contact_section_header_address));
		contentLayout.addView(sectionHeaderTextView);

		// Street
		editTextView = new EditText(getActivity());
		editTextView.setHint(getString(R.string.add_local_contact_street));
		editTextView.setBackgroundColor(Color.TRANSPARENT);
		editTextView.setSingleLine(true);
		editTextView.setText(contact.street);
		editTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.street = s.toString();
			}
		});
		contentLayout.addView(editTextView);

		// Postal Code
		editTextView = new EditText(getActivity());
		editTextView.setHint(getString(R.string.add_local_contact_postal_code));
		editTextView.setBackgroundColor(Color.TRANSPARENT);
		editTextView.setSingleLine(true);
		editTextView.setText(contact.postalCode);
		editTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.postalCode = s.toString();
			}
		});
		contentLayout.addView(editTextView);

		// City
		editTextView = new EditText(getActivity());
		editTextView.setHint(getString(R.string.add_local_contact_city));
		editTextView.setBackgroundColor(Color.TRANSPARENT);
		editTextView.setSingleLine(true);
		editTextView.setText(contact.city);
		editTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.city = s.toString();
			}
		});
		contentLayout.addView(editTextView);

		// Country
		editTextView = new EditText(getActivity());
		editTextView.setHint(getString(R.string.add_local_contact_country));
		editTextView.setBackgroundColor(Color.TRANSPARENT);
		editTextView.setSingleLine(true);
		editTextView.setText(contact.country);
		editTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.country = s.toString();
			}
		});
		contentLayout.addView(editTextView);

		sectionHeaderTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.section_header_layout, null);
		sectionHeaderTextView.setText(getString(R.string.add_local_contact_section_header_numbers));
		contentLayout.addView(sectionHeaderTextView);

		// Recreated on each run of onActivityCreated, so it holds only the buttons of rows built
		// in this pass.
		preferredRadioButtons = new ArrayList<RadioButton>();

		// Builds one editable row for each phone entry already on the contact, for example the
		// loaded ones or the one seeded from "number".
		if (contact.phoneNumbers.size() > 0) {
			// add numbers
			for (final JSONObject phoneObject : contact.phoneNumbers) {
				try {
					// Each listener in this row captures phoneObject, so edits change the same
					// JSONObject held in contact.phoneNumbers.
					final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_phonenumber_row, null);
					EditText numberEditText = (EditText) layout.findViewById(R.id.number);
					// The number is only displayed stripped; the stored value changes only when
					// the user edits the text.
					numberEditText.setText(EvrizoUtils.stripPhoneFormatting(phoneObject.getString("phoneNumber")));
					numberEditText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							try {
								phoneObject.put("phoneNumber", s.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					Spinner numberTypeSpinner = (Spinner) layout.findViewById(R.id.type_spinner);
					// Spinner positions are indices into PhoneType.values(), which the listener
					// below uses to turn a position back into a type name.
					numberTypeSpinner.setAdapter(new PhoneNumberTypeAdapter(getActivity(), android.R.layout.simple_spinner_item, VcardContact.PhoneType.values()));
					numberTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								// Stores the enum name, matching what the loop below compares
								// against when a row is rebuilt.
								phoneObject.put("type", VcardContact.PhoneType.values()[position].name());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

					// Selects the type whose name equals the stored "type". An empty or
					// unrecognised type matches nothing, and the spinner stays at position 0.
					for (int i = 0; i < VcardContact.PhoneType.values().length; i++) {
						if (VcardContact.PhoneType.values()[i].name().equals(phoneObject.getString("type"))) numberTypeSpinner.setSelection(i, true);
					}

					ImageButton removeButton = (ImageButton) layout.findViewById(R.id.remove_number);
					removeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Drops the entry from the contact and its row from the form together,
							// so the saved list matches what is shown.
							contact.phoneNumbers.remove(phoneObject);
							contentLayout.removeView(layout);
						}
					});
					
					// The preferred state is restored only when the key exists; a missing key
					// leaves the button unchecked.
					if (phoneObject.has("preferredNumber")) {
						if (phoneObject.getBoolean("preferredNumber")) {
							RadioButton preferredButton = (RadioButton) layout.findViewById(R.id.prefered_number_radio_button);
							// Set before the checked-change listener is attached, so restoring the
							// state does not rewrite the JSON.
							preferredButton.setChecked(true);
						} else {
							RadioButton preferredButton = (RadioButton) layout.findViewById(R.id.prefered_number_radio_button);
							preferredButton.setChecked(false);
						}
					}
					
					// Registers the button so clicks on any row can uncheck it.
					preferredRadioButtons.add((RadioButton) layout.findViewById(R.id.prefered_number_radio_button));

					RadioButton preferredButton = (RadioButton) layout.findViewById(R.id.prefered_number_radio_button);
					// Unchecks every registered button, then checks the clicked one. For example,
					// with three rows and a click on the second, the listener writes false, false,
					// false, then true for row two. One entry ends up preferred.
					preferredButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (RadioButton button : preferredRadioButtons) {
								button.setChecked(false);
							}
							((RadioButton) v).setChecked(true);
						}
					});
					
					// Mirrors every checked change into the entry, including the unchecks issued
					// by other rows' click handlers.
					preferredButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {
								phoneObject.put("preferredNumber", isChecked);
							} catch (JSONException e) {
							}
						}
					});

					// Existing rows are added before the add button exists, so they sit above it.
					contentLayout.addView(layout);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Added last, so it stays the final child of contentLayout while new rows are inserted
		// above it.
		Button addButton = new Button(getActivity());
		addButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_plus, 0, 0, 0);
		addButton.setText(R.string.add_phone_number);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The entry is created with an empty number and type and added to the contact
					// at once, so a row the user leaves blank is still saved unless removed.
					final JSONObject phoneObject = new JSONObject();
					phoneObject.putOpt("phoneNumber", "");
					phoneObject.putOpt("type", "");
					contact.phoneNumbers.add(phoneObject);

					final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_phonenumber_row, null);

					EditText numberEditText = (EditText) layout.findViewById(R.id.number);
					numberEditText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							try {
								phoneObject.put("phoneNumber", s.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					// This local shadows the outer contact-type spinner; it is the new row's
					// number-type spinner.
					Spinner typeSpinner = (Spinner) layout.findViewById(R.id.type_spinner);
					typeSpinner.setAdapter(new PhoneNumberTypeAdapter(getActivity(), android.R.layout.simple_spinner_item, VcardContact.PhoneType.values()));
					typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								phoneObject.put("type", VcardContact.PhoneType.values()[position].name());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

					ImageButton removeButton = (ImageButton) layout.findViewById(R.id.remove_number);
					removeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							contact.phoneNumbers.remove(phoneObject);
							contentLayout.removeView(layout);
						}
					});
					
					preferredRadioButtons.add((RadioButton) layout.findViewById(R.id.prefered_number_radio_button));

					RadioButton preferredButton = (RadioButton) layout.findViewById(R.id.prefered_number_radio_button);
					preferredButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (RadioButton button : preferredRadioButtons) {
								button.setChecked(false);
							}
							((RadioButton) v).setChecked(true);
						}
					});
					
					preferredButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {
								phoneObject.put("preferredNumber", isChecked);
							} catch (JSONException e) {
							}
						}
					});

					// Inserts just above the add button. For example, with 12 children and the
					// button at index 11, the row goes to index 11 and the button moves to 12.
					contentLayout.addView(layout, contentLayout.getChildCount() - 1);
					
					((EditText)layout.findViewById(R.id.number)).requestFocus();
				} catch (JSONException e) {
				}
			}
		});

		contentLayout.addView(addButton);
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog() is null when the fragment is shown embedded rather than as a dialog, and
		// then there is no window to animate.
		if (getDialog() == null) return;
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment take part in the options menu.
		setHasOptionsMenu(true);
	}

	/**
	 * Shows each PhoneType by its localized label in both the closed spinner and its dropdown,
	 * reusing convertView when one is given.
	 */
	private class PhoneNumberTypeAdapter extends ArrayAdapter<VcardContact.PhoneType> {

		public PhoneNumberTypeAdapter(Context context, int resource, VcardContact.PhoneType[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent; both views rely on the layout containing
				// android.R.id.text1.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).localizedLabel(getContext()));

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).localizedLabel(getContext()));

			return convertView;
		}
	}

	/**
	 * Shows each ContactType with its label and a leading icon, in both the closed spinner and the
	 * dropdown.
	 */
	private class ContactTypeAdapter extends ArrayAdapter<ContactType> {

		public ContactTypeAdapter(Context context, int resource, ContactType[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getItem(position).getLabel(getContext()));

			// Each of the four types maps to its own icon; a reused view gets its drawable
			// replaced each time.
			switch (getItem(position)) {
			case NORMAL:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star_hollow, 0, 0, 0);
				break;
			case FAVORITE:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star, 0, 0, 0);
				break;
			case VIP:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_heart, 0, 0, 0);
				break;
			case BLOCKED:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_block, 0, 0, 0);
				break;
			}

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getItem(position).getLabel(getContext()));

			switch (getItem(position)) {
			case NORMAL:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star_hollow, 0, 0, 0);
				break;
			case FAVORITE:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star, 0, 0, 0);
				break;
			case VIP:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_heart, 0, 0, 0);
				break;
			case BLOCKED:
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_block, 0, 0, 0);
				break;
			}

			return convertView;
		}
	}

	/**
	 * The constant order matters: spinner positions are compared to and set from ordinal(), and
	 * the trimmed list relies on NORMAL and FAVORITE being 0 and 1.
	 */
	public enum ContactType {
		NORMAL, FAVORITE, VIP, BLOCKED;
		public String getLabel(Context context) {
			return labelFor(context, this);
		}

		/**
		 * Matches names case-insensitively, so "vip" gives VIP. equalsIgnoreCase returns false for
		 * null, so null or unknown input gives NORMAL.
		 */
		public static ContactType fromName(String n) {
			ContactType[] values = ContactType.values();
			for (ContactType t : values) {
				if (t.name().equalsIgnoreCase(n)) return t;
			}
			return NORMAL;
		}

		/**
		 * Uses its parameter, not this; getLabel passes this, so FAVORITE.getLabel(ctx) resolves
		 * the favorite string.
		 */
		public String labelFor(Context context, ContactType type) {
			switch (type) {
			case NORMAL:
				return context.getString(R.string.add_local_contact_contact);
			case FAVORITE:
				return context.getString(R.string.add_local_contact_favorite);
			case VIP:
				return context.getString(R.string.add_local_contact_vip);
			case BLOCKED:
				return context.getString(R.string.add_local_contact_blocked);
			}
			// Java needs a return after the switch; each of the four constants returns earlier.
			return "";
		}
	}
}
