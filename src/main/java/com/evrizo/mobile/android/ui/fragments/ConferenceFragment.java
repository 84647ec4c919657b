/*
 * Shows the user's conferences as a vertical list grouped under date headers, loaded 200 ms after
 * each resume and again on pull-to-refresh. loadConferences fetches the list from the engine's
 * conference service, and renderConferences then rebuilds the LinearLayout. It adds a date header
 * whenever no child yet carries the matching date key, and one row per conference, tagging each
 * row with the conference id and the Conference object. Row clicks, context-menu items and the
 * join buttons all read the Conference back from those tags. Create, update and delete requests go
 * to the same service and reload the whole list on success. An authorization failure during
 * loading starts a recurrence check that may pop the host's back stack.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.AuthCallback;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.BelrazoRequestManager;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conference fragment
 *
 */
public class ConferenceFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Row container bound in onCreateView; because the field is static, every instance of this
	 * fragment shares it and it points at the most recently created view.
	 */
	private static LinearLayout conferencesList;
	/**
	 * Latest list from the service, replaced wholesale on each successful load; renderConferences
	 * walks it in order, so its order decides the order of headers and rows.
	 */
	private List<Conference> conferences = new ArrayList<>();
	private SwipeRefreshLayout swipeContainer;
	/**
	 * Host activity cast in attachCallbacks; it receives the Conference of a clicked row or of the
	 * chosen details menu item.
	 */
	private ConferenceSelectionListener callbacks;
	/**
	 * Add or edit dialog; it is targeted at this fragment, so its result arrives in
	 * onActivityResult with request code 1001.
	 */
	private AddConferenceDialog editDialog;
	/**
	 * Cancelled in onPause; the load callbacks remove themselves from this list when they finish.
	 */
	private List<AsyncTransaction<?>> pendingTransactions = new ArrayList<>();

	/**
	 * Runs the enhanced-conference check and, only on a true result, asks the host to pop its back
	 * stack through refreshHost.
	 */
	private void ensureAuthorized() {
		EventRecurrenceUtils.checkEnhancedConferences(new AuthCallback() {
			@Override
			public void onResult(boolean result) {
				if (result) {
					refreshHost();
				}
			}
		});
	}

	/**
	 * Asks the service to join with AnswerPlaceAll. Success shows the long callback-in-progress
	 * toast and failure a short failed-to-join toast; the list itself is not touched.
	 */
	private void joinConference2(Conference conference) {
		EvrizoApplication
				.getInstance()
				.getSession()
				.getEngine()
				.getConferenceService()
				.joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll,
						new AsyncCompletion<Void>() {

							public void onSuccess(AsyncResult<Void> task) {
								EvrizoAlertsManager
										.getInstance()
										.showToastResource(
												R.string.callback_in_progress,
												Toast.LENGTH_LONG);
							}

							@Override
							public void onFailure(Throwable e) {
								EvrizoAlertsManager.getInstance()
										.showToastResource(
												R.string.failed_to_join_conference,
												Toast.LENGTH_SHORT);
							}
						});
	}

	/**
	 * Turns on the activity's progress indicator, fetches the full list and hands it to
	 * renderConferences. Both outcomes stop the swipe spinner and the indicator again.
	 */
	private void loadConferences() {
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(true);
		}
		EvrizoApplication.getInstance().getSession().getEngine()
				.getConferenceService()
				.getConferences(new AsyncCompletion<List<Conference>>() {

					@Override
					public void onSuccess(
							AsyncResult<List<Conference>> asyncTask) {
						pendingTransactions.remove(this);
						conferences.clear();
						conferences = asyncTask.getResult();
						swipeContainer.setRefreshing(false);
						if (getActivity() != null) {
							getActivity().setProgressBarIndeterminateVisibility(
									false);
						}
						// The reply can arrive after the view is gone; rendering needs getView for
						// the empty marker, so it is skipped when there is no view.
						if (getView() != null) {
							renderConferences();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						pendingTransactions.remove(this);
						swipeContainer.setRefreshing(false);
						if (getActivity() != null) {
							getActivity().setProgressBarIndeterminateVisibility(
									false);
						}
						// Only authorization errors lead anywhere. Other failures just stop the
						// spinners and leave the old rows in place.
						if (e instanceof AuthorizationException) {
							ensureAuthorized();
						}
					}

				});
	}

	/**
	 * Scans the list's children for the row whose TAG_VIEW_HOLDER equals the conference id.
	 * Headers lack that tag and are skipped. Returns null when no row matches.
	 */
	private View findConferenceView(Conference conference) {
		for (int i = 0; i < conferencesList.getChildCount(); i++) {
			if (conferencesList.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER) != null) {
				if (conferencesList.getChildAt(i)
						.getTag(R.id.TAG_VIEW_HOLDER)
						.equals(conference.getId()))
					return conferencesList.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Builds header text from the default locale's weekday and month names; DAY_OF_WEEK is 1-based
	 * and MONTH 0-based, which matches the arrays' indexing. The day is padded to two digits, so
	 * day 5 gives "05" and day 12 stays "12". The whole string is then upper-cased in the
	 * resources' locale.
	 */
	private String formatDate(Date time){
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String month = DateFormatSymbols.getInstance().getMonths()[cal.get(Calendar.MONTH)];

		String dow = DateFormatSymbols.getInstance().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];
		return (dow+" "+(day < 10 ? "0" + day : day) + " " + month).toUpperCase(getResources().getConfiguration().locale);
	}


	/**
	 * Same scan as findConferenceView, reduced to yes or no; it keeps renderConferences from
	 * adding a second row when the list holds the same id twice.
	 */
	private boolean hasConferenceView(Conference conf) {

		for (int i = 0; i < conferencesList.getChildCount(); i++) {
			if (conferencesList.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER) != null) {
				if (conferencesList.getChildAt(i)
						.getTag(R.id.TAG_VIEW_HOLDER)
						.equals(conf.getId()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Headers are matched by their TAG_INFO text. That key is the upper-cased today string for
	 * conferences starting today and formatDate's text otherwise, so conferences on one day share
	 * one header. The key is recomputed for each tagged child inside the loop.
	 */
	private boolean hasDateHeader(Conference conf){

		for (int i = 0; i < conferencesList.getChildCount(); i++) {
			if (conferencesList.getChildAt(i).getTag(R.id.TAG_INFO) != null) {
				String info = DateUtils.isToday(conf.getStartTime().getTime())?getString(R.string.today).toUpperCase(Locale.getDefault()):formatDate(conf.getStartTime());
				if (conferencesList.getChildAt(i)
						.getTag(R.id.TAG_INFO)
						.equals(info))
					return true;
			}
		}
		return false;
	}

	/**
	 * Reads the Conference from the view's TAG_VIEW_HOLDER_2 tag. With a stored meet id it joins
	 * at once. Otherwise it requests a web meet and lets MeetResponseListener either join or offer
	 * a retry. Request errors are only logged.
	 */
	final void startMeeting(final View view) {
		final Conference conference = (Conference) view.getTag(R.id.TAG_VIEW_HOLDER_2);
		if (!TextUtils.isEmpty(conference.getMeetId())) {
			joinMeeting(conference.getMeetId(), conference);
		} else {
			BelrazoRequestManager.getInstance(EvrizoApplication.getInstance())
					.fetchWebmeet(conference.getId(),
							new MeetResponseListener(this, view, conference),
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Logger2.log("error", error.toString());
								}
							});
		}
	}

	/**
	 * Needs the fragment attached to a MainFragmentActivity, since both the application and the
	 * activity cast come from getActivity. On failure it falls back to the conference dialog;
	 * success needs no action here.
	 */
	final void joinMeeting(String meetId, final Conference conference) {
		BelrazoManager.getInstance(getActivity().getApplication())
				.joinMeet(meetId, conference,
						((MainFragmentActivity) getActivity()),
						new BelrazoManager.MeetCallback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFailure() {
								ConferenceDialogHelper.getInstance().showConferenceDialog(getActivity(), conference);
							}
						});
	}

	/**
	 * Posts the back-stack pop to the main thread and re-checks the activity when it runs, since
	 * the fragment may be detached by then.
	 */
	private void refreshHost() {
		EvrizoApplication.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && (getActivity() instanceof MainFragmentActivity)) {
					((MainFragmentActivity) getActivity()).handleBackStackPop();
				}
			}
		});
	}

	/**
	 * Rebuilds the list in one pass. For each conference it adds a date header if none with its
	 * key exists yet, then creates or reuses a row by id and refreshes its texts, join buttons and
	 * icons. It ends by showing the empty marker when nothing was added.
	 */
	private void renderConferences() {

		// Removing everything first means the header and row lookups below only see views added in
		// this pass.
		conferencesList.removeAllViews();
		for (final Conference conference : conferences) {

			Logger2.log("Calendar UI", formatDate(conference.getStartTime()));

			if(!hasDateHeader(conference)){

				View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_presence_item_header, (ViewGroup)conferencesList.getParent(), false);

				// Setup sticky header
				TextView headerTextTxtVw = (TextView)headerView.findViewById(R.id.month_name_textview);
				// Today's visible header joins the upper-cased today string and formatDate's text
				// with " - ". TAG_INFO below stores only the first part, because that is what
				// hasDateHeader compares.
				String headerTxt = DateUtils.isToday(conference.getStartTime().getTime())?getString(R.string.today).toUpperCase(Locale.getDefault())+" - "+formatDate(conference.getStartTime()):formatDate(conference.getStartTime());
				headerView.setTag(R.id.TAG_STICKY, "sticky");
				headerView.setTag(R.id.TAG_INFO, DateUtils.isToday(conference.getStartTime().getTime())?getString(R.string.today).toUpperCase(Locale.getDefault()):formatDate(conference.getStartTime()));
				headerTextTxtVw.setText(headerTxt);

				conferencesList.addView(headerView);
			}
			View confItem;
			// A row is reused only when the same id already appeared earlier in this pass; its
			// fields are then overwritten by the later entry.
			if(!hasConferenceView(conference)) {
				confItem = LayoutInflater.from(getActivity()).inflate(R.layout.conference_row, (ViewGroup) conferencesList.getParent(), false);
				confItem.setOnClickListener(this);
				// TAG_VIEW_HOLDER holds the id for lookups, and TAG_VIEW_HOLDER_2 holds the whole
				// Conference for the click, context-menu and join handlers.
				confItem.setTag(R.id.TAG_VIEW_HOLDER, conference.getId());
				confItem.setTag(R.id.TAG_VIEW_HOLDER_2, conference);
				conferencesList.addView(confItem);
				// A long press on the row reaches onCreateContextMenu with this row as v.
				registerForContextMenu(confItem);

			} else{
				confItem = findConferenceView(conference);
			}
			if (TextUtils.isEmpty(conference.getName())) {
				((TextView) confItem.findViewById(R.id.conference_title_textview)).setText(getString(R.string.schedule_unnamed_event));
			} else {
				((TextView) confItem.findViewById(R.id.conference_title_textview)).setText(conference.getName());
			}

			((TextView) confItem.findViewById(R.id.conference_textview1)).setText(conference.getOrganizer().getFirstName() + " " + conference.getOrganizer().getLastName());
			((TextView) confItem.findViewById(R.id.conference_textview2)).setText(conference.getPincode() + "#");
			((TextView) confItem.findViewById(R.id.start_time_textview)).setText(EvrizoUtils.formatTime(conference.getStartTime(), getActivity()));
			((TextView) confItem.findViewById(R.id.end_time_textview)).setText(EvrizoUtils.formatTime(conference.getEndTime(), getActivity()));
			// Join actions become available ten minutes before the start time
			if((conference.getStartTime().getTime()-600000) <= System.currentTimeMillis()){
				// Reached once the current time is at least start minus 600000 ms; for example, a
				// 14:00 start shows the actions from 13:50 on. Nothing here hides them again after
				// the end time.
				confItem.findViewById(R.id.schedule_context_menu_layout).setVisibility(View.VISIBLE);

				// With the collaboration feature on, only button2 is made visible, leading to a
				// web meet or a plain join; otherwise button1 offers the plain join and button2 is
				// hidden.
				if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
					confItem.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				} else {
					confItem.findViewById(R.id.button1).setVisibility(View.VISIBLE);
					confItem.findViewById(R.id.button2).setVisibility(View.GONE);
				}

			}else{
				confItem.findViewById(R.id.schedule_context_menu_layout).setVisibility(View.GONE);
				confItem.findViewById(R.id.button1).setVisibility(View.GONE);
				confItem.findViewById(R.id.button2).setVisibility(View.GONE);
			}


			confItem.findViewById(R.id.button2).setTag(R.id.TAG_VIEW_HOLDER_2, conference);
			confItem.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// show web meet
					if (conference.getWebMeetAllowed() || !TextUtils.isEmpty(conference.getMeetId()) ) {
						startMeeting(v);
					}
					// join conf normally
					else {
						Conference c = (Conference)v.getTag(R.id.TAG_VIEW_HOLDER_2);
						joinConference2(c);
					}
				}
			});
			confItem.findViewById(R.id.button1).setTag(R.id.TAG_VIEW_HOLDER_2, conference);
			confItem.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Conference conf = (Conference)v.getTag(R.id.TAG_VIEW_HOLDER_2);
					joinConference2(conf);
				}
			});

			// Marks conferences whose organizer id equals the stored user address. INVISIBLE keeps
			// the icon's space, so rows stay aligned.
			if (PreferenceStore.getInstance().getUserAddress().equals(conference.getOrganizer().getId())) {
				confItem.findViewById(R.id.organizer_imageview).setVisibility(View.VISIBLE);
			} else {
				confItem.findViewById(R.id.organizer_imageview).setVisibility(View.INVISIBLE);
			}

			// Any frequency other than Never shows the recurrence icon.
			if (conference.getFrequency() != Frequency.Never) {
				confItem.findViewById(R.id.recurrence_imageview).setVisibility(View.VISIBLE);
			} else {
				confItem.findViewById(R.id.recurrence_imageview).setVisibility(View.INVISIBLE);
			}
		}

		// Headers count as children, but a header is only added together with a row, so zero
		// children means an empty list.
		if (conferencesList.getChildCount() == 0) {
			getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks for confirmation with the conference name in quotes. Only the positive button calls the
	 * service, and a successful delete reloads the whole list rather than removing one row. A
	 * failure raises an error alert.
	 */
	private void confirmDelete(final Conference conference) {
		String message = getString(R.string.conference_delete_confirmation) + " \"" + conference.getName() + "\"?";
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().deleteConference(conference.getId(), new AsyncCompletion<Void>() {
					@Override
					public void onSuccess(AsyncResult<Void> task) {
						loadConferences();
					}
					@Override
					public void onFailure(Throwable e) {
						EvrizoAlertsManager.getInstance().addErrorAlert("conf",
								getString(R.string.could_not_delete), true);
					}
				});
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Called from both onAttach overloads. A host that is an AppCompatActivity must implement
	 * ConferenceSelectionListener, or attaching throws a ClassCastException that names the
	 * activity. The method also sets the window so the soft keyboard neither resizes nor pans it.
	 */
	protected void attachCallbacks(Context context) {
		if (context instanceof AppCompatActivity) {
			AppCompatActivity activity = (AppCompatActivity) context;
			try {
				callbacks = (ConferenceSelectionListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement Callbacks");
			}
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


	}

	/**
	 * Handles the result of the add/edit dialog sent with request code 1001. Result code 2 sends
	 * the returned "Conference" extra to createConference and 3 sends it to updateConference; any
	 * other pair is ignored. Both reload the list on success.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == 2) {
			Conference conference = (Conference) data.getParcelableExtra("Conference");
			EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
				@Override
				public void onSuccess(AsyncResult<Conference> task) {
					loadConferences();
				}
				@Override
				public void onFailure(Throwable e) {
					Logger2.log("ConfFrag", "could not create conference");
					EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
				}
			});

		} else if (requestCode == 1001
				&& resultCode == 3) {
			Conference conference = (Conference) data.getParcelableExtra("Conference");
			EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().updateConference(conference, new AsyncCompletion<Conference>() {
				@Override
				public void onSuccess(AsyncResult<Conference> task) {
					loadConferences();
				}
				@Override
				public void onFailure(Throwable e) {
					EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_update, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachCallbacks(activity);
	}

	/**
	 * Row click: passes the row's TAG_VIEW_HOLDER_2 Conference to the listener, and does nothing
	 * when no listener is attached.
	 */
	public void onClick(View v) {
		if (callbacks != null) {
			callbacks.onConferenceSelected((Conference) v
					.getTag(R.id.TAG_VIEW_HOLDER_2));
		}
	}

	/**
	 * Items 101 to 103 recover the row through the action view attached in onCreateContextMenu,
	 * while 104 carries its Conference in the item's intent. 101 opens details, 102 opens the edit
	 * dialog with the conference as an argument, 103 asks to confirm deletion and 104 joins
	 * directly.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 101:
				callbacks.onConferenceSelected((Conference) MenuItemCompat.getActionView(item)
						.getTag(R.id.TAG_VIEW_HOLDER_2));
				break;
			case 102:
				editDialog = new AddConferenceDialog();
				Bundle b = new Bundle();
				b.putParcelable("Conference",
						(Parcelable) MenuItemCompat.getActionView(item).getTag(
								R.id.TAG_VIEW_HOLDER_2));
				editDialog.setArguments(b);
				editDialog.show(getFragmentManager().beginTransaction(), getString(R.string.add));
				// Targeting this fragment sends the dialog's result to onActivityResult with
				// request code 1001.
				editDialog.setTargetFragment(this, 1001);
				break;
			case 103:
				confirmDelete((Conference) MenuItemCompat.getActionView(item).getTag(R.id.TAG_VIEW_HOLDER_2));
				break;
			case 104:
				Conference conference = (Conference) item.getIntent().getParcelableExtra("Conference");
				EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
					public void onSuccess(AsyncResult<Void> task) {
						EvrizoAlertsManager.getInstance().showToastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
					}
					@Override
					public void onFailure(Throwable e) {
						EvrizoAlertsManager.getInstance().showToastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
					}
				});
				// Only the join item returns true straight away; the others fall through to the
				// superclass result.
				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Details is always offered. Edit and delete appear only when the stored user address equals
	 * the organizer id. Join appears once the start is within ten minutes, the same rule the row
	 * buttons use.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		final Conference conference = (Conference) v.getTag(R.id.TAG_VIEW_HOLDER_2);
		// The row view is attached to each item so the selection handler can read its tag
		MenuItem detailsItem = menu.add(0, 101, 1, R.string.details_title);
		MenuItemCompat.setActionView(detailsItem, v);

		if (PreferenceStore.getInstance().getUserAddress().equals(conference.getOrganizer().getId())) {
			if(v.getTag(R.id.TAG_VIEW_HOLDER_2)!=null) {
				MenuItem edit = menu.add(0, 102,
						2, R.string.schedule_item_menu_edit);
				MenuItemCompat.setActionView(edit, v);
				MenuItem delete = menu.add(0, 103,
						3, R.string.delete_ok_button);
				MenuItemCompat.setActionView(delete, v);
			}
		}
		// 10*60*1000 is the same 600000 ms window that renderConferences uses for the join
		// buttons.
		if(((Conference)v.getTag(R.id.TAG_VIEW_HOLDER_2)).getStartTime().getTime()-10*60*1000 <= System.currentTimeMillis()) {
			MenuItem join = menu.add(0,104,0,R.string.join);
			Intent i = new Intent();
			// The join item gets its Conference through the intent, because onContextItemSelected
			// reads item 104 that way rather than through an action view.
			i.putExtra("Conference", (Parcelable) conference);
			join.setIntent(i);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.conferencing_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Rebinds the static list container and the swipe layout each time the view is created. The
	 * host must be a MainFragmentActivity for the title cast.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.conferencing, container, false);
		conferencesList = (LinearLayout) rootView.findViewById(R.id.conferences_list_layout);
		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(this);
		((MainFragmentActivity)getActivity()).setActionBarTitle(getString(R.string.menu_meets));
		return rootView;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
			// Opens the dialog with an empty argument bundle, unlike the edit path, which passes
			// the conference; the result comes back with request code 1001.
			case R.id.menu_add_conference:
				editDialog = new AddConferenceDialog();

				Bundle b = new Bundle();
				editDialog.setArguments(b);
				editDialog.show(getFragmentManager().beginTransaction(), "add");
				editDialog.setTargetFragment(this, 1001);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		// Cancels every tracked request before the fragment pauses.
		for (AsyncTransaction<?> task : pendingTransactions) {
			task.cancel(true);
		}
		super.onPause();
	}

	public void onPrepareOptionsMenu(Menu menu) {

	}

	@Override
	public void onRefresh() {
		loadConferences();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads 200 ms after each resume, posted to the looper of the thread that runs onResume.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadConferences();
			}
		}, 200L);
	}

	/**
	 * Implemented by the host activity; receives the Conference picked by a row click or by the
	 * details menu item.
	 */
	public interface ConferenceSelectionListener {
		void onConferenceSelected(Conference mConference);
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attachCallbacks(context);
	}
}
