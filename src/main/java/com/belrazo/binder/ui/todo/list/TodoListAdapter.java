/*
 * Shows a list of to-do tasks with the incomplete ones first, then an optional divider row and the
 * completed tasks below it, and passes check, star and drag actions to a TaskActionListener. Every
 * refresh goes through notifyDataSetChanged, which sorts the base list mShowingObjects, copies the
 * rows to display into visibleTasks, and rebuilds the one "completed" divider in sectionDividers.
 * The row positions used by getCount, getItem and bindView mix divider rows with task rows.
 * getTranslatedItemPosition converts a row position back to a task index by subtracting the
 * dividers that come before it. The text filter and the refresh both lock mShowingObjects, so a
 * background filter pass and a rebuild do not run at the same time.
 */
package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.todo.list.TodoListFragment.SortType;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TodoListAdapter extends FilterableDynamicArrayAdapter<AbsTodo> implements Filterable {
    private static final String TAG = TodoListAdapter.class.getSimpleName();
    private boolean dragDisabled = false;
    private boolean supportReorder = false;
    private SortType sortType = SortType.CUSTOMIZE;
    private boolean readOnly = false;

    /**
     * Tapping the divider flips whether completed tasks are shown and rebuilds the rows. When the
     * tasks become visible, the listener is asked to scroll to visibleTasks.size(). For 3 open and
     * 2 completed tasks, that gives onScroll(5), which is the last completed row because the
     * divider takes position 3.
     */
    private final View.OnClickListener toggleCompletedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCompletedTasks = !showCompletedTasks;
            notifyDataSetChanged();
            // scroll to completed task
            if (showCompletedTasks && taskActionListener != null) {
                taskActionListener.onScroll(visibleTasks.size());
            }
        }
    };
    private TaskActionListener taskActionListener = null;
    private Context context;
    private boolean showCompletedTasks = false;
    /**
     * Maps a row position to its divider label pair. setDividers puts at most one entry here,
     * keyed by the index of the first completed task.
     */
    private TreeMap<Integer, Pair<String, String>> sectionDividers;
    /**
     * Number of completed tasks at the tail of mShowingObjects, as counted by setDividers.
     * getDividerPos and getNonCompletedTasksSize use it.
     */
    private int completedTasksSize;
    private int newTaskPosition;
    private boolean editMode;
    private boolean isList;
    private int filterId;
    private LayoutInflater inflater;
    /**
     * Row position that bindView highlights; -1 means no row is highlighted.
     */
    private int selectedItem = -1;
    /**
     * The checkbox tag is the task index that bindView stored, so it can be used directly on
     * mShowingObjects. This works because visibleTasks is a prefix of that list. Checking a task
     * also clears the highlight.
     */
    private final View.OnClickListener taskCheckedListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CompoundButton checkBox = (CompoundButton) view;
                    boolean checked = checkBox.isChecked();

                    int pos = (Integer) view.getTag();
                    if (taskActionListener != null) {
                        if (pos >= 0 && pos < mShowingObjects.size()) {
                            AbsTodo task = mShowingObjects.get(pos);
                            taskActionListener.onTaskChecked(task, checked);
                        }
                        if (checked) {
                            selectedItem = -1;
                        }
                    }
                }
            };
    /**
     * Same lookup as the check listener, but reports the star state. An out-of-range tag is
     * ignored.
     */
    private final View.OnClickListener taskMarkedListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CompoundButton checkBox = (CompoundButton) view;
            boolean checked = checkBox.isChecked();
            int pos = (Integer) view.getTag();
            if (taskActionListener != null && pos >= 0 && pos < mShowingObjects.size()) {
                AbsTodo task = mShowingObjects.get(pos);
                taskActionListener.onTaskMarked(task, checked);
            }
        }

    };
    /**
     * The task rows actually displayed. It holds either all of mShowingObjects, or only its
     * non-null incomplete tasks when completed ones are hidden. It is empty when the adapter is
     * not in list mode.
     */
    private final List<AbsTodo> visibleTasks;
    /**
     * Completed tasks always sort after incomplete ones, whatever the sort type, so setDividers
     * can find the completed block as one tail. Within a group, the selected SortType decides the
     * order, and ties fall back to ascending creation time.
     */
    private Comparator<AbsTodo> taskComparator = new Comparator() {
        // Returns 1 when object1 was created later, so older tasks come first.
        private int compareByCreatedTime(final AbsTodo object1, final AbsTodo object2) {
            if (object1.getCreatedTime() == object2.getCreatedTime()) {
                return 0;
            }
            return object1.getCreatedTime() > object2.getCreatedTime() ? 1 : -1;
        }

        public int compareTasks(final AbsTodo o1, final AbsTodo o2) {
            if (o1.isCompleted() != o2.isCompleted()) {
                return o1.isCompleted() ? 1 : -1;
            }
            switch (sortType) {
            case PRIORITY:
                // Starred tasks come before unstarred ones.
                if (o1.isMarked() != o2.isMarked()) {
                    return o1.isMarked() ? -1 : 1;
                }
                return compareByCreatedTime(o1, o2);

            case ALPHABETICALLY:
                // A null name compares as an empty string, so it sorts before any named task.
                String name1 = o1.getName() == null ? "" : o1.getName();
                String name2 = o2.getName() == null ? "" : o2.getName();
                if (!name1.equalsIgnoreCase(name2)) {
                    return name1.compareToIgnoreCase(name2);
                }
                return compareByCreatedTime(o1, o2);

            case ASSIGNEE:
                // Assignees are compared by reference first. A task with no assignee goes after
                // one with an assignee. Two different assignees are ordered by name, ignoring
                // case.
                if (o1.getAssignee() != o2.getAssignee()) {
                    if (o1.getAssignee() == null) {
                        return 1;
                    }
                    if (o2.getAssignee() == null) {
                        return -1;
                    }
                    return o1.getAssignee().getName().compareToIgnoreCase(o2.getAssignee().getName());
                }
                return compareByCreatedTime(o1, o2);

            case DUE_DATE:
                if (o1.getDueDate() != o2.getDueDate()) {
                    final long t1 = o1.getDueDate();
                    final long t2 = o2.getDueDate();
                    // A due date of 0 means no date, so undated tasks go last and dated tasks go
                    // earliest first. For example, due dates 0 and 500 give 1, which puts the
                    // undated task after the dated one.
                    if (t1 == 0) {
                        return 1;
                    } else if (t2 == 0) {
                        return -1;
                    } else if (t1 == t2) {
                        return 0;
                    }
                    return t1 > t2 ? 1 : -1;
                }
                return compareByCreatedTime(o1, o2);

            case CUSTOMIZE:
                // Manual order: a lower order number comes first.
                if (o1.getOrderNumber() != o2.getOrderNumber()) {
                    return o1.getOrderNumber() < o2.getOrderNumber() ? -1 : 1;
                }
                return compareByCreatedTime(o1, o2);
            default:
                // Any other sort type falls back to the PRIORITY rule.
                if (o1.isMarked() != o2.isMarked()) {
                    return o1.isMarked() ? -1 : 1;
                }
                return compareByCreatedTime(o1, o2);
            }
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            AbsTodo o1 = (AbsTodo) arg0;
            AbsTodo o2 = (AbsTodo) arg1;
            return compareTasks(o1, o2);
        }
    };
    private Filter taskFilter = new Filter() {

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Rebuilds mShowingObjects in place from mOriginalValues, keeping only the tasks that
            // isMatched accepts. Holding the lock keeps this from overlapping a refresh.
            String key = constraint.toString();
            FilterResults results = new FilterResults();
            // We implement here the filter logic
            synchronized (mShowingObjects) {
                mShowingObjects.clear();
                int count = TodoListAdapter.this.mOriginalValues.size();
                for (int i = 0; i < count; i++) {
                    AbsTodo task = TodoListAdapter.this.mOriginalValues.get(i);
                    if (isMatched(task, key)) {
                        mShowingObjects.add(task);
                    }
                }
                results.count = mShowingObjects.size();
                results.values = mShowingObjects;
                return results;
            }
        }
    };

    private boolean hideFirstItem;

    /**
     * Derives the first rows right away, in the order the refresh uses: sort, then
     * filterDoneTasks, then setDividers. The divider step needs the sorted list so the completed
     * tasks form the tail.
     */
    public TodoListAdapter(Context context, boolean isList, int objId, TaskActionListener listener) {
        super(context != null ? context : ApplicationDelegate.getContext());
        this.context = context;
        this.editMode = false;
        this.hideFirstItem = false;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.visibleTasks = new ArrayList<>();
        this.isList = isList;
        this.filterId = objId;
        this.taskActionListener = listener;
        this.completedTasksSize = 0;
        this.newTaskPosition = 0;
        sectionDividers = new TreeMap<>();
        sort();
        filterDoneTasks();
        setDividers();
    }

    /**
     * Caches the child views of a task row and attaches the shared check and star listeners once,
     * when the row is inflated.
     */
    static class TaskViewHolder {
        public BrandingCheckBox checkBox;
        public BrandingCheckBox2 starredCheckBox;
        public TextView titleView;
        public TextView subtitleView;
        public BrandingStateImageView attachmentIcon;
        public BrandingStateImageView commentIcon;
        public MXAvatarImageView assigneeAvatar;

        public ImageView dragHandle;
        public RelativeLayout mainLayout;

        public TaskViewHolder(View convertView, View.OnClickListener checkedListener,
                    View.OnClickListener markedListener) {
            checkBox = (BrandingCheckBox) convertView.findViewById(R.id.task_checkbox);
            starredCheckBox = (BrandingCheckBox2) convertView.findViewById(R.id.task_starred_checkbox);
            titleView = (TextView) convertView.findViewById(R.id.task_title_textview);
            subtitleView = (TextView) convertView.findViewById(R.id.task_subtitle_textview);
            attachmentIcon = (BrandingStateImageView) convertView.findViewById(R.id.task_attachment_imageview);
            commentIcon = (BrandingStateImageView) convertView.findViewById(R.id.task_comment_imageview);
            assigneeAvatar = (MXAvatarImageView) convertView.findViewById(R.id.task_assign_placeholder);

            checkBox.setOnClickListener(checkedListener);
            starredCheckBox.setOnClickListener(markedListener);
            dragHandle = (ImageView) convertView.findViewById(R.id.drag_move_imageview);
            mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_relative_layout);
        }
    }

    /**
     * Caches the child views of the divider row: its clickable section, the label text, and the
     * indicator that reflects showCompletedTasks.
     */
    static class LabelViewHolder {
        public View sectionView;
        public TextView labelView;
        public CheckBox indicator;

        public LabelViewHolder(View convertView) {
            sectionView = convertView.findViewById(R.id.task_label_section);
            labelView = (TextView) convertView.findViewById(R.id.task_label);
            indicator = (CheckBox) convertView.findViewById(R.id.task_label_indicator);
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // Type 2 is the divider. Only the other rows get the selection highlight or a transparent
        // background, so the divider keeps its own style.
        int itemType = getItemViewType(position);
        if (itemType != 2)// hold list division item general style
        {
            if (position == selectedItem) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        TaskViewHolder holder = null;
        LabelViewHolder Labelholder = null;

        switch (itemType) {
        case 0:
            if (view.getTag() instanceof TaskViewHolder) {
                holder = (TaskViewHolder) view.getTag();
            }
            if (holder == null) {
                return;
            }

            AbsTodo task = getItem(position);

            if (task != null) {
                // Both checkboxes are tagged with the task index, not the row position, so the
                // click listeners can look the task up in mShowingObjects.
                int translatedPos = getTranslatedItemPosition(position);
                holder.checkBox.setTag(translatedPos);
                holder.starredCheckBox.setTag(translatedPos);

                boolean isCompleted = task.isCompleted();
                holder.checkBox.setChecked(isCompleted);
                // A completed task's star cannot be clicked. In read-only mode the star is
                // disabled for every task.
                holder.starredCheckBox.setClickable(!isCompleted);
                if (readOnly) {
                    holder.starredCheckBox.setEnabled(false);
                } else {
                    holder.starredCheckBox.setEnabled(!isCompleted);
                }
                holder.starredCheckBox.setChecked(task.isMarked());

                // In read-only mode the completion checkbox is disabled. Otherwise it is enabled,
                // and completed tasks are forced to show as checked.
                holder.checkBox.setEnabled(!readOnly);
                if (readOnly) {
                    holder.checkBox.setEnabled(false);
                } else { // when readOnly false
                    if (isCompleted) {
                        // completed tasks always display as checked
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setEnabled(true);
                    }
                }

                String title = task.getName();
                if (TextUtils.isEmpty(title)) {
                    holder.titleView.setText(R.string.Unknown);
                } else {
                    holder.titleView.setText(title);
                }

                if (isCompleted) {
                    holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.textview_text_disabled));
                } else {
                    holder.titleView.setTextColor(ApplicationDelegate.getColor(R.color.text_tasklist_title));
                }

                // Tasks without a due date (value 0) hide the subtitle. Tasks with one show the
                // formatted date in the color from getDueDateColor.
                if (task.getDueDate() == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                }

                // support comment
                if (task.getCommentCount() <= 0) {
                    holder.commentIcon.setVisibility(View.GONE);
                } else {
                    holder.commentIcon.setVisibility(View.VISIBLE);
                }

                long dueDate = task.getDueDate();
                if (dueDate == 0) {
                    holder.subtitleView.setVisibility(View.GONE);
                } else {
                    String formatDueDate = AndroidUtils.formatDueDate(dueDate);
                    holder.subtitleView.setText(formatDueDate);
                    int color = getDueDateColor(task);
                    holder.subtitleView.setTextColor(color);
                }

                if (task.getReferences().isEmpty()) {
                    holder.attachmentIcon.setVisibility(View.GONE);
                } else {
                    holder.attachmentIcon.setVisibility(View.VISIBLE);
                }

                BinderMember assignee = task.getAssignee();
                // With no assignee, or an assignee with an empty id, the avatar is cleared and
                // hidden. A team gets the team drawable. A person gets a picture URL with their
                // initials as a fallback.
                if ((assignee == null) || TextUtils.isEmpty(assignee.getId())) {
                    holder.assigneeAvatar.setAvatarPictureResource(0);
                    holder.assigneeAvatar.setVisibility(View.GONE);
                } else {
                    if (assignee.isTeam()) {
                        holder.assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    } else {
                        String avatarUrl = assignee.getPicture();
                        String initials = ContactInfo.getInitials(assignee);
                        holder.assigneeAvatar.setAvatarPicture(avatarUrl, initials);
                    }
                    holder.assigneeAvatar.setVisibility(View.VISIBLE);
                }
                if (isCompleted) {
                    holder.commentIcon.setEnabled(false);
                    holder.attachmentIcon.setEnabled(false);
                    // The strike-through bit is set with OR for completed tasks and removed with
                    // AND NOT for others. This leaves the other paint flags alone when a reused
                    // row changes state.
                    holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.commentIcon.setEnabled(true);
                    holder.attachmentIcon.setEnabled(true);
                    holder.titleView.setPaintFlags(holder.titleView.getPaintFlags()
                                & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                view.setEnabled(!isCompleted);

            }
            break;
        case 1:

            break;
        case 2: /* list divider */
            if (view.getTag() instanceof LabelViewHolder) {
                Labelholder = (LabelViewHolder) view.getTag();
            }
            // Label rows show the first string of the divider pair. Only in list mode does tapping
            // the section toggle completed tasks and sync the indicator.
            if (sectionDividers.get(position) != null && Labelholder != null) {
                Labelholder.labelView.setText(sectionDividers.get(position).first);
                if (isList) {
                    /* when press hide show completed tasks title divider, then show or hide completed tasks */
                    Labelholder.sectionView.setOnClickListener(toggleCompletedListener);
                    Labelholder.indicator.setChecked(showCompletedTasks);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Moves the divider label from row src to row des. If src has no entry, a null pair is stored
     * at des.
     */
    public void changeDividerPosition(int src, int des) {
        Pair<String, String> categortValue = sectionDividers.remove(src);
        sectionDividers.put(des, categortValue);

    }

    /**
     * Sets the sort type to CUSTOMIZE first, even when the move is then rejected. Both indexes
     * must fall among the incomplete rows, which are the positions before getDividerPos.
     */
    public void dragItem(int srcIndex, int destIdex) {
        /*******************
         * check legality
         *******************/
        sortType = SortType.CUSTOMIZE;

        if (mShowingObjects.size() <= 0 // check empty
                    || srcIndex < 0 // check source legality
                    || srcIndex >= getDividerPos()
                    || destIdex < 0 // check destination legality
                    || destIdex >= getDividerPos()) {
            return;
        }

        /*******************
         * fetch source and destination task
         *******************/
        /* fetch source task */
        AbsTodo dragTask = mShowingObjects.get(srcIndex);
        /* fetch destination task */
        AbsTodo dropTask = null;
        // When moving down, the drop target is the task just after the destination, so the dragged
        // task ends up before it. With 3 open tasks, src 0 and dest 1 give dropIndex 2. A dest of
        // 2 is the last open row, so dropTask stays null.
        int dropIndex = (destIdex > srcIndex) ? (destIdex + 1) : destIdex; // support move down
        if (destIdex < getDividerPos() - 1) {
            dropTask = mShowingObjects.get(dropIndex);
        }

        /*******************
         * notify reorder
         *******************/
        if (taskActionListener != null) {
            taskActionListener.onTaskReorder(dragTask, dropTask);
        }

    }

    @Override
    public void filter(String keyword) {
        super.filter(keyword);
    }

    /**
     * Rebuilds visibleTasks from mShowingObjects. When completed tasks are hidden, it keeps only
     * the non-null incomplete ones. It must run after sorting so the kept rows stay in sorted
     * order.
     */
    public void filterDoneTasks() {
        visibleTasks.clear();
        if (isList) {
            if (showCompletedTasks) {
                visibleTasks.addAll(mShowingObjects);
            } else {
                for (AbsTodo task : mShowingObjects) {
                    if (task == null) {
                        continue;
                    }
                    if (!task.isCompleted()) {
                        visibleTasks.add(task);
                    }
                }
            }
        }
    }

    /**
     * return all shown tasks
     */
    public List<AbsTodo> getAllShowingTasks() {
        return mShowingObjects;
    }

    /**
     * return all task size include completed task
     */
    public int getAllTasksSize() {
        return mShowingObjects.size();
    }

    /**
     * Returns taskComparator as the adapter's comparator.
     */
    @Override
    protected Comparator<? super AbsTodo> getComparator() {
        return taskComparator;
    }

    public int getCompletedTasksSize() {
        return completedTasksSize;
    }

    /**
     * Counts task rows plus divider rows. For example, 3 open and 2 hidden completed tasks give 3
     * + 1 = 4.
     */
    @Override
    public int getCount() {
        return visibleTasks.size() + sectionDividers.size();
    }

    /**
     * Returns the row position of the completed divider, which equals the number of open tasks.
     * With 3 open and 2 completed tasks: shown gives 6 - 2 - 1 = 3, hidden gives 4 - 1 = 3. With
     * no completed tasks it returns getCount, which is one past the last row.
     */
    public int getDividerPos() {
        if (getCompletedTasksSize() == 0) {
            return getCount();
        } else {
            return (showCompletedTasks ? (getCount() - getCompletedTasksSize()) : (getCount())) - 1;
        }
    }

    @Override
    public Filter getFilter() {
        return taskFilter;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionDividers.containsKey(position)) {
            return 2;
        } else {
            return 0;
        }
    }

    public int getNonCompletedTasksSize() {
        return getAllTasksSize() - getCompletedTasksSize();
    }

    /**
     * The range check uses getDividerPos, which counts displayed rows, but the index is applied to
     * the unfiltered mOriginalValues list.
     */
    public AbsTodo getOriginalItem(int position) {
        if (mOriginalValues != null)
        {
            if (position > -1 && position < getDividerPos()) {
                return mOriginalValues.get(position);
            }
        }
        return null;
    }

    public Pair<String, String> getSectionDetails(int pos) {
        // floorEntry returns the divider at or before pos, so any row after the divider maps to
        // its label. Rows before the first divider give null.
        Map.Entry<Integer, Pair<String, String>> entry = sectionDividers.floorEntry(pos);
        return entry != null ? entry.getValue() : null;
    }

    /**
     * get task position by list adapter position, skipping dividers
     *
     */
    public int getTranslatedItemPosition(int position) {
        int listShift = 0;
        if (sectionDividers.size() > 0) {
            TreeMap<Integer, Pair<String, String>> dividers = sectionDividers;
            Iterator<Integer> iterator = dividers.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                if (key > position) {
                    break;
                }
                listShift++;
            }
        }
        position -= listShift;
        return position;
    }

    public boolean isCanDrag(int position) {
        // Only incomplete task rows can be dragged, and only while reordering is on and dragging
        // is not disabled. Divider rows give a null item and are rejected.
        AbsTodo task = getItem(position);
        return (null != task) && supportReorder && !task.isCompleted() && !dragDisabled;
    }

    public boolean isDividerAtPosition(int pos) {
        return sectionDividers.get(pos) != null;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean isEmpty() {
        if (null != mOriginalValues && mOriginalValues.size() > 0) {
            return false;
        } else {
            return super.isEmpty();
        }
    }

    public boolean isList() {
        return isList;

    }

    @Override
    protected View newView(Context context, int i, ViewGroup parent, int itemType) {
        View view = null;
        // The view type comes from the position, not from itemType. Task rows are inflated without
        // a parent and registered with ImageRecycler. Divider rows are inflated against the parent
        // without being attached. Type 1 returns null.
        int viewType = getItemViewType(i);
        switch (viewType) {
        case 0:
            view = inflater.inflate(R.layout.task_listitem, null);
            view.setTag(new TaskViewHolder(view, taskCheckedListener, taskMarkedListener));
            ImageRecycler.addAdapterView(this, view);
            break;
        case 1:
            break;
        case 2:
            view = inflater.inflate(R.layout.task_label_listitem, parent, false);
            view.setTag(new LabelViewHolder(view));
            break;
        default:
            break;
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Locks mShowingObjects like performFiltering does, so the sort, the filterDoneTasks pass
        // and the setDividers pass see a stable list before the base class is notified.
        synchronized (mShowingObjects) {
            sort();
            filterDoneTasks();
            setDividers();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Finds the first completed task in the sorted mShowingObjects. Because completed tasks sort
     * last, everything from that index on is completed. With 5 tasks and the first completed at
     * index 3, completedTasksSize becomes 2 and the divider is keyed at 3. With no completed task,
     * or outside list mode, no divider is added.
     */
    public void setDividers() {
        sectionDividers.clear();
        completedTasksSize = 0;
        String categoryName = null;
        int taskCount = 0;

        // Categorize tasks
        if (!isList) {
            return;
        }
        taskCount += mShowingObjects.size();
        for (int i = 0; i < taskCount; i++) {
            AbsTodo task = mShowingObjects.get(i);
            if (!task.isCompleted()) {
                continue;
            }
            completedTasksSize = taskCount - i;
            Resources res = context.getResources();
            // The same plural heading string is used for both parts of the pair, with the
            // completed count filled in.
            categoryName = res.getQuantityString(R.plurals.label_completed_tasks_heading,
                        completedTasksSize, completedTasksSize);
            sectionDividers.put(i, new Pair<>(categoryName, categoryName));
            break;
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setHideFirstItem(boolean hideFirstItem) {
        this.hideFirstItem = hideFirstItem;
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    public void setNewTaskPosition(int newTaskPosition) {
        this.newTaskPosition = newTaskPosition;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSelectedItem(int selectedItem) {
        // Redraws the list so bindView moves the highlight to the new row.
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public void setSupportReorder(boolean isSupport) {
        supportReorder = isSupport;
    }

    /**
     * Stores the new sort type and refreshes right away, so the list is re-sorted with it.
     */
    public void sortTask(SortType sortType) {
        setSortType(sortType);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Callbacks for user actions on rows. onTaskReorder gets a null dropTask when the task is
     * dropped on the last open row.
     */
    public static interface TaskActionListener {
        public void onTaskChecked(AbsTodo task, boolean isChecked);

        public void onTaskMarked(AbsTodo task, boolean isMarked);

        public void onTaskReorder(AbsTodo dragTask, AbsTodo dropTask);

        public void onScroll(int position);
    }

    @Override
    public AbsTodo getItem(int position) {
        // Divider rows have no task and return null. Other rows look up visibleTasks through the
        // translated index.
        if (sectionDividers.containsKey(position)) {
            return null;
        } else {
            return visibleTasks.get(getTranslatedItemPosition(position));
        }
    }

    @Override
    public boolean isMatched(AbsTodo task, String key) {
        // Case-insensitive substring match on the task name. A task with an empty or null name
        // never matches, and an empty key matches every named task.
        String title = task.getName();
        if (!TextUtils.isEmpty(title) && title.toLowerCase().contains(key.toLowerCase())) {
            return true;
        }
        return false;
    }

    private int getDueDateColor(AbsTodo task) {
        long due = task.getDueDate();
        boolean isPass = false;
        // A due date that is today or already passed counts as due, and an incomplete due task
        // gets the overdue red. Completed or future tasks get the blue color.
        if (DateUtils.isToday(due) || DateFormatUtil.isPassed(due)) {
            isPass = true;
        }

        if (isPass && !task.isCompleted()) {
            return context.getResources().getColor(R.color.text_overdue_red);
        } else {
            return context.getResources().getColor(R.color.text_taskdetails_blue_text);
        }
    }
}
