/*
 * Feeds the action panel its active annotation tools: first by loading them through a
 * ToolsInteractor when the view attaches, then by parsing live updates from the annotation_tools
 * preferences whenever their ids key changes. initialize must run first, since it sets the context
 * and interactor the other methods use. onViewDestroy unregisters the preference listener that
 * initialize registered.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ActionPanelPresenterImpl implements SharedPreferences.OnSharedPreferenceChangeListener, ActionPanelPresenter {
    private final static String logTag = ActionPanelPresenterImpl.class.getSimpleName();

    private Context context;
    private ActionPanelView view;

    private ToolsInteractor toolsInteractor;


    @Override
    public void cleanup() {
        // Guarded so repeated cleanup calls do nothing; afterwards getActiveTools and onViewCreate
        // cannot be used because the interactor is null.
        if (toolsInteractor != null) {
            toolsInteractor.cleanup();
            toolsInteractor = null;
        }
    }

    @Override
    public void onViewDestroy() {
        // Clearing the view means a preference change that arrives later is not pushed to a
        // destroyed view.
        view = null;

        SharedPreferences prefs = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void initialize(Context context) {
        this.context = context;

        toolsInteractor = new ToolsInteractorImpl();
        toolsInteractor.initialize(context);

        SharedPreferences prefs = this.context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onViewCreate(ActionPanelView view) {
        this.view = view;

        List<ToolEntry> list = toolsInteractor.load();
        this.view.setActiveTools(list);
    }

    @Override
    public List<ToolEntry> getActiveTools() {
        return toolsInteractor.load();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d(logTag, "onSharedPreferenceChanged(), key={}", key);

        if ("ids".equals(key)) {
            List<ToolEntry> list = new ArrayList<>();
            // The value is a semicolon-separated list of integer ids: "3;7" yields ToolEntry(3,
            // true) and ToolEntry(7, true). A missing or blank value yields an empty list, which
            // is still sent to the view. A piece that is not an integer makes Integer.valueOf
            // throw NumberFormatException.
            String ids = prefs.getString(key, "");

            if (StringUtils.isNotBlank(ids)) {
                String[] array = ids.split(";");
                if (array != null && array.length > 0) {
                    for (String id : array) {
                        ToolEntry entry = new ToolEntry(Integer.valueOf(id), true);
                        list.add(entry);
                    }
                }
            }

            if (view != null) {
                view.setActiveTools(list);
            }
        }
    }

}
