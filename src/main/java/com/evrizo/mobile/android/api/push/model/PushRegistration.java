/*
 * Model with no fields, emitted by PushManager when parsing yields null.
 */
package com.evrizo.mobile.android.api.push.model;

public class PushRegistration {
}
