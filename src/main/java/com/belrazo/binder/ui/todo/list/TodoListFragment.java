package com.belrazo.binder.ui.todo.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoListFragment extends MvpListFragment<TodoListPresenter> implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TodoListAdapter.TaskActionListener, TodoListView {
    /**
     * Argument key read by isLazyLoadingEnabled; when the key or the whole arguments bundle is
     * missing, lazy loading counts as enabled.
     */
    public static final String ARG_LAZY_LOADING = "lazy_loading_enabled";
    /**
     * When a result with RESULT_OK comes back under this request code, onActivityResult finishes
     * the hosting activity instead of passing the result on.
     */
    public static final int REQUEST_CODE_FOR_DELETE_FROM_MY_TODO = 256;
    private static final String logTag = TodoListFragment.class.getSimpleName();

    private TodoListAdapter adapter;
    private RelativeLayout emptyView;
    private EditText searchEditText = null;

    /**
     * CUSTOMIZE means manual order, and only in that mode is a drop applied without first
     * rebuilding the adapter. It also decides which item the sort popup shows checked.
     */
    private SortType sortType = SortType.CUSTOMIZE;
    private UserBinder binder;

    private TodoDetailFragment.OnOpenTodoListener openTodoListener;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it;
     * notifyDataSetChanged posts its refresh here.
     */
    private Handler handler = new Handler();

    /**
     * The last to-do tapped, set in onItemClick before the presenter is told.
     */
    private AbsTodo selectedTodo;

    /**
     * A drop onto the same position, or one arriving with no adapter, is ignored. If an automatic
     * sort is active, the mode switches to manual and the adapter is rebuilt from the tasks it
     * currently shows before the move, so that from and to index that same list.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to && adapter != null) {
                if (sortType != SortType.CUSTOMIZE) {
                    sortType = SortType.CUSTOMIZE;
                    refreshAdapterItems();
                    adapter.dragItem(from, to);
                } else {
                    adapter.dragItem(from, to);
                }
            }
        }
    };

    /**
     * Each index must match both the order value of the matching item in menu_todo_sort (read in
     * onMenuItemClick) and that item's position in the menu (used by onClick to check it).
     * Reordering the constants or the menu items breaks that mapping.
     */
    public enum SortType {
        PRIORITY(0),
        DUE_DATE(1),
        ALPHABETICALLY(2),
        ASSIGNEE(3),
        CUSTOMIZE(4);

        private int index;

        SortType(final int index) {
            this.index = index;
        }

        /**
         * Linear scan over the constants; an index that matches none, for example 9, falls back to
         * CUSTOMIZE.
         */
        public static SortType getTypeByIndex(final int index) {
            for (SortType type : SortType.values()) {
                if (type.index == index) {
                    return type;
                }
            }
            return CUSTOMIZE;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * The empty placeholder appears only when a presenter exists and reports write access;
     * otherwise the list has no empty view, so an empty read-only list shows nothing. emptyView
     * must already have been found in onViewCreated.
     */
    private void updateEmptyView() {
        if (mPresenter != null && mPresenter.canWrite()) {
            emptyView.setVisibility(View.VISIBLE);
            getListView().setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
            getListView().setEmptyView(null);
        }
    }

    /**
     * onViewCreated installs the result as both the list's float view manager and its touch
     * listener. The drag handle of each row is its main_relative_layout.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortSectionController controller = new DragSortSectionController(dslv);
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(2);
        return controller;
    }


    /**
     * Keeps a dragged row on its own side of the adapter's divider row. It refuses to start a drag
     * on the divider itself or on rows the adapter reports as not draggable.
     */
    public class DragSortSectionController extends DragSortController {

        /**
         * Adapter position of the row being dragged, recorded in onCreateFloatView and compared
         * with the divider position on every move.
         */
        private int floatPosition;
        DragSortListView listView;
        /**
         * -1 until the first onDragFloatView call measures the floating view.
         */
        private int floatViewHeight = -1;

        public DragSortSectionController(DragSortListView dslv) {
            super(dslv);
            listView = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // Returning null gives the list no floating view for a row the adapter says cannot be
            // dragged.
            floatPosition = position;
            boolean canDrag = adapter.isCanDrag(floatPosition);
            if (!canDrag) {
                return null;
            } else {
                return super.onCreateFloatView(position);
            }
        }

        @Override
        public void onDragFloatView(View floatView, Point position,
                                    Point touch) {
            // The divider's child index is its adapter position minus the first visible position,
            // for example divider 5 with first visible 3 gives child 2. If the divider is scrolled
            // off screen, getChildAt returns null and the move is left unclamped.
            int first = listView.getFirstVisiblePosition();
            int lastDivPos = adapter.getDividerPos();
            int divHeight = listView.getDividerHeight();

            if (floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }
            View div = listView.getChildAt(lastDivPos - first);
            if (div == null) {
                return;
            }
            // don't allow floating View to go above
            // section divider
            final int limit = div.getBottom() + divHeight;
            if (floatPosition > adapter.getDividerPos()) {
                if (position.y < limit) {
                    position.y = limit;
                }
            } else {
                // don't allow floating View to go below
                // section divider
                final int lim2 = div.getTop() - divHeight - floatView.getHeight();
                if (position.y > lim2) {
                    position.y = lim2;
                }
            }
        }

        /**
         * This prevents a stationary drag of the divider
         */
        @Override
        public int startDragPosition(MotionEvent ev) {
            // The divider row yields -1, so it never starts a drag. Any other hit is accepted only
            // when the touch x lies inside the list's width.
            int res = super.dragHandleHitPosition(ev);
            int divPos = adapter.getDividerPos();
            if (res == divPos) {
                return -1;
            }

            int width = listView.getWidth();
            final int x = (int) ev.getX();
            if (x < width) {
                return res;
            }

            return -1;
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            //do nothing
        }

    }

    /**
     * -1 means no row is highlighted.
     */
    public void clearSelection() {
        adapter.setSelectedItem(-1);
    }

    /**
     * The refresh is posted, so it runs later on the handler's thread, and the adapter null check
     * happens only at that time.
     */
    public void notifyDataSetChanged(final boolean b) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //非懒加载，直接设置listAdapter
        if (!isLazyLoadingEnabled()) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any other request code or result goes to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FOR_DELETE_FROM_MY_TODO) {
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on every tap of the sort button. A manual order leaves every item
        // unchecked.
        if (v.getId() == R.id.iv_sort) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater inflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.menu_todo_sort, menu);
            if (sortType != SortType.CUSTOMIZE) {
                menu.getItem(sortType.getIndex()).setChecked(true);
            }
            popupMenu.show();
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Only context items in group 7 are handled here, and their order picks the action: order
        // 1 copies the to-do's name and shows a toast. Positions at or past the adapter count
        // consume the event without acting. The item is cast to BinderTodo, so the list must hold
        // that type here.
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position;
            if (position >= getListAdapter().getCount()) {
                return true;
            }

            BinderTodo userTodo = (BinderTodo) getListAdapter().getItem(position);
            switch (item.getOrder()) {
                case 1:
                    if (userTodo != null) {
                        ClipboardUtil.copyToClipboard(getActivity(), userTodo.getName());
                        UIDevice.showToastMessageCenter(getActivity(), getString(com.belrazo.sdk.R.string.Copied_Successfully));
                    }
                    break;
            }
        }
        // Even a handled copy still falls through to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before the presenter, so presenter callbacks always find one.
        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setSupportReorder(true);

        binder = null;
        // The binder comes from the Parceler-wrapped "UserBinderVO" argument; without it binder
        // stays null.
        if (getArguments() != null && getArguments().getParcelable("UserBinderVO") != null) {
            binder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        }
        //Create TodoListPresenterImpl or MyTodoListPresenterImpl according to binder.
        if (binder == null) {
            mPresenter = new MyTodoListPresenterImpl();
        } else {
            mPresenter = new TodoListPresenterImpl();
            // The read-only state set here only reflects the binder at creation;
            // updateViewsAfterRoleChange changes it later.
            adapter.setReadOnly(!binder.canWrite());
        }

        // May pass null, which is the case for MyTodoListPresenterImpl.
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated root in the base class's mRootView as well as returning it.
        return mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The item is read from the list adapter by position, so it matches what is currently
        // shown, including after filtering.
        selectedTodo = (AbsTodo) getListAdapter().getItem(position);
        adapter.setSelectedItem(position);
        mPresenter.onTodoClicked(selectedTodo);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The menu item's order value picks the sort type; see SortType for the required mapping.
        SortType type = SortType.getTypeByIndex(item.getOrder());
        sortType = type;
        applySortType(sortType);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().requestFocus();
    }

    /**
     * Jumps the list so that the given adapter position is selected.
     */
    @Override
    public void onScroll(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void onTaskChecked(AbsTodo task, boolean done) {
        mPresenter.completeTodo(task, done);
    }

    @Override
    public void onTaskMarked(AbsTodo task, boolean mark) {
        mPresenter.flagTodo(task, mark);
    }

    @Override
    public void onTaskReorder(AbsTodo removed, AbsTodo added) {
        mPresenter.reorderTodo(removed, added);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Each change filters the adapter with the whole current text, not only the edited range.
        if (adapter != null) {
            adapter.getFilter().filter(charSequence.toString());
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Null or empty lists are ignored; new items are appended and the whole adapter re-sorted
     * under its current rules.
     */
    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.addAll(todoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes each listed to-do from the adapter and refreshes only once at the end.
     */
    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            for (AbsTodo todo : todoList) {
                adapter.remove(todo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds and replaces nothing; it only re-sorts and redraws what the adapter already holds.
     */
    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // emptyView must be found before updateEmptyView reads it.
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        updateEmptyView();
        getListView().setOnItemClickListener(this);
        // The layout's list must be a DragSortListView. Dragging starts disabled here.
        DragSortListView dslv = (DragSortListView) getListView();
        dslv.setDropListener(dropListener);

        DragSortController dragController = buildController(dslv);
        dslv.setFloatViewManager(dragController);
        dslv.setOnTouchListener(dragController);
        dslv.setDragEnabled(false);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that starts moving hides the keyboard opened for the search field.
                if (scrollState != SCROLL_STATE_IDLE) {
                    UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Assigned after the scroll listener is set up; the listener reads the field only when a
        // scroll happens.
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);

        // If the fragment is already visible when its view is made, the adapter is attached now,
        // because setUserVisibleHint may have fired earlier.
        if (getUserVisibleHint()) {
            onVisible2();
        }

        // Called last, so that presenter callbacks find the list, adapter and empty view ready.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void openTodoDetail(AbsTodo todo) {
        // 通知外部的容器，打开Todo
        if (openTodoListener != null) {
            // Without a registered listener the request is silently dropped.
            openTodoListener.openTodo(todo, false);
        }
    }

    public void setOnOpenTodoListener(TodoDetailFragment.OnOpenTodoListener listener) {
        openTodoListener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //开启懒加载特性
        if (isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                onVisible2();
            } else {
                onInvisible2();
            }
        }
    }

    /**
     * Replaces the whole contents; a null list leaves the adapter empty, then sorted and
     * refreshed.
     */
    @Override
    public void showTodoList(List<AbsTodo> todoList) {
        adapter.clear();
        if (todoList != null) {
            adapter.addAll(todoList);
        }
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        // update Empty view
        updateEmptyView();

        // update adapter
        if (adapter != null) {
            adapter.setReadOnly(!canWrite);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Attaches only when no adapter is set, so repeated visible calls do not reset the list.
     */
    private void onVisible2() {
        Log.d(logTag, "onVisible(), begin");
        if (getListAdapter() == null) {
            super.setListAdapter(adapter);
        }
        Log.d(logTag, "onVisible(), end");
    }

    /**
     * Only the list loses its adapter; the adapter field and its data stay, so onVisible2 restores
     * them.
     */
    private void onInvisible2() {
        Log.d(logTag, "onInvisible(), begin");
        super.setListAdapter(null);
        Log.d(logTag, "onInvisible(), end");
    }

    /**
     * Copies into a new list before clear(), so the items survive the clear whatever
     * getAllShowingTasks returns. Afterward the adapter holds exactly those tasks, in that order.
     */
    private void refreshAdapterItems() {
        List<AbsTodo> items = new ArrayList<AbsTodo>();
        items.addAll(adapter.getAllShowingTasks());
        adapter.clear();
        adapter.addAll(items);
    }

    /**
     * Without arguments, or without the key, lazy loading is on.
     */
    private boolean isLazyLoadingEnabled() {
        if (getArguments() == null) {
            return true;
        }
        return getArguments().getBoolean(TodoListFragment.ARG_LAZY_LOADING, true);
    }

    private void applySortType(SortType sortType) {
        this.sortType = sortType;
        if (adapter != null) {
            adapter.sortTask(sortType);
        }
    }
}
