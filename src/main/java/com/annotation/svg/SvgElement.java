/*
 * Base type for drawable annotation shapes. It holds colors, stroke settings, a cached path,
 * selection and lock state, and an optional tree of child elements with a parent link. Paints are
 * built on demand from explicit colors, falling back to a parsed inline style string. Bounds come
 * from the path, which subclasses rebuild through updatePath, and the dirty rect widens those
 * bounds for redraw. Selection and the model callback are pushed down to children, while selection
 * and the unique id are read up through the parent; copyFrom deep-copies children, attributes and
 * transform but shares path, style and bounds.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SvgElement extends ShapeElement implements Serializable {

   
    /**
     * Kinds of element; the base getType reports svgPath unless a subclass overrides it.
     */
    public static enum ElementType2 {
        svgGroup, svgPath, svgRect, svgCircle, svgEllipse, svgLine, svgPolyline, svgPolygon, svgText, svgImage, svgAudio;

    }

    private String label;
    protected Map<String, String> attributes;
    /**
     * Null means the id is taken from the nearest ancestor that has one; see getUniqueId.
     */
    private String uniqueId;
    /**
     * Snapshot of getBounds taken in setPath and emptied when the path is cleared; copyFrom shares
     * the same RectF instead of copying it.
     */
    private RectF bounds;

    public SvgElement() {
        new Paint();
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    protected ModelCallback callback;
    private SvgGroupElement parent = null;

    public SvgGroupElement getParent() {
        return parent;
    }

    /**
     * Own selection flag only; getSelected also reports true when any ancestor is selected.
     */
    private Boolean selected2 = false;

    public SignTextareaOverlay getTransform() {
        return transform;
    }

    /**
     * copyFrom replaces this with a clone of the source's transform; if that clone fails, the
     * error is logged and the field is left as it was.
     */
    protected SignTextareaOverlay transform;

    /**
     * Null for leaf elements; setSelected2, setCallback, finishAll and copyFrom walk it
     * recursively.
     */
    private List<SvgElement> children = null;

    public List<SvgElement> getChildren() {
        return children;
    }

    public Integer getAlpha() {
        return alpha;
    }

    /**
     * An explicit fill color; when null, getFillColor falls back to the style's "fill" property.
     */
    private Integer fillColor;
    private Style style;
    /**
     * An explicit stroke color; when null, getStrokeColor falls back to the style's "stroke"
     * property.
     */
    private Integer strokeColor;
    protected Paint highlightPaint;

    /**
     * Lazily created cyan fill paint, built once and reused on later calls.
     */
    protected Paint getHighlightPaint() {
        if (highlightPaint == null) {
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.CYAN);
        }

        return highlightPaint;
    }

    protected Paint grayPaint;

    /**
     * Lazily created gray fill paint at alpha 127 of 255, so roughly half transparent.
     */
    protected Paint getGrayPaint() {
        if (grayPaint == null) {
            grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            grayPaint.setStyle(Paint.Style.FILL);

            grayPaint.setColor(Color.GRAY);
            grayPaint.setAlpha(127);
        }
        return grayPaint;
    }

    /**
     * Applied only to stroke paints; fill paints keep the alpha of their own color.
     */
    private Integer alpha = 255;
    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    private float strokeWidth = 2;
    private static int HANDLE_STROKE_WIDTH = 2; //    handle border radius radius = HANDLE_RADIUS - HANDLE_STROKE_WIDTH
    protected static int HANDLE_RADIUS = 16; //handles radius
    private static int DOT_RADIUS = 10; //center dot radius
    /**
     * Display scale factor for handle sizes and the dirty-rect margin; setScale also multiplies it
     * into strokeWidth.
     */
    private float scale = 1;

    public ElementType2 getType() {
        return ElementType2.svgPath;
    }

    /**
     * Shared by every handle circle; drawHandles sets all its properties again before each circle,
     * so no state leaks between draws.
     */
    private Paint debugPaint = new Paint();
    /**
     * Null until setPath or a subclass's updatePath supplies one; getBounds asks updatePath to
     * build it lazily.
     */
    protected Path path = null;

    public void drawContent(Canvas canvas) { //draw basic shape
    }

    public void onMove(float translationX, float translationY){

    }

    /**
     * The handle matched by the last successful hitTestHandle; a later miss does not clear it.
     */
    protected PointF hitPoint;
    /**
     * When true, isSelectable reports false; copyFrom carries it over to copies.
     */
    private boolean locked2 = false;

    /**
     * An explicit color wins over the style, e.g. with no explicit fill and style "fill:#ff0000"
     * this returns 0xFFFF0000; with neither it returns null.
     */
    public Integer getFillColor() {
        if (fillColor != null) {
            return fillColor;
        }
        if (style != null) {
            return style.getColor("fill");
        } else {
            return null;
        }
    }

    public Style getStyle() {
        return style;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Walks up the parent chain until some element has an id; returns null when no element up to
     * the root has one.
     */
    public String getUniqueId() {
        if (uniqueId == null && getParent() != null) {
            return getParent().getUniqueId();
        } else {
            return uniqueId;
        }
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public Integer getStrokeColor() {
        if (strokeColor != null) {
            return strokeColor;
        }
        if (style != null) {
            return style.getColor("stroke");
        } else {
            return null;
        }
    }

    /**
     * Returns null when there is no stroke color so callers can skip stroking; otherwise builds a
     * fresh paint each call. setAlpha runs after setColor, so the element alpha overrides the
     * color's own alpha.
     */
    Paint createStrokePaint() {
        Integer strokeColor = getStrokeColor();
        if (strokeColor != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(alpha);
            paint.setStrokeCap(strokeCap);

            return paint;
        } else {
            return null;
        }


    }

    /**
     * Returns null when there is no fill color; the color's own alpha is kept and the element
     * alpha is not applied.
     */
    Paint createFillPaint() {
        Integer fillColor = this.getFillColor();
        if (fillColor != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);

            return paint;
        } else {
            return null;
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Path bounds, outset by the full strokeWidth on every side when a stroke color exists, e.g.
     * path spanning x 10..20 with width 2 gives 8..22; an element without a path gives an empty
     * rect.
     */
    @Override
    public RectF getBounds() {

        if (path == null) {
            updatePath();
        }
        RectF rtnRect = new RectF();
        if (path != null) {
            path.computeBounds(rtnRect, true);
        }
        if(getStrokeColor() != null) {
            rtnRect.inset(-strokeWidth, -strokeWidth);
        }
        return rtnRect;
    }

    // bounds rounded out and widened so that the handles are covered too
    public Rect getDirtyRect() {
        Rect rect = new Rect();
        getBounds().roundOut(rect);
        // Margin grows with scale, e.g. scale 1.5 gives round(16 * 1.5) + 1 = 25 units added on
        // each side.
        int margin = Math.round(HANDLE_RADIUS * scale) + 1;
        rect.left -= margin;
        rect.top -= margin;
        rect.right += margin;
        rect.bottom += margin;
        return rect;
    }

    public List<PointF> getHandles() {
        return null;
    }

    /**
     * strokeWidth is multiplied rather than set, so calls compound: setScale(2) twice leaves scale
     * at 2 but the width at four times its start value.
     */
    public void setScale(float scale) {
        this.scale = scale;
        strokeWidth *= scale;
    }

    /**
     * Equality uses the effective id, including one inherited from a parent; an element whose id
     * resolves to null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SvgElement)) {
            return false;
        }

        if (this.getUniqueId() == null) {
            return false;
        }
        return (o != null) && (this.getUniqueId().equals(((SvgElement) o).getUniqueId()));
    }

    public boolean isScalable() {
        return true;
    }

    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    public int getLevel() {
        return 0;
    }

    /**
     * Recurses through getSelected on the parent, so a selected group makes every descendant
     * report selected.
     */
    public Boolean getSelected() {
        if (getParent() != null) {
            return selected2 || getParent().getSelected();
        } else {
            return selected2;
        }
    }

    /**
     * Sets the flag on this element and its whole subtree; the parent's flag is not touched.
     */
    public void setSelected2(boolean selected) {
        this.selected2 = selected;

        if (getChildren() != null) {
            for (SvgElement element : children) {
                element.setSelected2(selected);
            }
        }

    }

    public boolean isRotatable() {
        return false;
    }

    /**
     * The threshold is 2 * HANDLE_RADIUS = 32 units and does not use scale; e.g. a touch 20 units
     * from a handle hits. The first handle in list order within range wins and is stored in
     * hitPoint.
     */
    public boolean hitTestHandle(PointF screenPoint) {
        List<PointF> handles = getHandles();
        if (handles != null) {
            for (PointF handle : handles) {
                if (distance(screenPoint, handle) <= HANDLE_RADIUS * 2) {
                    hitPoint = handle;
                    return true;
                }
            }
        }

        return false;
    }

    public void setChildren(List<SvgElement> children) {
        this.children = children;
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Hands the same callback to every descendant, so the whole subtree reports to one model.
     */
    public void setCallback(ModelCallback callback){
        this.callback = callback;

        if(getChildren() != null){
            for(SvgElement element : children){
                element.setCallback(callback);
            }
        }
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Tests against getBounds, so the stroke outset counts and any point inside the box hits, even
     * off the drawn shape.
     */
    public boolean containsPoint(float x, float y) {
        return this.getBounds().contains(x, y);
    }

    public void setParent(SvgGroupElement parent) {
        this.parent = parent;
    }

    /**
     * Each handle is drawn as three concentric circles: a blue ring of radius 16 * scale with
     * stroke 2 * scale, a white disc of radius 14 * scale inside it, and a blue center dot of
     * radius 10 * scale. Nothing is drawn when getHandles returns null, as the base version does.
     */
    protected void drawHandles(Canvas canvas) {
        List<PointF> handles = getHandles();
        if (handles == null) {
            return;
        }

        for (PointF handle : handles) {
            debugPaint.setAntiAlias(true);
            debugPaint.setAlpha(200);
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setColor(Color.BLUE);
            debugPaint.setStrokeWidth(HANDLE_STROKE_WIDTH * scale);
            canvas.drawCircle(handle.x, handle.y, HANDLE_RADIUS * scale, debugPaint);

            debugPaint.setStyle(Paint.Style.FILL);
            debugPaint.setColor(Color.WHITE);
            canvas.drawCircle(handle.x, handle.y, (HANDLE_RADIUS - HANDLE_STROKE_WIDTH) * scale, debugPaint);

            debugPaint.setStyle(Paint.Style.FILL);
            debugPaint.setColor(Color.BLUE);
            canvas.drawCircle(handle.x, handle.y, DOT_RADIUS * scale, debugPaint);
        }
    }

    /**
     * Sets the path first so that the getBounds snapshot below measures the new path and the
     * current stroke; a null path empties the snapshot instead of dropping the object.
     */
    public void setPath(Path path) {
        this.path = path;
        if (path != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            this.bounds.set(getBounds());
        } else if (bounds != null) {
            this.bounds.setEmpty();
        }

    }

    public void setAlpha(Integer alpha) {
        this.alpha = alpha;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Only elements that are neither already selected, as isSelected reports, nor locked can be
     * selected.
     */
    public boolean isSelectable() {
        return !isSelected() && !locked2;
    }


    /**
     * Replaces any previous style with one parsed from the string; null gives an empty style,
     * whose colors are all null.
     */
    public void setStyle(String style) {
        this.style = new Style(style);
    }

    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + getType();
    }


    /**
     * Property map parsed from an inline style string, read by getFillColor and getStrokeColor.
     */
    public static class Style implements Serializable {
        HashMap<String, String> styles = new HashMap<>();

        public String getProperty(String property) {
            return styles.get(property);
        }

        /**
         * Hex values such as "#00ff00" carry no alpha byte, so a zero alpha byte is forced to
         * opaque: 0x0000FF00 becomes 0xFF00FF00.
         */
        private Integer withAlpha(int c) {
            if((c & 0xFF000000) == 0) {
                return c | 0xFF000000;
            } else {
                return c;
            }
        }

        /**
         * Accepts "#hex", "rgb(r,g,b)" and "rgba(r,g,b,a)"; a missing property, any other format,
         * a wrong component count or a number that fails to parse gives null. "rgba(" is not
         * caught by the "rgb(" branch because its fourth character is 'a'.
         */
        public Integer getColor(String property) {
            String value = styles.get(property);
            if (value == null) {
                return null;
            }
            if (value.startsWith("#")) {
                try {
                    return withAlpha(Integer.parseInt(value.substring(1), 16));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (value.startsWith("rgb(")) {
                // Drops the closing parenthesis and whitespace before splitting, e.g. "rgb(255, 0,
                // 0)" becomes "255,0,0" and yields 0xFFFF0000.
                value = value.substring(4).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] components = value.split(",");
                    if (components.length != 3) {
                        return null;
                    }
                    int r = Integer.parseInt(components[0], 10);
                    int g = Integer.parseInt(components[1], 10);
                    int b = Integer.parseInt(components[2], 10);
                    return withAlpha((r << 16) | (g << 8) | b);

                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (value.startsWith("rgba(")) {
                value = value.substring(5).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] components = value.split(",");
                    if (components.length != 4) {
                        return null;
                    }
                    int r = Integer.parseInt(components[0], 10);
                    int g = Integer.parseInt(components[1], 10);
                    int b = Integer.parseInt(components[2], 10);
                    int a = Integer.parseInt(components[3], 10);

                    // The fourth component is an integer put straight into the alpha byte without
                    // withAlpha, e.g. rgba(0,0,255,128) gives 0x800000FF and an alpha of 0 stays
                    // transparent.
                    return (a << 24) | (r << 16) | (g << 8) | b;

                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Splits on ';' and reads each item as "key:value" or, failing that, "key=value", trimming
         * both sides. Items that split into any other number of parts are dropped, e.g.
         * "fill:#fff;stroke=red;bad" keeps only fill and stroke.
         */
        private Style(String style) {
            if (style == null) {
                return;
            }
            for (String item : style.split(";")) {
                String[] parts = item.split(":");
                if (parts.length == 2) {
                    styles.put(parts[0].trim(), parts[1].trim());
                } else {
                    parts = item.split("=");
                    if (parts.length == 2) {
                        styles.put(parts[0].trim(), parts[1].trim());
                    }
                }
            }
        }

        /**
         * A null color gives black; the alpha channel is dropped, and Locale.US keeps the digits
         * ASCII.
         */
        public static String toRgbString(Integer color) {
            if(color == null) {
                return "rgb(0,0,0)";
            }

            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            String rtn = String.format(Locale.US, "rgb(%d,%d,%d)",r,g,b);

            return rtn;
        }
    }

    public String getAttachedText(){
        return "";
    }

    public String getDisplayText(){
        return "";
    }

    /**
     * Stage 1 allows the action when the annotation's signee is unknown or equals the assignee.
     * Stage 2 allows it only when the current signee and the annotation's signee are both known
     * and equal. Stage 3 never allows it, and any other stage always does.
     */
    protected boolean isSigneeAllowed(String signeeId) {
        if(AnnotationDataMgr.getInstance().getSignStage() == 1){
            UserObject user = AnnotationDataMgr.getInstance().getAssignee();
            UserObject annoUser =AnnotationDataMgr.getInstance().getSignee(signeeId);
            if(annoUser == null){
                return true;
            }
            if(user != null) {
                return user.equals(annoUser);
            }
            return false;
        }else if(AnnotationDataMgr.getInstance().getSignStage() == 3){
            return false;
        }else if(AnnotationDataMgr.getInstance().getSignStage() == 2){
            UserObject user = AnnotationDataMgr.getInstance().getCurrentSignee();
            UserObject annoUser =AnnotationDataMgr.getInstance().getSignee(signeeId);
            if(user != null && annoUser != null) {
                return user.equals(annoUser);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The whole bounds rect, stroke included, must lie inside the drawable rect.
     */
    public boolean isInDrawableArea(){
       return isWithinDrawableRect(getBounds());
    }

    protected boolean isWithinDrawableRect(RectF rect){
        // With no drawable rect set, every position is allowed.
        if(AnnotationDataMgr.getInstance().getDrawableRectF() == null){
            return true;
        }
        return AnnotationDataMgr.getInstance().getDrawableRectF().contains(rect);
    }

    private int completedCount = 0;
    /**
     * Completes once all children report completion, or at once when there are none. A child error
     * is logged and passed on to the callback. The counter is shared, so overlapping calls on
     * the same element interfere.
     */
    public void finishAll(final Interactor.Callback<Void> callback){
        if(children != null && children.size() > 0){
            completedCount = 0;
            for(SvgElement element : children){
                // Raw Callback type, so onCompleted receives Object and hands it on to
                // onChildCompleted with a cast.
                element.finishAll(new Interactor.Callback() {
                    public void onChildCompleted(Void v) {
                        completedCount++;
                        if (completedCount == children.size()) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onCompleted(Object o) {
                        onChildCompleted((Void) o);
                    }

                    @Override
                    public void onError(int errorCode, String errMsg) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + errMsg + "]");
                        callback.onError(errorCode, errMsg);
                    }
                });
            }
        }else{
            callback.onCompleted(null);
        }
    }

    /**
     * Starts from the superclass clone, then copyFrom gives the copy its own children, attributes
     * map and transform.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SvgElement newInstance = (SvgElement) super.clone();
        if(newInstance != null){
            newInstance.copyFrom(this);
        }
        return newInstance;
    }

    /**
     * Children are copied through copy() and re-parented to this element, so an element that
     * copies from one with children must itself be an SvgGroupElement, or the cast throws
     * ClassCastException.
     */
    public void copyFrom(SvgElement element){
        super.copyFrom(element);
        this.label = element.label;
        this.uniqueId = element.uniqueId;
        this.style = element.style;
        this.bounds = element.bounds;
        this.strokeColor = element.strokeColor;
        this.alpha = element.alpha;
        this.strokeCap = element.strokeCap;
        this.strokeWidth = element.strokeWidth;
        this.fillColor = element.fillColor;
        this.path = element.path;
        this.locked2 = element.locked2;

        if(element.children != null){
            this.children = new ArrayList<>();
            for(SvgElement element1 : element.children){
                SvgElement copyElement = element1.copy();
                copyElement.setParent((SvgGroupElement) this);
                this.children.add(copyElement);
            }
        }

        if(element.attributes != null){
            this.attributes = new HashMap<>(element.attributes);
        }else{
            this.attributes = null;
        }

        this.selected2 = element.selected2;

        if(element.transform != null){
            try {
                this.transform = (SignTextareaOverlay) element.transform.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("SvgElement", "Error when clone element", e);
            }
        }
    }

    /**
     * Returns null instead of throwing when cloning is not supported; the error is only logged.
     */
    public SvgElement copy() {
        SvgElement newInstance = null;
        try {
            newInstance = (SvgElement) clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
        }
        return newInstance;
    }

    /**
     * Content first, then handles, so the handles are drawn on top.
     */
    public void drawAll(Canvas canvas){
        drawContent(canvas);
        drawHandles(canvas);
    }
    
    /**
     * Ignores dragEnd and moves without the drawable-area check that translateIfAllowed applies.
     */
    public void dragBy(float dx, float dy, boolean dragEnd) {
    	offset(dx, dy);
	}

    public void refresh(){
		updatePath();
	}

	/**
	 * Moves first and reverts when the new bounds leave the drawable rect; e.g. with a drawable
	 * rect of 0..100, bounds at 90..98 and dx 5, the result 95..103 sticks out, so the move is
	 * undone. This relies on offset being exactly reversible.
	 */
	public void translateIfAllowed(float dx, float dy){
		offset(dx, dy);
		if(!isInDrawableArea()) {
			offset(-dx, -dy);
    	}
	}

	public void offset(float dx, float dy) {
		
	}

	public void updatePath() {
		
	}

	public void invalidate() {

	}


	public abstract ShapeDrawStyle getDrawStyle();

	/**
	 * Rebuilds what the element stands in for while it is edited, such as a label overlay.
	 */
	public void reset() {

	}

	/**
	 * A new paint on every call, or null when the element has no stroke color.
	 */
	protected Paint getStrokePaint() {
		return createStrokePaint();
	}

	/**
	 * The one paint a plain outline shape draws with: its stroke, or its fill when it has no stroke.
	 */
	protected Paint getPaint() {
		Paint paint = getStrokePaint();
		return paint != null ? paint : createFillPaint();
	}

	protected Paint getBorderPaint() {
		return getStrokePaint();
	}

	/**
	 * The element as SVG markup; an element that is not saved gives an empty string.
	 */
	public String getDescription() {
		return "";
	}

}
