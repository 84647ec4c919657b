/*
 * Callback that receives the view that triggered an action together with its related object.
 */
package com.belrazo.sdk.common;

import android.view.View;

public interface ActionListener<T> extends java.util.EventListener {

    void onAction(View view, T object);
}
