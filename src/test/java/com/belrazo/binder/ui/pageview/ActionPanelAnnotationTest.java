package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The page viewer's action panel as the pager inflates it: starting annotation picks a tool from
 * the user's active tools, a tapped tool becomes the drawing tool, Done ends annotation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPanelAnnotationTest {
    private PageDetailActionPanel panel;
    private final List<String> events = new ArrayList<>();

    @Before
    public void inflatePanel() {
        FrameLayout stub = new FrameLayout(RuntimeEnvironment.getApplication());
        panel = (PageDetailActionPanel) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.page_detail_action_panel, stub, false);
        panel.setOnActionPanelEventListener((OnActionPanelListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{OnActionPanelListener.class},
                (proxy, method, args) -> {
                    String event = method.getName();
                    if (event.equals("onAnnotationToolSelected") || event.equals("onAnnotationStarted")) {
                        event += " " + RuntimeEnvironment.getApplication().getResources()
                                .getResourceEntryName((Integer) args[0]);
                    }
                    events.add(event);
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == int.class ? 0 : null;
                }));
    }

    private List<String> visibleTools() {
        ViewGroup group = panel.findViewById(R.id.annotation_button_group);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(panel.getResources().getResourceEntryName(group.getChildAt(i).getId()));
            }
        }
        return names;
    }

    @Test
    public void annotatingStartsWithTheActiveToolsAndEndsOnDone() {
        panel.findViewById(R.id.page_annotation).performClick();

        // Pen, text, rectangle, arrow and eraser are the tools a new user has; the last one in
        // the tray, the pen, is picked.
        assertEquals(List.of("annotation_eraser", "annotation_arrow", "annotation_rectangle",
                "annotation_text", "annotation_draw"), visibleTools());
        assertTrue(panel.isAnnotationStarted());
        assertTrue(((RadioButton) panel.findViewById(R.id.annotation_draw)).isChecked());
        assertEquals(ShapeDrawStyle.Points, panel.mAnnotationBtnIdShapeDrawStyleMap.get(R.id.annotation_draw));
        assertTrue(events.contains("onAnnotationToolSelected annotation_draw"));
        assertEquals("onAnnotationStarted annotation_draw", events.get(events.size() - 1));
        assertTrue(panel.isAnnotationBarShown());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.page_annotation_done).getVisibility());

        events.clear();
        panel.findViewById(R.id.annotation_arrow).performClick();
        assertTrue(events.contains("onAnnotationToolSelected annotation_arrow"));
        assertFalse(panel.isAnnotationBarShown());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.page_detail_selected_tool).getVisibility());

        events.clear();
        panel.findViewById(R.id.page_annotation_done).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isAnnotationStarted());
        assertEquals(View.GONE, panel.findViewById(R.id.page_annotation_done).getVisibility());
        assertTrue(events.contains("onPageDoneClick"));
        assertTrue(events.contains("onAnnotationStopped"));
    }

    @Test
    public void theToolsMaskLeavesOnlyTheAllowedTools() {
        // Tool id n is allowed by bit n + 1: pen (0) and arrow (3).
        panel.updateAnnotationTools((1 << 1) | (1 << 4));
        panel.findViewById(R.id.page_annotation).performClick();
        assertEquals(List.of("annotation_arrow", "annotation_draw"), visibleTools());

        // A mask of 0 allows no tool, so annotation does not start.
        panel.updateAnnotationTools(0);
        assertFalse(panel.isAnnotationStarted());
    }
}
