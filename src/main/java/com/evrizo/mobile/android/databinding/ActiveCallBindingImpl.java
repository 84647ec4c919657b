/*
 * Binds the active-call layout to a CallViewModel and a Call. Each setter sets a dirty bit and
 * requests a rebind. executeBindings later takes the bits, asks the view model for the name, phone
 * and two visibility flags of the current call, and writes them into the timer and text views.
 * Only the view model is registered for change notifications. The Call is not, so changes inside
 * it appear only when some bit causes another pass. The setters, the change callback and
 * executeBindings share the dirty bits under the instance lock.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrizo.mobile.android.BR;
import com.evrizo.mobile.android.R;

public class ActiveCallBindingImpl extends ActiveCallBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The photo (index 4) and the call info layout (index 5) are found by id. Indexes 0 to 3
        // are not in this map; they are the views whose tags the constructor resets.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.photo, 4);
        sViewsWithIds.put(R.id.call_info, 5);
    }

    public ActiveCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 6 must exceed the highest index used, 5, because mapBindings returns an
        // array of that size indexed as mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActiveCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves slot 0 for watching the view model. Each cast must match
        // its index, e.g. index 3 is the Chronometer and index 0 the root RelativeLayout.
        super(bindingComponent, root, 1
            , (android.widget.Chronometer) bindings[3]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Only the views at indexes 0 to 3 are reset here. The photo and the call info layout were
        // found by id and keep their tags.
        this.callTimer.setTag(null);
        this.rootLayout.setTag(null);
        this.nameText.setTag(null);
        this.detailText.setTag(null);
        setRootTag(root);
        // This runs after the field initializer, so mDirtyFlags ends up as 0x4, not all ones.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 means a full refresh. It replaces the pending bits instead of adding to
                // them, but executeBindings tests the mask 0x7, so any of the three bits
                // recomputes every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after any setter
            // or whole-object view-model notification.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 7 goes to setViewModel and id 29 to setCall, the same ids the setters pass
        // to notifyPropertyChanged. Any other id returns false to tell the caller nothing was
        // taken.
        if (7 == variableId) {
            setViewModel((com.evrizo.mobile.android.ui.voip.CallViewModel) variable);
        }
        else if (29 == variableId) {
            setCall((com.evrizo.engine.sdk.Call) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.evrizo.mobile.android.ui.voip.CallViewModel ViewModel) {
        // Moves the change listener to the new view model under local field 0, so its
        // notifications arrive in onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks the view model as changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setCall(@Nullable com.evrizo.engine.sdk.Call Call) {
        // The Call is only stored, not registered, so changes inside the Call object do not by
        // themselves lead to a rebind.
        this.mCall = Call;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is registered. Every other id falls through to
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.evrizo.mobile.android.ui.voip.CallViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.evrizo.mobile.android.ui.voip.CallViewModel ViewModel, int fieldId) {
        // Only a whole-object notification (BR._all) marks the view model dirty and returns true.
        // A notification for a single property returns false and leaves the views as they are.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the bits under the lock means a setter that runs during this pass
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evrizo.mobile.android.ui.voip.CallViewModel viewModel = mViewModel;
        boolean viewModelIsVisibleTimer = false;
        com.evrizo.engine.sdk.Call call = mCall;
        boolean viewModelIsVisibleName = false;
        int viewModelIsVisibleTimerViewVISIBLEViewGONE = 0;
        java.lang.String detailText = null;
        int viewModelIsVisibleNameViewVISIBLEViewGONE = 0;
        java.lang.String nameText = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // With a null view model both flags stay false and both strings stay null. The
                // timer and the name are then hidden, and both texts are set to null.
                if (viewModel != null) {
                    // read viewModel.isVisibleName(call)
                    viewModelIsVisibleName = viewModel.isVisibleName(call);
                    // read viewModel.isVisibleTimer(call)
                    viewModelIsVisibleTimer = viewModel.isVisibleTimer(call);
                    // read viewModel.getName(call, context)
                    nameText = viewModel.getName(call, getRoot().getContext());
                    // read viewModel.getPhone(call)
                    detailText = viewModel.getPhone(call);
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelIsVisibleTimer) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelIsVisibleName) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // read viewModel.isVisibleTimer(call) ? View.VISIBLE : View.GONE
                viewModelIsVisibleTimerViewVISIBLEViewGONE = ((viewModelIsVisibleTimer) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.isVisibleName(call) ? View.VISIBLE : View.GONE
                viewModelIsVisibleNameViewVISIBLEViewGONE = ((viewModelIsVisibleName) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: isVisibleTimer true and isVisibleName false make the timer VISIBLE and the name
        // GONE. The name text is still updated, so it is current if the name is shown later.
        if ((dirtyFlags & 0x7L) != 0) {

            this.callTimer.setVisibility(viewModelIsVisibleTimerViewVISIBLEViewGONE);
            this.nameText.setVisibility(viewModelIsVisibleNameViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, nameText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, detailText);
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
