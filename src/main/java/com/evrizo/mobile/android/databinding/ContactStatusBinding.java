/*
 * Binds a contact and its view holder onto a status row under a LinearLayout root, and sends row
 * taps to openContact. It reads the contact and view holder from the protected base-class fields.
 * executeBindings takes and clears mDirtyFlags under the lock, then runs a contact branch (mask
 * 0x9) and a view-holder branch (mask 0xc). invalidateAll sets 0x8, which both masks include, so
 * each invalidation refreshes every view and reattaches the row listener. Unlike
 * ContactItemBinding, a false detail flag here collapses the detail block with GONE.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.contacts2.ContactViewHolder;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.contacts.model.ActivityDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;

public class ContactStatusBinding extends ContactBindingBase implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    private final View.OnClickListener mCallback1;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.RelativeLayout mboundView2;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // photoFrame is found by id into slot 6 and becomes the base class's avatarView.
        sViewsWithIds.put(R.id.photoFrame, 6);
    }

    /**
     * Only one callback exists, so sourceId is ignored. Without a view holder the tap is dropped.
     */
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // contactViewModel
        ContactViewHolder contactViewModel = this.contactViewModel;
        // contactViewModel != null
        boolean contactViewModelJavaLangObjectNull = false;

        contactViewModelJavaLangObjectNull = (contactViewModel) != (null);
        if (contactViewModelJavaLangObjectNull) {
            contactViewModel.openContact();
        }
    }

    public ContactStatusBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ContactStatusBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes slots 4, 3, 1, 5 and 6 as nameView, numberView, presenceView, subtitleView and
        // avatarView, in the base constructor's order.
        super(bindingComponent, root, 0,
                (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[5]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[6]
        );
        // Clears the layout tags mapBindings used to locate the bound views, once they are held in
        // fields.
        this.nameView.setTag(null);
        this.numberView.setTag(null);
        this.presenceView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 2 is the detail block whose visibility follows hasPresence.
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListener(this, 1);
        // Sets the full-refresh bit, so the first pass fills every view and attaches mCallback1.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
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
        // Snapshots and clears under the lock, so changes flagged during this pass wait for the
        // next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // contact
        ContactDTO contact = this.contact;
        // contactViewModel
        ContactViewHolder contactViewModel = this.contactViewModel;
        // contact.displayName
        java.lang.String contactDisplayName = null;
        // contact.presence.statusText
        java.lang.String presenceStatusText = null;
        // activity.until.equals("never") ? GONE : VISIBLE
        int statusNoteMAEqualsNeverGONEVISIBLE = 0;
        // contactViewModel.detailText
        java.lang.String contactViewModelDetailText = null;
        // contactViewModel.labelText
        java.lang.String contactViewModelLabelText = null;
        // contactViewModel.avatar
        android.graphics.drawable.Drawable contactViewModelAvatar = null;
        // contactViewModel.statusIcon
        android.graphics.drawable.Drawable contactViewModelStatusIcon = null;
        // contactViewModel.detailVisible ? VISIBLE : GONE
        int contactViewModelElseIfJFalseEVISIBLEGONE = 0;

        if ((dirtyFlags & 0x9L) != 0) {
            // contact.presence
            PresenceDTO contactPresence = null;
            // presence.activity
            ActivityDTO presenceActivity = null;
            // activity.until
            java.lang.String activityUntil = null;
            // activity.until.equals("never")
            boolean statusNoteMAEqualsNever = false;

            // Each link of contact, presence, activity and expiration is read only if the one
            // before it is non-null. A break in the chain leaves every later value null.
            if (contact != null) {
                // read contact.presence
                contactPresence = contact.getPresence();
                // read contact.displayName
                contactDisplayName = contact.getDisplayName();
            }
            if (contactPresence != null) {
                // read presence.activity
                presenceActivity = contactPresence.getActivity();
                // read presence.statusText
                presenceStatusText = contactPresence.getNote();
            }
            if (presenceActivity != null) {
                // read activity.until
                activityUntil = presenceActivity.getExpiration();
            }
            // Only an exact "never" expiration hides nameView: "never" gives GONE, while any other
            // string, or a null anywhere in the chain, gives VISIBLE.
            if (activityUntil != null) {
                statusNoteMAEqualsNever = activityUntil.equals("never");
            }
            if ((dirtyFlags & 0x9L) != 0) {
                if (statusNoteMAEqualsNever) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            statusNoteMAEqualsNeverGONEVISIBLE = ((statusNoteMAEqualsNever) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // contactViewModel.detailVisible
            boolean contactViewModelDetailVisible = false;

            // A null view holder leaves the texts and icons null and hasPresence false, so the
            // detail block becomes GONE.
            if (contactViewModel != null) {
                contactViewModelAvatar = contactViewModel.presenceIcon();
                contactViewModelDetailText = contactViewModel.presenceEndsText();
                contactViewModelStatusIcon = contactViewModel.chatIcon();
                contactViewModelDetailVisible = contactViewModel.hasPresence();
                contactViewModelLabelText = contactViewModel.activityName();
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (contactViewModelDetailVisible) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // GONE rather than INVISIBLE, so a contact without presence gives up the detail
            // block's space.
            contactViewModelElseIfJFalseEVISIBLEGONE = ((contactViewModelDetailVisible) ? (View.VISIBLE) : (View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {
            // nameView takes the presence end text with the chat icon at its end. numberView takes
            // the presence icon at its start and the activity name as its text.
            TextViewBindingAdapter.setText(this.nameView, contactViewModelDetailText);
            TextViewBindingAdapter.setDrawableEnd(this.nameView, contactViewModelStatusIcon);
            TextViewBindingAdapter.setDrawableStart(this.numberView, contactViewModelAvatar);
            TextViewBindingAdapter.setText(this.numberView, contactViewModelLabelText);
            this.mboundView2.setVisibility(contactViewModelElseIfJFalseEVISIBLEGONE);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // nameView is also written in the view-holder branch, but that branch sets text and
            // icon while this one sets only visibility.
            this.nameView.setVisibility(statusNoteMAEqualsNeverGONEVISIBLE);
            // presenceView shows the display name, and subtitleView shows the presence note.
            TextViewBindingAdapter.setText(this.presenceView, contactDisplayName);
            TextViewBindingAdapter.setText(this.subtitleView, presenceStatusText);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listener is fixed, so it is attached only when the full-refresh bit is set.
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
