/*
 * Gson target for a response whose "presenceShortcut" array fills the shortcut list. The list
 * starts empty, so a response without that key yields an empty list rather than null.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PresenceShortcuts{
    @SerializedName("presenceShortcut")
    private List<ShortcutDTO> shortcuts = new ArrayList<>();

    public List<ShortcutDTO> getShortcuts(){return shortcuts;}
}
