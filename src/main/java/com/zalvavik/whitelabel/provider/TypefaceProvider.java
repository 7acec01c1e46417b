package com.zalvavik.whitelabel.provider;

import android.content.Context;
import android.graphics.Typeface;

import com.zalvavik.whitelabel.constant.C;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the assets' font folder once and keeps them.
 */
public class TypefaceProvider {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), C.io.typeface.folder + "/" + name + C.io.typeface.extension);
                } catch (RuntimeException e) {
                    // no such font in the assets: keep the default typeface
                }
                cache.put(name, typeface);
            }
            return cache.get(name);
        }
    }
}
