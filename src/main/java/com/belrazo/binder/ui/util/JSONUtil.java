/*
 * Converts JSON text into plain Java maps and lists. parse reads one value with JSONTokener, casts
 * it to an object and hands it to toMap. toMap and toList call each other, so arrays become lists
 * wherever they appear and objects become maps when they sit inside an array.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtil {

    private static final String TAG = JSONUtil.class.getSimpleName();
    
    private JSONUtil(){}
    
    /**
     * Elements are read by index; if reading fails partway, the list returned holds only the
     * elements converted before the failure.
     */
    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        try{
            for (int i = 0; i < array.length(); i++) {
                // Object elements are converted to maps; any other element is kept as it is.
                Object value = array.get(i);
                list.add(value instanceof JSONObject ? toMap((JSONObject)value) : value);
            }
        }catch(Exception e){
            
        }
        return list;
    }
    
    
    /**
     * Returns null for null input, for malformed text, and for a top-level array or primitive,
     * because the failed cast is caught too. For example, "[1,2]" gives null, while
     * {"a":[1,{"b":2}]} gives a map whose key a holds a list of 1 and a map of b to 2.
     */
    public static Map<String, Object> parse(String str){
        if(str == null){
            return null;
        }
        
        Log.d(TAG, "parse STR=" + str);
        try{
            return toMap((JSONObject)new JSONTokener(str).nextValue());
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * Only array values are converted here; an object stored directly as a value is kept as a
     * JSONObject. Key order is not kept, and an exception partway returns the entries gathered so
     * far.
     */
    private static Map<String, Object> toMap(JSONObject jobject){
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<?> keys = jobject.keys();
        try{
            while(keys.hasNext()){
                String key = keys.next().toString();
                Object value = jobject.get(key);
                if (value instanceof JSONArray){
                    map.put(key, toList((JSONArray)value));
                }else{
                    map.put(key, value);
                }
            }
        }catch(Exception e){
            
        }
        return map;
    }
}
