/*
 * Holds the display data for one row of a cell-style menu and extends SimpleMenuItem with icon
 * sources, a subtitle, a text colour, header state, a disclosure resource, padding, an optional
 * compound-button widget and a gravity value. Each constructor fills a different set of fields,
 * and everything else starts at its field default until a setter changes it. The class has no
 * logic beyond storing values; code that renders the row reads them back through the getters.
 */
package com.belrazo.binder.ui.adapter;

import android.widget.CompoundButton;

public class CellMenuRowItem extends SimpleMenuItem {
    /**
     * Selects which compound control the row shows, if any; every item starts with None until
     * setWidgetType is called.
     */
    public enum WidgetType {
        Switch,
        Checkbox,
        Radio,
        None
    }

    /**
     * Only stored here and returned by the getter; nothing in this class registers or invokes it.
     */
    protected CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    protected CharSequence mIconPath;
    /**
     * Starts at 0, which is never a valid Android resource id, so no resource icon is set until a
     * constructor or setIconResId provides one.
     */
    protected int			mIconResId = 0;
    protected int			mDefaultIconRedId = 0;
    protected boolean		mbIconFrame = true;

    protected CharSequence	mSubTitleText;
    /**
     * Defaults to 0, which as an ARGB colour int is fully transparent black, until setTextColor is
     * called.
     */
    protected int			mTextColor;

    protected CharSequence	mHeaderTitle;
    protected boolean		mIsHeader = false;

    protected boolean		mIsDecorated = true;
    protected int			mDisclosureResId = 0;
    protected int			mIconProvidedResId = 0;

    protected int			mResPadding = 0;

    protected boolean       mIsConstItem = false;
    protected WidgetType    mWidgetType = WidgetType.None;
    protected  boolean       mIsChecked = false;

    private int gravity = 0;

    public CellMenuRowItem() {
        super();
    }

    //	if has title, then mean is header
    public CellMenuRowItem(CharSequence title) {
        // Header rows keep their title in mHeaderTitle rather than passing it to the superclass,
        // and they set the inherited position type to 3.
        mIsHeader = true;
        mHeaderTitle = title;
        mPositionType = 3;
    }

    public CellMenuRowItem(CharSequence title, boolean bChecked, int nBelongsTo) {
        super(title, bChecked, nBelongsTo);
    }

    public CellMenuRowItem(int resId, boolean bChecked, int nBelongsTo) {
        super(resId, bChecked, nBelongsTo);
    }

    /**
     * The parameter order is icon path, subtitle, title, text: title and text go to the
     * superclass, while the path and subtitle are stored here.
     */
    public CellMenuRowItem(CharSequence path, String subTitle, String title, String text, int nBelongsTo) {
        super(title, text, nBelongsTo);
        mSubTitleText	= subTitle;
        mIconPath			= path;
    }

    /**
     * Builds a row with a resource icon: the superclass gets a null text and the subtitle is
     * explicitly cleared.
     */
    public CellMenuRowItem(int resid, String title, int nBelongsTo) {
        super(title, null, nBelongsTo);
        mSubTitleText = null;
        mIconResId = resid;
    }

    public int getDisclosureResId() {
        return mDisclosureResId;
    }

    public CharSequence getIconPath() {
        return mIconPath;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public CharSequence getSubTitle() {
        return mSubTitleText;
    }

    public boolean isDecorated() {
        return mIsDecorated;
    }

    public boolean isShowIconFrame() {
        return mbIconFrame;
    }

    public void setDecorated(boolean isDecorated) {
        mIsDecorated = isDecorated;
    }

    public void setDisclosureResId(int disclosureResId) {
        mDisclosureResId = disclosureResId;
    }

    public void setIconFrame(boolean bIconFrame) {
        mbIconFrame = bIconFrame;
    }

    public void setIconPath(CharSequence iconPath) {
        this.mIconPath = iconPath;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public void setSubTitle(CharSequence subTitleText) {
        this.mSubTitleText = subTitleText;
    }

    public int getProvidedIconRes() {
        return mIconProvidedResId;
    }

    public void setProvidedIconRes(int providedIconRes) {
        mIconProvidedResId = providedIconRes;
    }

    public int getDefaultResId() {
        return mDefaultIconRedId;
    }

    public void setDefaultResId(int defaultResId) {
        this.mDefaultIconRedId = defaultResId;
    }

    /**
     * Reads and writes mResPadding, so padding set through this subclass is kept in this field.
     */
    @Override
    public int getPaddingResource() {
        return mResPadding;
    }

    @Override
    public void setPaddingResource(int resPadding) {
        this.mResPadding = resPadding;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public boolean isConstItem() {
        return mIsConstItem;
    }

    public void setConstItem(boolean constItem) {
        mIsConstItem = constItem;
    }

    public WidgetType getWidgetType() {
        return mWidgetType;
    }

    public void setWidgetType(WidgetType widgetType) {
        mWidgetType = widgetType;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return mOnCheckedChangeListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Stored as a plain int with no validation; the default of 0 applies until it is set.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
