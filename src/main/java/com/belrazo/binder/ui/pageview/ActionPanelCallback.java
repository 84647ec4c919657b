package com.belrazo.binder.ui.pageview;

/**
 * Queried by the action panel to decide which page buttons are visible, plus control of the
 * recording indicator.
 */
public interface ActionPanelCallback {
    /**
     * Check whether ToDo button can be displayed.
     *
     * @return true if the button can be displayed.
     */
    boolean canCreateToDo();

    /**
     * Check whether "Add Page" button can be displayed.
     *
     * @return true if the button can be displayed.
     */
    boolean canAddPage();

    /**
     * Check whether "Delete Page" button can be displayed.
     *
     * @return true if the button can be displayed.
     */
    boolean canDeletePage();

    /**
     * Check whether "Rotate Page" button can be displayed.
     *
     * @return true if the button can be displayed.
     */
    boolean canRotatePage();

    /**
     * Check whether "Forward Page" button can be displayed.
     *
     * @return true if the button can be displayed.
     */
    boolean canForwardPage();

    /**
     * Display/hide the recording indicator.
     *
     * @param bShow true to display the indicator.
     */
    void showRecIndicator(boolean bShow);
}
