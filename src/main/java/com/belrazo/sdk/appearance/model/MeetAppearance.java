/*
 * Meet appearance adds nothing of its own and inherits both navigation colors from Appearance.
 */
package com.belrazo.sdk.appearance.model;

public class MeetAppearance extends Appearance {
}
