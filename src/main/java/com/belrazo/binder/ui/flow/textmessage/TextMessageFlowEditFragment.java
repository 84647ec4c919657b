/*
 * Lets the user edit a comment's text and hands the result back to the fragment that opened it.
 * The caller sets itself as the target fragment and passes the original text and an edit type as
 * arguments. onCreate borrows the target's mention adapter, onViewCreated fills the editor with
 * the original text, and Done submits the edit. The edit type picks which target method receives
 * the new text, so the target must be of the matching class. Blank text leaves the editor open,
 * unchanged text just closes it, and any other text is sent before the fragment pops itself.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.StringUtils;

public class TextMessageFlowEditFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    public static final String TAG = TextMessageFlowEditFragment.class.getSimpleName();

    public final static String ARG_MESSAGE = "flow_text_message";
    public final static String ARG_EDIT_TYPE = "flow_edit_type";

    /**
     * Edit types select the callback in submitComment. Type 1 is the default when no type argument
     * is given. Type 2, like any value not matched there, goes to the text-message details
     * fragment.
     */
    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;

    private AutoMentionedTextView editText;
    private int editType = TextMessageFlowEditFragment.TYPE_EDIT_FLOW_FEED;

    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private String getMessageText() {
        // Falls back to an empty string when the argument is absent or stored as null, so callers
        // never get null.
        String msg = getArguments().getString(ARG_MESSAGE, StringUtils.EMPTY);
        if (msg == null) {
            msg = StringUtils.EMPTY;
        }
        return msg;
    }

    private int getEditType() {
        if (getArguments().containsKey(ARG_EDIT_TYPE)) {
            return getArguments().getInt(ARG_EDIT_TYPE, TYPE_EDIT_FLOW_FEED);
        }
        return TYPE_EDIT_FLOW_FEED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (AutoMentionedTextView) view.findViewById(R.id.et_name);
        editText.setText(getMessageText());
        // Uses the adapter borrowed in onCreate, which is why onCreate must run first.
        editText.setAdapter(mentionedPeopleAdapter);
        editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener(){
            @Override
            public void onPerformFiltering(CharSequence filter) {
                // Mention filtering narrows the adapter's suggestions. Without an adapter,
                // filtering is skipped.
                if(mentionedPeopleAdapter!=null){
                    mentionedPeopleAdapter.setFilterString(filter.toString());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must already be set and must be an AbsFlowDetailsFragment, since it
        // is cast here.
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment)getTargetFragment()).getMentionedPeopleAdapter();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean arg0) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView arg0) {
                // Cancel and Done reach onClick through the ids of the bar's left and right text
                // buttons.
                arg0.showLeftButtonAsNormal(R.string.Cancel);
                arg0.showRightButtonAsNormal(R.string.Done);

                arg0.setTitle(getString(R.string.Edit));
            }
        };
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    private void submitComment() {
        String msg = editText.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Only spaces and newlines are stripped for the blank check. For example, "  \n " is
        // rejected and the editor stays open, while text containing a tab passes.
        if (TextUtils.isEmpty(msg.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }

        // Unchanged text closes the editor without calling the target.
        if (StringUtils.equals(msg, getMessageText())) {
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            onClose();
            return;
        }

        // Each branch casts the target to the class that owns the matching update method. A target
        // of any other class throws ClassCastException here.
        if (getEditType() == TYPE_EDIT_FLOW_FEED) {
            AbsFlowDetailsFragment absFlowDetailsFragment = (AbsFlowDetailsFragment) getTargetFragment();
            absFlowDetailsFragment.updateFlowComment(msg);
        }else if(getEditType() == TYPE_EDIT_POSITIN_COMMENT){
            PositionFlowDetailsFragment positionFlowDetailsFragment = (PositionFlowDetailsFragment) getTargetFragment();
            positionFlowDetailsFragment.updatePositionComment(msg);
        }else if(getEditType() == TYPE_EDIT_PAGE_COMMENT){
            PageFlowDetailsFragment pageFlowDetailsFragment = (PageFlowDetailsFragment) getTargetFragment();
            pageFlowDetailsFragment.updatePageComment(msg);
        }else if(getEditType() == TYPE_EDIT_TODO_COMMENT) {
            TodoDetailsFragment todoFlowDetailsFragment = (TodoDetailsFragment) getTargetFragment();
            todoFlowDetailsFragment.updateTodoComment(msg);
        }else {
            TextMessageFlowDetailsFragment fragment = (TextMessageFlowDetailsFragment) getTargetFragment();
            fragment.updateBaseObjectComment(msg);
        }
        // The keyboard is hidden before popping so that it does not stay over the previous screen.
        UIDevice.hideSoftKeyboard(getActivity(), editText);
        onClose();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            submitComment();
        } else if (id == R.id.btn_left_text) {
            onClose();
        }
    }
}
