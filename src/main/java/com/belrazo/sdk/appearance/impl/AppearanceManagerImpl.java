/*
 * Keeps one chat and one meet appearance, created with the manager. Both are returned by
 * reference, so changes callers make persist here.
 */
package com.belrazo.sdk.appearance.impl;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;

public class AppearanceManagerImpl implements AppearanceManager {
    /**
     * There is no setter, so each getter returns the same object on every call.
     */
    private ChatAppearance chatAppearance = new ChatAppearance();
    private MeetAppearance meetAppearance = new MeetAppearance();

    @Override
    public ChatAppearance getChatAppearance() {
        return chatAppearance;
    }

    @Override
    public MeetAppearance getMeetAppearance() {
        return meetAppearance;
    }
}
