/*
 * An image button whose icon shows whether VoIP is available: setVoipAvailable stores the flag and
 * swaps the drawable at once.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.evrizo.mobile.android.R;

public class VoIPStatusHandleButton extends AppCompatImageButton {

    /**
     * False until setVoipAvailable is called; until then the button keeps the icon it got from the
     * layout.
     */
    boolean voipAvailable = false;

    public VoIPStatusHandleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoIPStatusHandleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateIcon() {
        if(voipAvailable)
            setImageResource(R.drawable.ic_handle_voip);
        else
            setImageResource(R.drawable.ic_handle_normal_left);
    }

    public void setVoipAvailable(boolean areWeVoipAvailable) {
        voipAvailable = areWeVoipAvailable;

        updateIcon();
    }
}
