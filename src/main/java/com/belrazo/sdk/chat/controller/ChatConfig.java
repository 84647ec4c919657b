package com.belrazo.sdk.chat.controller;

import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain options holder for the chat component, with no validation. Colors use INVALID_COLOR (0)
 * to mean unset, unlike Appearance, which uses -1, so a fully transparent color cannot be set
 * here.
 */
public class ChatConfig {
    public static final int INVALID_COLOR = 0;
    /**
     * Flag to indicate if import content from other chat. Default is enabled.
     */
    private boolean importFromOtherChatEnabled = true;
    /**
     * Flag to indicate if tabs should be enabled in the conversation view. Default is enabled.
     */
    private boolean tabsEnabled = true;
    /**
     * Flag to indicate if it should show chat creation feed event in conversation view. Default is enabled.
     */
    private boolean chatCreationFeedEnabled = true;
    /**
     * Flag to indicate if the voice message is enabled in input box. Default is enabled.
     */
    private boolean voiceMessageEnabled = true;
    /**
     * The text color of chat actor name.
     */
    private int chatActorNameTextColor = INVALID_COLOR;
    /**
     * The chat background color
     */
    private int chatBackgroundColor = INVALID_COLOR;
    /**
     * The incoming message background color.
     */
    private int incomingChatMessageBackgroundColor = INVALID_COLOR;
    /**
     * The incoming message text color
     */
    private int incomingChatMessageTextColor = INVALID_COLOR;
    /**
     * The outgoing message background color
     */
    private int outgoingChatMessageBackgroundColor = INVALID_COLOR;
    /**
     * The outgoing message text color.
     */
    private int outgoingChatMessageTextColor = INVALID_COLOR;
    /**
     * Flag to indicate whether show "location" in add file menu. Default is disabled
     */
    private boolean locationEnabled = false;
    /**
     * The chat input box layout. Default is STYLE_DEFAULT.
     */
    private InputLayout inputLayout = InputLayout.STYLE_DEFAULT;
    /**
     * Specifies the system message text color.
     */
    private int systemMessageTextColor = INVALID_COLOR;
    /**
     * Flag to indicate whether emojis are enabled. By default is disabled.
     */
    private boolean emojiEnabled = false;
    /**
     * Flag to indicate whether show read receipt. By default is disabled.
     */
    private boolean readReceiptEnabled = false;
    /**
     * Time limitation to modify own messages. The unit is millisecond.
     */
    private int modifyExpireTime = (int) (30 * DateUtils.MINUTE_IN_MILLIS);
    /**
     * Flag to indicate whether show "download" in context menu. By default is enabled.
     */
    private boolean downloadEnabled = true;
    /**
     * Flag to indicate whether show "shareFile" in context menu. By default is enabled.
     */
    private boolean shareFileEnabled = true;
    /**
     * Flag to indicate whether show "attachment" in input file menu. By default is enabled.
     */
    private boolean addFileEnabled = true;
    /**
     * Flag to indicate whether show "annotation" in context menu. By default is enabled.
     */
    private boolean annotationEnabled = true;
    /**
     * Set the annotation tool config.
     */
    private int annotationToolsConfig = AnnotationToolConfig.ALL;
    /**
     * Flag to indicate whether show context menu for feed in message tab. Default is enabled.
     */
    private boolean messageFeedMenuEnabled = true;

    /**
     * A flag to indicate whether eSign activity is enabled or not. Default is enabled.
     */
    private boolean eSignEnabled = true;

    /**
     * A time limitation to show delete file action in binder page category. Unit is millisecond.
     * Default is -1.
     */
    private int fileDeleteExpireTime = -1;
    /**
     * Flag to indicate whether support the favourite feature.
     * Default is disabled
     */
    private boolean favoriteEnabled = false;
    /**
     * Flag to indicate whether support the position comment feature.
     * Default is enabled
     */
    private boolean positionCommentEnabled = true;

    /**
     * A list of extra entry point of add file menu.
     */
    private List<AddFileEntry> extraAddFileEntries;

    public int getAnnotationToolsConfig() {
        return annotationToolsConfig;
    }

    public int getChatActorNameTextColor() {
        return chatActorNameTextColor;
    }

    public int getChatBackgroundColor() {
        return chatBackgroundColor;
    }

    /**
     * Returns the stored list reference itself, which is null unless it has been set.
     */
    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public int getFileDeleteExpireTime() {
        return fileDeleteExpireTime;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return incomingChatMessageBackgroundColor;
    }

    public int getIncomingChatMessageTextColor() {
        return incomingChatMessageTextColor;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public int getModifyExpireTime() {
        return modifyExpireTime;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return outgoingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return outgoingChatMessageTextColor;
    }

    public int getSystemMessageTextColor() {
        return systemMessageTextColor;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public boolean isChatCreationFeedEnabled() {
        return chatCreationFeedEnabled;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public boolean isESignEnabled() {
        return eSignEnabled;
    }

    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return importFromOtherChatEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isMessageFeedMenuEnabled() {
        return messageFeedMenuEnabled;
    }

    public boolean isPositionCommentEnabled() {
        return positionCommentEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return readReceiptEnabled;
    }

    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        this.addFileEnabled = addFileEnabled;
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
        this.annotationEnabled = annotationEnabled;
    }

    public void setAnnotationToolsConfig(int config) {
        this.annotationToolsConfig = config;
    }

    public void setChatActorNameTextColor(int chatActorNameTextColor) {
        this.chatActorNameTextColor = chatActorNameTextColor;
    }

    public void setChatBackgroundColor(int chatBackgroundColor) {
        this.chatBackgroundColor = chatBackgroundColor;
    }

    /**
     * Enable/Disable chat creation feed in conversation page.
     *
     * @param chatCreationFeedEnabled <code>false</code> to disable chat creation feed, <code>true</code> otherwise.
     */
    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        this.chatCreationFeedEnabled = chatCreationFeedEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public void setESignEnabled(boolean enabled) {
        this.eSignEnabled = enabled;
    }

    public void setEmojiEnabled(boolean emojiEnabled) {
        this.emojiEnabled = emojiEnabled;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show through here.
     */
    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        this.extraAddFileEntries = extraAddFileEntries;
    }

    public void setFavoriteEnabled(boolean enabled) {
        this.favoriteEnabled = enabled;
    }

    public void setFileDeleteExpireTime(int fileDeleteExpireTime) {
        this.fileDeleteExpireTime = fileDeleteExpireTime;
    }

    public void setImportFromOtherChatEnabled(boolean importFromOtherChatEnabled) {
        this.importFromOtherChatEnabled = importFromOtherChatEnabled;
    }

    public void setIncomingChatMessageBackgroundColor(int incomingChatMessageBackgroundColor) {
        this.incomingChatMessageBackgroundColor = incomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageTextColor(int incomingChatMessageTextColor) {
        this.incomingChatMessageTextColor = incomingChatMessageTextColor;
    }

    public void setInputLayout(InputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    /**
     * Set the map service type.
     *
     * @param mapType See {@link MapType}
     */
    public void setMapType(MapType mapType) {
        ChatConfigHelper configHelper = new ChatConfigHelper();
        configHelper.setMapType(mapType);
    }

    /**
     * Enable/Disable the context menu of the feed in the message tab.
     *
     * @param enabled <code>false</code> to disable the menu, <code>true</code> otherwise.
     */
    public void setMessageFeedMenuEnabled(boolean enabled) {
        this.messageFeedMenuEnabled = enabled;
    }

    public void setModifyExpireTime(int modifyExpireTime) {
        this.modifyExpireTime = modifyExpireTime;
    }

    public void setOutgoingChatMessageBackgroundColor(int outgoingChatMessageBackgroundColor) {
        this.outgoingChatMessageBackgroundColor = outgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageTextColor(int outgoingChatMessageTextColor) {
        this.outgoingChatMessageTextColor = outgoingChatMessageTextColor;
    }

    /**
     * Enable/Disable the position comment feature.
     *
     * @param enabled <code>false</code> to disable the feature, <code>true</code> otherwise.
     */
    public void setPositionCommentEnabled(boolean enabled) {
        this.positionCommentEnabled = enabled;
    }

    public void setReadReceiptEnabled(boolean readReceiptEnabled) {
        this.readReceiptEnabled = readReceiptEnabled;
    }

    public void setShareFileEnabled(boolean shareFileEnabled) {
        this.shareFileEnabled = shareFileEnabled;
    }

    public void setSystemMessageTextColor(int systemMessageTextColor) {
        this.systemMessageTextColor = systemMessageTextColor;
    }

    /**
     * Enable/Disable tabs in the Conversation page.
     *
     * @param tabsEnabled <code>false</code> to disable tabs, <code>true</code> otherwise.
     */
    public void setTabsEnabled(boolean tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    /**
     * Enable/Disable the voice message in the Conversation page.
     *
     * @param enabled <code>false</code> to disable the voice message, <code>true</code> otherwise.
     */
    public void setVoiceMessageEnabled(boolean enabled) {
        this.voiceMessageEnabled = enabled;
    }

    @Override
    public String toString() {
        return "ChatConfig{" +
                ", mImportFromOtherChatEnabled=" + importFromOtherChatEnabled +
                ", mTabsEnabled=" + tabsEnabled +
                ", mChatCreationFeedEnabled=" + chatCreationFeedEnabled +
                ", mVoiceMessageEnabled=" + voiceMessageEnabled +
                ", mChatActorNameTextColor=" + chatActorNameTextColor +
                ", mChatBackgroundColor=" + chatBackgroundColor +
                ", mIncomingChatMessageBackgroundColor=" + incomingChatMessageBackgroundColor +
                ", mIncomingChatMessageTextColor=" + incomingChatMessageTextColor +
                ", mOutgoingChatMessageBackgroundColor=" + outgoingChatMessageBackgroundColor +
                ", mOutgoingChatMessageTextColor=" + outgoingChatMessageTextColor +
                ", mLocationEnabled=" + locationEnabled +
                ", mInputLayout=" + inputLayout.name() +
                ", mSystemMessageTextColor=" + systemMessageTextColor +
                ", mEmojiEnabled=" + emojiEnabled +
                ", mReadReceiptEnabled=" + readReceiptEnabled +
                ", mModifyExpireTime=" + modifyExpireTime +
                ", mDownloadEnabled=" + downloadEnabled +
                ", mShareFileEnabled=" + shareFileEnabled +
                ", mAddFileEnabled=" + addFileEnabled +
                ", mAnnotationEnabled=" + annotationEnabled +
                ", mAnnotationToolsConfig=" + annotationToolsConfig +
                ", mFavoriteEnabled=" + favoriteEnabled +
                ", mPositionCommentEnabled=" + positionCommentEnabled +
                '}';
    }

    /**
     * Flags are combined with bitwise OR, for example PEN | TEXT = 2 | 4 = 6. Bit 0 is unused. ALL
     * = -1 covers every bit, including ones not defined yet.
     */
    public interface AnnotationToolConfig {
        int ALL = -1;
        int NONE = 0;
        int PEN = 1 << 1;
        int TEXT = 1 << 2;
        int RECTANGLE = 1 << 3;
        int ARROW = 1 << 4;
        int ERASER = 1 << 5;
        int HIGHLIGHT_PEN = 1 << 6;
        int SPEECH_BUBBLES = 1 << 7;
        int IMAGE = 1 << 8;
        int OVAL = 1 << 9;
        int LINE = 1 << 10;
        int SELECT_TOOL = 1 << 11;
    }

    /**
     * Describes an extra item in the add file menu: resource ids for the icon and the label, and a
     * click handler.
     */
    public static class AddFileEntry {
        private int iconDrawableRes;
        private int labelStringRes;
        private View.OnClickListener onClickListener;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if ((obj == null) || (obj.getClass() != AddFileEntry.class)) {
                return false;
            }
            AddFileEntry entry = (AddFileEntry) obj;
            return getIconDrawableRes() == entry.getIconDrawableRes() &&
                    getLabelStringRes() == entry.getLabelStringRes() &&
                    getOnClickListener() == entry.getOnClickListener();
        }

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.onClickListener = listener;
        }
    }

    public enum InputLayout {
        /**
         * The default chat layout.
         */
        STYLE_DEFAULT,
        /**
         * The classic chat layout.
         */
        STYLE_CLASSIC,
    }

    public enum MapType {
        GOOGLE_MAP,
        TENCENT_MAP,
    }
}
