/*
 * Shows a searchable, pull-to-refresh contact list and carries out the actions chosen from a
 * contact's context menu. Each load merges a remote search result with locally loaded contacts and
 * feeds the merged list to the adapter, which subscribes to the stream. Typing in the search view
 * is debounced through a Handler; the search text is then kept in a field and reused by refresh,
 * resume and menu recreation. The context-menu handler reads the chosen contact and vcard from
 * tags on the menu item's action view, or falls back to extras on the item's intent, and then
 * calls, texts, chats, transfers, emails, shares, adds or removes.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.PreferenceStore.TransferType;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.VcardShareHelper;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.contacts2.ContactListAdapter;
import com.evrizo.mobile.android.contacts2.ContactsRemoteManager;
import com.evrizo.mobile.android.contacts2.LocalContactLoader;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.sync.SyncHelperFactory;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.voip.DialerFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ContactsFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

	private SwipeRefreshLayout swipeRefresh;
	private SearchView searchView;
	private ContactListAdapter adapter;
	/**
	 * Last debounced search text; it stays null until the first search, and is reused by onRefresh
	 * and to restore the search view.
	 */
	private String query;
	/**
	 * Cached across view recreation so that onCreateView can return the same hierarchy, adapter
	 * and list instead of inflating them again.
	 */
	private View rootView;
	private RecyclerView recyclerView;
	private MenuItem searchMenuItem;
	/**
	 * Receives the delayed search messages posted by onQueryTextChange; only the newest pending
	 * one survives, because older ones are removed first.
	 */
	private Handler handler = new SearchHandler();
    /**
     * Holds the most recently shown removal confirmation dialog.
     */
    Dialog dialog;

	private class SearchHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// onQueryTextChange always sets arg1 to 0, so every debounced message reaches this
			// branch.
			if (msg.arg1 == 0) {

				String query = (String) msg.obj;
				loadContacts(query, true);
				// The query is stored only after the load starts, so a refresh always uses the
				// text that was actually searched.
				ContactsFragment.this.query = query;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Zips the remote result with the local result, adds section headers when a query is present,
	 * and hands the merged result to the adapter. The adapter is the subscriber, so it receives
	 * the list or the final error.
	 */
	private void loadContacts(String query, boolean isRemoteSearch) {
		Observable<ContactSearchResult> contactSearch = ContactsRemoteManager.getInstance(getActivity())
				.getContact(query, isRemoteSearch);
		// cache() makes a retried or repeated zip reuse the first local load. If the local load
		// fails, it yields an empty result so the remote list still shows.
		Observable<ContactSearchResult> localContacts = new LocalContactLoader().loadLocalContacts(getActivity(), query)
				.cache().onErrorReturnItem(new ContactSearchResult());
		
		 contactSearch.flatMap(new Function<ContactSearchResult, ObservableSource<ContactSearchResult>>() {
			@Override
			public ObservableSource<ContactSearchResult> apply(ContactSearchResult contactSearchResult) throws Exception {
				return Observable.zip(Observable.just(contactSearchResult),localContacts , new BiFunction<ContactSearchResult, ContactSearchResult, ContactSearchResult>() {

					@Override
					public ContactSearchResult apply(ContactSearchResult contactSearchResult,
							ContactSearchResult localContactSearchResult) throws Exception {
						// With a query such as "ann", two remote hits and one local hit produce:
						// first header, remote1, remote2, second header, local1. With an empty or
						// null query no headers are added.
						if (!TextUtils.isEmpty(query)) {
							ContactDTO  temp =  new ContactDTO();
							temp.setId("header_one");
							temp.setFirstname("Acme Contacts");
							temp.setType("header");
							// contains() relies on ContactDTO equality, so a header that is
							// already present in the list is not inserted a second time.
							if (!contactSearchResult.getContacts().contains(temp)) {
								contactSearchResult.getContacts().add(0, temp);
							}
							temp =  new ContactDTO();
							temp.setId("header_two");
							temp.setFirstname("Local Contacts");
							temp.setType("header");
							if (!contactSearchResult.getContacts().contains(temp)) {
								contactSearchResult.getContacts().add(temp);
							}
						}
						contactSearchResult.getContacts().addAll(localContactSearchResult.getContacts());
						// A sync is started only for an unfiltered load with contacts permission
						// granted. This runs on the worker thread inside the zip function.
						if (TextUtils.isEmpty(contactSearchResult.getQuery()) && PermissionsHandler.getInstance().isContactsGranted(
								getActivity())) {
							SyncHelperFactory.getInstance().syncIfAccountExists(getActivity());
						}

						// The zip function runs off the main thread, so the progress bar and the
						// refresh spinner are hidden by posting to the main thread.
						AndroidSchedulers.mainThread().scheduleDirect(() -> {
							hideProgress();
							swipeRefresh.setRefreshing(false);
						});
						return contactSearchResult;
					}
				});
				
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
					@Override
					public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
						// Retry up to three times on HTTP 403, fail immediately on any other error
						return throwableObservable.zipWith(Observable.range(1, 3), new BiFunction<Throwable, Integer, Integer>() {
							@Override
							public Integer apply(Throwable t, Integer i) throws Exception {
								VolleyError volleyError = null;
								if (t instanceof VolleyError) {
									volleyError = (VolleyError) t;
								}

								int errorCode = 3;
								if (volleyError != null && volleyError.networkResponse != null) {
									if (volleyError.networkResponse.statusCode == 403) {
										errorCode = i;
									}
								}
								return errorCode;
							}
						}).flatMap(new Function<Integer, ObservableSource<?>>() {
							@Override
							public ObservableSource<?> apply(Integer integer) throws Exception {
								if (integer >= 3) {
									// The adapter receives a new plain Throwable here, not the
									// original Volley error.
									return Observable.error(Throwable::new);
								}
								return Observable.timer(1000, TimeUnit.MILLISECONDS);
							}
						});
					}
				}).subscribe(adapter);
	}

	/**
	 * Acts only when which is 0, which is the value the remove menu case passes. Deletion runs on
	 * an IO thread, and success reloads the list through onRefresh.
	 */
	private void confirmRemoveContact(int which, final ContactDTO contact) {
		if (which == 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getString(R.string.dialog_removing_contact_title));
			alertDialog.setMessage(getString(R.string.dialog_removing_contact_message, contact
					.getDisplayName()));
			alertDialog.setPositiveButton(getString(R.string.button_ok),
					(dialog, which1) -> {
						ContactsRemoteManager.getInstance(getActivity()).deleteContact(contact)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Observer<Object>() {
									@Override
									public void onSubscribe(Disposable d) {

									}

									@Override
									public void onNext(Object o) {

									}

									@Override
									public void onError(Throwable e) {
										EvrizoAlertsManager
												.getInstance()
												.showToast(
														EvrizoApplication
																.getInstance()
																.getString(
																		R.string.toast_contact_remove_failed,
																		contact.getDisplayName()),
														Toast.LENGTH_SHORT);
									}

									@Override
									public void onComplete() {
										onRefresh();
									}
								});
						// Dismisses the dialog right after subscribing, without waiting for the
						// delete to finish.
						dialog.dismiss();
					}
			);
			alertDialog.setNegativeButton(getString(R.string.button_cancel),
					(dialog, which12) -> dialog.dismiss());
			dialog = alertDialog.show();
            // The message view exists only after show(), which is why the text is set again at
            // this point.
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText
                    .setText(getString(R.string.dialog_removing_contact_message, contact.getDisplayName()));
        }
	}

	public void hideProgress() {
		// Guards against a missing view, because hideProgress is also posted from the load stream
		// and may run after the view is gone.
		if (getView() != null) {
			View view = getView().findViewById(R.id.progress_bar);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Detaches the listener first, so that collapsing the action view, which can clear the query
	 * text, does not post a new search.
	 */
	public void collapseSearch() {
		if (searchView != null) {
			searchView.setOnQueryTextListener(null);
			if (!searchView.isIconified()) {
				if (searchMenuItem != null) {
					searchMenuItem.collapseActionView();
				}
			}
		}

	}

	public void showProgress() {
		if (getView() != null) {
			View view = getView().findViewById(R.id.progress_bar);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Debounce typing: only the last query within 700 ms triggers a search
		Message message = Message.obtain();
		message.arg1 = 0;
		message.what = 0;
		message.obj = newText;
		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		handler.sendMessageDelayed(message, 700);
		return true;
	}

	/**
	 * Returns true when an expanded search view was collapsed and the back press was used up,
	 * false otherwise.
	 */
	public boolean onBackPressed() {
		if (searchView != null && !searchView.isIconified()) {
			if (searchMenuItem != null) {
				searchMenuItem.collapseActionView();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int actionId = item.getItemId();
		VcardDTO vcard = null;
		ContactDTO contact = null;
		// Without an action view, contact and vcard stay null and the cases below use the item's
		// intent extras instead.
		if (MenuItemCompat.getActionView(item) != null) {
			contact = (ContactDTO) MenuItemCompat.getActionView(item).getTag(R.id.TAG_VIEW_HOLDER);
			vcard = (VcardDTO) MenuItemCompat.getActionView(item).getTag(R.id.TAG_VIEW_HOLDER_2);
		}
		switch (actionId) {
			case R.id.context_menu_call_single_number:
			case R.id.context_menu_call_multiple_numbers: {
				String number = "";
				// A contact with a preferred number is called with its id and object; otherwise
				// the "number" extra is called with no contact.
				if (contact != null && !TextUtils.isEmpty(contact.getPreferredNumber())) {
					CallManager.getInstance().placeCall2(contact.getPreferredNumber(), getActivity(),
							contact.getId(), contact);
					getActivity().closeContextMenu();
				} else if (item.getIntent() != null && item.getIntent().getExtras() != null) {
					number = item.getIntent().getExtras().getString("number");
					CallManager.getInstance().placeCall2(number, getActivity(), null, null);
				}
			}
			return true;
			case R.id.context_menu_sms_single_number:
			case R.id.context_menu_sms_multiple_numbers: {
				if (item.getIntent() != null) {
					startActivity(
							new Intent(Intent.ACTION_SENDTO,
									Uri.fromParts("smsto", item.getIntent().getExtras()
											.getString("number"), null)));

				}
			}
			return true;
			case R.id.context_menu_chat: {
				// Chat starts directly only when collaboration is enabled and the contact can be
				// reached, given the user's domain and the linked-organisation flag. Otherwise the
				// contact's details are opened through the activity, which must implement
				// ChatListFragment.SessionListener.
				if (CollaborationManager.isCollaborationEnabled() && contact.canContact(PreferenceStore.getInstance().getString(PreferenceKey.UserDomain,""), PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureLinkedOrgCollaboration, false))) {
					ArrayList<String> contactIds = new ArrayList<>();
					contactIds.add(contact.getId());
					BelrazoManager.getInstance(getActivity().getApplication()).startChatWithContact(contact.getId(), (MainFragmentActivity) getActivity(),contact);
				} else {
					EvrizoAlertsManager.getInstance().showToast("Collaboration not initialized", Toast.LENGTH_SHORT);
					Bundle args = new Bundle();
					args.putString("id", contact.getId());
					args.putString("displayname", contact.getDisplayName());
					args.putBoolean("collaboration",
							  contact.canContact(PreferenceStore.getInstance().getString(PreferenceKey.UserDomain, ""),
									  PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureLinkedOrgCollaboration, false)));

					((ChatListFragment.SessionListener) getActivity()).openDetails(args);
				}
			}
			return true;
			case R.id.context_menu_transfer_single_number:
			case R.id.context_menu_transfer_multiple_numbers: {
				String number = "";
				String name = "";
				// Uses the same source order as calling: the contact's preferred number and name
				// first, then the intent's "number" and "name" extras.
				if (contact != null && !TextUtils.isEmpty(contact.getPreferredNumber())) {
					number = contact.getPreferredNumber();
					name = contact.getDisplayName();
				} else if (item.getIntent() != null && item.getIntent().getExtras() != null) {
					number = item.getIntent().getStringExtra("number");
					name = item.getIntent().getStringExtra("name");
				}
                // A transfer starts only when a number was found, but the context menu is closed
                // in either case.
                if (!TextUtils.isEmpty(number)) {
                    CallTransferManager.startTransfer((AppCompatActivity) getActivity(), number, name,
							new CallTransferManager.TransferTypeListener() {
								@Override
								public void onTransferFailed(CallTransferManager.TransferMode transferMode, int errorCode, String errorMessageStackTrace) {
									EvrizoAlertsManager.getInstance().addErrorAlert("transferfailed",
											errorMessageStackTrace, true);
								}

								@Override
								public void onTransferSucceeded(CallTransferManager.TransferMode transferMode, TransferType transferType, String msg) {
									// A success toast is shown only for a blind transfer done over
									// HTTP.
									if (transferType == TransferType.BLIND_TRANSFER && transferMode == CallTransferManager.TransferMode.HTTP) {
										EvrizoAlertsManager.getInstance().showToastResource(R.string.transfer_done, Toast.LENGTH_SHORT);
									}
								}
							});
                }
				getActivity().closeContextMenu();
			}
			return true;
			case R.id.context_menu_email: {
				// If no app can handle the mailto intent, a toast is shown instead of the error
				// propagating.
				try {
					startActivity(
							new Intent(Intent.ACTION_SENDTO,
									Uri.fromParts("mailto", vcard.getDescription().getEmail().getAddress(),
											null)));
				} catch (ActivityNotFoundException e) {
					EvrizoAlertsManager.getInstance().showToast("Could not find a email application"
							, Toast.LENGTH_LONG);
				}
				return true;
			}
			case R.id.context_menu_remove: {
				int which = 0;
				confirmRemoveContact(which, contact);
				return true;
			}
			case R.id.context_menu_share: {
				// The bitmap is read from a third tag on the same action view that supplied the
				// contact and vcard.
				Bitmap bitmap = (Bitmap) MenuItemCompat.getActionView(item)
						.getTag(R.id.TAG_VIEW_HOLDER_3);
				VcardShareHelper.getInstance(getActivity()).shareVCard(contact, vcard, bitmap);
				return true;
			}
			case R.id.context_menu_add: {
				// Contacts of type "LOCAL" open the private contact editor with their vcard text;
				// all other types are added remotely, and only failure gives feedback.
				if ("LOCAL".equals(contact.getType())) {
					((MainFragmentActivity) getActivity()).showPrivateContactEditor(contact.vcardText, null);
				} else {
					ContactsRemoteManager.getInstance(getActivity()).addContact(contact)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Observer<Object>() {
								@Override
								public void onError(Throwable error) {
									EvrizoAlertsManager
											.getInstance()
											.showToast(EvrizoApplication.getInstance()
													.getString(R.string.toast_contact_add_failed, ""), Toast.LENGTH_SHORT);
								}

								@Override
								public void onNext(Object o) {

								}

								@Override
								public void onComplete() {

								}

								@Override
								public void onSubscribe(Disposable d) {

								}
							});
				}
				return true;
			}
			// Consumes item id 99 without doing anything.
			case 99:
			return true;
			// Builds one participant from the intent's "contact.id" and "name" extras and opens
			// the invite dialog in stream mode, with this fragment as target under request code 7.
			case 100: {
				Participant participant = new Participant();
				participant.setId(item.getIntent().getStringExtra("contact.id"));
				participant.setFirstName(item.getIntent().getStringExtra("name"));
				ArrayList<Participant> participants = new ArrayList<>();
				participants.add(participant);
				InviteToCollaborationDialog dialog = new InviteToCollaborationDialog();
				Bundle args = new Bundle();
				args.putBoolean("isStream", true);
				args.putParcelableArrayList("participants", participants);
				dialog.setArguments(args);
				dialog.show(getFragmentManager().beginTransaction(), "add_collab");
				dialog.setTargetFragment(this, 7);
			}
			return true;
			// Invites the contact from the "contact.id" extra into the session named by the
			// "sessionId" extra.
			case 101: {
				List<String> participants = new ArrayList<>();
				participants.add(item.getIntent().getStringExtra("contact.id"));
				String name = item.getIntent().getStringExtra("name");
				BelrazoManager.getInstance(getActivity().getApplication()).inviteMembers2(item.getIntent().getStringExtra("sessionId"), participants);
			}
			return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView; searches are driven only by
		// text changes.
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contacts_menu, menu);
		searchMenuItem = menu.findItem(R.id.search);
		ActionBar actionbar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(),
				android.R.color.transparent)));
		searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		searchView.setFocusable(false);
		searchView.setFocusableInTouchMode(false);
		searchView.setOnQueryTextListener(this);
		// The listener is set before this, so setQuery here also posts a debounced search for the
		// restored text.
		if (!TextUtils.isEmpty(query)) {
			searchMenuItem.expandActionView();
			searchView.setQuery(query, true);
			searchView.clearFocus();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// endViewTransition lets the old parent release the cached view, so it can be attached
		// again to the new container.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).endViewTransition(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(
				R.layout.groups_fragment_root, container, false);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.groups_recyclerview);
		adapter = new ContactListAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
		// Turns off change animations, so rows whose content changes are not cross-faded when the
		// adapter updates them.
		itemAnimator.setSupportsChangeAnimations(false);
		setHasOptionsMenu(true);
		registerForContextMenu(recyclerView);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_dialer) {
			DialerFragment dialog = new DialerFragment();
			dialog.show(getFragmentManager().beginTransaction(), "add");
			// Request code 100 tags results that the dialer returns to this fragment.
			dialog.setTargetFragment(this, 100);
		}
		
		// Even after the dialer is shown, the item is still passed on to super.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		if (searchView != null) {
			searchView.setOnQueryTextListener(null);
		}
		hideProgress();
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Always a remote search using the last stored query, which is null for an unfiltered
		// list.
		loadContacts(query, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the chat request code is handled; its result is forwarded to the chat manager.
		if (requestCode == RoomsFragment.chatRequestCode) {
			BelrazoManager.getInstance(EvrizoApplication.getInstance()).onChatSettingsResult((MainFragmentActivity) getActivity(), data);
		}
	}

	@Override
	public void onResume() {
		String string = getResources().getString(R.string.tab_title_contacts);
		((MainFragmentActivity) getActivity()).setActionBarTitle(string);
		// Loads only when a user name is stored. The progress bar appears only when the list is
		// still empty, so a refresh of existing rows shows no overlay.
		if (PreferenceStore.getInstance().hasUserName()) {
			if (adapter.getItemCount()==0) {
					showProgress();
			}
			onRefresh();
		}
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
			// Restores the saved query into a collapsed search view; because the listener is
			// attached, this also posts a debounced search alongside the onRefresh load above.
			if (!TextUtils.isEmpty(query)) {
				if (searchView.isIconified()) {
					if (searchMenuItem != null) {
						searchMenuItem.expandActionView();
						searchView.setQuery(query, true);
					}
				}
			}
		}
		super.onResume();
	}

}
