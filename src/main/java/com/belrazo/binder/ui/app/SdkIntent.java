package com.belrazo.binder.ui.app;

/**
 * Actions of the local broadcasts with which the collaboration screens tell the host app what the
 * user asked for.
 */
public final class SdkIntent {
    public static final String ACTION_INVITE_PEOPLE = "com.belrazo.sdk.intent.action.INVITE_PEOPLE";
    public static final String ACTION_QUIT_MEET = "com.belrazo.sdk.intent.action.QUIT_MEET";
    public static final String ACTION_OPEN_CHAT = "com.belrazo.sdk.intent.action.OPEN_CHAT";
    public static final String ACTION_OPEN_BINDER = "com.belrazo.sdk.intent.action.OPEN_BINDER";
    public static final String ACTION_DECLINE_SIGN = "com.belrazo.sdk.intent.action.DECLINE_SIGN";
    public static final String ACTION_COMPLETE_SIGN = "com.belrazo.sdk.intent.action.COMPLETE_SIGN";

    private SdkIntent() {
    }
}
