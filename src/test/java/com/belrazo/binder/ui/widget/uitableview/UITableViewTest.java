package com.belrazo.binder.ui.widget.uitableview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A grouped table lists each group's header then its rows; a row click reports its IndexPath. */
@RunWith(RobolectricTestRunner.class)
public class UITableViewTest {

    /** Two groups of computers: two online, then one offline. */
    static class Computers extends UITableViewAdapter<UITableCellView> {
        final String[][] names = {{"Desk", "Laptop"}, {"Old PC"}};

        @Override
        public int numberOfGroups() {
            return names.length;
        }

        @Override
        public int numberOfRows(int section) {
            return names[section].length;
        }

        @Override
        public UITableCellItem cellItemForRow(Context context, IndexPath path) {
            UITableCellItem item = new UITableCellItem();
            item.setTitle(names[path.getSection()][path.getRow()]);
            item.setEnabled(path.getSection() == 0);
            return item;
        }

        @Override
        public UITableCellView cellViewForRow(Context context, IndexPath path, UITableCellItem item, UITableCellView convertView) {
            UITableCellView view = convertView != null ? convertView : new UITableCellView(context, path);
            view.setTitle(item.getTitle());
            view.setEnabled(item.isEnabled());
            return view;
        }

        @Override
        public UITableHeaderItem headerItemForGroup(Context context, IndexPath path) {
            return new UITableHeaderItem();
        }

        @Override
        public UITableHeaderView headerViewForGroup(Context context, IndexPath path, UITableHeaderItem item, UITableHeaderView convertView) {
            return convertView != null ? convertView : new UITableHeaderView(context, path);
        }
    }

    @Test
    public void rowsFollowTheirGroupHeadersAndOnlyEnabledRowsReportClicks() {
        Context context = RuntimeEnvironment.getApplication();
        UITableView table = new UITableView(context);
        table.setAdapter(new Computers());
        final IndexPath[] clicked = new IndexPath[1];
        table.setOnCellClickListener(new OnCellClickListener() {
            @Override
            public void onCellClick(View view, IndexPath indexPath) {
                clicked[0] = indexPath;
            }
        });

        ListAdapter list = table.getAdapter();
        assertEquals(5, list.getCount());
        FrameLayout parent = new FrameLayout(context);
        assertTrue(list.getView(0, null, parent) instanceof UITableHeaderView);
        View laptop = list.getView(2, null, parent);
        assertEquals("Laptop", ((TextView) laptop.findViewById(R.id.title)).getText().toString());

        laptop.performClick();
        assertEquals(0, clicked[0].getSection());
        assertEquals(1, clicked[0].getRow());

        clicked[0] = null;
        list.getView(4, null, parent).performClick();
        assertNull(clicked[0]);
    }
}
