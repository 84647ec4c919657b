/*
 * RecyclerView holder that caches child views by id and offers setters that return the holder, so
 * calls can be chained. Each setter goes through get, which calls findViewById only the first time
 * an id is asked for and then reuses the cached view.
 */
package com.belrazo.binder.ui.meet.participant;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to the child view found for it under itemView.
     */
    private SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * The cast is unchecked, so a caller naming the wrong view type gets a ClassCastException at
     * the assignment. A missing id caches null, which the null check treats as a miss, so
     * findViewById runs again on every later call.
     */
    public <T extends View> T get(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, String content) {
        TextView textView = get(viewId);
        textView.setText(content);
        return this;
    }

    public BaseViewHolder setText(int viewId, int resId) {
        TextView textView = get(viewId);
        textView.setText(resId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        TextView textView = get(viewId);
        textView.setTextColor(color);
        return this;
    }

    public BaseViewHolder setTextSize(int viewId, int textSize) {
        TextView textView = get(viewId);
        // The int is widened to the float overload, which reads the size in scaled pixels (sp).
        textView.setTextSize(textSize);
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int backgroundColor) {
        View v = get(viewId);
        v.setBackgroundColor(backgroundColor);
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View v = get(viewId);
        v.setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean vis) {
        View v = get(viewId);
        // False maps to GONE rather than INVISIBLE, so a hidden view takes no layout space.
        v.setVisibility(vis ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Takes one of View.VISIBLE, View.INVISIBLE or View.GONE directly.
     */
    public BaseViewHolder setVisible(int viewId, int visibility) {
        View v = get(viewId);
        v.setVisibility(visibility);
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = get(viewId);
        imageView.setImageBitmap(bitmap);
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView imageView = get(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView imageView = get(viewId);
        imageView.setImageResource(imageResId);
        return this;
    }
}
