package com.belrazo.binder.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView row that binds itself by position and, when clickable, reports taps on the whole
 * row with its adapter position.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        this(itemView, true);
    }

    public BaseViewHolder(View itemView, boolean clickable) {
        super(itemView);
        if (clickable) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, getAdapterPosition());
                }
            });
        }
    }

    public abstract void onBindViewHolder(int position);

    public abstract void onItemClick(View v, int position);
}
