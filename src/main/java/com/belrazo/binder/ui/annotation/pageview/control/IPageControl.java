/*
 * Declares what a page view needs from its host screen: values it reads (branding color, formatted
 * dates, signature and initials paths, signing, meeting and attachment-mode state) and actions it
 * asks for, such as showing or hiding the selection menu, action panel and text style picker,
 * reporting errors, enabling undo and redo, and starting image picks, audio bubbles, position
 * comments, password entry and downloads. Laser pointer moves and clears are passed on per user
 * id. Each method is a single callback; the interface sets no order of calls.
 */
package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Date;

public interface IPageControl {
    int getBrandingColor();

    boolean isAttachmentViewMode();

    void hideSelectContextMenu();

    void showSelectContextMenu(RectF boundsRect, ShapeDrawStyle style, boolean isTextShape);

    String formatDate(Date date);

    void showStrokeSettingButton(Integer strokeColor, float strokeWidth);

    void notifyPageSetInvalid();

    void showBubblePlayIndicator(final boolean visible, final RectF boundsRect);

    String getSignaturePath();

    void editSignature();

    void updateSigner();

    boolean isAllElementSigned(String memberId);

    void editInitials();

    String getInitialsPath();

    void showGenericError();

    void showNetworkError();

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    void showActionPanel();

    void hideActionPanel();

    void hideTextStyleSelectView();

    void showTextStyleSelectView(TextTagData data, float x, float y);

    void pickImage();

    void createAudioBubble(BubbleTagData data);

    void editAudioBubble(BubbleTagData data);

    boolean isMeetInProgress();

    void showBubbleText(final String text, final float textSize, final float lineWidth, final Integer textColor, final float strokeWidth, final Integer borderColor, final float textShadow, final Typeface typeface);

    void addPositionComment(final float x, final float y);

    void showPositionComment(BinderPositionComment cmt);

    void onLaserPointerMoved(String userId, long arg0, long arg1);

    void onLaserPointerCleared(String userId);

    void showActionBarRightButton(boolean showRightButton);

    void onEnterPassword(BinderFile file);

    void onDownloadRequested(String arg0, String fileName, String mimetype, long contentLength, String contentDisposition, String userAgent);

    /**
     * Callers should use the returned rectangle, since the signature does not say whether the
     * argument itself is changed.
     */
    RectF adjustRectF(RectF rect);
}
