/*
 * Edits one speech-bubble annotation and hands the result back to the hosting activity. onCreate
 * reads a BubbleTagData parcelable from the fragment arguments and copies its style index, text
 * and audio path. The view callbacks then fill the text field, restore the audio state when a
 * recording exists, and set the bubble background. Keyboard show and hide events swap between the
 * text style panel and the voice/text layout. The confirm path builds a fresh BubbleTagData,
 * stores it as the activity's OK result under the same key, and finishes the activity; the cancel
 * path finishes without setting a result.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;

public class BubblesEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {
    /**
     * Bubble drawables: row 0 holds the variants without audio, row 1 the variants with audio, and
     * the column is the bubble style index 0 to 5. confirm picks the row from whether a recording
     * exists, while BubblesFragment and onViewCreated always read row 0.
     */
    public static final int[][] VOICE_BUBBLE_IMAGE_ARRAY = new int[][] {
            {
                    R.drawable.speech_bubble_1_noaudio,
                    R.drawable.speech_bubble_2_noaudio,
                    R.drawable.speech_bubble_3_noaudio,
                    R.drawable.speech_bubble_4_noaudio,
                    R.drawable.speech_bubble_5_noaudio,
                    R.drawable.speech_bubble_6_noaudio,
            },
            {
                    R.drawable.speech_bubble_1,
                    R.drawable.speech_bubble_2,
                    R.drawable.speech_bubble_3,
                    R.drawable.speech_bubble_4,
                    R.drawable.speech_bubble_5,
                    R.drawable.speech_bubble_6,
            }};
    private FrameLayout voiceTextLayout;

    private View rootView;
    /**
     * Style column taken from the incoming data; it must stay within 0 to 5 or indexing
     * VOICE_BUBBLE_IMAGE_ARRAY throws.
     */
    private int resIndex = 0;
    private String textString = "";

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ResizeLinearLayout resizeLayout;

    /**
     * Releases the player and closes the activity without calling setResult, so the caller
     * receives Activity.RESULT_CANCELED and no data.
     */
    private void updateTextSize() {

        releaseAudioPlayer();
        dismiss();
    }

    private void confirm() {
        // The player is released before the result is built so that no playback resource outlives
        // the finishing activity.
        releaseAudioPlayer();
        BubbleTagData data = new BubbleTagData(true);
        data.mVoicePath = mAudioFilePath;
        // A recording counts only when an audio path is present, and that flag selects the
        // drawable row; for example, a non-null path with resIndex 2 gives speech_bubble_3, and a
        // null path gives speech_bubble_3_noaudio.
        data.mIsVoice = (data.mVoicePath != null);
        data.mTextString = mEdtText.getText().toString();
        data.mResId = VOICE_BUBBLE_IMAGE_ARRAY[data.mIsVoice ? 1 : 0][resIndex];

        // Style settings are carried over from the incoming data object rather than read from the
        // views.
        data.mIsFontBold = mBubbleTagData.mIsFontBold;
        data.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        data.mFontSize = mBubbleTagData.mFontSize;
        data.mFontColor = mBubbleTagData.mFontColor;
        data.mOutlineColor = mBubbleTagData.mOutlineColor;
        data.mFontName = mBubbleTagData.mFontName;
        data.mAlign = mBubbleTagData.mAlign;
        data.mResIndex = mBubbleTagData.mResIndex;

        // Runs after every field is assigned, so the comparison with the old data sees the final
        // values.
        data.checkDataChangedWithOldData(mBubbleTagData);

        Intent intent = new Intent();
        // Same key that onCreate reads from the arguments, so the receiver can unpack it the same
        // way.
        intent.putExtra("BubbleTagData", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    @Override
    protected int getTitle() {
        return R.string.Speech_Bubble;
    }

    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left text button acts as cancel and the right text button as confirm.
        if (id == R.id.btn_left_text) {
            updateTextSize();
        } else if (id == R.id.btn_right_text) {
            confirm();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later callbacks dereference mBubbleTagData without a null check, so the arguments must
        // supply it.
        if (getArguments() != null) {
            mBubbleTagData = getArguments().getParcelable("BubbleTagData");
            resIndex = mBubbleTagData.mResIndex;
            textString = mBubbleTagData.mTextString;
            mAudioFilePath = mBubbleTagData.mVoicePath;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);

        resizeLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (resizeLayout != null) {
            // The fragment receives layout resize events, which feed the keyboard shown and hidden
            // callbacks below.
            resizeLayout.setOnResizeListener(this);
        }
        voiceTextLayout = (FrameLayout) rootView.findViewById(R.id.fl_voice_text);


        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_bubble_text);

        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(View.VISIBLE);
        }
        mEdtText.setText(mBubbleTagData.mTextString);
        // Audio controls are initialised only when the incoming data already has a recording path.
        if (mAudioFilePath != null) {
            initAudioStatus();
        }

        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);
        refreshUI();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onKeyBoardHidden() {

        // While the keyboard is hidden, the style panel goes away and the voice/text area returns;
        // onKeyboardShown does the reverse.
        mTextPanel.setVisibility(View.GONE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onKeyboardShown()
    {
        mTextPanel.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (null != mEdtText) {
            mEdtText.requestFocus();
            // The soft keyboard is requested 500 ms after focus so the view is ready; the activity
            // is checked again because the fragment may be detached by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mEdtText, 0);
                    }
                }
            }, 500);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        // An empty incoming text leaves the field as it is rather than overwriting it.
        if (!TextUtils.isEmpty(mBubbleTagData.mTextString)) {
            mEdtText.setText(mBubbleTagData.mTextString);
        }
        // The editor background always uses the no-audio drawable for the incoming style index.
        mEdtText.setBackgroundResource(VOICE_BUBBLE_IMAGE_ARRAY[0][mBubbleTagData.mResIndex]);
    }
}
