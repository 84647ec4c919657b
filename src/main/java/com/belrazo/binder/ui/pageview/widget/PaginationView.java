/*
 * Compound layout that inflates the pagination layout into itself and exposes setters for the page
 * text and for showing or hiding the group icon together with its separator. Every constructor
 * inflates the children, so the setters work however the view is created; their null checks keep
 * them harmless if the layout lacks one of the views.
 */
package com.belrazo.binder.ui.pageview.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * Layout which shows the page text and an optional group icon
 *
 */
public class PaginationView extends LinearLayout {

    private TextView textView;
    private ImageView groupIcon;
    private View separator;

    public PaginationView(Context context) {
        super(context);
        initViews();
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children direct content of this layout, and
        // the returned view is this layout itself.
        View myView = layoutInflater.inflate(R.layout.page_detail_pagination,this, true);

        textView = (TextView)myView.findViewById(R.id.tv_page_text);
        groupIcon = (ImageView)myView.findViewById(R.id.iv_pages);
        separator = myView.findViewById(R.id.separator);
    }

    public void setText(String text) {
        if(textView != null) textView.setText(text);
    }

    public void showGroupIndicator(boolean show) {
        // GONE rather than INVISIBLE, so a hidden icon and separator take up no space; both always
        // switch together.
        if(groupIcon != null) groupIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        if(separator != null) separator.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
