/*
 * Converts JSON text into MultiMap trees that keep only a projection of wanted keys, and writes
 * Java collections and maps back out as JSON text. The constructor compiles the projection strings
 * once into projMap, which groups field specs by the name of the container they belong to.
 * parseJSONString then walks the parsed JSON, looking up each container's spec list by name and
 * recursing into '@' arrays and '#' objects, with leaf values read through putObjectInMap. The
 * static writeJSON helpers need no instance and recurse through nested collections and maps.
 */
package com.zalvavik.whitelabel.translation;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.translation.exception.TranslateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTranslator {

    /**
     * When set, a top-level JSON object is treated as a single list item: it is converted with the
     * list-name projection and wrapped with code and more entries.
     */
    private boolean asList;
    private String[] projection = {};
    /**
     * Container name, without its '@' or '#' marker, mapped to the specs of the keys kept inside
     * it; filled only by splitProjections and read by convertJSONObject.
     */
    private Map<String, String[]> projMap = new HashMap<String, String[]>();

    public JSONTranslator(String[] projection, boolean asList) {
        this.projection = projection;
        this.asList = asList;
        splitProjections();
    }

    public JSONTranslator(String[] projection) {
        this(projection, false);
    }

    private void splitProjections() {
        Map<String, List<String>> tempProjMap = new HashMap<String, List<String>>();
        boolean isList = false;
        for (String sRaw : projection) {
            // Once an entry equal to the list marker has been seen, each later entry gets that
            // marker appended before splitting, which changes which token comes second and so
            // which container receives it.
            if (isList)
                sRaw += C.translation.defaultValue.list;
            if (sRaw.equals(C.translation.defaultValue.list))
                isList = true;

            // Split before each '@' (array) or '#' (object) marker
            List<String> tokens = new ArrayList<String>(Arrays.asList(sRaw.split("(?=[@#])")));
            // The trailing '#main' gives an entry with no marker of its own a second token, so a
            // plain field such as 'title' is filed under main.
            tokens.add("#main");

            // A leading empty token is dropped so the field spec sits at index 0, as appendProjMap
            // expects.
            if (tokens != null && !tokens.isEmpty() && tokens.get(0).equals("")) {
                tokens.remove(0);
            }

            appendProjMap(1, 0, tokens, tempProjMap);
        }

        String mainObjName = "main";
        String mainListName = C.translation.defaultValue.listName;
        List<String> mainObj = tempProjMap.get(mainObjName);
        if (mainObj == null)
            mainObj = new ArrayList<String>();
        // code and error are added to main even when the caller did not project them; list mode
        // also keeps more there and code and error inside each list item.
        mainObj.add(C.translation.common.code);
        mainObj.add(C.translation.common.error);
        if (isList) {
            mainObj.add(C.translation.common.more);
            List<String> mainList = tempProjMap.get(mainListName);
            if (mainList == null)
                mainList = new ArrayList<String>();
            mainList.add(C.translation.common.code);
            mainList.add(C.translation.common.error);
            tempProjMap.put(mainListName, mainList);
        }
        tempProjMap.put(mainObjName, mainObj);

        // Lists are turned into arrays because convertJSONObject only iterates them.
        for (Map.Entry<String, List<String>> entry : tempProjMap.entrySet()) {
            List<String> list= entry.getValue();
            projMap.put(entry.getKey(), list.toArray(new String[0]));
        }
    }

    /**
     * Appends the token at fieldIdx to the spec list of the container named by the token at
     * arrNameIdx, stripping that container's one-character marker.
     */
    private void appendProjMap(int arrNameIdx, int fieldIdx, List<String> tokens, Map<String, List<String>> map) {
        String arrName = tokens.get(arrNameIdx).substring(1);
        List<String> list = map.get(arrName);
        if (list == null)
            list = new ArrayList<String>();
        list.add(tokens.get(fieldIdx));
        map.put(arrName, list);
    }

    public MultiMap parseJSONString(String input) throws JSONException {
        MultiMap map = new MultiMap();
        // Chooses array or object parsing by whichever bracket comes first: for '  {"a":[1]}' the
        // '{' at index 2 precedes the '[' at 7, so it is parsed as an object. Text with neither
        // bracket goes to the JSONObject constructor, which throws JSONException.
        int sqBrcktIdx = input.indexOf('[');
        int curlBrcktIdx = input.indexOf('{');

        boolean sqFound = (sqBrcktIdx != -1);
        boolean curlFound = (curlBrcktIdx != -1);
        boolean sqFirst = (sqFound && (!curlFound || sqBrcktIdx < curlBrcktIdx));

        if (sqFirst) {
            JSONArray jsArray = new JSONArray(input);
            List<MultiMap> resultList = convertJSONArray(jsArray);
            if (resultList != null && resultList.size() > 0) {
                // An array with no convertible objects leaves the result map empty rather than
                // holding an empty list.
                map.putList(C.translation.defaultValue.resultList, resultList);
            }

        }
        else {
            JSONObject jsObj = new JSONObject(input);
            if (asList) {
                // In list mode the single object is shaped like one page of list results: its code
                // is lifted to the top level, the item goes into a one-element result list, and
                // more is set to false.
                MultiMap data = convertJSONObject(jsObj, C.translation.defaultValue.listName);
                if (data == null)
                    return map;
                int code = data.getInt(C.translation.common.codeName);
                data.remove(C.translation.common.codeName);
                List<MultiMap> dataList = new ArrayList<MultiMap>();
                dataList.add(data);
                map.putInt(C.translation.common.codeName, code);
                map.putList(C.translation.defaultValue.resultList, dataList);
                map.putBoolean(C.translation.common.moreName, false);
            }
            else {
                // This returns null when none of the main keys were present, since
                // convertJSONObject gives null for an empty result.
                map = convertJSONObject(jsObj);
            }
        }
        return map;
    }

    private List<MultiMap> convertJSONArray(JSONArray jsArray) {
        return convertJSONArray(jsArray, "main");
    }

    /**
     * Elements that are not JSON objects throw from getJSONObject and are skipped, as are objects
     * with no projected key; an array yielding nothing returns null so callers omit it.
     */
    private List<MultiMap> convertJSONArray(JSONArray jsArray, String objName) {
        List<MultiMap> list = new ArrayList<MultiMap>();
        for (int i = 0; i < jsArray.length(); i++) {
            try {
                JSONObject jsObj = jsArray.getJSONObject(i);
                MultiMap map = convertJSONObject(jsObj, objName);
                if (map != null) {
                    list.add(map);
                }
            } catch (JSONException e) {
                continue;
            }
        }
        if (list.isEmpty())
            list = null;
        return list;
    }

    private MultiMap convertJSONObject(JSONObject jsObj) {
        return convertJSONObject(jsObj, "main");
    }

    private MultiMap convertJSONObject(JSONObject jsObj, String objName) {
        MultiMap map = new MultiMap();
        String[] proj = projMap.get(objName);
        for (String key : proj) {
            String keyName = key.substring(1);
            if (key.startsWith("@")) {
                JSONArray subArray = null;
                List<MultiMap> subList = null;
                try {
                    subArray = jsObj.getJSONArray(keyName);
                } catch (JSONException e) {

                }
                if (subArray != null)
                    subList = convertJSONArray(subArray, keyName);
                if (subList != null)
                    map.putList(keyName, subList);
            }
            else if (key.startsWith("#")) {
                JSONObject subObj = null;
                MultiMap subMap = null;
                try {
                    subObj = jsObj.getJSONObject(keyName);
                } catch (JSONException e) {

                }
                if (subObj != null)
                    subMap = convertJSONObject(subObj, keyName);
                if (subMap != null)
                    map.putMap(keyName, subMap);
            }
            else {
                putObjectInMap(map, key, jsObj);
            }
        }
        if (map.isEmpty())
            map = null;
        return map;
    }

    /**
     * key has the form 'type:name' with type b, i, d or l, so 'i:count' stores an int under count;
     * a key without a colon uses the whole string as both type and name, so 'title' is stored as a
     * string. Absent keys and JSON nulls are left out.
     */
    private void putObjectInMap(MultiMap map, String key, JSONObject jsObj) {
        String[] s = key.split(":");
        String keyName = s[s.length - 1];
        String keyType = s[0];
        if (jsObj.has(keyName) && !jsObj.isNull(keyName)) {
            String val = null;
            try {
                if (keyType.equals("b")) {
                    String boolValue = jsObj.getString(keyName);
                    // The strings 'yes' and 'no' are accepted as booleans in addition to real JSON
                    // booleans.
                    if (boolValue.equals("yes"))
                        map.putBoolean(keyName, true);
                    else if (boolValue.equals("no"))
                        map.putBoolean(keyName, false);
                    else
                        map.putBoolean(keyName, jsObj.getBoolean(keyName));
                }
                else if (keyType.equals("i")) {
                    map.putInt(keyName, jsObj.getInt(keyName));
                }
                else if (keyType.equals("d")) {
                    map.putDouble(keyName, jsObj.getDouble(keyName));
                }
                else if (keyType.equals("l")) {
                    map.putLong(keyName, jsObj.getLong(keyName));
                }
                else {
                    map.putString(keyName, jsObj.getString(keyName));
                }
            } catch (JSONException e) {
                // When the typed read fails, the raw value is kept as a string; if even that
                // fails, the error goes to App.resolveException and putString is called with null.
                try {
                    val = jsObj.getString(keyName);
                }
                catch (JSONException f) {
                    App.resolveException(new TranslateException("JSON", f));
                }
                map.putString(keyName, val);
            }
        }
    }

    /**
     * Overload resolution uses the argument's static type, so a collection or map passed as Object
     * reaches this version and is written with its own toString, not as JSON.
     */
    public static String writeJSON(Object o) throws JSONException {
        return o.toString();
    }

    public static <E> String writeJSON(Collection<E> coll) throws JSONException {
        return writeJSONArray(coll).toString();
    }

    public static <K, V> String writeJSON(Map<K, V> map) throws JSONException {
        return writeJSONObject(map).toString();
    }

    /**
     * Converts recursively: nested collections become arrays and maps become objects, null items
     * are dropped, and other items are put unchanged, keeping JSON numbers and booleans. A null
     * collection gives null.
     */
    public static <E> JSONArray writeJSONArray(Collection<E> coll) throws JSONException {
        JSONArray arr;
        if(coll == null) {
            arr = null;
        }
        else {
            arr = new JSONArray();
            Iterator<E> collIter = coll.iterator();
            while (collIter.hasNext()) {
                E item = collIter.next();
                if (item instanceof Collection) {
                    arr.put(writeJSONArray((Collection) item));
                }
                else if (item instanceof Map) {
                    arr.put(writeJSONObject((Map) item));
                }
                else if (item != null) {
                    arr.put(item);
                }
            }
        }
        return arr;
    }

    /**
     * Unlike writeJSONArray, scalar values are stored as their toString, so a map value of 5 is
     * written as "5". Keys also go through toString, and null values are omitted.
     */
    public static <K, V> JSONObject writeJSONObject(Map<K, V> map) throws JSONException {
        JSONObject obj;
        if(map == null) {
            obj = null;
        }
        else {
            obj = new JSONObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                K key = entry.getKey();
                V value = entry.getValue();
                String keyString = key.toString();
                if (value instanceof Collection) {
                    obj.put(keyString, writeJSONArray((Collection) value));
                }
                else if (value instanceof Map) {
                    obj.put(keyString, writeJSONObject((Map) value));
                }
                else if (value != null) {
                    obj.put(keyString, value.toString());
                }
            }
        }
        return obj;
    }

}
