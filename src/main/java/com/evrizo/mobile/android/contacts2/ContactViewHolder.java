/*
 * A view holder for one contact row, built on a data binding that receives the contact, its vcard
 * and the holder itself, so the holder's public methods supply presence text, icons and the open
 * action. bind decides what to reload: a new id cancels pending loads and reloads everything,
 * while the same id reloads only the avatar or the vcard whose value changed. Avatar and vcard
 * load asynchronously, either from the contacts repository or, for LOCAL contacts, from the
 * device. Results arrive on the main thread, and their subscriptions are kept in one
 * CompositeDisposable. A long press builds a context menu from the contact type, the vcard's phone
 * numbers and feature preferences, attaching Intents that carry "number" and "name" extras.
 */
package com.evrizo.mobile.android.contacts2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.contacts.ContactApi;
import com.evrizo.mobile.android.databinding.ContactsListItemBinding;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    /**
     * Null when the View constructor was used. Every method that reads binding assumes the binding
     * constructor.
     */
    private ContactsListItemBinding binding;
    /**
     * Holds pending avatar and vcard subscriptions. It is cleared when the holder is rebound to
     * another id, so late results for the previous contact are disposed rather than written into
     * the reused views.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public ContactViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public ContactViewHolder(@NonNull ContactsListItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * The first matching flag wins, in the order cell, work, home, fax. A number flagged both work
     * and cell is labelled cell, and a number with none of these flags gets the "other" label.
     */
    private String telTypeLabel(VcardDTO.Description.Tel tel) {
        String type = "";
        if (tel.hasCellType()) {
            type = itemView.getResources().getString(R.string.detail_cell_title);
        } else if (tel.hasWorkType()) {
            type = itemView.getResources().getString(R.string.detail_work_title);
        } else if (tel.hasHomeType()) {
            type = itemView.getResources().getString(R.string.detail_home_title);
        } else if (tel.hasFaxType()) {
            type = itemView.getResources().getString(R.string.detail_fax_title);
        } else {
            type = itemView.getResources().getString(R.string.detail_other_title);
        }
        return type;
    }

    public void bind(ContactDTO contact) {
        boolean idChanged;
        boolean photoChanged;
        boolean requiresVcardUpdate;

        // A null incoming id always counts as changed, so such a contact is fully reloaded on
        // every bind.
        if (binding.getContact() != null && contact.getId() != null && contact.getId().equals(binding.getContact().getId())) {
            idChanged = false;
        } else {
            idChanged = true;
        }

        // Image and vcard values are compared with ==. On the first bind there is no previous
        // contact, so both count as changed.
        if (binding.getContact() != null && contact.getImage() == binding.getContact().getImage()) {
            photoChanged = false;
        } else {
            photoChanged = true;
        }

        if (binding.getContact() != null && contact.getVcard() == binding.getContact().getVcard()) {
            requiresVcardUpdate = false;
        } else {
            requiresVcardUpdate = true;
        }

        // The new contact is stored before any loader runs, because loadAvatar and loadVcard read
        // it back from the binding.
        binding.setContact(contact);
        if (idChanged) {
            // Pending loads for the previous contact are disposed before new ones start.
            disposables.clear();
            binding.setContactViewModel(this);
            // The old vcard is dropped so it is not shown, or tagged onto menu items, while the
            // new one loads.
            binding.setVcard(null);
            loadAvatar();
            loadVcard();
            // Registers this holder to build the row's long-press menu.
            itemView.setOnCreateContextMenuListener(this);
        } else {
            // Same contact rebound: reload only the parts that changed
            if (photoChanged) {
                // The same contact is kept, so only a changed image or vcard value triggers a
                // fetch.
                loadAvatar();
            }
            if (requiresVcardUpdate) {
                loadVcard();
            }
        }
        // Applies the bound values right away instead of on the next frame, so a recycled row does
        // not briefly show the previous contact.
        binding.executePendingBindings();
    }

    private void loadAvatar() {
        // The remote image is fetched only for ids without "internal" and an image value above 0.
        // The value goes into the fetch as a string, so image 3 becomes "3". Other LOCAL contacts
        // load the device photo by preferred number, and everything else gets the default avatar.
        if (binding.getContact().getId() != null && !binding.getContact().getId().contains("internal") && binding.getContact().getImage() > 0) {
            // The image revision goes in as a string, so a new revision gives a new fetch key.
            // Work runs on the io scheduler and results are delivered on the main
            // thread, because they touch views.
            ContactsRepository.getInstance(itemView.getContext()).fetchContactImage(binding.getContact().getId(), "" + binding.getContact().getImage()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {

                @Override
                public void onNext(Bitmap bitmap) {
                    binding.photoView.setImageBitmap(bitmap);
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    // The placeholder is shown as soon as the fetch starts, and an error leaves it
                    // in place.
                    disposables.add(disposable);
                    binding.photoView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onComplete() {
                }
            });

        } else if ("LOCAL".equals(binding.getContact().getType())) {
            // The device photo is looked up by preferred number. An error falls back to the
            // placeholder, as does the start of the load.
            new LocalContactLoader().loadContactPhoto(itemView.getContext(), binding.getContact().getPreferredNumber()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onNext(Bitmap bitmap) {
                            binding.photoView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            binding.photoView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                            binding.photoView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            // The default avatar is set so a recycled row does not keep the previous contact's
            // photo.
            binding.photoView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.ic_avatar));
        }
    }

    /**
     * A null id loads nothing, so the vcard stays as bind left it, which is null after an id
     * change.
     */
    private void loadVcard() {
        if (binding.getContact().getId() != null) {
            if (!"LOCAL".equals(binding.getContact().getType())) {
                // The remote vcard is keyed by id and the vcard value as a string. An error clears
                // the vcard in the binding.
                ContactsRepository.getInstance(itemView.getContext()).fetchVcard(binding.getContact().getId(), "" + binding.getContact().getVcard()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VcardDTO>() {
                    @Override
                    public void onError(Throwable throwable) {
                        binding.setVcard(null);
                    }

                    @Override
                    public void onNext(VcardDTO vcardDTO) {
                        binding.setVcard(vcardDTO);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                // LOCAL contacts have their vcard parsed from the contact's vcardText instead of
                // fetched.
                new LocalContactLoader().loadVcard(itemView.getContext(), binding.getContact().vcardText).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VcardDTO>() {
                    @Override
                    public void onError(Throwable throwable) {
                        binding.setVcard(null);
                    }

                    @Override
                    public void onNext(VcardDTO vcardDTO) {
                        binding.setVcard(vcardDTO);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        }
    }

    /**
     * Returns " <ends text> <date>", starting with a space. It returns "" when the activity has no
     * expiration, an empty one, or "never".
     */
    public String presenceEndsText() {
        if (binding.getContact().getPresence() != null && binding.getContact().getPresence().getActivity() != null && binding.getContact().getPresence().getActivity().getExpiration() != null && binding.getContact().getPresence().getActivity().getExpiration().length() > 0 && !binding.getContact().getPresence().getActivity().getExpiration().equals("never")) {
            // The ISO date is formatted by the app helper as today or as a date.
            String dateString = EvrizoUtils.formatTodayOrDate(EvrizoUtils.parseIsoDate(binding.getContact().getPresence().getActivity().getExpiration()), itemView.getContext().getApplicationContext());
            return " " + itemView.getResources().getString(R.string.presence_activity_ends) + " " + dateString;
        }
        return "";
    }

    /**
     * With a presence activity, returns the configured activity name for its id, or "" when the id
     * is unknown. Without one, returns the company instead.
     */
    public String activityName() {
        if (binding.getContact().getPresence() != null && binding.getContact().getPresence().getActivity() != null) {
            try {
                return SessionConfigManager.getInstance().getActivity(binding.getContact().getPresence().getActivity().getId()).getName();
            } catch (IllegalActivityIdException e) {
                return "";
            }
        }
        return binding.getContact().getCompany();
    }

    /**
     * PERSONAL contacts never get an icon. Others need presence access other than NONE; then being
     * in a call wins over availability, available gives green, unavailable gives red, and a
     * missing activity gives null.
     */
    public Drawable presenceIcon() {
        if ("PERSONAL".equals(binding.getContact().getType())) {
            return null;
        }
        if (hasPresence()) {
            if (binding.getContact().isIncall()) {
                return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_line_state);
            } else if (binding.getContact().getPresence() != null && binding.getContact().getPresence().getActivity() != null && binding.getContact().getPresence().getActivity().isAvailable()) {
                return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_green);
            } else if (binding.getContact().getPresence() != null && binding.getContact().getPresence().getActivity() != null && !binding.getContact().getPresence().getActivity().isAvailable()) {
                return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_presence_red);
            }
        }
        return null;
    }

    /**
     * Returns null unless the contact can be reached given the user's domain and the linked-org
     * collaboration flag.
     */
    public Drawable chatIcon() {
        if (binding.getContact().canContact(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""), PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false))) {
            // The idle icon needs a MESSAGE capability in presence with the collaboration feature
            // off; any other reachable case gets the normal icon.
            if (binding.getContact().getPresence() != null && binding.getContact().getPresence().getCapabilities() != null && binding.getContact().getPresence().getCapabilities().contains("MESSAGE") && !PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
                return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_content_chat_idle);
            } else {
                return ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_content_chat_normal);
            }

        } else {
            return null;
        }
    }

    /**
     * Presence counts only when an access value other than "NONE" is present; a missing presence
     * gives false.
     */
    public boolean hasPresence() {
        if (binding.getContact().getPresence() != null) {
            return !binding.getContact().getPresence().getActivityAccess().equals("NONE");
        } else {
            return false;
        }
    }

    /**
     * The same rule as hasPresence, applied to the note access value.
     */
    public boolean hasPresenceStatus() {
        if (binding.getContact().getPresence() != null) {
            return !binding.getContact().getPresence().getNoteAccess().equals("NONE");
        } else {
            return false;
        }
    }

    /**
     * Non-LOCAL contacts open the in-app detail screen, which requires the context to be a
     * MainFragmentActivity. The currently shown photo is passed along when the image value is
     * above 0. LOCAL contacts start the Intent supplied by ContactApi for their id and vcardText.
     */
    public void openContact() {
        if (!"LOCAL".equals(binding.getContact().getType())) {
            // The cast requires the photo view to hold a BitmapDrawable or nothing.
            BitmapDrawable d = (BitmapDrawable) binding.photoView.getDrawable();
            Bitmap a = null;
            if (binding.getContact().getImage() > 0 && d != null) {
                a = d.getBitmap();
            }
            ((MainFragmentActivity) itemView.getContext()).showContactFragment(binding.getContact().getId(), binding.getContact().getDisplayName(), binding.getContact(), binding.getVcard(), a);
        } else {
            itemView.getContext().startActivity(ContactApi.getInstance().getContactIntent(binding.getContact().getId(), binding.getContact().vcardText));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu items are only ever made visible here, never hidden, so each section below adds to
        // what the inflated menu already shows.
        menu.setHeaderTitle(binding.getContact().getDisplayName());

        MenuInflater inflater = new MenuInflater(v.getContext());
        inflater.inflate(R.menu.contact_context_menu, menu);

        // The contact and the vcard are tagged onto every item's action view, so item handlers can
        // reach them without the holder.
        for (int i = 0; i < menu.size(); i++) {
            if (MenuItemCompat.getActionView(menu.getItem(i)) != null) {
                MenuItemCompat.getActionView(menu.getItem(i)).setTag(R.id.TAG_VIEW_HOLDER, binding.getContact());
                MenuItemCompat.getActionView(menu.getItem(i)).setTag(R.id.TAG_VIEW_HOLDER_2, binding.getVcard());
            }
        }

        // A non-LOCAL contact with a preferred number gets the single call item with no Intent
        // attached, leaving the tagged contact as its data. Otherwise the vcard's numbers decide.
        if (!TextUtils.equals("LOCAL", binding.getContact().getType()) && !TextUtils.isEmpty(binding.getContact().getPreferredNumber())) {
            if (!TextUtils.isEmpty(binding.getContact().getPreferredNumber())) {
                menu.findItem(R.id.context_menu_call_single_number).setVisible(true);
            }
        } else if (binding.getVcard() != null && binding.getVcard().getDescription().getTels() != null && binding.getVcard().getDescription().getTels().size() > 0) {
            // Each of two or more numbers becomes a submenu entry sharing one item id and told
            // apart only by its Intent's "number" extra. For example, three numbers give three
            // entries.
            if (binding.getVcard().getDescription().getTels().size() > 1) {
                menu.findItem(R.id.context_menu_call_multiple_numbers).setVisible(true);
                for (final VcardDTO.Description.Tel tel : binding.getVcard().getDescription().getTels()) {
                    String type = itemView.getResources().getString(R.string.detail_call) + " " + telTypeLabel(tel) + " (" + tel.getValue() + ")";
                    MenuItem el = menu.findItem(R.id.context_menu_call_multiple_numbers).getSubMenu().add(1, R.id.context_menu_call_multiple_numbers, 0, type);

                    Intent intent = new Intent();
                    intent.putExtra("number", tel.getValue());
                    intent.putExtra("name", binding.getContact().getDisplayName());

                    el.setIntent(intent);
                }
                // The tags set above are cleared on the parent item, leaving the chosen entry's
                // Intent as the source of the number.
                MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_call_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER, null);
                MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_call_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER_2, null);

            } else {
                // With exactly one vcard number, the single call item carries that number and the
                // display name in its Intent.
                menu.findItem(R.id.context_menu_call_single_number).setVisible(true);
                VcardDTO.Description.Tel singleTel = binding.getVcard().getDescription().getTels().get(0);
                MenuItem voiceCallItem = menu.findItem(R.id.context_menu_call_single_number);
                Intent callIntent = new Intent();
                callIntent.putExtra("number", singleTel.getValue());
                callIntent.putExtra("name", binding.getContact().getDisplayName());

                voiceCallItem.setIntent(callIntent);
            }
        }

        // Transfer items follow the same rules as the call items, and only when a transfer is
        // available. Their labels reuse the call prefix.
        if (CallTransferManager.isTransferAvailable(itemView.getContext())) {
            if (!TextUtils.equals("LOCAL", binding.getContact().getType()) && !TextUtils.isEmpty(binding.getContact().getPreferredNumber())) {
                if (!TextUtils.isEmpty(binding.getContact().getPreferredNumber())) {
                    menu.findItem(R.id.context_menu_transfer_single_number).setVisible(true);
                }
            } else if (binding.getVcard() != null && binding.getVcard().getDescription().getTels() != null && binding.getVcard().getDescription().getTels().size() > 0) {
                if (binding.getVcard().getDescription().getTels().size() > 1) {
                    menu.findItem(R.id.context_menu_transfer_multiple_numbers).setVisible(true);
                    for (final VcardDTO.Description.Tel tel : binding.getVcard().getDescription().getTels()) {
                        String type = itemView.getResources().getString(R.string.detail_call) + " " + telTypeLabel(tel) + " (" + tel.getValue() + ")";
                        MenuItem el = menu.findItem(R.id.context_menu_transfer_multiple_numbers).getSubMenu().add(1, R.id.context_menu_transfer_multiple_numbers, 0, type);

                        Intent intent = new Intent();
                        intent.putExtra("number", tel.getValue());
                        intent.putExtra("name", binding.getContact().getDisplayName());

                        el.setIntent(intent);
                    }
                    MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_transfer_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER, null);
                    MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_transfer_multiple_numbers)).setTag(R.id.TAG_VIEW_HOLDER_2, null);

                } else {
                    menu.findItem(R.id.context_menu_transfer_single_number).setVisible(true);
                    VcardDTO.Description.Tel singleTel = binding.getVcard().getDescription().getTels().get(0);
                    MenuItem voiceCallItem = menu.findItem(R.id.context_menu_transfer_single_number);
                    Intent callIntent = new Intent();
                    callIntent.putExtra("number", singleTel.getValue());
                    callIntent.putExtra("name", binding.getContact().getDisplayName());

                    voiceCallItem.setIntent(callIntent);
                }
            }
        }

        // Chat needs the contact to be reachable and the chats menu to be enabled in the menu
        // config.
        if (binding.getContact().canContact(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""), PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false)) && MenuConfig.getInstance().isItemVisible("menu_chats", itemView.getContext())) {
            menu.findItem(R.id.context_menu_chat).setVisible(true);
        }

        // SMS items need the SMS flag and at least one vcard number; unlike the call section, the
        // preferred number alone is not enough.
        if (binding.getContact().hasSms() && binding.getVcard() != null && binding.getVcard().getDescription().getTels() != null && binding.getVcard().getDescription().getTels().size() > 0) {
            if (binding.getVcard().getDescription().getTels().size() > 1) {
                menu.findItem(R.id.context_menu_sms_multiple_numbers).setVisible(true);
                for (final VcardDTO.Description.Tel tel : binding.getVcard().getDescription().getTels()) {
                    // These labels have no call prefix, only the type and the number.
                    String type = telTypeLabel(tel) + " (" + tel.getValue() + ")";
                    MenuItem el = menu.findItem(R.id.context_menu_sms_multiple_numbers).getSubMenu().add(1, R.id.context_menu_sms_multiple_numbers, 0, type);

                    Intent intent = new Intent();
                    intent.putExtra("number", tel.getValue());
                    intent.putExtra("name", binding.getContact().getDisplayName());

                    el.setIntent(intent);
                }
            } else {
                menu.findItem(R.id.context_menu_sms_single_number).setVisible(true);
                VcardDTO.Description.Tel singleTel = binding.getVcard().getDescription().getTels().get(0);
                String type = telTypeLabel(singleTel) + " (" + singleTel.getValue() + ")";
                MenuItem smsItem = menu.findItem(R.id.context_menu_sms_single_number);

                Intent callIntent = new Intent();
                callIntent.putExtra("number", singleTel.getValue());
                callIntent.putExtra("name", binding.getContact().getDisplayName());

                smsItem.setIntent(callIntent);
            }

        }

        // Contacts in the list get "remove" and others get "add", while INHERITED contacts get
        // neither.
        if (binding.getContact().isInlist() && !"INHERITED".equals(binding.getContact().getType())) {
            menu.findItem(R.id.context_menu_remove).setVisible(true);
        } else if (!"INHERITED".equals(binding.getContact().getType())) {
            menu.findItem(R.id.context_menu_add).setVisible(true);
        }

        // Sharing is offered for non-LOCAL contacts. The shown photo is tagged for the handler
        // only when the image value is above 0, which requires a BitmapDrawable to be displayed at
        // that point.
        if (!"LOCAL".equals(binding.getContact().getType())) {
            menu.findItem(R.id.context_menu_share).setVisible(true);
            Bitmap a = null;
            if (binding.getContact() != null && binding.getContact().getImage() > 0) {
                BitmapDrawable d = (BitmapDrawable) binding.photoView.getDrawable();
                a = d.getBitmap();
            }
            MenuItemCompat.getActionView(menu.findItem(R.id.context_menu_share)).setTag(R.id.TAG_VIEW_HOLDER_3, a);
        }

        // The email item needs a vcard with a non-null email entry.
        if (binding.getVcard() != null && binding.getVcard().getDescription().getEmail() != null) {
            menu.findItem(R.id.context_menu_email).setVisible(true);
        }

        // The collaboration submenu (id 99, order 7) needs the collaboration feature and a
        // reachable contact. Entry 100 creates a stream for the contact, and each group chat adds
        // an entry 101 carrying its "sessionId", so two group chats give three entries.
        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false) && binding.getContact().canContact(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""), PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureLinkedOrgCollaboration, false))) {
            Intent intent = new Intent();
            intent.putExtra("contact.id", binding.getContact().getId());
            intent.putExtra("name", binding.getContact().getDisplayName());
            SubMenu subCollaboration = menu.addSubMenu(Menu.NONE, 99, 7, itemView.getContext().getString(R.string.stream_title));
            subCollaboration.setHeaderTitle(itemView.getContext().getString(R.string.stream_title));
            subCollaboration.add(1, 100, 1, itemView.getContext().getString(R.string.create_stream)).setIntent(intent);
            for (Chat session : BelrazoManager.getInstance(EvrizoApplication.getInstance()).getGroupChats()) {
                MenuItem item2 = subCollaboration.add(1, 101, 2, itemView.getContext().getString(R.string.collaboration_add_to_group, session.getTopic())).setIcon(R.drawable.ic_groupchat);
                Intent intent2 = new Intent();
                intent2.putExtra("contact.id", binding.getContact().getId());
                intent2.putExtra("name", binding.getContact().getDisplayName());
                intent2.putExtra("sessionId", session.getId());
                item2.setIntent(intent2);
            }
        }
    }
}
