/*
 * Callback receiving the keys that a preference commit reported as changed.
 */
package com.evrizo.mobile.android;

import java.util.Collection;

public interface KeysChangedListener {
	public void onKeysChanged(Collection<String> keys);
}
