package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {
    public static final String TAG = TodoCreationFragment.class.getSimpleName();

    private ViewGroup rootLayout;

    private AutoMentionedTextView inputText;
    private BrandingImageButton sendButton;
    private ImageView sortIcon;

    private MentionedPeopleAdapter mentionAdapter;
    private View.OnClickListener sortClickListener;
    private UserBinder userBinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must contain a "UserBinderVO" parcel; onCreate dereferences both without
        // checks.
        UserBinderVO userBinderVO = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        userBinder = userBinderVO.toUserBinder();
        // Starts empty and is filled later through reloadBinderMembers and reloadBots.
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList());
        mPresenter = new TodoCreationPresenterImpl();
        mPresenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = (ViewGroup) view.findViewById(R.id.layout_todo_creation_root);
        sortIcon = (ImageView) view.findViewById(R.id.iv_sort);

        inputText = (AutoMentionedTextView) view.findViewById(R.id.et_input);
        inputText.setAdapter(mentionAdapter);
        inputText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence s) {
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(s.toString());
                }
            }
        });
        sendButton = (BrandingImageButton) view.findViewById(R.id.btn_send);
        // Whatever listener was stored before this point is applied here once; one stored later is
        // not attached to the icon.
        sortIcon.setOnClickListener(sortClickListener);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int removeCount, int addCount) {
                if (sendButton != null) {
                    // Typing "a" shows the button, and deleting back to "" hides it.
                    sendButton.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input such as "  " passes the first check but trims to empty, so
                // nothing is sent and the input is left unchanged.
                if (!TextUtils.isEmpty(inputText.getText())) {
                    String note = inputText.getText().toString().trim();
                    if (!TextUtils.isEmpty(note)) {
                        // Mentions are matched against the adapter's unfiltered entries, so
                        // candidates hidden by the current filter still resolve.
                        List<String> memberList = MentionedPeopleUtil.getMentionedUserIds(note, mentionAdapter.getOriginalValues());
                        mPresenter.addTodo(note, memberList);
                        clearInput();
                    }
                }
            }
        });
        mPresenter.onViewCreate(this);
    }

    /**
     * Only stores the listener; it reaches the icon if this is called before onViewCreated.
     */
    public void setIvSortOnClickListener(View.OnClickListener l) {
        this.sortClickListener = l;
    }

    @Override
    public void updateViews() {
        // canWrite is false until the presenter's binder interactor reports write access, so input
        // and send button stay hidden until then.
        boolean isViewVisible = mPresenter != null && mPresenter.canWrite();
        inputText.setVisibility(isViewVisible ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(isViewVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        updateViews();
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> data) {
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, data);
    }

    @Override
    public void reloadBots(List<Bot> data) {
        MentionedPeopleUtil.addBots(mentionAdapter, data);
    }

    /**
     * Setting empty text fires onTextChanged, which hides the send button.
     */
    private void clearInput() {
        inputText.setText("");
        AndroidUtils.hideSoftKeyboard(getContext(), inputText);
    }
}
