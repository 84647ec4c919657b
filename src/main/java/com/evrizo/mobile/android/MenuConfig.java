/*
 * Builds the app's menu entries from a JSON array stored as an asset and answers which of them are
 * visible. loadItems reads the asset through readMenuSettings, preferring a copy suffixed with the
 * device language. It turns each object that has an id into a MenuItem2, swaps labels that name a
 * string resource for the localized text, and sorts the list by order. isItemVisible loads the
 * list on first use and looks ids up in it, and the single shared instance keeps the list between
 * calls.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfig {
    private ArrayList<MenuItem2> items = null;
    private static MenuConfig instance = null;

    /**
     * One menu entry as read from the asset; items built by loadItems have a non-null id, label
     * may be null or already localized, and order is -1 when the entry had none.
     */
    public class MenuItem2 {

        String id;
        String label;
        boolean visible;
        int order;
        boolean webView;
        String url;

        public MenuItem2(String id, String label, boolean visible, int order, boolean webView, String url) {
            this.id = id;
            this.label = label;
            this.visible = visible;
            this.order = order;
            this.webView = webView;
            this.url = url;
        }

        public boolean isVisible() {
            return visible;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public int getOrder() {
            return order;
        }

        public boolean isWebView() {
            return webView;
        }

        public String getUrl() {
            return url;
        }

    }

    public static MenuConfig getInstance() {
        if(instance == null) {
            instance = new MenuConfig();
        }

        return instance;
    }

    private MenuConfig() {

    }

    /**
     * Reads a static int field by name through reflection, as used for R.string lookups; a missing
     * or non-int field, or any other exception, yields -1, which callers treat as not found.
     */
    private int resolveIntField(String label, Class<?> c) {
        int var = -1;

        try {
            Field field = c.getDeclaredField(label);
            var = field.getInt(field);
        } catch (Exception ignored){

        }

        return var;
    }

    private CharSequence readMenuSettings(Context context) {
        BufferedReader bufferedReader = null;
        try {

            // With a language of de, the asset menu_settings-de is used when the asset root lists
            // it; otherwise the plain menu_settings asset is read.
            String lang = Locale.getDefault().getLanguage().toLowerCase();
            String[] list = context.getResources().getAssets().list("");

            if(Arrays.asList(list).contains("menu_settings-" + lang)) {
                bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("menu_settings-"+lang)));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("menu_settings")));
            }

            StringBuilder text = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing tolerates as long as no
                // string value spans lines.
                text.append(line);
            }
            return text;
        } catch (IOException | NullPointerException e) {
            // An unreadable asset yields an empty result, which loadItems skips, so the list stays
            // empty.
            return "";
        } finally {
            if (bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    public boolean isItemVisible(String id, Context context) {
        // An empty list also triggers a reload, so a missing or empty asset is read again on every
        // call.
        if(items == null || items.size() == 0) {
            loadItems(context);
        }

        if(items != null && items.size() > 0) {
            for(MenuItem2 item : items) {
                if(item.getId().equals(id)) {
                    return item.isVisible();
                }
            }
        }

        // Unknown ids, and any lookup made while the list is still empty, count as not visible.
        return false;
    }

    public ArrayList<MenuItem2> loadItems(Context context) {
        // Each call replaces the list, so earlier items are discarded even when the new read
        // fails; with a null context the empty list is returned unsorted.
        items = new ArrayList<>();

        if(context != null) {
            String content = readMenuSettings(context).toString();

            if(!TextUtils.isEmpty(content)) {
                try {
                    JSONArray tabs = new JSONArray(content);

                    for (int i = 0; i < tabs.length(); i++) {
                        JSONObject jsonObject = tabs.optJSONObject(i);

                        if (jsonObject != null) {
                            String id = jsonObject.optString("id", null);
                            String label = jsonObject.optString("label", null);
                            boolean isWebView = jsonObject.optBoolean("isWebView", false);
                            boolean visible = jsonObject.optBoolean("visible", false);
                            String url = jsonObject.optString("url", null);
                            // Missing keys fall back: visible and isWebView to false, label and
                            // url to null, order to -1.
                            int order = jsonObject.optInt("order", -1);

                            if(label != null) {
                                // A label such as menu_home is replaced by the text of
                                // R.string.menu_home when that field exists; otherwise the label
                                // is kept as written.
                                int id2 =  resolveIntField(label, R.string.class);
                                if(id2 != -1) {
                                    label = context.getString(id2);
                                }
                            }

                            // Entries without an id are dropped, since lookups match on id.
                            if (id != null) {
                                MenuItem2 item = new MenuItem2(id, label, visible, order, isWebView, url);
                                items.add(item);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Only the array parse can throw here, as the opt getters return defaults, so
                    // a malformed file leaves the list empty.
                    e.printStackTrace();
                }
            }


            // Sorts ascending by order, so entries without one (-1) come first; Collections.sort
            // is stable, so equal orders keep file order. For orders 3, -1, 3 the result is -1, 3,
            // 3 with the two 3s in their original sequence.
            Collections.sort(items, new Comparator<MenuItem2>() {
                @Override
                public int compare(MenuItem2 m1, MenuItem2 m2) {
                    if(m2.getOrder() > m1.getOrder()) {
                        return -1;
                    } else if(m1.getOrder() == m2.getOrder()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }

        return items;
    }
}
