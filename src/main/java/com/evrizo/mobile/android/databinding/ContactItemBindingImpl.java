/*
 * Binds one ContactDTO to a row layout. The detail text gets the first and last name joined by a
 * space, and a RelativeLayout section is shown only when the contact has presence data. setContact
 * stores the contact, sets a dirty bit and requests a rebind; executeBindings later reads the
 * stored contact and writes both views. Nothing is observed, so edits inside a ContactDTO reach
 * the views only after setContact or invalidateAll runs again.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrizo.mobile.android.R;

public class ContactItemBindingImpl extends ContactRowBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Indexes 3 to 6 are found by id. Indexes 0 to 2 are the root, the detail text and the
        // presence section, which the constructor casts and then resets.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.photoFrame, 3);
        sViewsWithIds.put(R.id.contactActivity, 4);
        sViewsWithIds.put(R.id.activityExpiryTimeText, 5);
        sViewsWithIds.put(R.id.noteTextField, 6);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView2;

    public ContactItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots cover indexes 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ContactItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable is registered, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            );
        this.detailText.setTag(null);
        // The root LinearLayout (index 0) and the RelativeLayout at index 2 are not passed to the
        // parent. They are kept here for tag reset and for the visibility set in executeBindings.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means a full refresh and bit 0x1 means a new contact. executeBindings
                // tests the mask 0x3, so either bit recomputes both views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            default: {
                variableSet = false;
                break;
            }
            // Only variable id 10 is accepted and routed to setContact. Other ids return false.
            case 10: {
                setContact((com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO) variable);
                variableSet= true;
                break;
            }
        }
        return variableSet;
    }

    @Override
    public void setContact(@Nullable com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO Contact) {
        this.contact = Contact;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 10 that setVariable accepts.
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO contact = this.contact;
        // The text is built in three steps: first name, then a space char, then last name.
        // Firstname "Ann" and Lastname "Lee" give "Ann Lee".
        java.lang.String detailTextContactFirstname = null;
        com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO contactPresence = null;
        java.lang.String contactLastname = null;
        // read contact.presence != null ? View.VISIBLE : View.GONE
        int contactPresenceViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null contact all three reads stay null. String concatenation then yields
                // "null null" for the text, and the presence section is hidden.
                if (contact != null) {
                    // read contact.Firstname
                    detailTextContactFirstname = contact.getFirstname();
                    // read contact.presence
                    contactPresence = contact.getPresence();
                    // read contact.Lastname
                    contactLastname = contact.getLastname();
                }

                // read (contact.Firstname) + (' ')
                detailTextContactFirstname = (detailTextContactFirstname) + (' ');
                // read contact.presence != null
                boolean contactPresenceJavaLangObjectNull = false;

                contactPresenceJavaLangObjectNull = (contactPresence) != (null);
                // Any non-null presence object shows the section, whatever it contains.
                if (contactPresenceJavaLangObjectNull) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }

                    // read contact.presence != null ? View.VISIBLE : View.GONE
                    contactPresenceViewVISIBLEViewGONE = ((contactPresenceJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read (contact.Firstname) + (' ') + (contact.Lastname)
                detailTextContactFirstname = (detailTextContactFirstname) + (contactLastname);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null last name alone still appends the text "null" after the space.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, detailTextContactFirstname);
            this.mboundView2.setVisibility(contactPresenceViewVISIBLEViewGONE);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
