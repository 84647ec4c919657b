/*
 * Resources subclass built on the wrapped resources' assets, display metrics and configuration, so
 * lookups resolve the same, with string and text results passed through
 * OrgBranding.getBrandingString.
 */
package com.belrazo.binder.ui.base;

import android.content.res.Resources;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXResources extends Resources {
    public MXResources(Resources res) {
        super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
    }

    /**
     * No branding.
     */
    public String getOrigString(int id) throws NotFoundException {
        // Returns the raw text without branding; a null text becomes a NotFoundException naming
        // the id in hex.
        CharSequence text = super.getText(id);
        if (text == null) {
            throw new NotFoundException("String resource ID #0x" + Integer.toHexString(id));
        }
        return text.toString();
    }

    @Override
    public String getString(int id) throws NotFoundException {
        String str = super.getString(id);
        return OrgBranding.getInstance().getBrandingString(str);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence text = super.getText(id);
        // Null or empty text is returned as is, without branding.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return OrgBranding.getInstance().getBrandingString(text.toString());
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        // Branding runs after formatting, so substituted arguments pass through it too.
        String str = super.getString(id, formatArgs);
        return OrgBranding.getInstance().getBrandingString(str);
    }

    @Override
    public CharSequence getText(int resId, CharSequence def) {
        CharSequence text = super.getText(resId, def);
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return OrgBranding.getInstance().getBrandingString(text.toString());
    }
}
