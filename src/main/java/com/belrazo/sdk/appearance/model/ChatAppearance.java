/*
 * Chat appearance adds nothing of its own and inherits both navigation colors from Appearance.
 */
package com.belrazo.sdk.appearance.model;

public class ChatAppearance extends Appearance {
}
