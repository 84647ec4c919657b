package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The image at the right end of a table cell.
 */
public enum AccessoryType {
    NONE, DISCLOSURE, CHECKMARK
}
