/*
 * Stores which annotation tools are active as a semicolon-separated id string under the key "ids"
 * in the private preferences file PREF_NAME. load builds one inactive entry per registered tool in
 * id order, then activates the ids found in that string, falling back to Arrow, Rectangle, Pen,
 * Text and Eraser when nothing is stored. save writes back the ids of the active entries it
 * receives. initialize must run before load or save, since both read the context.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ToolsInteractorImpl implements ToolsInteractor {

    private final static String LOG_TAG = "ToolsInteractorImpl";

    private List<ToolEntry> tools;

    /**
     * Static registry shared by all instances; each constructor re-puts the same true values. Keys
     * stay sorted, so load lists tools by id, and TOOL_ID_INDICATOR, never registered, is never
     * listed.
     */
    private static SparseBooleanArray enabledTools = new SparseBooleanArray();

    private Context context;

    public ToolsInteractorImpl() {
        enabledTools.put(ToolsInteractor.TOOL_ID_PEN, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_TEXT, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_RECT, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_ARROW, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_ERASER, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_HIGHLIGHT, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_SPEECH_BUBBLES, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_IMAGE, true);

        enabledTools.put(ToolsInteractor.TOOL_ID_OVAL, true);
        enabledTools.put(ToolsInteractor.TOOL_ID_LINE, true);

        enabledTools.put(ToolsInteractor.TOOL_ID_SELECT_TOOL, true);

        tools = new ArrayList<>();
    }

    @Override
    public void cleanup() {
        context = null;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public List<ToolEntry> load() {
        List<ToolEntry> tools = new ArrayList<>();
        for (int i = 0; i < enabledTools.size(); i++) {
            if (enabledTools.get(i))
                tools.add(new ToolEntry(enabledTools.keyAt(i), false));
        }

        // restore tool state
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // A missing or empty value means nothing was saved, so the defaults apply; the "-1"
            // that save writes for an empty selection is not empty and so suppresses them.
            String ids = pref.getString("ids", "");
            if (TextUtils.isEmpty(ids)) {
                // set default tools if it is the first time to set
                ids = new StringBuffer().append(ToolsInteractor.TOOL_ID_ARROW).append(";")
                        .append(ToolsInteractor.TOOL_ID_RECT)
                        .append(";").append(ToolsInteractor.TOOL_ID_PEN).append(";")
                        .append(ToolsInteractor.TOOL_ID_TEXT).append(";")
                        .append(ToolsInteractor.TOOL_ID_ERASER).append(";")
                        .toString();
            }

            // split drops the trailing empty piece, so "3;2;0;" gives "3", "2" and "0", each
            // activating its entry; "-1" matches none, and a non-numeric piece makes
            // Integer.valueOf throw NumberFormatException out of load.
            String[] sIds = ids.split(";");
            if (sIds.length > 0) {
                for (String sId : sIds) {
                    for (ToolEntry tool : tools) {
                        if (tool.getId() == Integer.valueOf(sId)) {
                            tool.setActive(true);
                            break;
                        }
                    }
                }
            }
        }

        return tools;
    }

    @Override
    public void save(List<ToolEntry> tools) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref != null && tools != null) {
            SharedPreferences.Editor editor = pref.edit();
            StringBuffer sbIds = new StringBuffer();
            // Only active entries are written, in the order given: with Pen and Eraser active this
            // yields "0;4;".
            for (ToolEntry tool : tools) {
                if (tool.isActive()) {
                    sbIds.append(tool.getId());
                    sbIds.append(";");
                }
            }

            Log.d(LOG_TAG, "save(), ids = " + sbIds);
            // No active tool stores "-1" rather than an empty string, so load() does not fall back
            // to the defaults and all tools stay off.
            if (sbIds.length() == 0)
                sbIds.append(-1);

            editor.putString("ids", sbIds.toString());
            // commit writes synchronously, so the value is on disk before save returns.
            editor.commit();
        }
    }
}
