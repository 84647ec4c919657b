/*
 * Picker screen that offers text tags, voice tags and six bubble styles. onCreate takes the
 * BubbleTagData from the arguments. When one of the option buttons is tapped, onClick maps it to a
 * style index and calls onSelected. onSelected writes the voice flag, drawable id and index into
 * that same data object, opens the matching edit screen with the data in a bundle, and finishes
 * this activity. The action bar shows a title and a Cancel button, and tapping btn_right_text
 * closes the screen without opening an editor.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BubblesFragment extends Fragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    private View rootView;
    private BubbleTagData tagData;

    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        // The same configuration is returned whether or not the screen is the root; it only
        // delegates to setActionBar.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                BubblesFragment.this.setActionBar(bar);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTargetRequestCode();
    }

    @Override
    public void onClick(View v) {
        // Each group maps its button to a column index; the order is not the order of the id
        // checks, because like is 4 and warning is 2. For example, imgb_warning_tag_text gives 2
        // and TEXT_TAG_RES_ARRAY[0][2], and imgb_bubble4 gives 3 and speech_bubble_4_noaudio.
        int resIndex;
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            dismiss();
        } else if (id == R.id.imgb_text_tag_text || id == R.id.imgb_good_tag_text || id == R.id.imgb_like_tag_text || id == R.id.imgb_warning_tag_text || id == R.id.imgb_question_tag_text) {
            resIndex = 0;
            if (id == R.id.imgb_text_tag_text) {
                resIndex = 0;
            } else if (id == R.id.imgb_good_tag_text) {
                resIndex = 1;
            } else if (id == R.id.imgb_warning_tag_text) {
                resIndex = 2;
            } else if (id == R.id.imgb_question_tag_text) {
                resIndex = 3;
            } else if (id == R.id.imgb_like_tag_text) {
                resIndex = 4;
            }
            // Text tags pass isVoice false, and the drawable always comes from row 0 of the tag
            // array.
            onSelected(false, false, TagsEditFragment.TEXT_TAG_RES_ARRAY[0][resIndex], resIndex, TagsEditFragment.class.getName());
        } else if (id == R.id.imgb_voice_tag_voice || id == R.id.imgb_good_tag_voice || id == R.id.imgb_like_tag_voice || id == R.id.imgb_warning_tag_voice || id == R.id.imgb_questions_tag_voice) {
            resIndex = 0;
            if (id == R.id.imgb_voice_tag_voice) {
                resIndex = 0;
            } else if (id == R.id.imgb_good_tag_voice) {
                resIndex = 1;
            } else if (id == R.id.imgb_warning_tag_voice) {
                resIndex = 2;
            } else if (id == R.id.imgb_questions_tag_voice) {
                resIndex = 3;
            } else if (id == R.id.imgb_like_tag_voice) {
                resIndex = 4;
            }
            // Voice tags pass isVoice true, but the drawable still comes from row 0 of the voice
            // tag array.
            onSelected(false, true, TagsEditFragment.VOICE_TAG_RES_ARRAY[0][resIndex], resIndex, TagsEditFragment.class.getName());
        } else if (id == R.id.imgb_bubble1 || id == R.id.imgb_bubble2 || id == R.id.imgb_bubble3 || id == R.id.imgb_bubble4 || id == R.id.imgb_bubble5 || id == R.id.imgb_bubble6) {
            resIndex = 0;
            if (id == R.id.imgb_bubble1) {
                resIndex = 0;
            } else if (id == R.id.imgb_bubble2) {
                resIndex = 1;
            } else if (id == R.id.imgb_bubble3) {
                resIndex = 2;
            } else if (id == R.id.imgb_bubble4) {
                resIndex = 3;
            } else if (id == R.id.imgb_bubble5) {
                resIndex = 4;
            } else if (id == R.id.imgb_bubble6) {
                resIndex = 5;
            }
            // Bubbles always start without a voice flag and with a no-audio drawable;
            // BubblesEditFragment switches the row on confirm if a recording is made.
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][resIndex], resIndex, BubblesEditFragment.class.getName());
        }
        // Runs after every click, including ids that none of the branches match.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the data object, because onSelected mutates it without a null
        // check.
        tagData = (BubbleTagData) getArguments().getParcelable("BubbleTagData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble, container, false);
        rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onSelected(boolean isBubble, boolean isVoice, int resId, int index, String className) {
        // The object received in the arguments is changed in place and then parcelled into a new
        // bundle under the same key that the edit fragments read.
        tagData.mIsVoice = isVoice;
        tagData.mResId = resId;
        tagData.mResIndex = index;
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", tagData);
        // The class name selects the edit fragment to show, either TagsEditFragment or
        // BubblesEditFragment.
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), className, bundle, className, false, 33554432);
        getActivity().finish();
    }

    protected void setActionBar(ActionBarView bar) {
        // Only the right button is shown, labelled Cancel, and the left button is hidden.
        bar.setTitle(R.string.Bubbles_and_Tags);
        bar.showRightButtonAsNormal(R.string.Cancel);
        bar.hideLeftButton();
    }
}
