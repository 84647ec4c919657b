/*
 * Shows one event's details through data binding and lets its organiser edit or delete it.
 * onCreateView takes the EventView from the "eventViewObj" argument and binds it, with
 * EventActionsViewModel as the handler. The options menu shows edit and delete only to the
 * organiser. Edit opens CreateEventFragment with this fragment as target under request code 1000,
 * and onActivityResult rebinds from the Event it returns. Delete goes through a confirmation
 * dialog into an Rx call whose Disposable is kept so onDestroy can end it.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evrizo.mobile.android.ParcelUtils;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.databinding.EventBinding;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodels.EventActionsViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class EventDetailsFragment extends Fragment {

  /**
   * Event currently shown. It stays null when the arguments carried none, which leaves the layout
   * unbound and hides the organiser-only menu items.
   */
  private EventView eventView;
  private EventBinding binding;
  private EventActionsViewModel viewModel;
  /**
   * Subscription of the running delete, set in onSubscribe so that onDestroy can dispose it if the
   * fragment goes away mid-request.
   */
  private Disposable deleteDisposable;


  private void showDeleteConfirmation() {
    String message = getString(R.string.delete_confirmation);
    // Any recurrence type other than NONE switches the prompt to the delete-all text followed by a
    // question mark.
    if (eventView.getRecurringType() != RecurrencePatternType.NONE) {
      message = getString(R.string.schedule_item_menu_delete_all) + "?";
    }
    // Wraps the activity in the AppCompat light theme so the dialog gets that styling whatever the
    // host's theme is.
    ContextThemeWrapper context =
            new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message);
    String actionName = getString(R.string.button_ok);
    builder.setPositiveButton(actionName, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteEvent();
      }
    });
    builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  private void deleteEvent() {
    final MainFragmentActivity mainActivity;
    // The delete only proceeds when the host is MainFragmentActivity, because completion needs
    // popDetailFragment. In any other host a confirmed delete does nothing.
    if (getActivity() == null || !(getActivity() instanceof MainFragmentActivity)) {
      mainActivity = null;
    } else {
      mainActivity = (MainFragmentActivity) getActivity();
    }

    if (mainActivity != null) {
      final ProgressDialog progressDialog = new ProgressDialog(getActivity());
      progressDialog.setMessage(getString(R.string.please_wait));
      // Touches outside cannot dismiss the progress dialog; only the callbacks below close it.
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
      EventsManager.getInstance(EvrizoApplication.getInstance()).deleteEvent(eventView.getEventId())
              .subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
        @Override
        public void onError(Throwable e) {
          progressDialog.dismiss();
          EvrizoAlertsManager.getInstance().addErrorAlert("conf", getString(R.string.could_not_delete), true);
        }

        @Override
        public void onNext(Object o) {

        }

        @Override
        public void onComplete() {
          progressDialog.dismiss();
          mainActivity.popDetailFragment();
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
          deleteDisposable = d;
        }
      });
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1000 is the request code given to CreateEventFragment in onOptionsItemSelected. Only result
    // code 1002 with non-null data counts as a saved edit.
    if (resultCode == 1002 && requestCode == 1000 && data != null) {
      Event returnedEvent = data.getParcelableExtra("event_object");
      // The returned Event is turned into the EventView of its next occurrence. If that gives
      // null, the old view stays shown.
      EventView returnedEv = EventRecurrenceUtils.getNextOccurrence(returnedEvent);
      if (returnedEv != null) {
        eventView = returnedEv;
        binding.setEvent(eventView);
        // invalidateAll marks every binding dirty, and executePendingBindings applies them now
        // instead of on the next frame.
        binding.invalidateAll();
        binding.executePendingBindings();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroy() {
    if (deleteDisposable != null) {
      deleteDisposable.dispose();
    }
    super.onDestroy();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.event_details_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = (EventBinding) DataBindingUtil.inflate(inflater, R.layout.event_details_fragment, container, false);
    viewModel = new ViewModelProvider(this).get(EventActionsViewModel.class);
    viewModel.setContext(getActivity());
    if (getArguments() != null) {
      if (getArguments().containsKey("eventViewObj")) {
        eventView = getArguments().getParcelable("eventViewObj");
      }
    }
    // Without an event the handler is not set either, so the layout stays unbound.
    if (eventView != null) {
      binding.setHandler(viewModel);
      Logger2.a("EventDetailsFragment : ", eventView.getTitle());
      binding.setEvent(eventView);
      binding.invalidateAll();
    }
    return binding.getRoot();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.edit) {
      CreateEventFragment createEvent = new CreateEventFragment();
      final Bundle bundle = new Bundle();
      Event event = ParcelUtils.cloneParcelable(eventView.getEvent());
      // isOnGoingMeet tells the form whether the event is about to start, as the view model judges
      // from its start date.
      bundle.putBoolean("isOnGoingMeet", viewModel.isStartingSoon(eventView.getStartDate()));
      bundle.putParcelable("event_object", event);
      createEvent.setArguments(bundle);
      createEvent.show(getFragmentManager().beginTransaction(), "edit_event");
      // Target request code 1000 routes the form's result to onActivityResult above.
      createEvent.setTargetFragment(this, 1000);
      return true;
    }
    if (item.getItemId() == R.id.delete) {
      showDeleteConfirmation();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {


    boolean isOrganiser = false;
    if (eventView != null) {
      // Edit and delete show only when the stored user address equals the event's organiser id.
      // With no event, both stay hidden.
      if (PreferenceStore.getInstance().getUserAddress().equals(eventView.getOrganiserId())) {
        isOrganiser = true;
      }
    }
    menu.findItem(R.id.edit).setVisible(isOrganiser);
    menu.findItem(R.id.delete).setVisible(isOrganiser);

    super.onPrepareOptionsMenu(menu);
  }
}
