package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * What a group header shows.
 */
public class UITableHeaderItem {
}
