/*
 * Shows one horizontal row: a presenter icon that can be hidden, followed by a white, single-line,
 * end-ellipsized name. Both are sized from a single dimension, which gives the icon its square
 * size and the text its pixel size.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.MeetImageView;
import com.belrazo.sdk.R;

public class MXRosterNameView extends LinearLayout {
    /**
     * Loaded once, when the class is first used, from the application context; getNameHeight lets
     * other views match their layout to it.
     */
    private final static int nameHeight = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.video_text_name);
    private TextView nameText;
    private MeetImageView presenterIcon;

    public MXRosterNameView(Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        setOrientation(HORIZONTAL);

        setGravity(Gravity.CENTER_VERTICAL);

        presenterIcon = new MeetImageView(getContext());
        presenterIcon.setImageResource(R.drawable.liveshare_presenter_indicator);
        LayoutParams layoutParams2 = new LayoutParams(nameHeight, nameHeight);
        presenterIcon.setLayoutParams(layoutParams2);
        presenterIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(presenterIcon);

        // A width of 0 with weight 1 lets the name take all the space left after the icon, and
        // longer names are cut with an ellipsis.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        nameText = new TextView(getContext());
        addView(nameText);
        nameText.setLayoutParams(layoutParams);
        nameText.setTextColor(Color.WHITE);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        // Turning off font padding keeps the line height close to nameHeight, so the text lines up
        // with the icon.
        nameText.setIncludeFontPadding(false);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameHeight);
    }

    public static int getNameHeight() {
        return nameHeight;
    }

    /**
     * Non-presenters get the icon set to GONE, so the name moves into its space.
     */
    public void setName(String name, boolean isPresenter){
        nameText.setText(name);

        if(isPresenter)
            presenterIcon.setVisibility(VISIBLE);
        else
            presenterIcon.setVisibility(GONE);
    }

    /**
     * A value of 2 gives green text, 1 gives white, and any other value gives red.
     */
    public void updateNameColorForVideoSizie(int videoSize){
        Log.w("MXRosterNameView", "updateNameColorForVideoSizie videoSize=" + videoSize);

        if(videoSize == 2)
            nameText.setTextColor(Color.GREEN);
        else if (videoSize == 1)
            nameText.setTextColor(Color.WHITE);
        else
            nameText.setTextColor(Color.RED);
    }
}
