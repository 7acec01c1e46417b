/*
 * A TextView whose typeface can be switched at runtime to a named font fetched through
 * TypefaceProvider.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvavik.whitelabel.provider.TypefaceProvider;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomFont(Context context, String customFontName) {
        // The lookup is given the application context rather than the passed one.
        Typeface tf = TypefaceProvider.getTypeface(context.getApplicationContext(), customFontName);
        // When no typeface comes back, the view keeps its current one.
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
