package com.zalvavik.whitelabel.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtil {

    /**
     * Tests whether a given action can be handled by any activities or not.
     * @param packageManager PackageManager instance
     * @param checkIntent the intent to check for (action, data, etc)
     * @return true if given action can be handled by any activities with intent filters on given action, false otherwise
     */
    public static boolean isIntentAvailable(PackageManager packageManager, Intent checkIntent) {
        // MATCH_DEFAULT_ONLY limits the result to activities declaring CATEGORY_DEFAULT, which
        // implicit startActivity calls require.
        List<ResolveInfo> list = packageManager.queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null list counts as no handler available.
        return (list != null) && (list.size() > 0);
    }
}
