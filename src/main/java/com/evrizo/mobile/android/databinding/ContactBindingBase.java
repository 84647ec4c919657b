/*
 * Abstract data-binding base for a contact row. It holds four text views and a circular avatar,
 * which a subclass maps from its inflated layout. It also holds the contact and view holder that
 * the subclass binds and handles clicks against.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.contacts2.ContactViewHolder;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public abstract class ContactBindingBase extends ViewDataBinding {

    public final android.widget.TextView nameView;
    public final android.widget.TextView numberView;
    public final android.widget.TextView presenceView;
    public final android.widget.TextView subtitleView;
    public final de.hdodenhof.circleimageview.CircleImageView avatarView;
    /**
     * Null until assigned. The subclass reads it when it binds views and when it handles a row
     * click.
     */
    protected ContactViewHolder contactViewModel;
    protected ContactDTO contact;

    protected ContactBindingBase(Object bindingComponent, View root, int localFieldCount, android.widget.TextView nameView, android.widget.TextView numberView, android.widget.TextView presenceView, android.widget.TextView subtitleView, de.hdodenhof.circleimageview.CircleImageView avatarView) {
        super(bindingComponent, root, localFieldCount);
        this.nameView = nameView;
        this.numberView = numberView;
        this.presenceView = presenceView;
        this.subtitleView = subtitleView;
        this.avatarView = avatarView;
    }
}
