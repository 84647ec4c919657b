/*
 * Backs a list of global search results shown as a two-section tree, contacts and binders,
 * flattened into one adapter list. Every result is kept in contactsSection or bindersSection and
 * linked to its parent by id. resetRootItems rebuilds the visible list from those lists: it adds
 * the two root entries, then pulls in their children, recursing into binder entries marked
 * expanded. newView inflates a row layout per item type and caches its sub-views in an
 * ItemViewHolder, and bindView fills them through a bind method per type. A tap on a binder's
 * expand icon finds the row's position through the item stored as the icon's tag and passes it to
 * an OnItemViewsClickListener.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemStatus;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemType;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchSectionType;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The base adapter's item list is the visible, flattened tree. The two section lists hold every
 * result, shown or not, while the root objects are built once and re-added on each reset.
 */
public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
    private OnItemViewsClickListener onItemViewsClickListener;
    private static final String logTag = SearchResultsAdapter.class.getSimpleName();

    /**
     * Fixed ids of the two root entries; children point at their root through getParent(), and
     * getNextId counts upward from above these.
     */
    private final int contactRootId = 1;
    private final int binderRootId = 2;

    private SearchResult contactsRoot;
    private SearchResult bindersRoot;

    private boolean defaultExpanded = true;

    /**
     * Backing stores of all contact and binder results. Items reach the visible list only through
     * the expand methods. clear() leaves these lists intact, while clearAll() empties them as
     * well.
     */
    private List<SearchResult> contactsSection = new ArrayList<SearchResult>();
    private List<SearchResult> bindersSection = new ArrayList<SearchResult>();

    /**
     * Orders binders newest first, using the last feed timestamp or, when that is not positive,
     * the updated time. For example, a binder with feed time 200 sorts before one with no feed
     * time and updated time 150, because comparing 200 with 150 returns -1. Pairs of different
     * item types, or of any type other than ItemBinder, compare as equal.
     */
    private Comparator<SearchResult> binderSortComparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {
            if (lhs.itemType != rhs.itemType) {
                return 0;
            }
            if (lhs.itemType != rhs.itemType || lhs.itemType != E_SearchItemType.ItemBinder)
                return 0;
            UserBinder binder1 = (UserBinder) lhs.itemObject;
            UserBinder binder2 = (UserBinder) rhs.itemObject;
            long v1 = 0, v2 = 0;
            if (binder1.getLastFeedTimestamp() > 0) {
                v1 = binder1.getLastFeedTimestamp();
            } else {
                v1 = binder1.getUpdatedTime();
            }
            if (binder2.getLastFeedTimestamp() > 0) {
                v2 = binder2.getLastFeedTimestamp();
            } else {
                v2 = binder2.getUpdatedTime();
            }

            // The comparison is reversed to give descending order: the larger value yields -1 and
            // so comes first.
            if (v1 < v2) {
                return 1;
            } else if (v1 > v2) {
                return -1;
            }
            return 0;
        }
    };
    /**
     * Orders contact rows by display text. Two teams compare by name; two contacts or two team
     * members compare by name, falling back to email when the name is empty. Any other pairing, or
     * empty text on either side, compares as equal, and the stable Collections.sort keeps such
     * rows in their prior order.
     */
    private Comparator<SearchResult> contactSortComparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {
            if (lhs.itemType != rhs.itemType) {
                return 0;
            }
            if (lhs.itemType != rhs.itemType || lhs.itemType != E_SearchItemType.ItemContact)
                return 0;
            String s1 = null;
            String s2 = null;
            if (lhs.itemObject instanceof UserTeam
                    && rhs.itemObject instanceof UserTeam) {
                UserTeam team1 = (UserTeam) lhs.itemObject;
                UserTeam team2 = (UserTeam) rhs.itemObject;
                s1 = team1.getName();
                s2 = team2.getName();
            } else if (lhs.itemObject instanceof UserContact
                    && rhs.itemObject instanceof UserContact) {
                UserContact contact1 = (UserContact) lhs.itemObject;
                UserContact contact2 = (UserContact) rhs.itemObject;
                s1 = contact1.getName();
                if (TextUtils.isEmpty(s1)) {
                    s1 = contact1.getEmail();
                }
                s2 = contact2.getName();
                if (TextUtils.isEmpty(s2)) {
                    s2 = contact2.getEmail();
                }
            } else if (lhs.itemObject instanceof TeamMember
                    && rhs.itemObject instanceof TeamMember) {
                TeamMember tm1 = (TeamMember) lhs.itemObject;
                TeamMember tm2 = (TeamMember) rhs.itemObject;
                s1 = tm1.getName();
                if (TextUtils.isEmpty(s1)) {
                    s1 = tm1.getEmail();
                }
                s2 = tm2.getName();
                if (TextUtils.isEmpty(s2)) {
                    s2 = tm2.getEmail();
                }
            }
            if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2))
                return 0;
            // The arguments are swapped, giving descending order that ignores case: for "alice"
            // and "Bob", "Bob".compareToIgnoreCase("alice") is positive, so Bob comes first.
            return s2.compareToIgnoreCase(s1);
        }
    };

    /**
     * Receives taps on a row's expand icon together with the current adapter position of that
     * row's item.
     */
    public interface OnItemViewsClickListener {
        public void onExpandViewClicked(View view, int position);
    }

    /**
     * The roots are built once the base adapter has its context, so getBindersRoot,
     * getContactsRoot and resetRootItems work right after construction.
     */
    public SearchResultsAdapter(Context context) {
        super(context);

        initRootItems();
    }

    /**
     * Positional add that delegates to insert; addExpandedChildren uses it to place children
     * directly after their parent.
     */
    public void add(int position, SearchResult item) {
        insert(item, position);
    }

    /**
     * Fills the holder that newView stored as the view's tag. The expand icon gets the item itself
     * as its tag, so the click listener can find the row's current position even after rows above
     * it are inserted or removed.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        SearchResult item = getItem(position);
        Log.d(logTag, "bindView position=" + position + " type=" + item.itemType);
        if (view == null) {
            return;
        }
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        if (holder.expandIcon != null) {
            holder.expandIcon.setTag(item);
        }

        // ItemNone and ItemBinderSearchRoot rows reach the default case and get no binding.
        switch (item.itemType) {
            case ItemContact: {
                bindContact(item, holder);
            }
            break;

            case ItemBinder: {
                bindBinder(item, holder);
            }
            break;

            case ItemBinderFeed: {
                bindBinderFeed(item, holder);
            }
            break;

            case ItemBinderUser: {
                bindBinderUser(item, holder);
            }
            break;

            case ItemBinderTodo: {
                bindBinderTodo(item, holder);
            }
            break;

            case ItemBinderPage: {
                bindBinderPage(item, holder);
            }
            break;

            case ItemBinderFile: {
                bindBinderFile(item, holder);
            }
            break;

            default:
                break;
        }

    }

    /**
     * Shows parentItem's binder children directly below it. Because addExpandedChildren adds one
     * more level, the children end up two levels below the parent: a parent at level 1 gives its
     * direct children level 3 and its grandchildren level 4.
     */
    public void checkToExpandBinderSectionItem(SearchResult parentItem) {
        int pos = getPosition(parentItem);
        int level = parentItem.getLevel() + 1;

        addExpandedChildren(pos, level, parentItem.getId());
    }

    /**
     * Passing the root's own level is enough, because addExpandedChildren adds one: a root at
     * level 0 gives its children level 1, inserted right after the root.
     */
    public void checkToExpandBindersSection() {
        int pos = getPosition(bindersRoot);
        int level = bindersRoot.getLevel();
        addExpandedChildren(pos, level, bindersRoot.getId());
    }

    /**
     * Appends the contacts root's direct children to the end of the visible list at root level
     * plus one, skipping any already present (getPosition -1 means absent). It then marks the
     * contacts root as loaded. Contacts are never nested deeper.
     */
    public void checkToExpandContactsSection() {
        int level = contactsRoot.getLevel() + 1;
        for (SearchResult item : contactsSection) {
            int parentId = item.getParent();
            if (parentId == contactsRoot.getId()) {
                item.setLevel(level);
                int pos = getPosition(item);
                if (pos == -1) {
                    add(item);
                }
            }
        }
        contactsRoot.itemStatus = E_SearchItemStatus.ItemLoaded;
    }

    /**
     * Empties both the visible list and the backing section lists; the root objects survive for
     * the next resetRootItems.
     */
    public void clearAll() {
        super.clear();
        bindersSection.clear();
        contactsSection.clear();
    }

    /**
     * Appends the binders root's direct children to the end of the list, without placing them
     * after the root and without recursing into expanded children.
     */
    public void expandRoot() {
        int level = bindersRoot.getLevel() + 1;
        int parentId = bindersRoot.getId();
        for (SearchResult item : bindersSection) {
            if (item.getParent() == parentId) {
                item.setLevel(level);
                int pos = getPosition(item);
                if (pos == -1) {
                    add(item);
                }
            }
        }
    }

    public int getBinderRootId() {
        return binderRootId;
    }

    public SearchResult getBindersRoot() {
        return bindersRoot;
    }

    /**
     * Returns the live lists, not copies. Callers fill them, then call a sort method or
     * resetRootItems to show the changes.
     */
    public List<SearchResult> getBindersSection() {
        return bindersSection;
    }

    public SearchResult getContactsRoot() {
        return contactsRoot;
    }

    public List<SearchResult> getContactsSection() {
        return contactsSection;
    }

    public int getContactRootId() {
        return contactRootId;
    }

    /**
     * Uses the enum value as the view type, so rows of one item type share recycled views. Because
     * getViewTypeCount returns ItemMaxId's value, every type's value must be below it for the list
     * view's recycler.
     */
    @Override
    public int getItemViewType(int position) {
        SearchResult item = getItem(position);
        int itemType = item.itemType.getVal();
        Log.d(logTag, "getItemViewType position=" + position + " type=" + itemType);
        return itemType;
    }

    /**
     * Adds 3 to the total size of both sections, staying above root ids 1 and 2. With 2 contacts
     * and 4 binders it returns 9.
     */
    public int getNextId() {
        return 1 + 1 + 1 + contactsSection.size() + bindersSection.size();
    }

    @Override
    public int getViewTypeCount() {
        return E_SearchItemType.ItemMaxId.getVal();
    }

    /**
     * Inflates a layout chosen by item type, with no parent, and stores a new holder as the view's
     * tag. Feed, page and file rows share the detail layout and are told apart in
     * createViewHolder. ItemNone, which both roots use, and ItemBinderSearchRoot get the null item
     * layout. Any other type leaves the view null and gets no holder.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        SearchResult item = getItem(position);
        Log.d(logTag, "newView position=" + position + " type=" + item.itemType);

        View view = null;
        switch (item.itemType) {
            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

            case ItemContact:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact,
                        null);
                break;

            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;

            case ItemBinder:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder,
                        null);
                break;

            case ItemBinderFeed:
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_searchresult_binder_detail, null);
                break;

            case ItemBinderTodo:
                view = LayoutInflater
                        .from(context)
                        .inflate(R.layout.layout_searchresult_binder_todo,
                                null);
                break;

            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_searchresult_binder_detail, null);
                break;

            case ItemBinderFile:
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_searchresult_binder_detail, null);
                break;

            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

            default:
                break;
        }

        if (view != null) {
            ItemViewHolder holder = createViewHolder(item.itemType, view);
            view.setTag(holder);

            if (holder.expandIcon != null) {
                holder.expandIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the item that bindView set as the tag. The callback is skipped
                        // when no listener is set or the item is no longer in the list (position
                        // -1).
                        SearchResult si = (SearchResult) v.getTag();
                        int position = getPosition(si);
                        if (onItemViewsClickListener != null && position >= 0) {
                            onItemViewsClickListener.onExpandViewClicked(v, position);
                        }
                    }
                });
            }
        }

        // Registers each created view with ImageRecycler, together with this adapter.
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    /**
     * Removes the items from the visible list only. The section lists keep them, so a later reset
     * brings them back.
     */
    public void removeAll(List<SearchResult> list) {
        for (SearchResult item : list) {
            SearchResultsAdapter.this.remove(item);
        }

    }

    /**
     * Rebuilds the visible list from scratch. The roots go first, contact children are appended,
     * then binder children are inserted after the binders root. With contacts c1, c2 and binders
     * b1, b2, the final order is contactsRoot, bindersRoot, b1, b2, c1, c2. The binders root is
     * marked loading on each rebuild, while the contacts root ends up loaded.
     */
    public void resetRootItems() {
        clear();
        bindersRoot.itemStatus = E_SearchItemStatus.ItemLoading;
        add(contactsRoot);
        add(bindersRoot);
        checkToExpandContactsSection();
        checkToExpandBindersSection();
        this.notifyDataSetChanged();
    }

    public void setOnItemViewsClickListener(OnItemViewsClickListener l) {
        this.onItemViewsClickListener = l;
    }

    /**
     * Sorts the backing list in place, then rebuilds so the visible order follows it.
     */
    public void sortBinderSection() {
        Collections.sort(bindersSection, binderSortComparator);
        resetRootItems();
    }

    public void sortContactSection() {
        Collections.sort(contactsSection, contactSortComparator);
        resetRootItems();
    }

    // Inserts the children of parentId after pos, recursing into expanded ones; returns how many were added.
    private int addExpandedChildren(int pos, int level, int parentId) {
        int addedNum = 0;
        // The level is raised once here, so every child sits one level below the level passed in.
        level++;
        for (SearchResult item : bindersSection) {
            int pid = item.getParent();
            if (pid == parentId) {
                item.setLevel(level);
                int position = getPosition(item);
                // Children already shown keep their position and are not counted. Only newly
                // inserted rows shift the slots of later siblings.
                if (position == -1) {
                    position = pos + (++addedNum);
                    add(position, item);
                }
                if (!item.isExpanded())
                    continue;
                // An expanded child has its own children inserted directly after it, and their
                // count is added so the next sibling lands after them. Example: a parent at 3 with
                // expanded child A (two children) and sibling B. A goes to 4 and its children to 5
                // and 6; the recursion returns 2, making addedNum 3. B then goes to 3+4=7.
                addedNum += addExpandedChildren(position, level, item.getId());
            }

        }
        return addedNum;
    }

    /**
     * Looks up the sub-views for the given type. Fields a type does not use stay null, and each
     * bind method relies on the fields set here for its type. displayNameView is looked up for
     * every type.
     */
    private ItemViewHolder createViewHolder(E_SearchItemType itemType, View view) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.displayNameView = (TextView) view.findViewById(R.id.tv_display_name);

        switch (itemType) {
            case ItemNone:
                break;

            case ItemContact:
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.statusView = (TextView) view.findViewById(R.id.tv_status);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            case ItemBinderUser:
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.emailView = (TextView) view.findViewById(R.id.tv_email);
                break;
            case ItemBinder:

                holder.coverContainer = (BinderCoverContainer) view.findViewById(R.id.avatar_container);
                holder.expandIcon = (ImageView) view.findViewById(R.id.iv_expand);
                // The expand icon and the spinner start hidden; bindBinder shows at most one of
                // them, based on the item's load status.
                holder.expandIcon.setVisibility(View.GONE);

                holder.loadingView = (ProgressBar) view.findViewById(R.id.pb_loading);
                holder.loadingView.setVisibility(View.GONE);
                break;

            case ItemBinderFeed:

                holder.spaceView = view.findViewById(R.id.v_space);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                holder.pageCoverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                break;

            case ItemBinderTodo:

                holder.spaceView = view.findViewById(R.id.v_space);

                break;

            case ItemBinderPage: {
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                {
                    // Page and file rows widen the spacer to 30dp, converted to pixels, and hide
                    // the avatar and cover. bindBinderPage and bindBinderFile then show the cover.
                    ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
                    lps.width = UIDevice.dip2px(getContext(), 30.0f);
                    holder.spaceView.setLayoutParams(lps);
                }
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
            }

            break;
            case ItemBinderFile: {
                holder.spaceView = view.findViewById(R.id.v_space);
                holder.pageCoverView = (ImageView) view.findViewById(R.id.iv_page_cover);
                holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                {
                    ViewGroup.LayoutParams lps = holder.spaceView.getLayoutParams();
                    lps.width = UIDevice.dip2px(getContext(), 30.0f);
                    holder.spaceView.setLayoutParams(lps);
                }
                holder.avatarView.setVisibility(View.GONE);
                holder.pageCoverView.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Shows the title and the binder cover, then picks the trailing control from the load status.
     * Ready-to-load or loaded shows the expand icon, with the search_expand image when expanded
     * and search_collapse otherwise. Loading shows the spinner. Any other status hides both.
     */
    private void bindBinder(SearchResult item, ItemViewHolder holder) {
        holder.displayNameView.setText(item.getTitle());
        UserBinder binder = (UserBinder) item.itemObject;
        if (holder.coverContainer != null) {
            holder.coverContainer.showCover(binder);
        }

        if (item.isReadyToLoad() || item.isLoaded()) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);

            if (item.isExpanded()) {
                holder.expandIcon.setImageResource(R.drawable.search_expand);
            } else {
                holder.expandIcon.setImageResource(R.drawable.search_collapse);
            }
            // A loaded binder with no children hides the icon again, since there is nothing to
            // expand.
            if (item.isLoaded() && !item.isHasChild()) {
                holder.expandIcon.setVisibility(View.GONE);
            }
        } else if (item.isLoading()) {
            holder.expandIcon.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.expandIcon.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The title is set only when the feed has a comment. The avatar uses the actor's picture, or
     * an empty name when there is no actor, with initials from ContactInfo.
     */
    private void bindBinderFeed(SearchResult item, ItemViewHolder holder) {
        BinderFeed feed = (BinderFeed) item.itemObject;
        if (holder.displayNameView != null && feed.getBinderComment() != null) {
            holder.displayNameView.setText(item.getTitle());
            if (holder.displayNameView instanceof EditText) {
                // In an EditText row, the first match of searchString in the title is selected and
                // the cursor hidden. indexOf is case-sensitive: for title "weekly report" and
                // search "report" it selects 7 to 13, and with no match (-1) nothing is selected.
                int index = item.getTitle().indexOf(item.searchString);
                if (index != -1) {
                    EditText editText = (EditText) holder.displayNameView;
                    editText.setSelection(index, index + item.searchString.length());
                    editText.setCursorVisible(false);
                }
            }
        }
        holder.pageCoverView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.VISIBLE);

        String pictureName = "";
        UserObject creator = null;

        if (feed != null) {
            creator = feed.getActor();
            pictureName = creator != null ? creator.getPicture() : "";
        }
        holder.avatarView.setAvatarPicture(pictureName, ContactInfo.getInitials(creator));
    }

    private void bindBinderUser(SearchResult item, ItemViewHolder holder) {
        BinderMember user = (BinderMember) item.itemObject;
        holder.avatarView.setVisibility(View.VISIBLE);

        // The name line shows the first name, or the email when that is empty; the email line
        // always shows the email.
        String pictureName = user.getPicture();
        holder.avatarView.setAvatarPicture(pictureName, ContactInfo.getInitials(user));
        if (!TextUtils.isEmpty(user.getFirstName())) {
            holder.displayNameView.setText(user.getFirstName());
        } else {
            holder.displayNameView.setText(user.getEmail());
        }
        holder.emailView.setText(user.getEmail());

    }

    private void bindBinderPage(SearchResult item, ItemViewHolder holder) {
        BinderPage page = (BinderPage) item.itemObject;
        // Loads the page thumbnail into the cover view, passing the search_page drawable along,
        // and makes the cover visible.
        MXImageLoader.loadPageThumbnailForSmallIcon(page, holder.pageCoverView,
                R.drawable.search_page);
        holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.displayNameView.setText(item.getTitle());
    }

    private void bindBinderFile(SearchResult item, ItemViewHolder holder) {
        BinderFile file = (BinderFile) item.itemObject;
        // The icon comes from CoreFileUtil based on the file's type.
        holder.pageCoverView.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
        holder.pageCoverView.setVisibility(View.VISIBLE);
        holder.displayNameView.setText(item.getTitle());
    }

    private void bindBinderTodo(SearchResult item, ItemViewHolder holder) {
        BinderTodo todo = (BinderTodo) item.itemObject;
        holder.displayNameView.setText(todo.getName());
    }

    private void bindContact(SearchResult item, ItemViewHolder holder) {

        UserContact contact = null;
        UserObject user = null;
        UserTeam team = null;

        // The first matching instanceof wins, so an object that is a UserContact takes the contact
        // branch even if it is also a UserObject.
        if (item.itemObject instanceof UserContact) {
            contact = (UserContact) item.itemObject;
        } else if (item.itemObject instanceof UserTeam) {
            team = (UserTeam) item.itemObject;
        } else if (item.itemObject instanceof UserObject) {
            user = (UserObject) item.itemObject;
        }

        String displayName = item.getTitle();

        holder.displayNameView.setText(displayName);

        if (team != null) {
            holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
            holder.emailView.setText(R.string.Team);

            // The status shows the Members string followed by the count in parentheses; a team of
            // 5 appends "(5)".
            String strStatus = getContext().getString(R.string.Members);
            strStatus += "(" + String.valueOf(team.getMemberCount()) + ")";
            holder.statusView.setText(strStatus);
            holder.statusView.setVisibility(View.VISIBLE);

        } else if (contact != null) {
            String pictureName = contact.getPicture2x();
            holder.avatarView.setAvatarPicture2x(pictureName, UserNameUtil.getInitials(contact));
            holder.emailView.setText(contact.getEmail());
            // The status reads "(division-department)" and is hidden only when both parts are
            // empty. A division of "Sales" with an empty department shows "(Sales-)".
            String status = "(" + contact.getDivision() + "-" + contact.getDepartment() + ")";
            holder.statusView.setText(status);
            if (TextUtils.isEmpty(contact.getDivision()) && TextUtils.isEmpty(contact.getDepartment())) {
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
            }
        } else if (user != null) {
            String pictureName = user.getPicture2x();
            holder.avatarView.setAvatarPicture2x(pictureName, UserNameUtil.getInitials(user));
            holder.emailView.setText(user.getEmail());
            // Of the plain user rows, only team members set a status: "(teamName)", shown when the
            // team name is non-empty.
            if (user instanceof TeamMember) {
                String teamName = ((TeamMember) user).getTeamName();
                String status = "";
                status = "(" + teamName + ")";
                holder.statusView.setText(status);
                if (!TextUtils.isEmpty(teamName)) {
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Both roots get type ItemNone, so newView gives them the null item layout and bindView leaves
     * them unbound. Ids 1 and 2 let children point at them, and the section type marks which
     * section each root heads.
     */
    private void initRootItems() {
        contactsRoot = new SearchResult(getContactRootId(), getContext().getString(
                R.string.Contacts),
                false, false, 0, 0, true);
        contactsRoot.itemType = E_SearchItemType.ItemNone;
        contactsRoot.sectionType = E_SearchSectionType.SectionContact;
        bindersRoot = new SearchResult(getBinderRootId(), getContext().getString(R.string.Binders),
                false, true, 0, 0, true);
        bindersRoot.itemType = E_SearchItemType.ItemNone;
        bindersRoot.sectionType = E_SearchSectionType.SectionBinder;
    }

    /**
     * Per-row cache of sub-views, stored as the row view's tag so bindView avoids repeated
     * findViewById calls. Which fields are non-null depends on the item type the holder was
     * created for.
     */
    class ItemViewHolder {
        MXAvatarImageView avatarView;

        ImageView pageCoverView;

        View spaceView;
        TextView displayNameView;
        TextView statusView;
        TextView emailView;
        ImageView expandIcon;
        ProgressBar loadingView;
        BinderCoverContainer coverContainer;
    }

}
