package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class TodoAttachmentsFragment extends MvpFragment<TodoAttachmentsPresenterImpl> implements
        View.OnClickListener, SimpleBarConfigurationFactory, TodoAttachmentsView {
    public final static String TAG = TodoAttachmentsFragment.class.getSimpleName();

    private ContextMenuRecyclerView recyclerView;
    private TodoAttachmentsAdapter adapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    private boolean todoMode = false;

    /**
     * The target fragment implements this to receive lists of changed, added and removed
     * attachments.
     */
    interface AttachmentsChangeListener {
        void onTodoAttachmentsChanged(List<EntityBase> changed, List<EntityBase> added, List<EntityBase> removed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_attachments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        // Registering the list is what makes a long press call onCreateContextMenu. onDestroyView
        // undoes it.
        super.registerForContextMenu(recyclerView);

        adapter = new TodoAttachmentsAdapter(readTodoArgument());

        // The observer does nothing on change. It is registered here and unregistered in
        // onDestroyView.
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // This must come after setAdapter. The presenter loads at once and calls
        // showAttachmentList, which drops the result while the adapter is null.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onClose();
        } else if (id == R.id.btn_right_image) {
            onRightButtonClick();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // This tag must match the one given to showDialog in showDeleteFlowAttachmentDialog.
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                String objectId = dialog.getArguments().getString("objectId");
                String itemId = dialog.getArguments().getString("itemId");
                // The reference is rebuilt from the ids stored in the dialog instead of the
                // adapter's own instance, so removal from the list depends on the two being equal.
                if (todoMode) {
                    BinderReference reference = new BinderReference();
                    reference.setObjectId(objectId);
                    reference.setId(itemId);
                    deleteAttachment2(reference);
                } else {
                    FlowReference flowReference = new FlowReference();
                    flowReference.setObjectId(objectId);
                    flowReference.setId(itemId);
                    deleteAttachment2(flowReference);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 256 is the id of the Delete item added in onCreateContextMenu.
        if (id == 256) {
            // The row position comes from the menu info. If getItem returns null, the dialog
            // method shows nothing.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            EntityBase fileOrPage = null;
            if (adapter != null) {
                fileOrPage = adapter.getItem(info.position);
                showDeleteFlowAttachmentDialog(fileOrPage);
            }
        }
        // Every item is reported as handled, including ids other than 256.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AbsTodo binderTodo = readTodoArgument();
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binderTodo.getBinderId());

        if (binderObject.canWrite() && !binderTodo.isCompleted()) {
            menu.add(0, 256, 0, R.string.Delete);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TodoAttachmentsPresenterImpl();
        mPresenter.initialize(readTodoArgument());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isShow) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showDefaultBackButton(0);
                actionBarView.hideRightButton();
                actionBarView.setTitle(getString(R.string.Attachments));
            }
        };
    }

    @Override
    public void showAttachmentList(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.setData(attachments);
        }
    }

    @Override
    public void notifyAttachmentsAdded(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.addAttachments(attachments);
        }
    }

    @Override
    public void notifyAttachmentsChanged(List<EntityBase> changed, List<EntityBase> added, List<EntityBase> removed) {
        // The change lists are passed on only if the target fragment implements the listener.
        // Otherwise they are dropped.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof AttachmentsChangeListener) {
            ((AttachmentsChangeListener) targetFragment).onTodoAttachmentsChanged(changed, added, removed);
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    private void onRightButtonClick() {
    }

    protected void showDeleteFlowAttachmentDialog(EntityBase item) {
        if (item != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);

            // The object id and item id are saved with the dialog so that onClickPositive can
            // rebuild the reference.
            Bundle args = new Bundle();
            args.putString("objectId", item.getObjectId());
            args.putString("itemId", item.getId());
            builder.setExtras(args);

            super.showDialog(builder.create(), "delete_flow_attachment_dlg");
        }
    }

    /**
     * The row is removed from the list first, and only then is the server delete requested. With
     * no adapter, neither step happens.
     */
    private void deleteAttachment2(EntityBase attachment) {
        if (adapter != null) {
            adapter.removeAttachment(attachment);
            if (mPresenter != null) {
               mPresenter.deleteAttachment(attachment);
            }
        }
    }

    /**
     * Returns null when there are no arguments, or when the wrapped value unwraps to null.
     */
    private AbsTodo readTodoArgument() {
        AbsTodo binderTodo = null;

        Bundle args = super.getArguments();
        if (args == null) {
            return null;
        }

        // When both keys are present, the flow key wins.
        if (super.getArguments().containsKey("arg_base_object")) {
            BinderFlowVO flowVO = (BinderFlowVO) Parcels.unwrap(super.getArguments().getParcelable("arg_base_object"));
            if (flowVO != null) {
                binderTodo = flowVO.toBinderFlow();
            }
            todoMode = false;
        } else if (super.getArguments().containsKey("arg_todo")) {
            BinderTodoVO todoVO = (BinderTodoVO) Parcels.unwrap(super.getArguments().getParcelable("arg_todo"));
            if (todoVO != null) {
                binderTodo = todoVO.toBinderTodo();
            }
            todoMode = true;
        }
        return binderTodo;
    }
}
