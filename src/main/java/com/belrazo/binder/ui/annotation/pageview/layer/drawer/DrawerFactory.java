/*
 * Maps a ShapeDrawStyle to a newly built drawer, creating a fresh object on each call so no drawer
 * state is shared between tool selections. Points is drawn by PenDrawer and Highlight by
 * MarkerDrawer, while the other styles use the drawer of the matching name.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class DrawerFactory {
    public static IDrawer getDrawer(ShapeDrawStyle shapeDrawStyle) {
        IDrawer drawer = null;
        switch (shapeDrawStyle) {
            case Select:
                drawer = new SelectDrawer();
                break;
            case Eraser:
                drawer = new EraserDrawer();
                break;
            case Points:
                drawer = new PenDrawer();
                break;
            case Highlight:
                drawer = new MarkerDrawer();
                break;
            case Line:
                drawer = new LineDrawer();
                break;
            case Rect:
                drawer = new RectDrawer();
                break;
            case Ellipse:
                drawer = new EllipseDrawer();
                break;
            case ArrowLine:
                drawer = new ArrowLineDrawer();
                break;
            case Text:
                drawer = new TextDrawer();
                break;
            case Signature:
                drawer = new SignatureDrawer();
                break;
            case Image:
                drawer = new ImageDrawer();
                break;
            case AudioBubble:
                drawer = new AudioBubbleDrawer();
                break;
            case Sign:
                drawer = new SignDrawer();
                break;
            // Any style not listed yields null, so callers must handle a null drawer.
            default:
                break;
        }
        return drawer;
    }
}
