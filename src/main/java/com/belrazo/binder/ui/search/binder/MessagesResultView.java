/*
 * Marker type for the Messages result view; it adds nothing to ResultView.
 */
package com.belrazo.binder.ui.search.binder;

public interface MessagesResultView extends ResultView {
}
