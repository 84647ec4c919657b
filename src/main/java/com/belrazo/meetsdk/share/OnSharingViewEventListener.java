package com.belrazo.meetsdk.share;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * Events of the shared pages view (SharingPageFragment), handled by the file presenting provider.
 */
public interface OnSharingViewEventListener {
    BinderPage getSharingPage();

    void onPageSelected(BinderPage page);

    void onSetUndoEnabled(boolean enabled);

    void onSetRedoEnabled(boolean enabled);

    void onLaserPointerMoved(String pageId, long x, long y);

    void onLaserPointerCleared(String pageId);

    void onShowSelectContextMenu(RectF rect, ShapeDrawStyle shape, boolean canReedit);

    void onHideSelectContextMenu();

    void onShowTextStyleSelectView();

    void onHideTextStyleSelectView();

    void onShowBubbleText(String text, float percentX, float percentY, Integer color, float fontSize, Integer outlineColor, float outlineWidth, Typeface typeface);

    void onCreateAudioBubble(Object bubble);

    void onEditAudioBubble(Object bubble);

    void onEditSignature();

    void onPickImage();

    void onShowBubblePlayIndicator(boolean show, RectF rect);

    void setVideoStatus(String pageId, int status, long time);
}
