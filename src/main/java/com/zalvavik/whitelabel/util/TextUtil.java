package com.zalvavik.whitelabel.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Convenience class for text-related helper functions.
 */
public class TextUtil {

    /* Using the given TextView reference, attempts to linkify the given text String. Also sets
     * TextView.movementMethod and the existing autolink mask for the TextView saved earlier.
     * If no links are added, null is set to the movement method so that clicking this View does not
     * accidentally trigger links.
     * Returns a boolean to indicate if any links have been added that are clickable. It is possible
     * that the autolink mask is set and links are detected but the TextView.linkClickable property
     * has been set to false, thus rendering links shown unclickable. To dynamically enable/disable
     * linking without having to reset the whole text, simply set TextView.linkClickable and
     * TextView.movementMethod to the return of getInstance. Give the return from this call, you
     * can refer to TextView.getLinkClickable
     */
    public static boolean setLinkableText(TextView text, String value) {
        // Return if view is null (for safety)
        if (text == null) return false;
        // if value is null, just clear text
        else if (value == null) {
            text.setText("");
            return false;
        }

        boolean linksFound = false;
        int mask = text.getAutoLinkMask();
        text.setAutoLinkMask(0);
        if (mask != 0) {
            Spannable spannable = new SpannableString(value);
            boolean addLinksSuccessful = Linkify.addLinks(spannable, mask);

            if (addLinksSuccessful && text.getLinksClickable()) {
                linksFound = true;
                text.setMovementMethod(LinkMovementMethod.getInstance());
            }

            if (linksFound) {
                text.setText(spannable);
                text.setAutoLinkMask(mask);
                return linksFound;
            }
        }
        // if no links found, set text and revert mask
        text.setText(value);
        text.setMovementMethod(null);
        text.setAutoLinkMask(mask);
        return linksFound;
    }
}
