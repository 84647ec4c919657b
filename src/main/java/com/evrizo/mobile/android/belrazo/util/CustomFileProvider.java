/*
 * Subclasses the AndroidX FileProvider without overriding or adding any members.
 */
package com.evrizo.mobile.android.belrazo.util;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
}
