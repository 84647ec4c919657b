/*
 * Base binding for one contact list row. The row has name, phone and status texts, two circular
 * images (avatar and photo) and an icon. It carries three bound values: a contact, a vCard and a
 * view holder used as the row's view model. Subclasses implement the three setters and choose
 * which values feed the views, and rows come from the contacts_list_item_rx2 layout through the
 * static inflate methods.
 */
package com.evrizo.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.contacts2.ContactViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ContactsListItemBinding extends ViewDataBinding {
  public final CircleImageView avatarView;

  public final ImageView iconView;

  public final TextView nameText;

  public final CircleImageView photoView;

  public final TextView phoneText;

  public final TextView statusText;

  protected ContactDTO mContact;

  protected VcardDTO mVcard;

  protected ContactViewHolder mContactViewModel;

  /**
   * Views are passed in a fixed order that does not follow the field order. Because there are two
   * CircleImageView parameters, swapping them would still compile.
   */
  protected ContactsListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameText, TextView phoneText, CircleImageView avatarView, ImageView iconView,
      TextView statusText, CircleImageView photoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.phoneText = phoneText;
    this.avatarView = avatarView;
    this.iconView = iconView;
    this.statusText = statusText;
    this.photoView = photoView;
  }

  public abstract void setContact(ContactDTO contact);

  public ContactDTO getContact() {
    return mContact;
  }

  public abstract void setVcard(VcardDTO vcard);

  public VcardDTO getVcard() {
    return mVcard;
  }

  /**
   * Unlike the contact and the vCard, the view model has no getter.
   */
  public abstract void setContactViewModel(ContactViewHolder contactViewModel);

  public static ContactsListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the inflated result, so the layout must resolve to this binding type.
   */
  @Deprecated
  public static ContactsListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ((ContactsListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.contacts_list_item_rx2, root, attachToRoot, component));
  }
}
