/*
 * Backs the binder search list with a tree flattened into display order. Every row is held in
 * bindersSection, and the displayed items are rebuilt from it by following parent ids down from a
 * fixed root item. Rows added to bindersSection appear only after resetRootItems or
 * sortBinderSection rebuilds the display. newView inflates a layout per item type and stores a
 * ViewHolder for it; bindView later fills that holder from the row's entity. Binder rows are
 * ordered newest first by their last feed time, falling back to their update time.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {

    private static final String TAG = SearchResultsAdapter.class.getSimpleName();

    /**
     * Every row of the tree; getBindersSection hands out this same live list, not a copy.
     */
    final private List<SearchResult> bindersSection;
    /**
     * Fixed root row whose id is getBinderRootId(); rows whose parent equals that id are its
     * children.
     */
    final private SearchResult binderSearchRoot;
    private Comparator<SearchResult> comparator = new Comparator<SearchResult>() {
        public int compare(SearchResult leftItem, SearchResult rightItem) {
            return compareBinderItems(leftItem, rightItem);
        }

        // Orders binder rows only: a pair with different types, or with any type other than
        // ItemBinder, compares equal, and because Collections.sort is stable those rows keep their
        // order. Binder rows sort by descending time, using the last feed timestamp when it is
        // positive and the update time otherwise. Example: left has feed time 0 and update time
        // 500, right has feed time 700; 500 < 700 returns 1, so right sorts first.
        public int compareBinderItems(SearchResult leftItem, SearchResult rightItem) {
            if (leftItem.itemType != rightItem.itemType) {
                return 0;
            }

            if (leftItem.itemType != rightItem.itemType ||
                    leftItem.itemType != SearchResult.E_SearchItemType.ItemBinder) {
                return 0;
            }

            UserBinder leftBinder = (UserBinder) leftItem.itemObject;
            UserBinder rightBinder = (UserBinder) rightItem.itemObject;
            long leftTime = 0;
            long rightTime = 0;
            if (leftBinder.getLastFeedTimestamp() > 0) {
                leftTime = leftBinder.getLastFeedTimestamp();
            } else {
                leftTime = leftBinder.getUpdatedTime();
            }
            if (rightBinder.getLastFeedTimestamp() > 0) {
                rightTime = rightBinder.getLastFeedTimestamp();
            } else {
                rightTime = rightBinder.getUpdatedTime();
            }

            if (leftTime < rightTime) {
                return 1;
            }

            if (leftTime > rightTime) {
                return -1;
            }

            return 0;
        }
    };

    public SearchResultsAdapter(Context context) {
        super(context);
        this.bindersSection = new ArrayList<SearchResult>();
        // The root is built first and then typed by initSearchRoot; newView relies on that type to
        // give the root the empty layout.
        binderSearchRoot = new SearchResult(getBinderRootId(), "", false, false, 0, 0, true);
        initSearchRoot();
    }

    private void initSearchRoot() {
        binderSearchRoot.itemType = SearchResult.E_SearchItemType.ItemBinderSearchRoot;
        binderSearchRoot.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
    }

    private void bindTodo(SearchResult result, SearchResultsAdapter.ViewHolder holder) {
        BinderTodo todo = (BinderTodo) result.itemObject;
        holder.titleView.setText(todo.getName());
    }

    private void bindPage(SearchResult result, SearchResultsAdapter.ViewHolder holder) {
        MXImageLoader.loadPageThumbnailForSmallIcon((BinderPage) result.itemObject, holder.pageCoverView, R.drawable.search_page);
        holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.titleView.setText(result.getTitle());
    }

    private void bindFile(SearchResult result, SearchResultsAdapter.ViewHolder holder) {
        BinderFile file = (BinderFile) result.itemObject;
        holder.pageCoverView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.titleView.setText(result.getTitle());
    }

    private void bindUser(SearchResult result, SearchResultsAdapter.ViewHolder holder) {
        BinderMember user = (BinderMember) result.itemObject;
        holder.avatarView.setVisibility(View.VISIBLE);
        String picture = user.getPicture();
        String initials = UserNameUtil.getInitials(user);
        holder.avatarView.setAvatarPicture(picture, initials);
        if (!TextUtils.isEmpty(user.getFirstName())) {
            holder.titleView.setText(user.getFirstName());
        } else {
            holder.titleView.setText(user.getEmail());
        }
        holder.emailView.setText(user.getEmail());
    }

    /**
     * Inserts at a given index instead of appending; expandChildren uses it to place children
     * directly after their parent.
     */
    public void add(int position, SearchResult item) {
        insert(item, position);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        SearchResult result = getItem(position);

        Log.d(TAG, "bindView position=" + position + " type=" + result.itemType);

        if (convertView == null) {
            return;
        }

        // The holder was stored as the view's tag in newView, and its fields match the layout
        // inflated for this item type.
        SearchResultsAdapter.ViewHolder holder = (SearchResultsAdapter.ViewHolder) convertView.getTag();
        SearchResult.E_SearchItemType itemType = result.itemType;
        switch (itemType) {
            case ItemBinderFeed:
                bindFeed(result, holder);
                break;
            case ItemBinderTodo:
                bindTodo(result, holder);
                break;
            case ItemBinderPage:
                bindPage(result, holder);
                break;
            case ItemBinderFile:
                bindFile(result, holder);
                break;
            case ItemBinderUser:
                bindUser(result, holder);
                break;
            // Root, binder and none rows use the empty layout, so they get no binding.
            default:
                break;
        }
    }

    /**
     * Inserts the root's not-yet-shown descendants beneath it; it is called after the root is
     * added, so position is the root's current index.
     */
    public void checkToExpandBindersSection() {
        int position = this.getPosition(binderSearchRoot);
        expandChildren(position, binderSearchRoot.getLevel(), binderSearchRoot.getId());
        return;
    }

    public void clearAll() {
        // Empties both the displayed items and the tree; the root does not return until
        // resetRootItems runs.
        super.clear();
        this.bindersSection.clear();
    }

    public SearchResult getBinderSearchRoot() {
        return binderSearchRoot;
    }

    public List<SearchResult> getBindersSection() {
        return bindersSection;
    }

    /**
     * @return id of the binder search root item
     */
    public int getBinderRootId() {
        // A constant 2; getNextId starts above it, for example returning 4 when the section holds
        // only the root.
        return 2;
    }

    /**
     * The view type is the enum value of the item type; a list adapter needs it to stay below
     * getViewTypeCount, which is the ItemMaxId value.
     */
    public int getItemViewType(int position) {
        SearchResult result = getItem(position);
        int val = result.itemType.getVal();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + val);
        return val;
    }

    public int getNextId() {
        return bindersSection.size() + 3;
    }

    public int getViewTypeCount() {
        return SearchResult.E_SearchItemType.ItemMaxId.getVal();
    }

    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View convertView = null;
        SearchResult result = getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + result.itemType);
        SearchResult.E_SearchItemType itemType = result.itemType;
        switch (itemType) {
            case ItemBinderFeed:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemNone:
            case ItemBinder:
            case ItemBinderSearchRoot:
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            default:
                break;
        }

        if (convertView != null) {
            ViewHolder holder = this.createViewHolder(result.itemType, convertView);
            convertView.setTag(holder);
            if (holder.actionView != null) {
                holder.actionView.setTag(result);
                holder.actionView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SearchResult result = (SearchResult) v.getTag();
                        int position = SearchResultsAdapter.this.getPosition(result);
                    }
                });
            }
        }

        ImageRecycler.addAdapterView(this, convertView);
        return convertView;
    }

    /**
     * Removes each given row from the displayed items only; bindersSection is left unchanged.
     */
    public void removeAll(List<SearchResult> list) {
        Iterator<SearchResult> iterator1 = list.iterator();
        while (iterator1.hasNext()) {
            SearchResult result = iterator1.next();
            remove(result);
        }
    }

    /**
     * Rebuilds the displayed items from bindersSection: only the root survives the clear, and
     * expansion re-inserts its descendants in tree order before the redraw.
     */
    public void resetRootItems() {
        super.clear();
        this.add(binderSearchRoot);
        this.bindersSection.add(binderSearchRoot);
        this.checkToExpandBindersSection();
        this.notifyDataSetChanged();
    }

    public void sortBinderSection() {
        // Sorting reorders siblings, and the reset that follows shows them in that order, because
        // expandChildren walks bindersSection in list order.
        Collections.sort(bindersSection, comparator);
        resetRootItems();
    }

    /**
     * Looks up the views each layout provides and leaves absent ones null; page and file rows
     * start with the avatar and cover hidden, and bindPage and bindFile show the cover again.
     * Every holder that has a space view ends with a 5 dp indent.
     */
    private ViewHolder createViewHolder(SearchResult.E_SearchItemType type, View v) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) v.findViewById(R.id.tv_display_name);
        switch (type) {
            case ItemBinderFeed:
                holder.spaceView = v.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
                holder.pageCoverView = (ImageView) v.findViewById(R.id.iv_page_cover);
                holder.titleView = (TextView) v.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderTodo:
                holder.spaceView = v.findViewById(R.id.v_space);
                holder.titleView = (TextView) v.findViewById(R.id.tv_display_name);
                break;
            case ItemBinderPage:
                holder.spaceView = v.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) v.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) v.findViewById(R.id.tv_display_name);
                ViewGroup.LayoutParams params = holder.spaceView.getLayoutParams();
                params.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(params);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
                break;
            case ItemBinderFile:
                holder.spaceView = v.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) v.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) v.findViewById(R.id.tv_display_name);
                ViewGroup.LayoutParams params2 = holder.spaceView.getLayoutParams();
                params2.width = UIDevice.dip2px(getContext(), 30);
                holder.spaceView.setLayoutParams(params2);
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
                break;
            case ItemBinderUser:
                holder.spaceView = v.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
                holder.titleView = (TextView) v.findViewById(R.id.tv_display_name);
                holder.emailView = (TextView) v.findViewById(R.id.tv_email);
                break;
            default:
                break;
        }

        if (holder.spaceView != null) {
            ViewGroup.LayoutParams params = holder.spaceView.getLayoutParams();
            params.width = UIDevice.dip2px(getContext(), 5);
            holder.spaceView.setLayoutParams(params);
        }

        return holder;
    }

    /**
     * The title is set only when the feed has a comment; if the title view is an EditText, the
     * first match of searchString is selected, e.g. title "see notes" with search "notes" selects
     * 4 to 9. The avatar then shows the actor's picture and initials, or no picture when there is
     * no actor.
     */
    private void bindFeed(SearchResult result, SearchResultsAdapter.ViewHolder holder) {
        BinderFeed feed = (BinderFeed) result.itemObject;

        if (holder.titleView != null && feed.getBinderComment() != null) {
            holder.titleView.setText(result.getTitle());
            if (holder.titleView instanceof EditText) {
                int startPosition = result.getTitle().indexOf(result.searchString);
                if (startPosition != -1) {
                    EditText titleEdit = (EditText) holder.titleView;
                    titleEdit.setSelection(startPosition, startPosition + result.searchString.length());
                    titleEdit.setCursorVisible(false);
                }
            }
        }

        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);
        UserObject user = null;
        if (feed != null) {
            user = feed.getActor();
        }

        String picture = (user != null) ? user.getPicture() : "";
        String initials = UserNameUtil.getInitials(user);
        holder.avatarView.setAvatarPicture(picture, initials);
        return;
    }

    /**
     * Walks bindersSection in order and inserts each child of parentId that is not yet shown at
     * position plus the running count, so children land right after the parent and after siblings
     * already inserted; expanded children recurse from their own index. Returns the number of rows
     * inserted, descendants included, so the caller can offset later siblings. Example: root at 0,
     * children A and B, A expanded with child A1: A goes to 1, A1 to 2 and B to 3.
     */
    private int expandChildren(int position, int level, int parentId) {
        int level2 = level + 1;
        int increasement = 0;
        for (SearchResult result : bindersSection) {
            if (result.getParent() == parentId) {
                result.setLevel(level2);
                int pos2 = this.getPosition(result);
                if (pos2 == -1) {
                    increasement++;
                    pos2 = position + increasement;
                    this.add(pos2, result);
                }

                if (result.isExpanded()) {
                    increasement += expandChildren(pos2, level2, result.getId());
                }
            }
        }

        return increasement;
    }

    /**
     * Caches the views found in one row so bindView does not look them up again; fields that a
     * layout lacks stay null.
     */
    class ViewHolder {
        View spaceView;
        MXAvatarImageView avatarView;
        ImageView actionView;
        ImageView pageCoverView;
        TextView titleView;
        TextView emailView;
    }
}
