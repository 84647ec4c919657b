/*
 * Gives access to separate appearance settings for chat and for meet.
 */
package com.belrazo.sdk.appearance;

import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;

public interface AppearanceManager {
    ChatAppearance getChatAppearance();

    MeetAppearance getMeetAppearance();
}
