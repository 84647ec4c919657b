/*
 * Shows a binder's signees in a drag-and-drop list inside a dialog so their signing order can be
 * changed. setData and setReorderListener must be called before the view is created; the adapter
 * is filled from that list once. Each drop rebuilds the list in its new order and reloads the
 * adapter, and Confirm passes the reordered list to the listener and closes the dialog, while
 * Cancel only closes it.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.CircleCrop;
import com.belrazo.binder.ui.drawable.CirclePlaceholder;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SigneeReorderFragment extends DialogFragment implements View.OnClickListener {

    private final static String TAG = SigneeReorderFragment.class.getSimpleName();

    private ReorderListener reorderListener;
    /**
     * The caller's list from setData, reordered in place by each drop; the same object is handed
     * to onReorderDone.
     */
    private List<BinderSignee> signees;
    private ArrayAdapter<BinderSignee> adapter;
    private DragSortListView listView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            // The dialog is dismissed only after the listener has been given the list.
            if(this.reorderListener != null) {
                this.reorderListener.onReorderDone(signees);
                dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, so it is done
        // right after creation.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_reorder_signee, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (DragSortListView) view.findViewById(R.id.list_signee);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                Log.i(TAG, "drop() called with: from = {}, to = {}", from, to);
                // Dropping an item where it started changes nothing, so the list is left as is.
                if (from == to) {
                    return;
                }

                // A snapshot of the old order is taken before clearing, because the rebuild below
                // reads from it while refilling signees.
                List<BinderSignee> signeeList = new ArrayList<>(signees);
                signees.clear();

                // Copies every item except the moved one, inserting it before the target when
                // moving up and after it when moving down, so it ends at index to; [A,B,C,D] with
                // from 0, to 2 gives [B,C,A,D], and from 3, to 1 gives [A,D,B,C].
                for(int i = 0; i < signeeList.size(); i++) {
                    if(i != from) {
                        if(i == to) {
                            if(from > to) {
                                signees.add(signeeList.get(from));
                            }
                        }
                        signees.add(signeeList.get(i));
                        if(i == to) {
                            if(from < to) {
                                signees.add(signeeList.get(from));
                            }
                        }
                    }
                }

                // The adapter keeps its own item list, so it is emptied and refilled to match the
                // new order.
                adapter.clear();
                adapter.addAll(signees);
                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        adapter = new SigneeAdapter(getContext());
        // setData must be called before the view is created; the adapter is filled from that list
        // once here. A dialog the system recreates gets neither the list nor the listener again,
        // so it is closed.
        if (signees == null) {
            dismiss();
            return;
        }
        adapter.addAll(signees);
        listView.setAdapter(adapter);
    }

    public void setData(List<BinderSignee> signees) {
        this.signees = signees;
    }

    public void setReorderListener(ReorderListener reorderListener) {
        this.reorderListener = reorderListener;
    }

    /**
     * Draws each signee row with its 1-based signing position, a round avatar and the actor's full
     * name.
     */
    private static class SigneeAdapter extends ArrayAdapter<BinderSignee> {

        public SigneeAdapter(Context context) {
            super(context, R.layout.layout_signee_reorder_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BinderSignee signee = getItem(position);
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_signee_reorder_item, parent, false);
            }

            TextView tv_pos = (TextView)convertView.findViewById(R.id.tv_pos);
            ImageView iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);

            tv_pos.setText(String.valueOf(position + 1));
            // A circle with the actor's initials is used both while the picture loads and if
            // loading fails; the loaded picture is cropped to a circle.
            MXImageLoader.load(signee.getActor().getPicture2x(),
                    new CirclePlaceholder(ContactInfo.getInitials(signee.getActor())),
                    new CirclePlaceholder(ContactInfo.getInitials(signee.getActor())),
                    iv_icon, false,
                    new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxCommon5)),
                    ImageView.ScaleType.CENTER_INSIDE);
            tv_name.setText(UserNameUtil.getActorFullName(signee.getActor()));

            return convertView;
        }
    }

    /**
     * Receives the list in its final order when the user confirms.
     */
    public interface ReorderListener {
        void onReorderDone(List<BinderSignee> signees);
    }
}
