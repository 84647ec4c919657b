package com.belrazo.binder.ui.adapter;

/**
 * One row of a settings-style menu: a label, a detail value, whether it shows a disclosure arrow,
 * the group it belongs to, and its position type (a CellMenuPreferenceAdapter VIEW_TYPE_*).
 */
public class SimpleMenuItem {
    protected CharSequence mProvidedLabel;
    protected int mProvidedLabelResId;
    protected CharSequence mProvidedDetail;
    protected boolean mIsDisclosure;
    protected int mBelongsTo;
    protected int mPositionType = CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL;
    protected int mPaddingResource;

    public SimpleMenuItem() {
    }

    public SimpleMenuItem(CharSequence label, boolean disclosure, int belongsTo) {
        mProvidedLabel = label;
        mIsDisclosure = disclosure;
        mBelongsTo = belongsTo;
    }

    public SimpleMenuItem(int labelResId, boolean disclosure, int belongsTo) {
        mProvidedLabelResId = labelResId;
        mIsDisclosure = disclosure;
        mBelongsTo = belongsTo;
    }

    public SimpleMenuItem(String label, String detail, int belongsTo) {
        mProvidedLabel = label;
        mProvidedDetail = detail;
        mBelongsTo = belongsTo;
    }

    public CharSequence getProvidedLabel() {
        return mProvidedLabel;
    }

    public CharSequence getProvidedValue() {
        return mProvidedDetail;
    }

    public boolean isDisclosure() {
        return mIsDisclosure;
    }

    public int getType() {
        return mPositionType;
    }

    public int getPaddingResource() {
        return mPaddingResource;
    }

    public void setPaddingResource(int paddingResource) {
        mPaddingResource = paddingResource;
    }
}
