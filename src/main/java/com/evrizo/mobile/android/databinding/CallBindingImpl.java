/*
 * Binds a call screen. Setting a CallViewModel or a Call marks a dirty bit and requests a rebind,
 * and executeBindings later turns both values into the caller name, the status text and the
 * visibility of the name and the chronometer. The view model is also registered as observed field
 * 0, so a change it reports marks the same bit without a setter call. Dirty bits are read and
 * reset under the object's lock, so setters called while a bind runs queue work for the next pass.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallBindingImpl extends CallBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Gives slots 4 and 5 of the array returned by mapBindings to views that have ids but no
     * binding expression. Slots 0 to 3 are the tagged views that the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(
                R.id.call_info,
                4);

        sViewsWithIds.put(
                R.id.photo,
                5);
    }

    // Bits: 1 callViewModel, 2 call, 4 initial bind
    private long dirtyFlags = -1;

    public CallBindingImpl(
            DataBindingComponent bindingComponent, View root) {
        // Six slots cover the four tagged views and the two id-only views, and this count must
        // match the indexes 0 to 5 cast in the private constructor.
        this(
                bindingComponent,
                root,
                ViewDataBinding.mapBindings(
                        bindingComponent,
                        root,
                        6,
                        sIncludes,
                        sViewsWithIds));
    }

    private CallBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(
                bindingComponent,
                root,
                1,
                (Chronometer) bindings[3],
                (RelativeLayout) bindings[4],
                (FrameLayout) bindings[0],
                (CircleImageView) bindings[5],
                (TextView) bindings[2],
                (TextView) bindings[1]);
        // Clears the binding tags that mapBindings used to find these views. The root then gets
        // its own tag from setRootTag, so the binding can be looked up from the root view.
        this.durationChronometer.setTag(null);
        this.photoContainer.setTag(null);
        this.nameText.setTag(null);
        this.statusText.setTag(null);
        setRootTag(
                root);
        // Replaces the -1 start value with only the initial-bind bit 4. That bit lies inside mask
        // 0x7, so the first pass sets all four bound views.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onCallChanged(
                        (CallViewModel) object,
                        fieldId);
            }
        }
        return false;
    }

    private boolean onCallChanged(
            CallViewModel callViewModel,
            int fieldId) {
        // A change reported with field id 0 marks the view model bit and returns true, which makes
        // the base class request a rebind. Any other id is ignored and returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCallViewModel(
            @Nullable CallViewModel CallViewModel) {
        // Moves the change listener from the previous view model to this one, or drops it when
        // null is passed. Only the current view model can then dirty the binding.
        updateRegistration(
                0,
                CallViewModel);
        this.callViewModel = CallViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(
                7);
        super.requestRebind();
    }

    @Override
    public void setCall(
            @Nullable Call call) {
        // The Call is not registered for observation. A change inside the same Call object reaches
        // the views only after setCall or invalidateAll runs again.
        this.call = call;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(
                29);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and zeroes the flags under the lock, so a setter running during this pass sets
        // bits for the next pass instead of losing them.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.evrizo.mobile.android.ui.voip.CallViewModel callViewModel = this.callViewModel;
        Call call = this.call;

        boolean callViewModelIsVisibleName = false;
        int callViewModelIsVisibleNameVISIBLEGONE = 0;
        java.lang.String callViewModelFormatCallerName = null;
        boolean callViewModelIsCallStarted = false;
        java.lang.String callViewModelFormatCallerStatus = null;
        int callViewModelIsCallStartedVISIBLEGONE = 0;

        // Mask 0x7 covers the view model, the call and the initial bind, so any of them recomputes
        // every value. With a null view model both booleans stay false and both texts stay null.
        if ((dirtyFlags & 0x7L) != 0) {

            if (callViewModel != null) {
                callViewModelIsVisibleName = callViewModel.isVisibleName(call);
                callViewModelIsCallStarted = callViewModel.isCallStarted(call);
                callViewModelFormatCallerName = callViewModel.formatCallerName(call, this.getRoot().getContext());
                callViewModelFormatCallerStatus = callViewModel.formatCallerStatus(call);
            }

            if ((dirtyFlags & 0x7L) != 0) {
                if (callViewModelIsVisibleName) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            if ((dirtyFlags & 0x7L) != 0) {
                if (callViewModelIsCallStarted) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }

            // View.VISIBLE is 0 and View.GONE is 8. For example, isCallStarted(call) returning
            // false hides the chronometer with 8, and a null view model hides both the name and
            // the chronometer.
            callViewModelIsVisibleNameVISIBLEGONE = (callViewModelIsVisibleName) ? 0 : 8;
            callViewModelIsCallStartedVISIBLEGONE = (callViewModelIsCallStarted) ? 0 : 8;
        }

        if ((dirtyFlags & 0x7L) != 0) {

            this.durationChronometer.setVisibility(callViewModelIsCallStartedVISIBLEGONE);
            this.nameText.setVisibility(callViewModelIsVisibleNameVISIBLEGONE);
            TextViewBindingAdapter.setText(this.nameText, callViewModelFormatCallerName);
            TextViewBindingAdapter.setText(this.statusText, callViewModelFormatCallerStatus);
        }
    }
}
