package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tool in use, and the kind of shape an element draws as.
 */
public enum ShapeDrawStyle {
    None, Select, Eraser, Points, Highlight, Line, Rect, Ellipse, ArrowLine, Text, Signature, Image,
    AudioBubble, Sign, LaserPointer, UserPointer, VoiceTag, FilledRect, FilledEllipse, FilledRoundRect
}
