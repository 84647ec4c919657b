/*
 * Binds a ContactDTO and a ContactViewHolder onto a constraint-layout contact row, and sends row
 * taps to openContact on the view holder. Each setter stores its value, ORs a dirty bit into
 * mDirtyFlags under the lock (0x1 for the contact, 0x4 for the view holder) and requests a rebind.
 * executeBindings later takes and clears those bits and refreshes only the views fed by what
 * changed. invalidateAll sets 0x8, which both masks 0x9 and 0xc include, so a full pass refreshes
 * every view and also wires the click listener.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.contacts2.ContactViewHolder;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

public class ContactItemBinding extends ContactsListItemBinding implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 5 and 6 of the seven-slot bindings array are views found by id alone: the photo frame
     * and imageView4.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    private final View.OnClickListener mCallback1;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.photoFrame, 5);
        sViewsWithIds.put(R.id.imageView4, 6);
    }

    /**
     * There is only one row callback, so sourceId is not checked. A tap before a view holder is
     * set does nothing.
     */
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // contactViewModel
        ContactViewHolder contactViewModel = mContactViewModel;
        // contactViewModel != null
        boolean contactViewModelJavaLangObjectNull = false;

        contactViewModelJavaLangObjectNull = (contactViewModel) != (null);
        if (contactViewModelJavaLangObjectNull) {
            contactViewModel.openContact();
        }
    }

    /**
     * mapBindings walks the layout into a seven-element array, with slot 0 holding the root
     * constraint layout.
     */
    public ContactItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ContactItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order must match the superclass constructor's parameters. A slot that holds a
        // different view type fails its cast with ClassCastException.
        super(bindingComponent, root, 0,
                (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[4]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[1]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.TextView) bindings[2]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[5]
        );
        // Clears the layout tags mapBindings used to find these views, now that they are held in
        // fields.
        this.nameText.setTag(null);
        this.phoneText.setTag(null);
        this.avatarView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.statusText.setTag(null);
        // Lets the binding be looked up again from its root view.
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListener(this, 1);
        // Starts with the full-refresh bit, so the first executeBindings fills every view and
        // attaches mCallback1.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is waiting for executeBindings. It reads under the same lock
        // the setters write under.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks only the view-holder bit 0x4, so the next pass refreshes visibility, avatar and
     * subtitle but leaves the name and number texts alone.
     */
    @Override
    public void setContactViewModel(ContactViewHolder ContactViewModel) {
        this.mContactViewModel = ContactViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Marks only the contact bit 0x1. With flags 0x1, 0x1 & 0x9 is nonzero and 0x1 & 0xc is zero,
     * so only the two contact texts are rebound.
     */
    @Override
    public void setContact(ContactDTO Contact) {
        this.mContact = Contact;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    /**
     * No dirty bit or rebind is needed because executeBindings never reads the vcard.
     */
    @Override
    public void setVcard(VcardDTO Vcard) {
        this.mVcard = Vcard;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step. A setter that runs during this pass sets
        // bits for the next pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // contact
        ContactDTO contact = mContact;
        // contactViewModel
        ContactViewHolder contactViewModel = mContactViewModel;
        // contactViewModel.labelText
        java.lang.String contactViewModelLabelText = null;
        // contactViewModel.avatar
        android.graphics.drawable.Drawable contactViewModelAvatar = null;
        // contact.displayName
        java.lang.String contactDisplayName = null;
        // contact.presence.statusText
        java.lang.String presenceStatusText = null;
        // contactViewModel.labelText + contactViewModel.detailText
        java.lang.String contactViewModelSubtitleText = null;
        // contactViewModel.presenceVisible ? VISIBLE : INVISIBLE
        int contactViewModelPresenceVisibility = 0;
        // contactViewModel.detailVisible ? VISIBLE : INVISIBLE
        int contactViewModelNumberTextVISIBLEGONE = 0;

        if ((dirtyFlags & 0x9L) != 0) {
            // contact.presence
            PresenceDTO contactPresence = null;

            // A null contact, or a contact without presence, leaves the display name or the note
            // null, and the views are bound with null.
            if (contact != null) {
                // read contact.presence
                contactPresence = contact.getPresence();
                // read contact.displayName
                contactDisplayName = contact.getDisplayName();
            }
            if (contactPresence != null) {
                // read presence.statusText
                presenceStatusText = contactPresence.getNote();
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // contactViewModel.detailText
            java.lang.String contactViewModelDetailText = null;
            // contactViewModel.presenceVisible
            boolean contactViewModelPresenceVisible = false;
            // contactViewModel.detailVisible
            boolean contactViewModelDetailVisible = false;

            // With no view holder the two booleans stay false, so both dependent views become
            // INVISIBLE and the avatar drawable is null.
            if (contactViewModel != null) {
                contactViewModelAvatar = contactViewModel.presenceIcon();
                contactViewModelDetailText = contactViewModel.presenceEndsText();
                contactViewModelPresenceVisible = contactViewModel.hasPresenceStatus();
                contactViewModelDetailVisible = contactViewModel.hasPresence();
                contactViewModelLabelText = contactViewModel.activityName();
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (contactViewModelPresenceVisible) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (contactViewModelDetailVisible) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // Both false cases map to INVISIBLE, so the hidden views keep their space in the
            // layout.
            contactViewModelPresenceVisibility = ((contactViewModelPresenceVisible) ? (View.VISIBLE) : (View.INVISIBLE));
            contactViewModelNumberTextVISIBLEGONE = ((contactViewModelDetailVisible) ? (View.VISIBLE) : (View.INVISIBLE));
            // Label and detail are joined with no separator, e.g. "Meeting" and " until 5pm" give
            // "Meeting until 5pm".
            contactViewModelSubtitleText = ((contactViewModelLabelText) + (contactViewModelDetailText));
        }
        // batch finished
        if ((dirtyFlags & 0x9L) != 0) {
            // nameText shows the presence note, and phoneText shows the display name.
            TextViewBindingAdapter.setText(this.nameText, presenceStatusText);
            TextViewBindingAdapter.setText(this.phoneText, contactDisplayName);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.nameText.setVisibility(contactViewModelPresenceVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.avatarView, contactViewModelAvatar);
            TextViewBindingAdapter.setText(this.statusText, contactViewModelSubtitleText);
            this.statusText.setVisibility(contactViewModelNumberTextVISIBLEGONE);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listener never changes, so it is attached only on a full refresh.
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
