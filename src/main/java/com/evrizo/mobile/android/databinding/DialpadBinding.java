/*
 * Binds a dial-pad layout to a DialerFragment.DialerPresenter. The constructor takes views from a
 * 36-slot array built from the inflated layout, clears their tags and creates twenty ClickListener
 * objects, each carrying a numeric source id that leads back into onClick. invalidateAll and
 * setPresenter set bits in dirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits under the lock. Depending on which bits are set, it attaches the listeners, picks
 * light or dark icons and separator colours, and shows or hides the transfer row. A click goes to
 * whichever presenter is set when it happens, and is dropped when none is.
 */
package com.evrizo.mobile.android.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.ColorHelper;
import com.evrizo.mobile.android.ui.KeyboardlessEditText;

/**
 * Implements ClickHandler so that every listener created in the constructor calls back into
 * onClick with its own source id.
 */
public class DialpadBinding extends VoipDialerBinding implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Views that have an id but no binding expression: mapBindings puts each one at the slot given
     * here, so bottom_bar, dial_string_layout, dialed_number and emergency_number land in
     * bindings[32] to bindings[35].
     */
    private static final SparseIntArray viewIndexes = new SparseIntArray();

    static {
        viewIndexes.put(R.id.bottom_bar, 32);
        viewIndexes.put(R.id.dial_string_layout, 33);
        viewIndexes.put(R.id.dialed_number, 34);
        viewIndexes.put(R.id.emergency_number, 35);
    }

    /**
     * Pending-work bits, guarded by synchronized(this): 1 means the presenter changed and 2 means
     * everything must be rebound. The field starts with every bit set, but the constructor's call
     * to invalidateAll replaces that with 2 before any bind runs.
     */
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout3;
    /**
     * Eleven divider views, taken from the even slots 10 to 30; executeBindings colours each one
     * according to the background colour.
     */
    private final View separator1;
    private final View separator2;
    private final View separator3;
    private final View separator4;
    private final View separator5;
    private final View separator6;
    private final View separator7;
    private final View separator8;
    private final View separator9;
    private final View separator10;
    private final View separator11;
    /**
     * onClick dispatches on the id each listener was built with, not on the field name. For
     * example, key3Listener carries id 14, which becomes digit '6', and key0Listener carries id
     * 20, which becomes '#'.
     */
    private final View.OnClickListener key4Listener;
    private final View.OnClickListener key8Listener;
    private final View.OnClickListener commandListener3;
    private final View.OnClickListener key7Listener;
    private final View.OnClickListener key1Listener;
    private final View.OnClickListener key5Listener;
    private final View.OnClickListener key9Listener;
    private final View.OnClickListener commandListener4;
    private final View.OnClickListener key2Listener;
    private final View.OnClickListener key6Listener;
    private final View.OnClickListener commandListener11;
    private final View.OnClickListener key3Listener;
    private final View.OnClickListener key0Listener;
    private final View.OnClickListener commandListener8;
    private final View.OnClickListener commandListener9;
    private final View.OnClickListener commandListener18;
    private final View.OnClickListener commandListener6;
    private final View.OnClickListener commandListener2;
    private final View.OnClickListener commandListener7;
    private final View.OnClickListener commandListener19;

    /**
     * Delegates to the private constructor so that the view array is built and handed on in a
     * single expression, because the superclass constructor has to run first.
     */
    public DialpadBinding(DataBindingComponent bindingComponent, View root) {
        // 36 is the size of the array: slots 0 to 31 come from the layout's tagged views and slots
        // 32 to 35 come from viewIndexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, includes, viewIndexes));
    }

    private DialpadBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because this binding tracks nothing observable. Each cast must
        // match the view type at that slot, or a ClassCastException is thrown here.
        super(bindingComponent, root, 0, (FloatingActionButton) bindings[1], (ImageView) bindings[8], (RelativeLayout) bindings[32], (LinearLayout) bindings[29], (LinearLayout) bindings[9], (LinearLayout) bindings[11], (LinearLayout) bindings[13], (LinearLayout) bindings[15], (LinearLayout) bindings[17], (LinearLayout) bindings[19], (LinearLayout) bindings[21], (LinearLayout) bindings[23], (LinearLayout) bindings[25], (LinearLayout) bindings[31], (LinearLayout) bindings[27], (RelativeLayout) bindings[33], (KeyboardlessEditText) bindings[34], (TextView) bindings[35], (ImageButton) bindings[3], (TextView) bindings[4], (LinearLayout) bindings[2], (ImageButton) bindings[6], (LinearLayout) bindings[5], (TextView) bindings[7]);
        // Each tag is nulled once its view has been captured; from here on, the fields hold the
        // references.
        this.callButton.setTag(null);
        this.avatarView.setTag(null);
        this.rowOneLayout.setTag(null);
        this.rowTwoLayout.setTag(null);
        this.rowThreeLayout.setTag(null);
        this.keyOneLayout.setTag(null);
        this.keyTwoLayout.setTag(null);
        this.keyThreeLayout.setTag(null);
        this.keyFourLayout.setTag(null);
        this.keyFiveLayout.setTag(null);
        this.keySixLayout.setTag(null);
        this.keySevenLayout.setTag(null);
        this.keyEightLayout.setTag(null);
        this.keyNineLayout.setTag(null);
        this.hideButton.setTag(null);
        this.hideLabel.setTag(null);
        this.hideLayout.setTag(null);
        // bindings[0] is the layout root; it is kept only so its tag can be cleared.
        this.rootLayout3 = (RelativeLayout) bindings[0];
        this.rootLayout3.setTag(null);
        this.separator1 = (View) bindings[10];
        this.separator1.setTag(null);
        this.separator2 = (View) bindings[12];
        this.separator2.setTag(null);
        this.separator3 = (View) bindings[14];
        this.separator3.setTag(null);
        this.separator4 = (View) bindings[16];
        this.separator4.setTag(null);
        this.separator5 = (View) bindings[18];
        this.separator5.setTag(null);
        this.separator6 = (View) bindings[20];
        this.separator6.setTag(null);
        this.separator7 = (View) bindings[22];
        this.separator7.setTag(null);
        this.separator8 = (View) bindings[24];
        this.separator8.setTag(null);
        this.separator9 = (View) bindings[26];
        this.separator9.setTag(null);
        this.separator10 = (View) bindings[28];
        this.separator10.setTag(null);
        this.separator11 = (View) bindings[30];
        this.separator11.setTag(null);
        this.callActionButton.setTag(null);
        this.transferLayout.setTag(null);
        this.transferLabel.setTag(null);
        // Associates this binding with the root view so it can be looked up from that view later.
        setRootTag(root);
        // The listeners are created before invalidateAll, so the rebind it requests finds them
        // assigned. Ids 1 to 20 each match exactly one case in onClick.
        this.key4Listener = new ClickListener(this, 12);
        this.key8Listener = new ClickListener(this, 16);
        this.commandListener3 = new ClickListener(this, 3);
        this.key7Listener = new ClickListener(this, 15);
        this.key1Listener = new ClickListener(this, 1);
        this.key5Listener = new ClickListener(this, 5);
        this.key9Listener = new ClickListener(this, 17);
        this.commandListener4 = new ClickListener(this, 4);
        this.key2Listener = new ClickListener(this, 10);
        this.key6Listener = new ClickListener(this, 13);
        this.commandListener11 = new ClickListener(this, 11);
        this.key3Listener = new ClickListener(this, 14);
        this.key0Listener = new ClickListener(this, 20);
        this.commandListener8 = new ClickListener(this, 8);
        this.commandListener9 = new ClickListener(this, 9);
        this.commandListener18 = new ClickListener(this, 18);
        this.commandListener6 = new ClickListener(this, 6);
        this.commandListener2 = new ClickListener(this, 2);
        this.commandListener7 = new ClickListener(this, 7);
        this.commandListener19 = new ClickListener(this, 19);
        invalidateAll();
    }

    /**
     * No observable fields are registered (the local field count is 0), so there is never a change
     * to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Returns true from the time a setter or invalidateAll sets a bit until executeBindings resets
     * the flags to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. A pending bit 1 can be dropped because executeBindings
            // tests mask 3 for the presenter-dependent step, so bit 2 alone also triggers it.
            // requestRebind is called after the synchronized block ends.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * Sets only bit 1. The rebind that follows therefore recomputes the transfer row's visibility
     * but leaves listeners and drawables alone, unless bit 2 is also pending.
     */
    @Override
    public void setPresenter(com.evrizo.mobile.android.ui.voip.DialerFragment.DialerPresenter Presenter) {
        // The field is written before the flag is set, so a rebind that sees bit 1 also reads the
        // new presenter.
        this.presenter = Presenter;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        // Property change callbacks are notified before the rebind is requested.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    /**
     * Receives the source id of the clicked listener. Each case reads the presenter at click time,
     * so a presenter set after binding still gets clicks and a null presenter turns the click into
     * a no-op. Id 1 calls, ids 2 to 4 hide, ids 5 to 7 transfer, id 8 goes back, ids 9 to 17 send
     * '1' to '9', id 18 sends '*', id 19 '0' and id 20 '#'. Any other id matches no case and does
     * nothing.
     */
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        boolean presenterJavaLangObjectNull = false;
        switch (sourceId) {
            // Id 1 comes from key1Listener, which executeBindings attaches to callButton.
            case 1:
                // presenter
                com.evrizo.mobile.android.ui.voip.DialerFragment.DialerPresenter Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onCallClicked();
                }
                break;
            // Ids 2, 3 and 4 are attached to hideLayout, hideButton and hideLabel, so the whole
            // hide area acts as one control.
            case 2:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onHideClicked();
                }
                break;
            case 3:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onHideClicked();
                }
                break;
            case 4:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onHideClicked();
                }
                break;
            // Ids 5, 6 and 7 are attached to transferLayout, callActionButton and transferLabel.
            case 5:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onTransferClicked();
                }
                break;
            case 6:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onTransferClicked();
                }
                break;
            case 7:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onTransferClicked();
                }
                break;
            // Id 8 is attached to avatarView, which displays the back icon chosen in
            // executeBindings.
            case 8:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onBackClicked();
                }
                break;
            // Ids 9 to 17 send '1' to '9' in order and are attached, in that order, to
            // rowTwoLayout, rowThreeLayout and keyOneLayout through keySevenLayout.
            case 9:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('1');
                }
                break;
            case 10:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('2');
                }
                break;
            case 11:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('3');
                }
                break;
            case 12:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('4');
                }
                break;
            case 13:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('5');
                }
                break;
            case 14:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('6');
                }
                break;
            case 15:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('7');
                }
                break;
            case 16:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('8');
                }
                break;
            case 17:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('9');
                }
                break;
            // Ids 18, 19 and 20 are attached to keyNineLayout, rowOneLayout and keyEightLayout,
            // giving '*', '0' and '#'.
            case 18:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('*');
                }
                break;
            case 19:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('0');
                }
                break;
            case 20:
                // presenter
                Presenter = this.presenter;
                // presenter != null
                presenterJavaLangObjectNull = Presenter != null;
                if (presenterJavaLangObjectNull) {
                    Presenter.onDigitClicked('#');
                }
                break;
        }
    }

    /**
     * Copies the flags and zeroes them inside the lock. A setter that runs during the bind
     * therefore sets fresh bits and requests another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The presenter is read once into a local, so the availability check below uses the same
        // instance throughout this pass.
        com.evrizo.mobile.android.ui.voip.DialerFragment.DialerPresenter Presenter = this.presenter;
        if ((dirtyFlags & 2L) != 0) {
            // Each colour check records which variant was chosen as a bit in the local flags.
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator1, R.color.voip_background)) ? 32768L : 16384L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator9, R.color.voip_background)) ? 131072L : 65536L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator6, R.color.voip_background)) ? 512L : 256L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator7, R.color.voip_background)) ? 2097152L : 1048576L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator8, R.color.voip_background)) ? 32L : 16L;
            }
            if ((dirtyFlags & 2L) != 0) {
                // The call-action and hide buttons are tested against R.color.background_color;
                // every other view is tested against R.color.voip_background.
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.callActionButton, R.color.background_color)) ? 33554432L : 16777216L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator5, R.color.voip_background)) ? 134217728L : 67108864L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator11, R.color.voip_background)) ? 8192L : 4096L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator10, R.color.voip_background)) ? 8L : 4L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator2, R.color.voip_background)) ? 2147483648L : 1073741824L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator3, R.color.voip_background)) ? 536870912L : 268435456L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.hideButton, R.color.background_color)) ? 2048L : 1024L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator4, R.color.voip_background)) ? 128L : 64L;
            }
            if ((dirtyFlags & 2L) != 0) {
                dirtyFlags |= ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.avatarView, R.color.voip_background)) ? 8388608L : 4194304L;
            }
        }
        // Stays VISIBLE only when the presenter reports that transfer is available. The value
        // reaches the view only when bit 1 or bit 2 was pending.
        int bottomBarViewJavaLangObjectNull = View.VISIBLE;
        if ((dirtyFlags & 3L) != 0) {
            boolean presenterJavaLangObjectNull;
            // A null presenter counts as no transfer, so after setPresenter(null) the next rebind
            // hides transferLayout. isTransferAvailable receives the root view's context.
            if (Presenter != null) {
                presenterJavaLangObjectNull = Presenter.isTransferAvailable(getRoot().getContext());
            } else {
                presenterJavaLangObjectNull = false;
            }
            if ((dirtyFlags & 3L) != 0) {
                if (presenterJavaLangObjectNull) {
                    dirtyFlags |= 524288L;
                } else {
                    dirtyFlags |= 262144L;
                }
            }
            if (!presenterJavaLangObjectNull) {
                // GONE rather than INVISIBLE, so the hidden row takes up no space in the layout.
                bottomBarViewJavaLangObjectNull = View.GONE;
            }
        }
        // Full bind: attaches every listener and picks each themed drawable or colour. The
        // listener fields are final, so this work runs only when bit 2 is set, never for a
        // presenter change alone.
        if ((dirtyFlags & 2L) != 0) {
            // callButton gets id 1, which onClick turns into onCallClicked.
            this.callButton.setOnClickListener(this.key1Listener);
            this.avatarView.setOnClickListener(this.commandListener8);
            ImageView avatarView = this.avatarView;
            Context avatarContext;
            int avatarDrawable;
            // A dark voip_background selects the _w back icon and a light one selects the _b icon.
            // It is set as the image content, whereas the button icons below are set as
            // backgrounds.
            if (ColorHelper.isDark(ViewDataBinding.getColorFromResource(avatarView, R.color.voip_background))) {
                avatarContext = this.avatarView.getContext();
                avatarDrawable = R.drawable.voip_dialer_keypad_back_w;
            } else {
                avatarContext = this.avatarView.getContext();
                avatarDrawable = R.drawable.voip_dialer_keypad_back_b;
            }
            ImageViewBindingAdapter.setImageDrawable(avatarView, AppCompatResources.getDrawable(avatarContext, avatarDrawable));
            // Key layouts are wired by id: rowOneLayout sends '0', rowTwoLayout '1',
            // rowThreeLayout '2', keyOneLayout to keySevenLayout '3' to '9', keyEightLayout '#'
            // and keyNineLayout '*'.
            this.rowOneLayout.setOnClickListener(this.commandListener19);
            this.rowTwoLayout.setOnClickListener(this.commandListener9);
            this.rowThreeLayout.setOnClickListener(this.key2Listener);
            this.keyOneLayout.setOnClickListener(this.commandListener11);
            this.keyTwoLayout.setOnClickListener(this.key4Listener);
            this.keyThreeLayout.setOnClickListener(this.key6Listener);
            this.keyFourLayout.setOnClickListener(this.key3Listener);
            this.keyFiveLayout.setOnClickListener(this.key7Listener);
            this.keySixLayout.setOnClickListener(this.key8Listener);
            this.keySevenLayout.setOnClickListener(this.key9Listener);
            this.keyEightLayout.setOnClickListener(this.key0Listener);
            this.keyNineLayout.setOnClickListener(this.commandListener18);
            ImageButton hideButton = this.hideButton;
            Context hideContext;
            int hideDrawable;
            // Follows the same light/dark rule as the avatar, but is tested against
            // R.color.background_color, and the chosen icon replaces the button's background.
            if (ColorHelper.isDark(ViewDataBinding.getColorFromResource(hideButton, R.color.background_color))) {
                hideContext = this.hideButton.getContext();
                hideDrawable = R.drawable.voip_dialler_hide_w;
            } else {
                hideContext = this.hideButton.getContext();
                hideDrawable = R.drawable.voip_dialler_hide_b;
            }
            ViewBindingAdapter.setBackground(hideButton, AppCompatResources.getDrawable(hideContext, hideDrawable));
            // All three hide views lead to onHideClicked, through ids 3, 4 and 2.
            this.hideButton.setOnClickListener(this.commandListener3);
            this.hideLabel.setOnClickListener(this.commandListener4);
            this.hideLayout.setOnClickListener(this.commandListener2);
            // Each separator gets line_separator_w on a dark voip_background and line_separator_b
            // on a light one. Converters.convertColorToDrawable wraps that colour so it can serve
            // as the background.
            ViewBindingAdapter.setBackground(
                    this.separator1,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator1, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator1, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator1, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator2,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator2, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator2, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator2, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator3,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator3, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator3, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator3, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator4,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator4, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator4, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator4, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator5,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator5, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator5, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator5, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator6,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator6, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator6, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator6, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator7,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator7, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator7, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator7, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator8,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator8, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator8, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator8, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator9,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator9, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator9, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator9, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator10,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator10, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator10, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator10, R.color.line_separator_b))
            );
            ViewBindingAdapter.setBackground(
                    this.separator11,
                    Converters.convertColorToDrawable(ColorHelper.isDark(ViewDataBinding.getColorFromResource(this.separator11, R.color.voip_background)) ? ViewDataBinding.getColorFromResource(this.separator11, R.color.line_separator_w) : ViewDataBinding.getColorFromResource(this.separator11, R.color.line_separator_b))
            );
            ImageButton transferButton = this.callActionButton;
            Context transferContext;
            int transferDrawable;
            // Uses the hide button's rule: tested on R.color.background_color, with _w for dark
            // and _b for light.
            if (ColorHelper.isDark(ViewDataBinding.getColorFromResource(transferButton, R.color.background_color))) {
                transferContext = this.callActionButton.getContext();
                transferDrawable = R.drawable.voip_dialler_transfer_w;
            } else {
                transferContext = this.callActionButton.getContext();
                transferDrawable = R.drawable.voip_dialler_transfer_b;
            }
            ViewBindingAdapter.setBackground(transferButton, AppCompatResources.getDrawable(transferContext, transferDrawable));
            // callActionButton, transferLayout and transferLabel all lead to onTransferClicked,
            // through ids 6, 5 and 7.
            this.callActionButton.setOnClickListener(this.commandListener6);
            this.transferLayout.setOnClickListener(this.key5Listener);
            this.transferLabel.setOnClickListener(this.commandListener7);
        }
        // Runs for a presenter change or a full bind. For example, dirtyFlags of 1 after
        // setPresenter skips the bit-2 block, so only this visibility update touches the views.
        if ((dirtyFlags & 3L) != 0) {
            this.transferLayout.setVisibility(bottomBarViewJavaLangObjectNull);
        }
    }

}
