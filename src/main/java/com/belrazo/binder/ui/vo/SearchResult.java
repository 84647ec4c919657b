/*
 * Represents one node in an expandable search result tree. Each item keeps its own id, its
 * parent's id, a depth level, expansion and child flags, plus public fields for the item kind,
 * section, load status, linked model object and parent node. Parent links are held twice, as
 * parentId through getParent/setParent and as the public parent reference, and nothing here keeps
 * them in step. Setting the child count also updates hasChild, and updateTitleByChildCount appends
 * that count to a title.
 */
package com.belrazo.binder.ui.vo;

public class SearchResult {

    /**
     * Each item kind carries a fixed int from 0 to 9, returned by getVal; ItemMaxId is last, one
     * past ItemBinderFile.
     */
    public enum E_SearchItemType {
        ItemNone(0), ItemContact(1), ItemBinder(2), ItemBinderFeed(3), ItemBinderTodo(4), ItemBinderPage(
                5), ItemBinderUser(6), ItemBinderSearchRoot(7), ItemBinderFile(8),
        ItemMaxId(9);

        private E_SearchItemType(int val) {
            this.value = val;
        }

        public int getVal() {
            return value;
        }

        private int value;
    }

    // section types
    public enum E_SearchSectionType {
        SectionContact, SectionBinder
    }

    /**
     * isReadyToLoad, isLoading and isLoaded each test for exactly one of these states, and all
     * three are false while itemStatus is null or ItemInitial.
     */
    public enum E_SearchItemStatus {
        ItemInitial, ItemReadyToLoad, ItemLoading, ItemLoaded
    }

    private int id;
    private int parentId;
    private String title;

    public Object itemObject; //associate model object
    public String searchString;
    public E_SearchItemType itemType;
    public E_SearchSectionType sectionType;
    public E_SearchItemStatus itemStatus;
    public SearchResult parent;

    private boolean hasParent;
    private boolean hasChild;
    private boolean expanded;
    private int level;
    public int childCount;

    public SearchResult(int id, String title, boolean hasParent, boolean hasChild, int parentId,
            int level, boolean expanded) {
        this.id = id;
        this.title = title;
        this.hasParent = hasParent;
        this.hasChild = hasChild;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the parent's id, not the node held in the public parent field.
     */
    public int getParent() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public boolean isHasParent() {
        return hasParent;
    }

    public boolean isLoaded() {
        return itemStatus == E_SearchItemStatus.ItemLoaded;
    }

    public boolean isLoading() {
        return itemStatus == E_SearchItemStatus.ItemLoading;
    }

    public boolean isReadyToLoad() {
        return itemStatus == E_SearchItemStatus.ItemReadyToLoad;
    }

    /**
     * Keeps hasChild consistent with the count: 0 or a negative count clears it, and any positive
     * count sets it.
     */
    public void setChildCount(int childCount) {
        this.childCount = childCount;
        setHasChild(childCount > 0);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParent(int parentId) {
        this.parentId = parentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds "text(count)" from the given text and the current childCount, e.g. "Files" with 3
     * children gives "Files(3)". Call it after setChildCount, since the count is read at call
     * time.
     */
    public void updateTitleByChildCount(String string) {
        //update title by child count
        setTitle(String.format("%1$s(%2$d)", string, this.childCount));
    }
    
}
