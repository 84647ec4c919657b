package com.belrazo.binder.ui.todo.detail.description;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class TodoDescriptionEditFragment extends TodoDetailSubFragment<TodoDescriptionEditPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, TodoDescriptionEditView {

    private EditText noteEditText;
    private TextView noteTextView;

    @Override
    public void closeView() {
        // Every exit path ends here: Close, Done with nothing to save, and the presenter after a
        // successful update.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            if (!mCanWrite || mBinderTodo.isCompleted()) {
                closeView();
                return;
            }
            // The text is trimmed before comparison, so a stored "Buy milk" and a typed "Buy milk
            // " count as unchanged and nothing is sent.
            String note = noteEditText.getText().toString().trim();
            if (!TextUtils.equals(note, mBinderTodo.getNote())) {
                mPresenter.updateNote(note);
            } else {
                // just close the edit view if the note is not changed.
                closeView();
            }
        } else if (id == R.id.btn_left_text) {
            closeView();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        // The isLandscape flag is not used, so both orientations get the same title and the same
        // Close and Done buttons.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Add_description);
                actionBarView.showLeftButtonAsNormal(R.string.Close);
                actionBarView.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new TodoDescriptionEditPresenterImpl();
        // mBinderTodo comes from the base class and must already be set here, because the
        // presenter and its interactor are bound to it once, at this point.
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noteEditText = (EditText) view.findViewById(R.id.et_comment);
        noteTextView = (TextView) view.findViewById(R.id.tv_comment);
        if(!mCanWrite || mBinderTodo.isCompleted()) { // read-only or completed todo: display note, editing disabled
            noteTextView.setText(mBinderTodo.getNote());
            ((ViewSwitcher)view).setDisplayedChild(0);
        } else {
            if (noteEditText != null) {
                String note = mBinderTodo.getNote();
                // An empty note leaves the field blank and only focuses it; otherwise the note is
                // filled in and the cursor is placed after its last character.
                if (TextUtils.isEmpty(note)) {
                    noteEditText.requestFocus();
                } else {
                    noteEditText.setText(note);
                    noteEditText.setSelection(note.length());
                    mRootView.requestFocus();
                    noteEditText.requestFocus();
                }
            }
            ((ViewSwitcher)view).setDisplayedChild(1);
        }
        // Attached last, after the displayed child and the field contents are set, so the
        // presenter's mView is present when it later calls closeView.
        mPresenter.onViewCreate(this);
    }
}
