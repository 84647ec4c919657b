/*
 * Lets the user pick a bubble tag style (one of five shapes, facing left or right) and enter
 * either text or a voice recording, then returns the result to the hosting activity. onCreate
 * seeds the side, shape index and text or voice path from a BubbleTagData argument, and
 * onViewCreated builds a ViewPager of five shape pages and applies the saved side. Side changes
 * rewrite every page item and force the pager to rebuild its pages, and isFlipped records the
 * chosen side. confirmEdit reads the shape from the pager's current page, copies the text style
 * from mBubbleTagData, sends the data back as an Intent extra and finishes the activity.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TagsEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {
    /**
     * Row 0 holds the left-facing drawables and row 1 the right-facing ones. The column is the
     * shape index 0..4, matching the five pager items built in onViewCreated.
     */
    public static final int[][] VOICE_TAG_RES_ARRAY = new int[][]{
            new int[]{R.drawable.voice_tag_voice, R.drawable.good_tag_voice, R.drawable.warning_tag_voice, R.drawable.question_tag_voice,
                    R.drawable.like_tag_voice},
            new int[]{R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right, R.drawable.warning_tag_voice_right,
                    R.drawable.question_tag_voice_right, R.drawable.like_tag_voice_right}
    };
    public static final int[][] TEXT_TAG_RES_ARRAY = new int[][]{
            new int[]{R.drawable.text_tag_text, R.drawable.good_tag_text, R.drawable.warning_tag_text, R.drawable.question_tag_text,
                    R.drawable.like_tag_text},
            new int[]{R.drawable.text_tag_text_right, R.drawable.good_tag_text_right, R.drawable.warning_tag_text_right, R.drawable.question_tag_text_right,
                    R.drawable.like_tag_text_right}
    };
    private static final String logTag = TagsEditFragment.class.getSimpleName();
    private ResizeLinearLayout rootLayout;
    private FrameLayout bubbleTypesLayout;
    private ViewPager viewPager;
    private BubbleTypesPagerAdapter pagerAdapter;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private View rootView;
    /**
     * Voice or text mode, set once in onCreate from the arguments; it picks the drawable table,
     * the title and which input panel is visible.
     */
    private boolean isVoice = false;
    /**
     * Shape index from the arguments, used only to choose the pager's starting page.
     */
    private int resIndex = 0;
    /**
     * True when the bubble faces right; setLeftSide keeps it equal to the negation of every item's
     * isLeft.
     */
    private boolean isFlipped = false;
    private String textString;

    /**
     * Finishes the activity without calling setResult, so the caller gets no result data.
     */
    private void cancelEdit() {
        dismiss();
        releaseAudioPlayer();
    }

    private void confirmEdit() {
        // A voice tag with no recording is not returned, and the screen stays open.
        if (isVoice && mAudioFilePath == null) {
            Log.w(logTag, "onTextEditDone, don't have voice");
            return;
        }
        releaseAudioPlayer();
        BubbleTagData bubbleTagData = new BubbleTagData(false);
        // The shape comes from the page the pager last reported as primary, not from resIndex.
        int index = ((MXBubbleTypeFragment) pagerAdapter.getPrimaryItem()).getTypeIndex();
        bubbleTagData.mIsFlip = isFlipped;
        bubbleTagData.mIsVoice = isVoice;
        bubbleTagData.mResIndex = index;
        // Style fields come from mBubbleTagData, which onCreate sets from the arguments.
        bubbleTagData.mIsFontBold = mBubbleTagData.mIsFontBold;
        bubbleTagData.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        bubbleTagData.mFontSize = mBubbleTagData.mFontSize;
        bubbleTagData.mFontColor = mBubbleTagData.mFontColor;
        bubbleTagData.mOutlineColor = mBubbleTagData.mOutlineColor;
        bubbleTagData.mFontName = mBubbleTagData.mFontName;
        bubbleTagData.mAlign = mBubbleTagData.mAlign;
        // Example: a flipped text tag on page 2 gets TEXT_TAG_RES_ARRAY[1][2], the
        // warning_tag_text_right drawable.
        if (!isVoice) {
            bubbleTagData.mTextString = mEdtText.getText().toString();
            bubbleTagData.mResId = TEXT_TAG_RES_ARRAY[isFlipped ? 1 : 0][index];
        } else {
            bubbleTagData.mResId = VOICE_TAG_RES_ARRAY[isFlipped ? 1 : 0][index];
            bubbleTagData.mVoicePath = mAudioFilePath;
        }
        // The caller reads the result under the "BubbleTagData" extra key.
        Intent intent = new Intent();
        intent.putExtra("BubbleTagData", bubbleTagData);
        getActivity().setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    /**
     * One pager page: index is the shape column and isLeft the side; setLeftSide changes isLeft in
     * place.
     */
    private class BubbleTypeItem {
        public int index;
        public boolean isLeft;

        public BubbleTypeItem(int i, boolean b) {
            index = i;
            isLeft = b;
        }
    }

    /**
     * Shows one bubble shape drawable as a bare ImageView, with its shape, side and mode read from
     * the arguments.
     */
    public static class MXBubbleTypeFragment extends Fragment {
        private int typeIndex;
        private boolean isLeft;
        private boolean isFragmentTypeText;
        private ImageView imageView = null;

        public int getTypeIndex() {
            return typeIndex;
        }

        public boolean isLeft() {
            return isLeft;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // typeIndex and isLeft stay at their defaults (0 and false) until this runs, and also
            // when there are no arguments.
            if (null != imageView) {
                readArguments();
                applyImageResource(typeIndex, isLeft);
            }
        }

        private void readArguments() {
            Bundle args = getArguments();
            if (args == null) return;
            typeIndex = args.getInt("BUBBLE_TYPE_INDEX");
            isLeft = args.getBoolean("BUBBLE_TYPE_IS_LEFT");
            isFragmentTypeText = args.getBoolean("FRAGMENT_TYPE");
        }

        /**
         * Left picks row 0 and right row 1, the same rows confirmEdit picks through isFlipped. A
         * true FRAGMENT_TYPE flag selects the voice table; the adapter passes isVoice as that
         * flag.
         */
        private void applyImageResource(int index, boolean isLeft) {
            int res = VOICE_TAG_RES_ARRAY[isLeft ? 0 : 1][index];
            if (!isFragmentTypeText)
                res = TEXT_TAG_RES_ARRAY[isLeft ? 0 : 1][index];
            imageView.setImageResource(res);
        }
    }

    /**
     * Serves one MXBubbleTypeFragment per BubbleTypeItem and remembers the current page for
     * confirmEdit.
     */
    public class BubbleTypesPagerAdapter extends FragmentPagerAdapter {
        List<BubbleTypeItem> items = null;
        Fragment primaryItem;

        public BubbleTypesPagerAdapter(
                FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            if (items == null)
                return 0;

            return items.size();
        }

        /**
         * Called by FragmentPagerAdapter only when no fragment exists for this position's
         * getItemId, so a fresh page is built with the current side and mode.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            BubbleTypeItem item = items.get(position);
            fragment = newFragment(item.index, item.isLeft, isVoice);

            return fragment;
        }

        /**
         * Pages whose side no longer matches their item are reported as gone so the pager drops
         * them after notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {
            if (items == null)
                return POSITION_NONE;
            MXBubbleTypeFragment fragment = (MXBubbleTypeFragment) object;
            // Looks the item up by the fragment's shape index, which works because onViewCreated
            // adds items in index order 0..4.
            BubbleTypeItem item = items.get(fragment.getTypeIndex());
            if (fragment.isLeft() != item.isLeft) {
                return POSITION_NONE;
            }

            return POSITION_UNCHANGED;
        }

        @Override
        public long getItemId(int position) {
            // The id includes the side so a side change gets a fresh page instead of the old one.
            BubbleTypeItem item = items.get(position);
            // With five items, page 2 gets id 2 on the left and 7 on the right.
            return item.isLeft ? position : position + items.size();
        }

        public List<BubbleTypeItem> getItems() {
            return items;
        }

        public Fragment getPrimaryItem() {
            return primaryItem;
        }

        public MXBubbleTypeFragment newFragment(int index, boolean isLeft, boolean isFragmentTypeText) {
            Log.d(logTag, "newInstance mIndex=" + index + " mIsLeft=" + isLeft);
            MXBubbleTypeFragment f = new MXBubbleTypeFragment();
            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", isFragmentTypeText);
            f.setArguments(args);
            return f;
        }

        public void setItems(List<BubbleTypeItem> items) {
            this.items = items;
        }

        /**
         * Records the page shown in the middle; confirmEdit casts it to MXBubbleTypeFragment to
         * read the shape.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            primaryItem = (Fragment) object;
        }

        public void updateItems() {
            notifyDataSetChanged();
        }
    }

    /**
     * The "btn_left" button calls this, and it marks the right button selected while setting the
     * left side, consistent with onViewCreated's initial selection.
     */
    private void selectLeftSide() {
        leftButton.setSelected(false);
        rightButton.setSelected(true);

        setLeftSide(true);
    }

    /**
     * Mirrors selectLeftSide: the left button is marked selected and every page turns to the right
     * side.
     */
    private void selectRightSide() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);

        setLeftSide(false);
    }

    /**
     * Closing this screen finishes the whole host activity.
     */
    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    protected int getTitle() {
        return !isVoice ? R.string.Text_Tag : R.string.Voice_Tag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            confirmEdit();
        } else if (id == R.id.btn_left) {
            selectLeftSide();
        } else if (id == R.id.btn_right) {
            selectRightSide();
        }
    }

    /**
     * When arguments are present they must carry a BubbleTagData under this key. Only the field
     * matching its mode (voice path or text) is copied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            BubbleTagData tagData = getArguments().getParcelable("BubbleTagData");
            mBubbleTagData = tagData;
            isVoice = tagData.mIsVoice;
            resIndex = tagData.mResIndex;
            isFlipped = tagData.mIsFlip;
            if (isVoice) {
                mAudioFilePath = tagData.mVoicePath;
            } else {
                textString = tagData.mTextString;
            }
        }
    }

    /**
     * Wires the panels that AbsVoiceEditFragment drives through mAudioRecPanel, mEdtText and
     * mTextPanel. In voice mode the recording panel is shown and the text field is hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);

        rootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }
        bubbleTypesLayout = rootView.findViewById(R.id.fl_bubble_types);
        mAudioRecPanel = rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_tag_text);
        if (mEdtText != null) {
            if (isVoice)
                mEdtText.setVisibility(View.GONE);
        }
        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);

        return rootView;
    }

    /**
     * Does nothing before the adapter has items. Otherwise it flips every item and notifies the
     * adapter, so getItemPosition and getItemId make the pager recreate each page with the new
     * drawable.
     */
    private void setLeftSide(boolean isLeft) {
        if (pagerAdapter.getItems() == null)
            return;

        isFlipped = !isLeft;
        for (BubbleTypeItem item : pagerAdapter.getItems()) {
            item.isLeft = isLeft;
        }
        pagerAdapter.updateItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onKeyBoardHidden() {
        mTextPanel.setVisibility(View.GONE);
        if (null != bubbleTypesLayout)
            bubbleTypesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onKeyboardShown() {
        mTextPanel.setVisibility(View.VISIBLE);
        if (null != bubbleTypesLayout)
            bubbleTypesLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The text field gets focus first so the soft keyboard opens on it.
        if (mEdtText != null) {
            mEdtText.requestFocus();

            // The keyboard request is posted on the UI thread's Handler and runs 500 ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(mEdtText, 0);
                }
            }, 500);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        leftButton = (ImageButton) v.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) v.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        // Items start at isLeft false; selectLeftSide or selectRightSide below sets the real side.
        List<BubbleTypeItem> items = new ArrayList<>();
        items.add(new BubbleTypeItem(0, false));
        items.add(new BubbleTypeItem(1, false));
        items.add(new BubbleTypeItem(2, false));
        items.add(new BubbleTypeItem(3, false));
        items.add(new BubbleTypeItem(4, false));

        // Child fragment manager, so the page fragments belong to this fragment.
        pagerAdapter = new BubbleTypesPagerAdapter(
                getChildFragmentManager());
        pagerAdapter.setItems(items);
        viewPager.setAdapter(pagerAdapter);
        // Restores the saved shape as the current page.
        viewPager.setCurrentItem(resIndex);
        // This must come after setItems, because setLeftSide ignores an adapter without items. It
        // also sets the button states and isFlipped again from the saved side.
        if (isFlipped)
            selectRightSide();
        else
            selectLeftSide();

        // Voice mode restores the recording state; text mode puts the saved text back into the
        // field.
        if (isVoice) {
            initAudioStatus();
        } else {
            if (textString != null) {
                mEdtText.setText(textString);
            }
        }
        refreshUI();
    }
}
