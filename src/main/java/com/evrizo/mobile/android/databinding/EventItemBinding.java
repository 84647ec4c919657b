/*
 * Abstract data-binding class for one event list row. The constructor receives the row's views,
 * already located, and keeps each in a public final field. Subclasses implement setEvent and
 * setViewModel to supply the two bound variables. getEvent reads back the protected eventView
 * field.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.viewmodels.EventListViewModel;

public abstract class EventItemBinding extends ViewDataBinding {

	public final RelativeLayout container;

	public final ImageButton deleteButton;

	public final RelativeLayout detailsLayout;

	public final TextView detailsText;

	public final ImageView icon;

	public final LinearLayout actionRow;

	public final LinearLayout badgeRow;

	public final ImageButton menuButton;

	public final TextView status;

	public final TextView subtitle;

	public final TextView time;

	public final TextView title;

	protected EventView eventView;

	protected EventListViewModel viewModel;

	/**
	 * The views arrive in a different order from the field declarations and are assigned by name,
	 * so a subclass must pass them in exactly this parameter order.
	 */
	protected EventItemBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
	                           final RelativeLayout container, final TextView title, final TextView time, final TextView subtitle, final TextView status,
	                           final LinearLayout actionRow, final ImageButton menuButton, final ImageView icon, final LinearLayout badgeRow,
	                           final RelativeLayout detailsLayout, final TextView detailsText, final ImageButton deleteButton) {
		super(_bindingComponent, _root, _localFieldCount);
		this.container = container;
		this.title = title;
		this.time = time;
		this.subtitle = subtitle;
		this.status = status;
		this.actionRow = actionRow;
		this.menuButton = menuButton;
		this.icon = icon;
		this.badgeRow = badgeRow;
		this.detailsLayout = detailsLayout;
		this.detailsText = detailsText;
		this.deleteButton = deleteButton;
	}

	/**
	 * Returns whatever eventView currently holds, or null if nothing has assigned it yet.
	 */
	public EventView getEvent() {
		return this.eventView;
	}

	public abstract void setEvent(
			EventView event);

	public abstract void setViewModel(
			EventListViewModel viewModel);

}
