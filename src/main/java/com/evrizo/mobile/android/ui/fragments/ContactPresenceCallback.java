package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * {@link ContactPresenceCallback} is an observer for a {@link ContactDTO}.
 *
 * <p>
 *     It keeps the received {@link ContactDTO} on the holder and, once the
 *     lookup completes, uses its presence to update the icon in the UI
 *     if the holder still shows the same binder.
 * </p>
 *
 */
class ContactPresenceCallback implements Observer<ContactDTO> {
    final ChatMembersCallback parent;

    ContactPresenceCallback(ChatMembersCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(ContactDTO contactDTO) {
        // Only the last contact received is kept; with several members, later ones overwrite
        // earlier ones.
        parent.holder.contactDTO = contactDTO;
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onComplete() {
        // Repaints only if the holder still shows the binder this lookup was started for, so a
        // recycled row never gets another room's presence.
        if(parent.binderId.equals(parent.holder.item.getBinderId3()) && parent.holder.contactDTO != null) {
            PresenceDTO presenceDTO = parent.holder.contactDTO.getPresence();
            if(presenceDTO != null) {
                // The in-call state takes precedence over any presence value.
                if (parent.holder.contactDTO.isIncall()) {
                    parent.holder.avatarImage.setImageResource(R.drawable.ic_line_state);
                } else if(presenceDTO.getActivityAccess() != null && !presenceDTO.getActivityAccess().equals("NONE")) {
                    parent.holder.avatarImage.setImageResource(presenceDTO.isAvailable() ? R.drawable.ic_presence_green : R.drawable.ic_presence_red);
                } else {
                    // Transparent clears any icon left from a previous binding of this holder.
                    parent.holder.avatarImage.setImageResource(android.R.color.transparent);
                }
            } else {
                parent.holder.avatarImage.setImageResource(android.R.color.transparent);
            }
        }
    }
}
