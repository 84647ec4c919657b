/*
 * Holds the dialer screen's views and a presenter variable for the voip_dialer layout, and offers
 * static entry points that attach a binding to a view already inflated. The protected constructor
 * stores each child view passed in by a subclass in a public final field, giving callers direct
 * access to the call buttons, the number input, the keypad rows and keys, and the hide and
 * transfer controls. setPresenter is left to a subclass, which decides how the presenter reaches
 * the views. bind(View) forwards to the two-argument bind with the default component, and that
 * method asks ViewDataBinding for the binding registered for the voip_dialer layout.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.KeyboardlessEditText;
import com.evrizo.mobile.android.ui.voip.DialerFragment;

public abstract class VoipDialerBinding extends ViewDataBinding {

    public final FloatingActionButton callButton;
    public final ImageView avatarView;
    public final RelativeLayout rootLayout;
    public final LinearLayout rowOneLayout;
    public final LinearLayout rowTwoLayout;
    public final LinearLayout rowThreeLayout;
    public final LinearLayout keyOneLayout;
    public final LinearLayout keyTwoLayout;
    public final LinearLayout keyThreeLayout;
    public final LinearLayout keyFourLayout;
    public final LinearLayout keyFiveLayout;
    public final LinearLayout keySixLayout;
    public final LinearLayout keySevenLayout;
    public final LinearLayout keyEightLayout;
    public final LinearLayout keyNineLayout;
    public final RelativeLayout keyStarLayout;
    public final KeyboardlessEditText numberInput;
    public final TextView numberLabel;
    public final ImageButton hideButton;
    public final TextView hideLabel;
    public final LinearLayout hideLayout;
    public final ImageButton callActionButton;
    public final LinearLayout transferLayout;
    public final TextView transferLabel;
    /**
     * Holds the value given to setPresenter; it is null until that method is called.
     */
    protected DialerFragment.DialerPresenter presenter;

    /**
     * localFieldCount goes to ViewDataBinding unchanged, and each view argument is stored in the
     * field of the same name, so the calling subclass decides which view lands where.
     */
    protected VoipDialerBinding(Object bindingComponent, View root, int localFieldCount,
                                FloatingActionButton callButton,
                                ImageView avatarView,
                                RelativeLayout rootLayout,
                                LinearLayout rowOneLayout,
                                LinearLayout rowTwoLayout,
                                LinearLayout rowThreeLayout,
                                LinearLayout keyOneLayout,
                                LinearLayout keyTwoLayout,
                                LinearLayout keyThreeLayout,
                                LinearLayout keyFourLayout,
                                LinearLayout keyFiveLayout,
                                LinearLayout keySixLayout,
                                LinearLayout keySevenLayout,
                                LinearLayout keyEightLayout,
                                LinearLayout keyNineLayout,
                                RelativeLayout keyStarLayout,
                                KeyboardlessEditText numberInput,
                                TextView numberLabel,
                                ImageButton hideButton,
                                TextView hideLabel,
                                LinearLayout hideLayout,
                                ImageButton callActionButton,
                                LinearLayout transferLayout,
                                TextView transferLabel) {
        super(bindingComponent, root, localFieldCount);
        this.callButton = callButton;
        this.avatarView = avatarView;
        this.rootLayout = rootLayout;
        this.rowOneLayout = rowOneLayout;
        this.rowTwoLayout = rowTwoLayout;
        this.rowThreeLayout = rowThreeLayout;
        this.keyOneLayout = keyOneLayout;
        this.keyTwoLayout = keyTwoLayout;
        this.keyThreeLayout = keyThreeLayout;
        this.keyFourLayout = keyFourLayout;
        this.keyFiveLayout = keyFiveLayout;
        this.keySixLayout = keySixLayout;
        this.keySevenLayout = keySevenLayout;
        this.keyEightLayout = keyEightLayout;
        this.keyNineLayout = keyNineLayout;
        this.keyStarLayout = keyStarLayout;
        this.numberInput = numberInput;
        this.numberLabel = numberLabel;
        this.hideButton = hideButton;
        this.hideLabel = hideLabel;
        this.hideLayout = hideLayout;
        this.callActionButton = callActionButton;
        this.transferLayout = transferLayout;
        this.transferLabel = transferLabel;
    }

    /**
     * Subclasses store the presenter and decide how it drives the views; no code in this class
     * reads it.
     */
    public abstract void setPresenter(DialerFragment.DialerPresenter presenter);

    /**
     * Uses the component currently set as default in DataBindingUtil, so callers need not pass one
     * themselves.
     */
    public static VoipDialerBinding bind(View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Prefer {@link #bind(View)}.
     */
    @Deprecated
    public static VoipDialerBinding bind(View root, Object bindingComponent) {
        // The layout id tells ViewDataBinding which concrete binding to create for root; the cast
        // narrows its general result to this class.
        return (VoipDialerBinding) ViewDataBinding.bind(bindingComponent, root, R.layout.voip_dialer);
    }

}
