/*
 * Stand-in for the Radaee PDF SDK's PDFViewController (a commercial viewer that no registry
 * serves), which adds the reader's tool bars to the layout. The read-only viewer here has no tool,
 * so the view alone is shown.
 */
package com.radaee.reader;

import android.widget.RelativeLayout;

public class PDFViewController {

    public PDFViewController(RelativeLayout layout, PDFLayoutView view) {
    }

    public void onDestroy() {
    }
}
