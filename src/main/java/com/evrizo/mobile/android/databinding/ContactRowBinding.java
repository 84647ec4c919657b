/*
 * Exposes the views of one contact row (four text views and an avatar image) plus a nullable
 * contact that a concrete subclass binds through setContact. Callers obtain an instance through
 * inflate, which inflates the row layout and returns the binding the data binding library built
 * for it.
 */
package com.evrizo.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public abstract class ContactRowBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final ImageView avatarImage;

    /**
     * Kept for the concrete subclass; nothing in this class reads or writes it.
     */
    @Nullable
    protected ContactDTO contact;

    protected ContactRowBinding(Object pBindingComponent, View pRoot,
                                        int pLocalFieldCount, TextView pTitleText,
                                        TextView pSubtitleText, TextView pDetailText,
                                        TextView pStatusText, ImageView pAvatarImage) {
        super(pBindingComponent, pRoot, pLocalFieldCount);
        this.titleText = pTitleText;

        this.subtitleText = pSubtitleText;

        this.detailText = pDetailText;
        this.statusText = pStatusText;

        this.avatarImage = pAvatarImage;
    }

    /**
     * Uses the library's default binding component, so callers without a custom component can
     * leave that argument out.
     */
    @NonNull
    public static ContactRowBinding inflate(@NonNull LayoutInflater pInflater,
                                                @Nullable ViewGroup pRoot,
                                                boolean pAttachToRoot) {
        return inflate(pInflater,
                pRoot,
                pAttachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ContactRowBinding inflate(@NonNull LayoutInflater pInflater,
                                                @Nullable ViewGroup pRoot,
                                                boolean pAttachToRoot,
                                                @Nullable Object pComponent) {
        // The result is cast, so inflation throws ClassCastException if the binding built for
        // R.layout.voip_search_row is not a ContactRowBinding. The pAttachToRoot flag is passed
        // through unchanged and decides whether the row is added to pRoot.
        return ((ContactRowBinding) ViewDataBinding
                .inflateInternal(pInflater,
                        R.layout.voip_search_row,
                        pRoot,
                        pAttachToRoot,
                        pComponent));
    }

    /**
     * Abstract, so each concrete binding decides how a contact, which may be null, reaches the row
     * views.
     */
    public abstract void setContact(@Nullable ContactDTO pContact);

}
