package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows chat text written in BBCode: [b] [i] [u] [s], [color=...], [url]/[url=...] links, quotes
 * and [img] pictures (a picture inside [url=...] keeps the link). Pictures are tagged with their
 * address (R.id.tag_img_url) and link (R.id.tag_img_link) for the click listener. An edited
 * message, ending in the edit marker, is shown with "(edited)".
 */
public class FlexibleRichTextView extends LinearLayout {
    public static final int NORMAL_STYLE = 0;

    public static final String EDIT_TAG = "~!@#_EDIT_TAG_~!@#";

    private static final Pattern IMAGE = Pattern.compile(
            "(?:\\[url=([^\\]]*)\\])?\\[img\\]([^\\[]*)\\[/img\\](?:\\[/url\\])?", Pattern.CASE_INSENSITIVE);

    public interface OnViewClickListener {
        void onAttClick(Attachment attachment);

        void onImgClick(ImageView imageView);

        void onQuoteButtonClick(View view, boolean toExpand);

        void onMxButtonClick(View view);

        void onRootViewClick(View view);

        boolean onRootViewLongClick(View view);
    }

    private OnViewClickListener listener;
    private int textColor = 0xFF000000;
    private int linkTextColor = 0xFF1E88E5;
    private int maxLines = Integer.MAX_VALUE;
    private TextUtils.TruncateAt ellipsize;
    private boolean imgClickable;
    private int buttonStyle = NORMAL_STYLE;

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLinkTextColor(int color) {
        linkTextColor = color;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
    }

    public void setImgClickable(boolean clickable) {
        imgClickable = clickable;
    }

    public void setButtonStyle(int style) {
        buttonStyle = style;
    }

    /**
     * Replaces what the view shows by the rendering of the BBCode text.
     */
    public void setText(String source) {
        removeAllViews();
        if (source == null) {
            return;
        }
        boolean edited = source.endsWith(EDIT_TAG);
        if (edited) {
            source = source.substring(0, source.length() - EDIT_TAG.length());
        }
        Matcher m = IMAGE.matcher(source);
        int start = 0;
        while (m.find()) {
            addText(source.substring(start, m.start()), false);
            addImage(m.group(2), m.group(1));
            start = m.end();
        }
        addText(source.substring(start) + (edited ? " " + getContext().getString(R.string.edited) : ""), edited);
    }

    /**
     * The HTML that a piece of BBCode text stands for.
     */
    static String toHtml(String bbcode) {
        // User-typed brackets come escaped (BBCodeMaps) and stay characters.
        String html = TextUtils.htmlEncode(bbcode).replace("\n", "<br>")
                .replace("&amp;#91;", "&#91;").replace("&amp;#93;", "&#93;");
        html = html.replaceAll("(?i)\\[(/?)(b|i|u|s)\\]", "<$1$2>");
        html = html.replaceAll("(?i)\\[color=([^\\]]+)\\]", "<font color=\"$1\">").replaceAll("(?i)\\[/color\\]", "</font>");
        html = html.replaceAll("(?i)\\[url=([^\\]]+)\\]", "<a href=\"$1\">").replaceAll("(?i)\\[url\\]([^\\[]*)\\[/url\\]", "<a href=\"$1\">$1</a>");
        html = html.replaceAll("(?i)\\[/url\\]", "</a>");
        html = html.replaceAll("(?i)\\[quote[^\\]]*\\]", "<blockquote>").replaceAll("(?i)\\[/quote\\]", "</blockquote>");
        // Anything else in brackets is no tag that this view knows: it is dropped.
        return html.replaceAll("\\[/?[a-zA-Z][^\\]]*\\]", "");
    }

    private void addText(String bbcode, boolean force) {
        if (bbcode.trim().isEmpty() && !force) {
            return;
        }
        TextView text = new TextView(getContext());
        Spanned spanned = Html.fromHtml(toHtml(bbcode));
        text.setText(spanned);
        text.setTextColor(textColor);
        text.setLinkTextColor(linkTextColor);
        text.setMaxLines(maxLines);
        if (ellipsize != null) {
            text.setEllipsize(ellipsize);
        }
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRootViewClick(FlexibleRichTextView.this);
                }
            }
        });
        text.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onRootViewLongClick(FlexibleRichTextView.this);
            }
        });
        addView(text);
    }

    private void addImage(String url, String link) {
        final ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setTag(R.id.tag_img_url, url);
        image.setTag(R.id.tag_img_link, link);
        if (imgClickable) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImgClick(image);
                    }
                }
            });
        }
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Glide.with(getContext()).load(url).into(image);
    }
}
