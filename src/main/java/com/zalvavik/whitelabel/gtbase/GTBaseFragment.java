package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

public abstract class GTBaseFragment extends Fragment implements View.OnClickListener {

    /*** fields ***/

    protected GTBaseActivity parent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            parent = (GTBaseActivity) activity;
        } catch (ClassCastException e) {
            App.resolveException(new UIException(getClass() + ": Error while attaching to parent", e));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (parent != null && TextUtils.isEmpty(parent.getAnalyticsScreenName())) {
            App.sendAnalyticsScreenNameHit(getAnalyticsScreenName());
        }
    }

    protected String getAnalyticsScreenName() {
        return null;
    }

    protected void gotoActivity(Class<? extends Activity> target) {
        gotoActivity(target, null);
    }

    protected void gotoActivity(Class<? extends Activity> target, Bundle extras) {
        gotoActivity(target, extras, false, 0);
    }

    /**
     * Start the activity with <code>target</code> class. The started activity is expected to return a result.
     * @param target
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity
     *                    exits.
     * @see #startActivityForResult
     */
    protected void gotoActivity(Class<? extends Activity> target, int requestCode) {
        gotoActivity(target, null, true, requestCode);
    }

    /**
     * Start the activity with <code>target</code> class, which can receive information from the
     * calling activity with the data provided in <code>extras</code>. If <code>forResult</code> is
     * set, the started activity is expected to return a result.
     * @param target
     * @param extras
     * @param forResult
     * @param requestCode If >= 0, this code will be returned in onActivityResult() when the activity
     *                    exits.
     * @see #startActivityForResult
     */
    protected void gotoActivity(Class<? extends Activity> target, Bundle extras,
                                boolean forResult, int requestCode) {
        Intent intent = new Intent(parent, target);
        if (extras != null) {
            intent.putExtras(extras);
        }

        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    protected String[] getStringArray(int arrayResourceId) {
        return getResources().getStringArray(arrayResourceId);
    }

    protected String getQuantityString(int pluralsResourceId, int quantity, Object... formatArgs) {
        return getResources().getQuantityString(pluralsResourceId, quantity, formatArgs);
    }

}
