package com.zalvavik.whitelabel.util.zalvavik;

import android.content.Context;
import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteStartedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.URLHandlerActivity;
import com.zalvavik.whitelabel.ui.adapter.ClaimAdapter;
import com.zalvavik.whitelabel.util.ShareUtil;

/**
 * Class with helper methods for common Claim actions.
 *
 */
public class ClaimUtil {

    /**
     * Opens a Chooser with Share options given the claim's data. Passes the claim text, the
     * claim profile link type and the claim id to the share intent.
     */
    public static void shareClaim(MultiMap claim, Context context){
        // set up proper parameters
        String text = claim.getString(ClaimAdapter.CLAIM_TEXT);
        String referenceId = claim.getString(ClaimAdapter.ID);

        // create share intent and open Chooser
        Intent shareIntent = ShareUtil.createShareIntent(text, URLHandlerActivity.WebLinkType.CLAIM_PROFILE,
                referenceId);
        String shareChooserText = context.getString(R.string.txt_sharing_activity_chooser);
        Intent chooser = Intent.createChooser(shareIntent, shareChooserText);
        context.startActivity(chooser);
    }

    /**
     * Initiates a deletion on the claim
     */
    public static void deleteClaim(String claimId, Context appContext) {
        // fire off to server
        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_claim_delete_start);
        (new API(new ClaimDeleteHandler(claimId, appContext), new String[0])).doDeleteClaim(claimId);
	    LocalEventBus.getInstance(appContext).raiseEvent(new ClaimDeleteStartedEvent(claimId));
    }
}
