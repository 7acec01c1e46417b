/*
 * Builds the home screen's option menu in a fixed order: a search entry unless omitted, an about
 * entry only when App.HAS_TOUR is set, then a logout entry that is always present and always last.
 */
package com.zalvavik.whitelabel.util;

import android.content.res.Resources;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment.OptionMenuBuilder;

public class MenuUtil {

    /**
     * Passes omitSearch as false, so this overload always includes the search option.
     */
    public static OptionMenuBuilder getMenuBuilderForHomeScreen(Resources res) {
        return getMenuBuilderForHomeScreen(res, false);
    }

    public static OptionMenuBuilder getMenuBuilderForHomeScreen(Resources res, boolean omitSearch) {
        OptionMenuBuilder menuBuilder = OptionMenuBuilder.newInstance();
        if (!omitSearch) {
            menuBuilder.addOption(R.id.option_search_challenges,
                    res.getString(R.string.option_search_challenges));
        }
        if (App.HAS_TOUR) {
            menuBuilder.addOption(R.id.option_about,
                    res.getString(R.string.option_about));
        }
        return menuBuilder.addOption(R.id.option_logout, res.getString(R.string.option_logout));
    }
}
