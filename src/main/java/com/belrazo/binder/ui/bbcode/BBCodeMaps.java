package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filter applied to text a user sends: each key (a regular expression) is replaced by its
 * value, so square brackets typed by the user are kept as characters and are not read as BBCode
 * tags ("[b]" is sent as "&#91;b&#93;").
 */
public class BBCodeMaps {
    private static final Map<String, String> FILTER;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("\\[", "&#91;");
        map.put("\\]", "&#93;");
        FILTER = Collections.unmodifiableMap(map);
    }

    private BBCodeMaps() {
    }

    public static Map<String, String> getFilterMap() {
        return FILTER;
    }
}
