package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Ticking files in a list: rows bound to a MultiSelector, as the file lists bind their holders.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectorTest {

    private MultiSelector selector;
    private RecyclerView list;

    @Before
    public void setUp() {
        selector = new MultiSelector();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<SwappingHolder>() {
            @Override
            public SwappingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SwappingHolder(new TextView(parent.getContext()), selector);
            }

            @Override
            public void onBindViewHolder(SwappingHolder holder, int position) {
                ((TextView) holder.itemView).setText("file " + position);
                holder.bindHolderToSelector();
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private SwappingHolder row(int position) {
        return (SwappingHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void inSelectionModeATapTicksAndUnticksTheRow() {
        selector.setSelectable(true);
        assertTrue(row(0).isSelectable());

        assertTrue(selector.tapSelection(row(2)));
        assertTrue(selector.tapSelection(row(0)));
        assertTrue(row(2).isActivated());
        assertEquals(Arrays.asList(0, 2), selector.getSelectedPositions());

        assertTrue(selector.tapSelection(row(2)));
        assertFalse(row(2).isActivated());
        assertEquals(Collections.singletonList(0), selector.getSelectedPositions());

        selector.clearSelections();
        assertFalse(row(0).isActivated());
        assertTrue(selector.getSelectedPositions().isEmpty());
    }

    @Test
    public void outsideSelectionModeATapIsAPlainClick() {
        assertFalse(selector.tapSelection(row(1)));
        assertFalse(row(1).isActivated());
        assertTrue(selector.getSelectedPositions().isEmpty());
    }
}
