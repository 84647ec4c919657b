/*
 * Checked exception with no message or state; throwing methods must declare it.
 */
package com.evrizo.mobile.android;

public class IllegalActivityIdException extends Exception {
}
