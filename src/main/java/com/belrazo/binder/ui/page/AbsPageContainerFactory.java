/*
 * Abstract factory turning a context and integer page type into a PageContainer.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

public abstract class AbsPageContainerFactory {
    public abstract PageContainer create(Context context, int i);
}
