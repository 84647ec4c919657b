/*
 * Declares the store behind the tools list and the integer ids that name each tool; PREF_NAME
 * names the preferences file, and an implementation gets a Context from initialize before load or
 * save and lets it go in cleanup.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public interface ToolsInteractor extends Interactor {

    public static final String PREF_NAME = "annotation_tools";

    /**
     * The same value -1 is what save stores when no entry is active.
     */
    public static final int TOOL_ID_INVALID = -1;
    public static final int TOOL_ID_PEN = 0;
    public static final int TOOL_ID_TEXT = 1;
    public static final int TOOL_ID_RECT = 2;
    public static final int TOOL_ID_ARROW = 3;
    public static final int TOOL_ID_ERASER = 4;
    public static final int TOOL_ID_HIGHLIGHT = 5;
    public static final int TOOL_ID_SPEECH_BUBBLES = 6;
    public static final int TOOL_ID_IMAGE = 7;

    public static final int TOOL_ID_OVAL = 8;
    public static final int TOOL_ID_LINE = 9;

    public static final int TOOL_ID_SELECT_TOOL = 10;
    public static final int TOOL_ID_INDICATOR = 11;

    void cleanup();

    void initialize(Context context);

    List<ToolEntry> load();

    void save(List<ToolEntry> tools);
}
