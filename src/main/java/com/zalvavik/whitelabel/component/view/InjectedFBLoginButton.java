/*
 * Facebook login button that applies a custom typeface named by a customFont layout attribute. It
 * also remembers the click listener it was given so callers can read it back.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.widget.LoginButton;
import com.zalvavik.whitelabel.provider.TypefaceProvider;

public class InjectedFBLoginButton extends LoginButton {

    private static final String CUSTOM_FONT_ATTR_NAME = "customFont";
    private View.OnClickListener mOnClickListener;

    /**
     * This constructor has no attributes, so no custom font is applied.
     */
    public InjectedFBLoginButton(Context context) {
        super(context);
    }

    public InjectedFBLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set custom font
        if (!isInEditMode()) {
            setCustomFont(context, attrs);
        }
    }

    public InjectedFBLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set custom font
        if (!isInEditMode()) {
            setCustomFont(context, attrs);
        }
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        // A default of 0 means the attribute is absent or not a resource reference, e.g.
        // customFont="@string/x" gives a nonzero id, while a literal name gives 0 and falls to the
        // text branch.
        int customFontResId = attrs.getAttributeResourceValue(null, CUSTOM_FONT_ATTR_NAME, 0);
        String customFont;
        if (customFontResId != 0) {
            // Supports setting from R.string
            customFont = context.getString(customFontResId);
        } else {
            // Supports setting from xml attribute directly via text
            customFont = attrs.getAttributeValue(null, CUSTOM_FONT_ATTR_NAME);
        }
        // Null when the attribute is missing, leaving the default font.
        if (customFont != null) {
            setCustomFont(context, customFont);
        }
    }

    public boolean setCustomFont(Context context, String customFontName) {
        // Returns true only when the provider finds a typeface for the name; otherwise the current
        // typeface is left as is.
        Typeface tf = TypefaceProvider.getTypeface(context.getApplicationContext(), customFontName);
        boolean customMade = false; // flag indicates if typeface changed
        if (tf != null) {
            setTypeface(tf);
            customMade = true;
        }
        return customMade;
    }

    /**
     * Overridden to keep a reference to the listener so that it can be
     * retrieved through getOnClickListener()
     */
    @Override
    public void setOnClickListener(View.OnClickListener l){
        super.setOnClickListener(l);
        mOnClickListener = l;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

}
