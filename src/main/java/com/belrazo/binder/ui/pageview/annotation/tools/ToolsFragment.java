/*
 * Shows the annotation tools as rows with an icon, a label and a switch, and lets the user choose
 * which are active. onCreate reads an optional bitmask from the arguments and creates the
 * presenter. onViewCreated attaches a fresh adapter and asks the presenter to load, which calls
 * back into setListItems, where the entries are filtered by the mask. A row tap flips an entry's
 * flag in memory only; Done hands the active entries to the presenter to save. onDestroyView
 * detaches the view and onDestroy cleans up and drops the presenter.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolsFragment extends MXListFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory, ToolsView {

    /**
     * Argument key for an int bitmask in which bit (id + 1) allows the tool with that id to be
     * listed; -1 lists every tool and 0 lists none.
     */
    public static final String EXTRA_ANNOTATION_TOOL_CONFIG = "extra_annotation_config";

    protected ToolAdapter mListAdapter;

    private ToolsPresenter presenter;

    /**
     * -1 has every bit set, so filterTools returns the loaded list unchanged unless the arguments
     * supply another mask.
     */
    private int toolMask = -1; // show all tools by default

    /**
     * Sends only the active entries, in list order. After onDestroy the presenter is null, so
     * nothing is saved, but destroyAdaptiveUI still runs.
     */
    private void saveSelection() {
        List<ToolEntry> tools = new ArrayList<>();
        int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ToolEntry tool = mListAdapter.getItem(i);
            if (tool != null && tool.isActive()) {
                tools.add(tool);
            }
        }
        if (presenter != null) {
            presenter.save(tools);
        }

        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Protected so a subclass can supply its own adapter; it must run before the adapter is
     * attached in onViewCreated.
     */
    protected void createAdapter() {
        mListAdapter = new ToolAdapter(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isFullScreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView title) {
                title.setTitle(R.string.Annotation_Tools);
                title.hideLeftButton();
                title.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored; only the right text button saves the selection.
        if (v.getId() == R.id.btn_right_text) {
            saveSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // parse extra
        Bundle extras = getArguments();
        // The mask is overwritten only when the key is present, so a missing key keeps the default
        // -1 and all tools show.
        if (extras.containsKey(EXTRA_ANNOTATION_TOOL_CONFIG)) {
            toolMask = extras.getInt(EXTRA_ANNOTATION_TOOL_CONFIG, -1);
        }

        // The presenter exists before the view so onViewCreated can ask it to load; initialize
        // hands it the context its interactor uses to reach preferences.
        presenter = new ToolsPresenterImpl();
        presenter.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            // With the presenter gone, any later saveSelection skips the save.
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Only the view reference is dropped; the presenter and its interactor remain for a
            // recreated view.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mListAdapter != null) {
            ToolEntry entry = mListAdapter.getItem(position);
            if (entry != null) {
                // The change lives only in this adapter entry until Done saves it, because load
                // builds new entries from preferences; notifyDataSetChanged rebinds the rows so
                // the switch shows the new state.
                entry.setActive(!entry.isActive());
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist and be attached first, because onViewCreate calls setListItems at
        // once and that method returns early while the adapter is null.
        createAdapter();
        getListView().setAdapter(mListAdapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void setListItems(List<ToolEntry> tools) {
        // The presenter delivers entries once per view creation into the freshly created adapter,
        // so addAll does not duplicate rows.
        if (mListAdapter == null) {
            return;
        }
        // The list is filtered in place; for a mask of 0 the filter returns null, so nothing is
        // added.
        tools = filterTools(tools);
        if (tools != null && !tools.isEmpty()) {
            mListAdapter.addAll(tools);
        }
    }

    /**
     * Returns the list untouched for null, empty or mask -1, null for mask 0, and otherwise the
     * same list with entries removed in place. For mask 11 (bits 0, 1, 3): Pen, id 0, tests bit 1
     * and stays; Text, id 1, tests bit 2 and is removed; Rectangle, id 2, tests bit 3 and stays;
     * Arrow, id 3, tests bit 4 and is removed.
     */
    private List<ToolEntry> filterTools(List<ToolEntry> tools) {
        if (tools == null || tools.isEmpty() || toolMask == -1) {
            return tools;
        } else if (toolMask == 0) {
            return null;
        }

        // drop every tool whose bit (id + 1) is not set in the mask
        Iterator<ToolEntry> it = tools.iterator();
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // directly from the list during the loop would cause.
        while (it.hasNext()) {
            ToolEntry entry = it.next();
            for (int i = 1; i < 12; i++) {
                if ((((1 << (entry.getId() + 1))) & toolMask) == 0) {
                    it.remove();
                    break;
                }
            }
        }

        return tools;
    }

    /**
     * Row adapter whose rows come from row_app and whose item ids equal tool ids.
     */
    private static class ToolAdapter extends EnhancedArrayAdapter<ToolEntry> {
        public ToolAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // The cast relies on the row having been created by newView, which sets this tag.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.bind(super.getItem(position));
        }

        @Override
        public long getItemId(int position) {
            ToolEntry item = super.getItem(position);
            return item.getId();
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int type) {
            LayoutInflater li = LayoutInflater.from(context);
            View v = li.inflate(R.layout.row_app, null);
            ViewHolder viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
            return v;
        }

        private static class ViewHolder {
            public ImageView icon;
            public TextView label;
            public SwitchCompat toggle;

            public ViewHolder(View v) {
                icon = (ImageView) v.findViewById(R.id.icon);
                label = (TextView) v.findViewById(R.id.text);
                toggle = (SwitchCompat) v.findViewById(R.id.switch_app_state);
            }

            public void bind(ToolEntry tool) {
                // TOOL_ID_INDICATOR and any unknown id fall to default, which clears the icon and
                // label so a recycled row shows nothing from its previous tool.
                switch (tool.getId()) {
                    case ToolsInteractor.TOOL_ID_PEN:
                        icon.setImageResource(R.drawable.annotation_pen);
                        label.setText(R.string.Pen);
                        break;
                    case ToolsInteractor.TOOL_ID_TEXT:
                        icon.setImageResource(R.drawable.annotation_text);
                        label.setText(R.string.Text);
                        break;
                    case ToolsInteractor.TOOL_ID_RECT:
                        icon.setImageResource(R.drawable.annotation_rect);
                        label.setText(R.string.Rectangle);
                        break;
                    case ToolsInteractor.TOOL_ID_ARROW:
                        icon.setImageResource(R.drawable.annotation_arrow);
                        label.setText(R.string.Arrow);
                        break;
                    case ToolsInteractor.TOOL_ID_ERASER:
                        icon.setImageResource(R.drawable.annotation_eraser);
                        label.setText(R.string.Eraser);
                        break;
                    case ToolsInteractor.TOOL_ID_HIGHLIGHT:
                        icon.setImageResource(R.drawable.annotation_highlight);
                        label.setText(R.string.Highlight_Pen);
                        break;
                    case ToolsInteractor.TOOL_ID_SPEECH_BUBBLES:
                        icon.setImageResource(R.drawable.annotation_text_speech_bubble);
                        label.setText(R.string.Speech_Bubbles);
                        break;
                    case ToolsInteractor.TOOL_ID_IMAGE:
                        icon.setImageResource(R.drawable.annotation_image);
                        label.setText(R.string.Image);
                        break;
                    case ToolsInteractor.TOOL_ID_OVAL:
                        icon.setImageResource(R.drawable.annotation_oval);
                        label.setText(R.string.Oval);
                        break;
                    case ToolsInteractor.TOOL_ID_LINE:
                        icon.setImageResource(R.drawable.annotation_line);
                        label.setText(R.string.Line);
                        break;
                    case ToolsInteractor.TOOL_ID_SELECT_TOOL:
                        icon.setImageResource(R.drawable.annotation_selecttool);
                        label.setText(R.string.Select_Tool);
                        break;
                    default:
                        icon.setImageResource(0);
                        label.setText("");
                        break;
                }
                // The switch only mirrors the flag; it gets no listener here, and toggling goes
                // through onListItemClick.
                toggle.setChecked(tool.isActive());
            }
        }
    }
}
