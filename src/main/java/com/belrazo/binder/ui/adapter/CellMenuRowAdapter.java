/*
 * Builds and binds rows for cell-menu lists. Static factories inflate row_cell_menu, or
 * row_cell_header for headers, and set its background and padding by the row's place in a group:
 * top, bottom, standalone, decorated or plain. newViewWithHolder attaches a Holder that caches the
 * child views. bindView then fills that Holder from a CellMenuRowItem: padding, label with its
 * color and gravity, detail value, disclosure arrow, subtitle, icon, provided icon and an optional
 * switch. The Holder setters skip views the layout lacks, but bindView uses labelView, disclosure,
 * detailIcon and switchView directly, so it needs a view built by one of the row_cell_menu
 * factories.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.ui.util.ImagePathUtil;
import com.belrazo.sdk.R;

public class CellMenuRowAdapter {
    /**
     * A field stays null when its id is missing from the inflated layout, which is why each setter
     * checks its view before using it.
     */
    public static class Holder {
        public ImageView detailIcon;
        public TextView detailView;
        public View disclosure;

        public ImageView icon;
        public TextView labelView;
        public ImageView leftIndicator;
        public TextView subTitleView;
        public SwitchCompat switchView;

        public void setChecked(boolean on) {
            if (this.switchView != null) {
                this.switchView.setChecked(on);
            }
        }

        /**
         * A non-null detail is shown in a fixed RGB text color; a null detail hides the view.
         */
        public void setDetailText(CharSequence detail) {
            if (this.detailView != null) {
                if (detail != null) {
                    this.detailView.setText(detail);
                    this.detailView.setTextColor(Color.rgb(0x21, 0x3f, 0x7d));
                    this.detailView.setVisibility(View.VISIBLE);
                } else {
                    this.detailView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows the icon only when a path is given; a null path leaves the icon as it was and
         * never hides it.
         */
        public void setIcon(CharSequence filePath) {
            if (this.icon != null && filePath != null) {
                this.icon.setImageURI(ImagePathUtil.toUri(filePath.toString()));
                this.icon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Changes the image without touching visibility; showIcon controls that separately.
         */
        public void setIconRes(int resId) {
            if (this.icon != null) {
                this.icon.setImageResource(resId);
            }
        }

        /**
         * A null label hides the view instead of showing empty text.
         */
        public void setLabelText(String label) {
            if (this.labelView != null) {
                if (label != null) {
                    this.labelView.setText(label);
                    this.labelView.setVisibility(View.VISIBLE);
                } else {
                    this.labelView.setVisibility(View.GONE);
                }
            }
        }

        public void setSubTitle(CharSequence subTitle) {
            if (this.subTitleView != null) {
                if (subTitle != null) {
                    this.subTitleView.setText(subTitle);
                    this.subTitleView.setVisibility(View.VISIBLE);
                } else {
                    this.subTitleView.setVisibility(View.GONE);
                }
            }
        }

        public void showIcon(boolean visible) {
            if (this.icon != null) {
                this.icon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Horizontal padding defaults to row_cell_padding, and a nonzero resource id replaces it; top
     * and bottom padding are kept as they are, so an id of 0 gives row_cell_padding on both sides.
     */
    private static void applyPadding(Context context, View view, int paddingResId) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        if (paddingResId != 0) {
            padding = context.getResources().getDimensionPixelSize(paddingResId);
        }
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    public static void bindView(View view, Holder holder, CellMenuRowItem data,
                                boolean isDialogView) {
        // Padding is reapplied on every bind, so a padding resource from an item bound earlier
        // does not stay on this view.
        applyPadding(view.getContext(), view, data.getPaddingResource());
        if (data.getProvidedLabel() != null) {
            holder.labelView.setText(data.getProvidedLabel());
            View disclosureView = holder.disclosure;
            if (data.isDisclosure()) {
                if (data.getDisclosureResId() != 0) {
                    disclosureView.setBackgroundResource(data.getDisclosureResId());
                }
                disclosureView.setVisibility(View.VISIBLE);
            } else {
                disclosureView.setVisibility(View.GONE);
            }
        }

        // A text color of 0 counts as unset and falls back to black, which means a fully
        // transparent color cannot be chosen here.
        if (data.getTextColor() != 0) {
            holder.labelView.setTextColor(data.getTextColor());
        } else {
            holder.labelView.setTextColor(Color.BLACK);
        }

        // A gravity of 0 leaves the label with whatever gravity it already has.
        if (data.getGravity() != 0) {
            holder.labelView.setGravity(data.getGravity());
        }
        holder.labelView.setText(data.getProvidedLabel());
        holder.setDetailText(data.getProvidedValue());
        holder.disclosure.setVisibility((data.isDisclosure()) ? View.VISIBLE : View.GONE);
        if (data.getDisclosureResId() != 0) {
            holder.disclosure.setBackgroundResource(data.getDisclosureResId());
        }
        holder.setSubTitle(data.getSubTitle());
        if (data.getIconPath() != null) {
            holder.setIcon(data.getIconPath());
        }
        // Icon priority is the resource id, then the file path, then the default resource,
        // otherwise the icon is hidden; an item with both an icon resource and a path shows the
        // resource.
        if (data.getIconResId() != 0) {
            holder.setIconRes(data.getIconResId());
            holder.showIcon(true);
        } else if (data.getIconPath() != null) {
            holder.setIcon(data.getIconPath());
            holder.showIcon(true);
        } else if (data.getDefaultResId() != 0) {
            holder.setIconRes(data.getDefaultResId());
            holder.showIcon(true);
        } else {
            holder.showIcon(false);
        }
        // The provided icon is drawn as the view's background and appears only when its resource
        // id is nonzero.
        if (data.getProvidedIconRes() == 0) {
            holder.detailIcon.setVisibility(View.GONE);
        } else {
            holder.detailIcon.setVisibility(View.VISIBLE);
            holder.detailIcon.setBackgroundResource(data.getProvidedIconRes());
        }
        // Clearing the listener first drops any listener from an earlier bind when this item has
        // none; the item's own listener is attached before setChecked, so it is the one told if
        // the state changes.
        if (data.getWidgetType() == CellMenuRowItem.WidgetType.Switch) {
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setOnCheckedChangeListener(null);
            if (data.getOnCheckedChangeListener() != null) {
                holder.switchView.setOnCheckedChangeListener(data.getOnCheckedChangeListener());
            }
            holder.setChecked(data.isChecked());
        } else {
            holder.switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Header views carry no Holder, so only the title text is looked up and set.
     */
    public static void binderHeaderView(View view, CellMenuRowItem data) {
        TextView headerTitle = (TextView) view.findViewById(R.id.tv_header_title);
        headerTitle.setText(data.mHeaderTitle);
    }

    /**
     * Bottom row: the cell background is set on KitKat and later, and the row gets horizontal
     * padding plus row_cell_top_padding below.
     */
    public static View newBottomView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View rowView = view.findViewById(R.id.layout_row_cell_menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rowView.setBackgroundResource(R.drawable.cell);
        }
        applyPaddingWithBottomInset(context, view);
        newViewWithHolder(view);
        return view;
    }

    public static View newHeaderView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.row_cell_header, null);
    }

    /**
     * Plain row: the outer padding is zeroed and the inner row's background is removed.
     */
    public static View newOriginalView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        view.setPadding(0, 0, 0, 0);
        View rowView = view.findViewById(R.id.layout_row_cell_menu);
        rowView.setBackgroundResource(0);
        newViewWithHolder(view);
        return view;
    }

    /**
     * Standalone rows are top rows built with simple set to true.
     */
    public static View newStandaloneView(Context context) {
        return newTopView(context, true);
    }

    public static View newTopView(Context context) {
        return newTopView(context, false);
    }

    /**
     * Decorated row: horizontal row_cell_padding with zero top and bottom, keeping the layout's
     * own inner background.
     */
    public static View newView(Context context) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        int hpadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        rowView.setPadding(hpadding, 0, hpadding, 0);
        newViewWithHolder(rowView);
        return rowView;
    }

    /**
     * Finds each child by id, leaves null any that the layout lacks, and stores the Holder as the
     * tag that bindView callers read back.
     */
    public static void newViewWithHolder(View view) {
        Holder holder = new Holder();
        holder.labelView = (TextView) view.findViewById(R.id.tv_row_label);
        holder.detailView = (TextView) view.findViewById(R.id.tv_row_provided_value);
        holder.disclosure = view.findViewById(R.id.iv_disclosure_row_simple_text);
        holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
        holder.subTitleView = (TextView) view.findViewById(R.id.tv_row_subtitle);
        holder.leftIndicator = (ImageView) view.findViewById(R.id.iv_left_indicator);
        holder.detailIcon = (ImageView) view.findViewById(R.id.iv_provided_icon);
        holder.switchView = (SwitchCompat) view.findViewById(R.id.btn_switch);
        view.setTag(holder);
    }

    /**
     * With simple set, the row gets the cell background on KitKat and later plus bottom-inset
     * padding. Otherwise, KitKat and later get the cell_top background with the layout's padding,
     * and older versions get only the bottom-inset padding.
     */
    protected static View newTopView(Context context, boolean simple) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View rowView = view.findViewById(R.id.layout_row_cell_menu);
        if (simple) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rowView.setBackgroundResource(R.drawable.cell);
            }
            applyPaddingWithBottomInset(context, view);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rowView.setBackgroundResource(R.drawable.cell_top);
            } else {
                applyPaddingWithBottomInset(context, view);
            }
        }
        newViewWithHolder(view);
        return view;
    }

    /**
     * Adds horizontal padding and row_cell_top_padding, which goes on the bottom edge, with none
     * on top.
     */
    private static void applyPaddingWithBottomInset(Context context, View view) {
        int hpadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
        // Sets top padding to 0, replacing any top padding the layout gave the view.
        view.setPadding(hpadding, 0, hpadding, bottomPadding);
    }
}
