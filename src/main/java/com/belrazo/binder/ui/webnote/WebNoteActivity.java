package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Hosts the web note editor (WEditorFragment); the editor may rotate with the device.
 */
public class WebNoteActivity extends MXStackActivity {

    @Override
    protected boolean isAutoRotate() {
        return true;
    }
}
