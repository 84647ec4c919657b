/*
 * Displays a contact from a binder file's vCard and offers to save it. onCreate unwraps the
 * BinderFile from the fragment arguments, and onViewCreated finds the views and starts a
 * ContactFileLoadTask on the resource's local path. The task's success callback hands the parsed
 * VCard to showContact, which fills the avatar, name and organization and inflates one row per
 * phone, email and address. The parsed card is kept in a field so the action bar's Save button can
 * pass it to ContactFileUtil.saveContact. onDestroy cancels any load still running.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.ListProperty;
import ezvcard.property.Photo;
import ezvcard.property.SimpleProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.List;

import org.parceler.Parcels;

/**
 * Shows the details of a contact (vCard) file and lets the user save it.
 */
public class ContactFileDetailsFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {

    /**
     * Null when the fragment has no arguments, in which case loadContact returns without loading.
     */
    private BinderFile binderFile;
    private MXAvatarImageView avatarView;
    private ImageView bigAvatarView;
    private TextView nameView;
    private TextView statusView;
    private LinearLayout phonesLayout;
    private LinearLayout emailsLayout;
    private LinearLayout addressLayout;
    private ProgressBar progressBar;
    /**
     * Set only by showContact, after a non-null card arrives and the activity is still alive;
     * until then saveContact does nothing.
     */
    private VCard card;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private ContactFileLoadTask loadTask;

    private void saveContact() {
        if (card == null) {
            return;
        }

        ContactFileUtil.saveContact(getActivity(), card);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        // The Save button shown here is the right text button that onClick maps to saveContact.
        SimpleBarConfiguration simpleBarConfiguration = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Contact_Details);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsNormal(R.string.Save_contact);
            }
        };
        return simpleBarConfiguration;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text button saves the card; the left text button closes the adaptive UI
        // through onClose.
        if (id == R.id.btn_right_text) {
            saveContact();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    /**
     * Protected so subclasses can change what closing does.
     */
    protected void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The arguments must carry a Parceler-wrapped BinderFileVO under the key
            // "BinderFileVO"; it is converted to the BinderFile that loadContact reads.
            BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            binderFile = vo.toBinderFile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_file_details, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            // Passing true lets AsyncTask interrupt the worker thread if the load is already
            // running.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
        avatarView = (MXAvatarImageView) mRootView.findViewById(R.id.iv_avatar);
        bigAvatarView = (ImageView) mRootView.findViewById(R.id.iv_big_avatar);
        nameView = (TextView) mRootView.findViewById(R.id.tv_name);
        statusView = (TextView) mRootView.findViewById(R.id.tv_status);
        phonesLayout = (LinearLayout) mRootView.findViewById(R.id.layout_phones);
        emailsLayout = (LinearLayout) mRootView.findViewById(R.id.layout_emails);
        addressLayout = (LinearLayout) mRootView.findViewById(R.id.layout_address);

        // Loading starts only after every view field is assigned, so showContact can fill them.
        loadContact();
    }

    private void loadContact() {
        if (binderFile == null) {
            return;
        }

        BinderResource originalResource = binderFile.getOriginalResource();
        if (originalResource == null) {
            return;
        }

        String localPath = originalResource.getPath();
        if (localPath == null) {
            return;
        }

        // The flag passed to the task turns on only for content lengths above 64000: a length of
        // 64000 gives false, and 64001 gives true.
        boolean isUseLocalCache = originalResource.getContentLength() > 64000L;
        loadTask = new ContactFileLoadTask(isUseLocalCache, new ContactFileLoadTask.CallBack() {
            @Override
            public void onLoadSuccess(VCard card) {
                showContact(card);
            }
        });

        // THREAD_POOL_EXECUTOR runs this load in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localPath);
    }

    private void showContact(VCard card) {
        if (card == null) {
            return;
        }

        // Activity.isDestroyed exists only from API 17, so older devices skip this guard; on newer
        // ones, a result that arrives after the activity is gone is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                return;
            }
        }

        this.card = card;

        // Name parts default to empty strings so that a card without a formatted or structured
        // name still displays.
        String fullName = "";
        SimpleProperty nameProperty = card.getFormattedName();
        if (nameProperty != null) {
            fullName = (String) nameProperty.getValue();
        }

        String givenName = "";
        String familyName = "";
        StructuredName structuredName = card.getStructuredName();
        if (structuredName != null) {
            givenName = structuredName.getGiven();
            familyName = structuredName.getFamily();
        }

        List<Photo> photos = card.getPhotos();
        // Only the first photo is used; when there is no photo, or it has no inline data, the
        // avatar shows initials built from the given and family names.
        if (photos == null || photos.isEmpty() || photos.get(0).getData() == null) {
            if (avatarView != null) {
                avatarView.setAvatarPicture(null, UserNameUtil.getInitials(givenName, familyName));
            }
        } else {
            byte[] photo = photos.get(0).getData();
            // The decoded bitmap feeds only the big avatar; the small avatar receives the raw
            // bytes plus initials.
            Bitmap b = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            if (avatarView != null) {
                avatarView.setImageByte(photo, UserNameUtil.getInitials(givenName, familyName));
            }
            if (bigAvatarView != null) {
                bigAvatarView.setImageBitmap(b);
            }
        }

        if (nameView != null) {
            nameView.setText(fullName);
        }

        ListProperty titleProperty = card.getOrganization();
        if (titleProperty != null) {
            // Only the first organization value is shown, and it goes in the status line.
            List titles = titleProperty.getValues();
            if (titles != null && !titles.isEmpty()) {
                if (statusView != null) {
                    statusView.setText(titles.get(0).toString());
                }
            }
        }

        List<Telephone> telephones = card.getTelephoneNumbers();
        if (telephones != null) {
            for (Telephone telephone : telephones) {
                String type;
                // Only the first type of each entry decides its label; an entry with an empty
                // type list is labelled as other.
                TelephoneType firstType = telephone.getTypes().isEmpty() ? null : telephone.getTypes().get(0);
                if (firstType == TelephoneType.CELL) {
                    type = getString(R.string.Phone);
                } else if (firstType == TelephoneType.WORK) {
                    type = getString(R.string.Work_phone);
                } else if (firstType == TelephoneType.HOME) {
                    type = getString(R.string.Home_);
                } else {
                    type = getString(R.string.Other);
                }
                addContactItem(phonesLayout, type, telephone.getText());
            }
        }

        List<Email> emails = card.getEmails();
        if (emails != null) {
            for (Email email : emails) {
                String type;
                // Emails and addresses have no cell case: HOME and WORK get their own labels, and
                // any other first type, or none, is labelled Other.
                EmailType firstType = email.getTypes().isEmpty() ? null : email.getTypes().get(0);
                if (firstType == EmailType.HOME) {
                    type = getString(R.string.Home_);
                } else if (firstType == EmailType.WORK) {
                    type = getString(R.string.Work);
                } else {
                    type = getString(R.string.Other);
                }
                addContactItem(emailsLayout, type, email.getValue());
            }
        }

        List<Address> addresses = card.getAddresses();
        if (addresses != null) {
            for (Address address : addresses) {
                String type;
                AddressType firstType = address.getTypes().isEmpty() ? null : address.getTypes().get(0);
                if (firstType == AddressType.HOME) {
                    type = getString(R.string.Home_);
                } else if (firstType == AddressType.WORK) {
                    type = getString(R.string.Work);
                } else {
                    type = getString(R.string.Other);
                }
                // Only the street part of each address is shown.
                addContactItem(addressLayout, type, address.getStreetAddress());
            }
        }

        // Reached only after a full display; the early returns above leave the progress bar
        // visible.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void addContactItem(ViewGroup root, String title, String value) {
        // Each row is inflated from layout_contact_item and appended after any rows already in the
        // section; a missing title or value view is left unset.
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_contact_item, null, false);
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        TextView valueView = (TextView) itemView.findViewById(R.id.tv_value);

        if (titleView != null) {
            titleView.setText(title);
        }

        if (valueView != null) {
            valueView.setText(value);
        }

        root.addView(itemView);
    }
}
