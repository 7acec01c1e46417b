package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.constant.C;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility functions that help with URL parsing
 *
 */
public class URLUtil {

    public static final String REFERENCE_KEY = "#ref";


    /**
     * Parses a URL for the parameters after the question mark (generally).
     * Can parse a standard URL of form ...?... with or without reference tags #... .
     * Populates a map with key and value pairs delimited by = and &. If there is a
     * reference string, it is saved in the map with a key "#ref".
     *
     * @param url          url string to be parsed
     * @return Map<String,String> of key-value pair of query data
     */
    public static Map<String,String> parseUrlForParams(String url) {
        // Stays null for a null or empty url, a url without "?", or a url with nothing after the
        // "?".
        Map<String,String> paramsMap = null;

	    // early check if url is empty
	    if (url == null || url.isEmpty()) return paramsMap;
	    // Only the text between the first "?" and any second "?" is parsed. Anything after a
	    // second "?" is dropped.
	    String [] tokens = url.split("\\?");
	    String referenceString = null;

	    // if there is anything after the "?", check for reference parameter
	    if (tokens.length > 1) {
		    String afterQuestion = tokens[1];

		    // if there is still something after the "?", parse for parameters and return the map
	        if (afterQuestion != null && !afterQuestion.isEmpty()) {
		        tokens = afterQuestion.split("#");

		        if (tokens.length > 1) referenceString = tokens[1];
		        paramsMap = parseQueryStringForParams(tokens[0]);

                if (paramsMap == null) {
                    paramsMap = new HashMap<String,String>();
                }
                // Once a query is present the map always holds "#ref", with a null value if there
                // is no "#". Example: "p?a=1&b#top" gives {a=1, b="", #ref=top}.
                paramsMap.put(REFERENCE_KEY, referenceString);
		    }
	    }

        return paramsMap;
    }

    /**
     * Parses a String that is part of a URL to obtain its key-value parameter pairs.
     * Populates a map with key and value pairs delimited by = and &.
     * @param queryString the query part of a URL
     * @return Map<String,String?> of key-value pair of query data
     */
    public static Map<String,String> parseQueryStringForParams(String queryString) {
        Map<String,String> paramsMap;
	    if (queryString == null || queryString.isEmpty()) return null;

        // 1) Parse query for key-value pairs delimited by "&"
        String [] pairs = queryString.split("&");
        paramsMap = new HashMap<String,String>();

        for (String query : pairs) {
            // Limit 2 keeps later "=" signs in the value, so "k=a=b" gives k -> "a=b". A later
            // duplicate of a key overwrites the earlier one.
            String [] keyValueSet = query.split("=", 2);

	        String key = null;
	        String value = null;
            // key-value separated by "=", so good keyValueSet should have a size of 2
            try {
                if (keyValueSet.length > 0)
	                key = URLDecoder.decode(keyValueSet[0], C.connection.setting.characterEncoding);
	            if (keyValueSet.length > 1)
		            value = URLDecoder.decode(keyValueSet[1], C.connection.setting.characterEncoding);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // If the key fails to decode, the pair is dropped. If only the value fails, the
                // key is kept with "".
                e.printStackTrace();
            }

	        if (key != null) {
		        if (value == null) value = "";
		        paramsMap.put(key, value);
	        }
        }

        return paramsMap;
    }
}
