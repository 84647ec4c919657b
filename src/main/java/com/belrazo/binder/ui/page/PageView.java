/*
 * Progress reporting, show and hide, and background display from a local path for a page view.
 */
package com.belrazo.binder.ui.page;

/**
 * PageView interface
 */

public interface PageView {
    void setProgress(int total, int current);
    void showProgress();
    void hideProgress();

    void showBackground(String localPath);
}
