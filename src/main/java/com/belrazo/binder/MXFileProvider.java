package com.belrazo.binder;

import androidx.core.content.FileProvider;

/**
 * The <code>MXFileProvider</code> provider grants permission for special files from inside the SDK
 * which started by an Intent.
 */
public class MXFileProvider extends FileProvider {
}
