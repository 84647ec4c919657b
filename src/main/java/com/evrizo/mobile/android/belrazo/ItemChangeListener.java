/*
 * Receives lists of created, deleted or updated items, as BelrazoManager forwards chat changes.
 */
package com.evrizo.mobile.android.belrazo;

import java.util.List;

public interface ItemChangeListener<V> {
    public void onCreated(List<V> vList);

    public void onDeleted(List<V> vList);

    public void onUpdated(List<V> vList);
}
