/*
 * Models a straight segment between a start point and an end point, with a two-point Path, one
 * drag handle per endpoint, and an SVG line tag. onMove, setScale and offset change the endpoints
 * and then rebuild the path. drawContent builds the path only when none exists yet. onMove finds
 * the dragged endpoint by exact equality between hitPoint and the stored coordinates.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Used for drawing a line on canvas.
 */
public class SvgLineElement extends SvgElement {
  private float startX = 0;
  private float endX = 0;
  private float startY = 0;
  private float endY = 0;

  @Override
  public void updatePath() {
    if (path == null) {
      path = new Path();
    } else {
      path.rewind();
    }
    // The path is an open two-point segment, so only the stroke part of the paint shows it.
    path.moveTo(getStartX(), getStartY());
    path.lineTo(getEndX(), getEndY());
    setPath(path);
  }

  public float getStartX() {
    return startX;
  }

  public float getEndX() {
    return endX;
  }

  public float getStartY() {
    return startY;
  }

  public float getEndY() {
    return endY;
  }

  public void setStartX(float startX) {
    this.startX = startX;
  }

  public void setEndX(float endX) {
    this.endX = endX;
  }

  public void setStartY(float startY) {
    this.startY = startY;
  }

  public void setEndY(float endY) {
    this.endY = endY;
  }

  @Override
  public List<PointF> getHandles() {
    // Start comes first, then end; onMove matches hitPoint against these same values.
    List<PointF> handles = new ArrayList<PointF>();
    handles.add(new PointF(startX, startY));
    handles.add(new PointF(endX, endY));
    return handles;
  }

  @Override
  public ShapeDrawStyle getDrawStyle() {
    return ShapeDrawStyle.Line;
  }

  @Override
  public SvgElement.ElementType2 getType() {
    return ElementType2.svgLine;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public void onMove(float x, float y) {
    Log.d("SvgLineElement", "hitPoint: " + hitPoint);
    Log.d("SvgLineElement", "current x1 = " + startX + ", y1 = " + startY + ", x2 = " + endX + ", y2 = " + endY);
    Log.d("SvgLineElement", "moveHandle() called with: toX = [" + x + "], toY = [" + y + "]");
    // The start is tested first, so when both endpoints coincide the start is the one moved.
    if (hitPoint.x == startX && hitPoint.y == startY) {
      startX = x;
      startY = y;
    } else if (hitPoint.x == endX && hitPoint.y == endY) {
      endX = x;
      endY = y;
    }
    // hitPoint takes the exact drag values stored into the endpoint, so the next call matches that
    // endpoint again; if nothing matched, hitPoint still moves to (x,y) and the endpoints stay
    // put.
    updatePath();
    hitPoint.x = x;
    hitPoint.y = y;
  }

  @Override
  public void setScale(float scale) {
    // Scaling is about the origin: (10,5)–(30,5) at scale 2 becomes (20,10)–(60,10).
    super.setScale(scale);
    startX = startX * scale;
    startY = startY * scale;
    endX = endX * scale;
    endY = endY * scale;
    updatePath();
  }

  @Override
  public String getDisplayText() {
    StringBuffer displayText = new StringBuffer();
    String strokeColor = "none";
    if (getStrokeColor() != null)
      strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(getStrokeColor()), Color.green(getStrokeColor()), Color.blue(getStrokeColor()));

    String fillColor = "none";
    if (getFillColor() != null)
      fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(getFillColor()), Color.green(getFillColor()), Color.blue(getFillColor()));

    String strokeLineCap;
    if (getStrokeCap() == Paint.Cap.ROUND) {
      strokeLineCap = "round";
    } else {
      strokeLineCap = "butt";
    }

    // Opacity is getAlpha() / 255 and the stroke width is truncated to an int, which also serves
    // as the miter limit.
    displayText.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
        fillColor, strokeColor, getAlpha() * 1.0 / 255.0, (int) (getStrokeWidth()), strokeLineCap, "round", (int) getStrokeWidth()));
    return displayText.toString();
  }

  @Override
  public String toString() {
    return "uniqueId = " + getUniqueId() + " isHidden: " + isSelected() + " Line: [" + startX + ", " + startY + "] -> [" + endX + ", " + endY + "]";
  }

  @Override
  public String getDescription() {
    StringBuffer description = new StringBuffer();
    description.append("<line ");
    // %.0f writes whole numbers only, so fractional endpoints are rounded in the SVG text.
    description.append(String.format(Locale.US, "x1=\"%.0f\" y1=\"%.0f\" ", startX, startY));
    description.append(String.format(Locale.US, "x2=\"%.0f\" y2=\"%.0f\" ", endX, endY));
    description.append(getDisplayText());
    description.append(" />");
    return description.toString();
  }

  @Override
  public void copyFrom(SvgElement svgShape) {
    super.copyFrom(svgShape);
    // super.copyFrom runs before the cast, so a non-line argument throws ClassCastException after
    // the shared state is already copied.
    SvgLineElement shape = (SvgLineElement) svgShape;
    startX = shape.startX;
    endX = shape.endX;
    startY = shape.startY;
    endY = shape.endY;
  }

  @Override
  public void drawContent(Canvas canvas) {
    // An element that is not selectable is not drawn at all.
    if (!isSelectable())
      return;

    if (path == null)
      updatePath();
    Paint p = getPaint();
    if (p != null)
      canvas.drawPath(path, p);
  }

  @Override
  public void offset(float factorX, float factorY) {
    // Both endpoints shift together, so the length and direction are unchanged.
    startX = startX + factorX;
    startY = startY + factorY;
    endX = endX + factorX;
    endY = endY + factorY;
    updatePath();
  }
}
